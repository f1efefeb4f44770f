package calendar;

import android.view.View;

import java.util.Date;

/** Events of a BookingCalendar: its views are ready, the month (from 1) changed, a date was tapped. */
public abstract class BookingCalendarListener {

    public void onViewCreated() {
    }

    public void onChangeMonth(int month, int year) {
    }

    public void onSelectDate(Date date, View view) {
    }
}
