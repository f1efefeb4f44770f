/*
 * Shows transaction rows in a RecyclerView. Each list entry is either a HashMap of string fields,
 * bound to a transaction card, or null, which gets an empty-state layout. getItemViewType picks
 * type 1 or 2, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills only
 * transaction holders. The status line appears only when the userType passed to the constructor
 * equals TransactionHistoryFragment3.logTag.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class TransactionAdapter extends RecyclerView.Adapter {

    /**
     * Untyped list: each entry must be null or a HashMap whose values under the keys read in
     * onBindViewHolder are Strings, or the casts there fail.
     */
    ArrayList items;
    Context context;
    ItemClickListener listener;
    String userType = "";



    public TransactionAdapter(Context context, ArrayList items,ItemClickListener listener,String userType) {
        this.listener = listener;
        this.items = items;
        this.context = context;
        this.userType = userType;
    }

    /**
     * Declares no methods; the constructor only stores the instance.
     */
    public interface ItemClickListener {

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) == null){
            // null entries use the empty layout
            return 2;
        }else {
            // regular transaction layout
            return 1;
        }


    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof TransactionAdapter.TransactionViewHolder){
            TransactionAdapter.TransactionViewHolder viewHolder = (TransactionAdapter.TransactionViewHolder)holder;
            HashMap transactionModal = (HashMap) items.get(position);

            viewHolder.guestNameView.setText((CharSequence)transactionModal.get("guest_name"));

            // ordered_date must be present, since a missing key gives null here. Its numeric
            // string is parsed with Long.parseLong and formatted by formatUtc as "MMM dd, yyyy".
            // An empty value skips this, and the view keeps whatever text it already had.
            if (!((String)transactionModal.get("ordered_date")).equalsIgnoreCase("")) {
                viewHolder.orderedDateView.setText(MeetDocApplication.formatUtc(Long.parseLong((String)transactionModal.get("ordered_date")), "MMM dd, yyyy"));
            }

            viewHolder.transactionIdView.setText((CharSequence)transactionModal.get("transaction_id"));
            viewHolder.hiddenNameView.setText((CharSequence)transactionModal.get("guest_name"));
            viewHolder.hiddenNameView.setVisibility(View.GONE);
            // Currency and total are joined with no separator; for example "$" and "250" give
            // "$250".
            viewHolder.totalView.setText((String) transactionModal.get("currency")+(String)transactionModal.get("grand_total"));

            // statusView is only ever made visible here, never hidden. Its text is the raw status
            // passed through localizeValue with the category "status".
            if (userType.equals(TransactionHistoryFragment3.logTag)){
                viewHolder.statusView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setText(MeetDocApplication.localizeValue(context, (String)transactionModal.get("status"), "status"));
            }

        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 2:
                View viewEmpty = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.item_empty, viewGroup, false);
                return new TransactionAdapter.EmptyViewHolder(viewEmpty);

            case 1:
                View viewLayout = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.item_transaction, viewGroup, false);
                return new TransactionAdapter.TransactionViewHolder(viewLayout);
        }
        // Reached only for view types other than 1 and 2, and getItemViewType returns only those
        // two.
        return null;
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder{
        public  EmptyViewHolder(View v) {
            super(v);

        }

    }

    /**
     * Looks up its child views once when the holder is created. A tap on the card calls
     * onCardClicked.
     */
    public class TransactionViewHolder    extends RecyclerView.ViewHolder {
        TextView guestNameView, orderedDateView,transactionIdView, hiddenNameView, totalView, statusView;
        CardView cardView;
        View itemView;

        // Card taps are not handled.
        private void onCardClicked(View view) {
        }

        public TransactionViewHolder(View itemView) {
            super(itemView);

            this.orderedDateView = (TextView)itemView.findViewById(IdRes.ordered_date);
            this.guestNameView = (TextView)itemView.findViewById(IdRes.guest_name);
            this.transactionIdView = (TextView)itemView.findViewById(IdRes.transaction_id);
            this.hiddenNameView = (TextView)itemView.findViewById(IdRes.hidden_name);
            this.totalView = (TextView)itemView.findViewById(IdRes.grand_total);
            this.cardView = (CardView)itemView.findViewById(IdRes.transaction_card);
            // This field shadows the inherited itemView with the child found by IdRes.item_view,
            // not the row's root view.
            this.itemView = itemView.findViewById(IdRes.item_view);
            this.statusView = (TextView)itemView.findViewById(IdRes.status);

            this.cardView.setOnClickListener(v -> onCardClicked(v));

        }
    }

}
