/*
 * Shows one day's hourly slots as a list of plain text rows and passes the tapped slot's time back
 * to the caller. onCreateViewHolder builds each row in code as a full-width TextView with 14dp
 * padding and 16sp text. onBindViewHolder reads the "time" entry of the slot map at that position,
 * shows it and wires the tap, so the listener receives exactly the text that is displayed.
 */
package calendar;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;

/**
 * The hourly slots of one day in the booking sheet: one row per slot map ("time", e.g.
 * "10:00 - 11:00"). Tapping a row reports its time text to the listener.
 */
public class HourSlotAdapter extends RecyclerView.Adapter<HourSlotAdapter.SlotHolder> {

    public interface OnSlotSelectedListener {
        void onTimeSlotSelected(String time);
    }

    private final Context context;
    private final ArrayList slots;
    private final OnSlotSelectedListener listener;

    public HourSlotAdapter(Context context, ArrayList slots, OnSlotSelectedListener listener) {
        this.context = context;
        this.slots = slots;
        this.listener = listener;
    }

    @Override
    public SlotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SlotHolder(row);
    }

    @Override
    public void onBindViewHolder(SlotHolder holder, int position) {
        // Each element must be a Map, or this cast throws; a missing or null "time" entry gives an
        // empty row.
        Object time = ((Map) slots.get(position)).get("time");
        final String text = time == null ? "" : String.valueOf(time);
        holder.timeText.setText(text);
        // The click handler is replaced on every bind, so a recycled row never reports an earlier
        // slot; a null listener makes rows inert instead of failing.
        holder.timeText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTimeSlotSelected(text);
            }
        });
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    public static class SlotHolder extends RecyclerView.ViewHolder {
        final TextView timeText;

        SlotHolder(TextView itemView) {
            super(itemView);
            this.timeText = itemView;
        }
    }
}
