/*
 * Lists the entries of a shared list of HashMaps by their "name" value, with a delete icon on each
 * row. The adapter keeps the caller's list reference, so a delete removes the entry from the list
 * the caller holds and then redraws every row.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class SpaceListAdapter extends RecyclerView.Adapter {

    ArrayList spaces;
    Context context;

    /**
     * CONSTRUCTOR
     */
    public SpaceListAdapter(Context con, ArrayList planList) {
        // Stores the reference, not a copy, so changes made by either side appear after the next
        // notify.
        spaces=planList;
        context=con;
    }

    /**
     * BIND DATA WITH UI
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SpaceViewHolder) {
            SpaceViewHolder viewHolder = (SpaceViewHolder) holder;
            HashMap<String, String> planItem = (HashMap<String, String>) spaces.get(position);
            viewHolder.nameText.setText(planItem.get("name"));
        }
    }

    /**
     * CREATE HOLDER
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds3.spaceListItem, parent, false);
            return new SpaceViewHolder(view);
        }

        return null;
    }

    /**
     * COUNT OF ITEMS TO INFLATE
     */
    @Override
    public int getItemCount() {
        return spaces.size();
    }

    /**
     * TYPE OF VIEW TO INFLATE
     */
    @Override
    public int getItemViewType(int position) {
        // Always 1, which matches the only type onCreateViewHolder inflates.
        return 1;
    }

    /**
     * HOLDER class
     */
    public class SpaceViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView deleteButton;

        public SpaceViewHolder(View itemView) {
            super(itemView);

            deleteButton = itemView.findViewById(ResourceIds2.itemDelete);
            nameText = itemView.findViewById(ResourceIds2.itemName);

            deleteButton.setOnClickListener(view -> removeItem(view));
        }

        private void removeItem(View view) {
            int position = getAdapterPosition();
            // NO_POSITION is returned while a row is being removed or is not yet laid out, and
            // removing at it would throw, so a quick second tap does nothing. Otherwise, with rows
            // A, B, C, deleting B removes index 1 and leaves A, C.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            spaces.remove(position);
            SpaceListAdapter.this.notifyDataSetChanged();
        }
    }
}
