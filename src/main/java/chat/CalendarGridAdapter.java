/*
 * Lays out one month as day cells for a grid: the adapter holds cellCount cells, maps each
 * position to a day number from the weekday of the 1st, and styles each cell in getView. Booked
 * dates are reduced once, in the constructor, to day numbers, taking only those in the month and
 * year of the device clock at construction time.
 */
package chat;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The current month as a grid of day cells (6 weeks of 7 days): the days before the first
 * weekday are blank, today is bold, and days booked (Dates in bookedDates) are marked.
 */
public class CalendarGridAdapter extends BaseAdapter {

    private final Context context;
    private final int cellCount;
    private final int firstWeekday;
    private final int today;
    private final int daysInMonth;
    /**
     * Day numbers from 1 to 31 of booked dates; filled only in the constructor.
     */
    private final Set<Integer> bookedDays = new HashSet<>();

    /** firstWeekday: Calendar.DAY_OF_WEEK of the 1st (1 = Sunday). */
    public CalendarGridAdapter(Context context, int cellCount, int firstWeekday, int today,
                               int daysInMonth, ArrayList bookedDates) {
        this.context = context;
        this.cellCount = cellCount;
        this.firstWeekday = firstWeekday;
        this.today = today;
        this.daysInMonth = daysInMonth;
        // Dates from other months or years are skipped even when their day number would fit the
        // grid.
        Calendar now = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        if (bookedDates != null) {
            for (Object item : bookedDates) {
                if (item instanceof Date) {
                    day.setTime((Date) item);
                    if (day.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                            && day.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                        bookedDays.add(day.get(Calendar.DAY_OF_MONTH));
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return cellCount;
    }

    /** The day of the month in this cell, or 0 for a blank cell. */
    @Override
    public Object getItem(int position) {
        // Example: with the 1st on a Tuesday (firstWeekday 3), position 0 gives day -1 and
        // position 2 gives day 1. Days past daysInMonth also return 0, which getView shows as a
        // blank cell.
        int day = position - (firstWeekday - 1) + 1;
        return day >= 1 && day <= daysInMonth ? day : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused, so every style below is set in both branches; otherwise a
        // blank or unbooked cell would keep an earlier cell's bold or colours.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 32dp converted to pixels for the cell height.
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        cell.setGravity(Gravity.CENTER);
        int day = (Integer) getItem(position);
        cell.setText(day == 0 ? "" : String.valueOf(day));
        cell.setTypeface(null, day == today ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        if (day != 0 && bookedDays.contains(day)) {
            cell.setBackgroundColor(Color.rgb(255, 205, 210));
            cell.setTextColor(Color.rgb(183, 28, 28));
        } else {
            cell.setBackgroundColor(Color.TRANSPARENT);
            cell.setTextColor(Color.DKGRAY);
        }
        return cell;
    }
}
