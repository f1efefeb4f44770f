package calendar;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The stay calendar of the listing screen: a Caldroid month dialog named after what the booking
 * screen does with it (check-in / check-out labels, the nights row, clear and done controls).
 * Months count from 1. The host (activity or parent fragment) hears the dialog close through
 * BookingDialogCallback.onDismiss.
 */
public class BookingCalendar extends CaldroidFragment {

    private final List<Date> disabledDates = new ArrayList<>();
    private BookingCalendarListener calendarListener;
    private boolean rangeEnabled = true;
    private int currentMonth;

    public static BookingCalendar newInstance(String title, int month, int year) {
        BookingCalendar calendar = new BookingCalendar();
        Bundle args = new Bundle();
        args.putString(DIALOG_TITLE, title);
        args.putInt(MONTH, month);
        args.putInt(YEAR, year);
        calendar.setArguments(args);
        calendar.currentMonth = month;
        return calendar;
    }

    public void setCalendarListener(final BookingCalendarListener listener) {
        calendarListener = listener;
        setCaldroidListener(new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                // With range selection on, the calendar marks the tapped day itself; otherwise
                // the listener decides what a tap selects.
                if (rangeEnabled) {
                    setSelectedDate(date);
                }
                if (calendarListener != null) {
                    calendarListener.onSelectDate(date, view);
                }
            }

            @Override
            public void onChangeMonth(int month, int year) {
                currentMonth = month;
                if (calendarListener != null) {
                    calendarListener.onChangeMonth(month, year);
                }
            }

            @Override
            public void onCaldroidViewCreated() {
                if (calendarListener != null) {
                    calendarListener.onViewCreated();
                }
            }
        });
    }

    /** Replaces the days that cannot be picked. */
    public void setDisabledDates(List<Date> dates) {
        disabledDates.clear();
        disabledDates.addAll(dates);
        setDisableDates(disabledDates);
    }

    /** Makes the given days pickable again. */
    public void removeDisabledDates(List<Date> dates) {
        disabledDates.removeAll(dates);
        setDisableDates(disabledDates);
    }

    public void setRangeEnabled(boolean enabled) {
        rangeEnabled = enabled;
    }

    public void setSelectedDateRange(Date from, Date to) {
        setSelectedDates(from, to);
    }

    public void setBackgroundDrawableMap(Map<Date, Drawable> backgrounds) {
        setBackgroundDrawableForDates(backgrounds);
    }

    public void unselectDate(Date date) {
        if (date != null) {
            clearSelectedDate(date);
        }
    }

    public void clearDateBackgroundFor(Date date) {
        if (date != null) {
            clearBackgroundDrawableForDate(date);
        }
    }

    public void clearBackgroundForDates(List<Date> dates) {
        clearBackgroundDrawableForDates(dates);
    }

    public ImageView getPrevMonthArrow() {
        return getLeftArrowButton();
    }

    public ImageView getNextMonthArrow() {
        return getRightArrowButton();
    }

    /** The close icon of the header. */
    public ImageView getClearButton() {
        return getCloseButton();
    }

    /** The label beside check-in / check-out that resets the chosen nights. */
    public TextView getDoneButton() {
        return getResetButton();
    }

    public TextView getClearSelectionText() {
        return getApplyButton();
    }

    public TextView getCheckInText() {
        return getCheckInTextView();
    }

    public TextView getCheckOutText() {
        return getCheckOutTextView();
    }

    /** The row holding the check-in and check-out labels. */
    public LinearLayout getNightsLayout() {
        TextView checkIn = getCheckInTextView();
        return checkIn == null ? null : (LinearLayout) checkIn.getParent();
    }

    /** The shown month, from 1. */
    public int getCurrentMonth() {
        return currentMonth;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        notifyHost(this, dialog);
    }

    /**
     * Tells the screen that opened a calendar dialog that it closed: the parent fragment, else the
     * activity, else a fragment of the activity that showed the dialog from its own manager.
     */
    static void notifyHost(Fragment dialogFragment, DialogInterface dialog) {
        Object host = dialogFragment.getParentFragment();
        Activity activity = dialogFragment.getActivity();
        if (!(host instanceof BookingDialogCallback)) {
            host = activity;
        }
        if (!(host instanceof BookingDialogCallback) && activity != null) {
            for (Fragment fragment : activity.getFragmentManager().getFragments()) {
                if (fragment instanceof BookingDialogCallback) {
                    host = fragment;
                    break;
                }
            }
        }
        if (host instanceof BookingDialogCallback) {
            ((BookingDialogCallback) host).onDismiss(dialog);
        }
    }
}
