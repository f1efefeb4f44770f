/*
 * Binds a list of image entries to thumbnail rows in a RecyclerView. Each row loads its entry's
 * "image" value with Picasso, falling back to a local placeholder. Its remove icon deletes that
 * entry from the list and redraws every row.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Thumbnails of uploaded images, each entry a HashMap with "name" (the server file name that is
 * submitted) and "image" (the preview URL). Each thumbnail has a remove icon; the list is kept by
 * reference, so a removal also changes the caller's list.
 */
public class ImagePreviewAdapter extends RecyclerView.Adapter<ImagePreviewAdapter.PreviewHolder> {

    /**
     * Raw list of HashMap entries; only the "image" key is read here.
     */
    ArrayList items;
    Context context;

    public ImagePreviewAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_preview, parent, false);
        return new PreviewHolder(view);
    }

    @Override
    public void onBindViewHolder(PreviewHolder holder, int position) {
        // An entry without a URL gets the placeholder drawable directly; otherwise Picasso shows
        // the same placeholder while loading, then fit and centerCrop scale the image to fill the
        // view.
        String image = (String) ((HashMap) items.get(position)).get("image");
        if (image == null || image.isEmpty()) {
            holder.previewImage.setImageResource(R.drawable.image_placeholder);
        } else {
            Picasso.get().load(image).placeholder(R.drawable.image_placeholder).fit().centerCrop().into(holder.previewImage);
        }
    }

    public class PreviewHolder extends RecyclerView.ViewHolder {
        ImageView previewImage;
        ImageView deleteButton;

        private void removeItem(View v) {
            // getAdapterPosition gives NO_POSITION while the row is being removed or laid out, so
            // a tap at that moment is ignored rather than removing the wrong index.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                items.remove(position);
                notifyDataSetChanged();
            }
        }

        public PreviewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.preview_image);
            deleteButton = itemView.findViewById(R.id.img_delete);
            deleteButton.setOnClickListener(this::removeItem);
        }
    }
}
