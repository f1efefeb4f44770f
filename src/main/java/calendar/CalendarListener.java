package calendar;

import android.view.View;

import java.util.Date;

/**
 * Events of the month calendars (CalendarFragment, CalendarDialogFragment). It answers to two
 * naming sets: the appointment screen overrides onCaldroidViewCreated / onChangeMonth /
 * onSelectDate, the host calendar onCalendarReady / onMonthChanged / onDateSelected. The calendars
 * call the first set, which by default hands on to the second. Months count from 1.
 */
public abstract class CalendarListener {

    public void onCaldroidViewCreated() {
        onCalendarReady();
    }

    public void onChangeMonth(int month, int year) {
        onMonthChanged(month, year);
    }

    public void onSelectDate(Date date, View view) {
        onDateSelected(date, view);
    }

    public void onCalendarReady() {
    }

    public void onMonthChanged(int month, int year) {
    }

    public void onDateSelected(Date date, View view) {
    }
}
