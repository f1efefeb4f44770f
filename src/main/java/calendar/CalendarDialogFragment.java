package calendar;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The host's availability calendar: a Caldroid month dialog in which the host taps single days
 * to change them. Selected days and blocked days carry their own backgrounds. Months count from
 * 1. The host hears the dialog close through BookingDialogCallback.
 */
public class CalendarDialogFragment extends CaldroidFragment {

    private CalendarListener calendarListener;

    public static CalendarDialogFragment newInstance(String title, int month, int year) {
        CalendarDialogFragment calendar = new CalendarDialogFragment();
        Bundle args = new Bundle();
        args.putString(DIALOG_TITLE, title);
        args.putInt(MONTH, month);
        args.putInt(YEAR, year);
        calendar.setArguments(args);
        return calendar;
    }

    public void setCalendarListener(CalendarListener listener) {
        calendarListener = listener;
        setCaldroidListener(new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                if (calendarListener != null) {
                    calendarListener.onSelectDate(date, view);
                }
            }

            @Override
            public void onChangeMonth(int month, int year) {
                if (calendarListener != null) {
                    calendarListener.onChangeMonth(month, year);
                }
            }

            @Override
            public void onCaldroidViewCreated() {
                if (calendarListener != null) {
                    calendarListener.onCaldroidViewCreated();
                }
            }
        });
    }

    /** This calendar moves between months only through its arrows; there is no swipe to turn off. */
    public void setSwipeEnabled(boolean enabled) {
    }

    public void setDisabledDates(List<?> dates) {
        setDisableDates(dates);
    }

    public void selectDate(Date date) {
        setSelectedDate(date);
    }

    public void deselectDate(Date date) {
        clearSelectedDate(date);
    }

    /** Deselects the given days and takes their backgrounds off. */
    public void clearDates(List<?> dates) {
        for (Object date : dates) {
            if (date instanceof Date) {
                clearSelectedDate((Date) date);
            }
        }
        clearBackgroundDrawableForDates(dates);
    }

    public void clearSelection() {
        clearSelectedDates();
    }

    public void setBackgroundForDate(Drawable drawable, Date date) {
        setBackgroundDrawableForDate(drawable, date);
    }

    public void setBackgroundForDates(Map<?, ?> backgrounds) {
        setBackgroundDrawableForDates(backgrounds);
    }

    public void clearBackgroundForDate(Date date) {
        clearBackgroundDrawableForDate(date);
    }

    public void setBlockedBackgroundForDate(Drawable drawable, Date date) {
        setBackgroundDrawableForDate(drawable, date);
    }

    public void setBlockedBackgroundForDates(Map<?, ?> backgrounds) {
        setBackgroundDrawableForDates(backgrounds);
    }

    public void clearBlockedBackground(Date date) {
        clearBackgroundDrawableForDate(date);
    }

    public ImageView getPrevArrow() {
        return getLeftArrowButton();
    }

    public ImageView getNextArrow() {
        return getRightArrowButton();
    }

    public TextView getClearButton() {
        return getResetButton();
    }

    /** The clear control's text. */
    public TextView getClearLabel() {
        return getResetButton();
    }

    /** The line telling the host what to pick next (e.g. "Select start date"). */
    public TextView getHintLabel() {
        return getCheckInTextView();
    }

    /** Sends the picked days on; hidden until the host picks one. */
    public TextView getSubmitButton() {
        return getApplyButton();
    }

    public TextView getTitleView() {
        return getTitleTextView();
    }

    public LinearLayout getWeekHeaderLayout() {
        return getWeekdayLayout();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getApplyButton().setVisibility(View.GONE);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        BookingCalendar.notifyHost(this, dialog);
    }
}
