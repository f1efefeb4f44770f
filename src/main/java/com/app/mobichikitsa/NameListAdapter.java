/*
 * Binds a list of maps to rows that each show the map's "name" value. Every position reports view
 * type 1, so onCreateViewHolder inflates the name row and onBindViewHolder casts each item to a
 * HashMap and sets the text.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class NameListAdapter extends RecyclerView.Adapter{
    Context context;
    /**
     * Kept by reference, so the caller must notify the adapter after changing it.
     */
    ArrayList items;

    public NameListAdapter(Context context, ArrayList items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NameViewHolder) {
            final NameViewHolder viewHolder = (NameViewHolder) holder;
            final HashMap data = (HashMap) items.get(position);
            // The value stored under "name" must be text, or the cast throws.
            viewHolder.nameText.setText((CharSequence) data.get("name"));
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder=null;
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.nameListItem,parent,false);
            viewHolder = new NameViewHolder(view);
        }
        return viewHolder;
    }


    /**
     * Holds the name TextView, found once per inflated row and reused on each bind.
     */
    public class NameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView nameText;
        public NameViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(IdRes.nameText);


        }

        @Override
        public void onClick(View v) {
            v.getId();
        }
    }
}
