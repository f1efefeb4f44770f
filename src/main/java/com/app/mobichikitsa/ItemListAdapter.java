/*
 * Shows a list of strings, one row per item, each with a name label and a delete icon. Tapping
 * delete removes that row's item from the list passed to the constructor, which is stored as-is,
 * so the caller's list shrinks too. The whole list is then rebound.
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

public class ItemListAdapter extends RecyclerView.Adapter {
    ArrayList items;
    Context context;

    public ItemListAdapter(Context context, ArrayList items){
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount(){
        return items.size();
    }

    @Override
    public int getItemViewType(int position){
        // Every row uses type 1, and onCreateViewHolder builds a holder only for 1, returning null
        // otherwise. The two must stay in step.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        // Each item is cast to String, so the list must hold only strings.
        if(holder instanceof ItemViewHolder){
            ((ItemViewHolder) holder).nameText.setText((String)items.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType){
            case 1:
                View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_list_row, parent, false);
                return new ItemViewHolder(view);

        }
        return null;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView deleteButton;
        TextView nameText;

        private void removeItem(View v){
            // Removing shifts every later item up by one. notifyDataSetChanged rebinds all rows so
            // the labels match the new positions.
            items.remove(getAdapterPosition());
            notifyDataSetChanged();
        }

        public ItemViewHolder(View itemView) {
            super(itemView);
            deleteButton = (ImageView) itemView.findViewById(IdRes.img_delete);
            nameText = (TextView) itemView.findViewById(IdRes.txt_name);
            deleteButton.setOnClickListener(v -> removeItem(v));
        }
    }
}
