/*
 * The adapter keeps the caller's list object itself rather than a copy, so edits to that list
 * appear once the caller notifies the adapter. Each bind reads the entry's "name" key afresh.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Read-only tags (insurances, specialities, languages) of a doctor or hospital: one label per
 * entry, each a HashMap whose "name" is shown.
 */
public class TagListAdapter extends RecyclerView.Adapter<TagListAdapter.TagHolder> {

    ArrayList items;
    Context context;

    public TagListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires the root view of item_tag to be a TextView; any other root throws
        // ClassCastException here.
        return new TagHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {
        // Every entry must be a HashMap or this cast throws. A missing or null "name" shows as an
        // empty label, and any other value goes through String.valueOf, so 3 becomes "3".
        Object name = ((HashMap) items.get(position)).get("name");
        holder.nameText.setText(name == null ? "" : String.valueOf(name));
    }

    public static class TagHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        public TagHolder(TextView itemView) {
            super(itemView);
            nameText = itemView;
        }
    }
}
