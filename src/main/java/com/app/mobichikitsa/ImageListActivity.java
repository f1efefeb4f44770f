/*
 * Shows a portfolio as one large image plus a horizontal strip of thumbnails. onCreate reads the
 * "portfolio" extra as a list of URL strings, loads the first into mainImage, and ImageListAdapter
 * binds every URL to a thumbnail. Tapping a thumbnail loads its URL into mainImage. An empty URL
 * string is never passed to Picasso, either for the main image or for a thumbnail.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import places.SpaceItemDecoration;

public class ImageListActivity extends BaseActivity {
    RecyclerView thumbnailList;
    ArrayList portfolioImages = new ArrayList();
    ImageListAdapter adapter;
    TextView titleView;
    ImageView backButton;
    ImageView mainImage;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        this.setContentView(R.layout.activity_image_list);
        this.backButton = (ImageView)this.findViewById(R.id.back_button);
        this.titleView = (TextView)this.findViewById(R.id.tool_title);
        this.mainImage = (ImageView)this.findViewById(R.id.main_image);
        this.thumbnailList = (RecyclerView)this.findViewById(R.id.thumbnail_list);
        // The list must hold at least one entry, since index 0 is read straight away.
        this.portfolioImages = (ArrayList)this.getIntent().getSerializableExtra("portfolio");
        // An empty first URL leaves the main image as the layout defines it.
        if (!((String)this.portfolioImages.get(0)).equalsIgnoreCase("")) {
            Picasso.get().load((String)this.portfolioImages.get(0)).into(this.mainImage);
        }

        if (MeetDocApplication.isArabicLocale(this)) {
            this.backButton.setRotation(180.0F);
        } else {
            this.backButton.setRotation(0.0F);
        }

        int spacingInPixels = MeetDocApplication.toPixels(this.getApplicationContext(), 10);
        this.adapter = new ImageListAdapter(this, this.portfolioImages);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, giving a sideways thumbnail strip.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext(), 0, false);
        this.thumbnailList.setLayoutManager(layoutManager);
        this.thumbnailList.setAdapter(this.adapter);
        // 10 is converted by toPixels and passed to SpaceItemDecoration as the spacing between
        // thumbnails.
        this.thumbnailList.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        this.backButton.setVisibility(View.VISIBLE);
        this.titleView.setVisibility(View.VISIBLE);
        this.titleView.setText(this.getString(R.string.PORTFOLIO_TITLE));
        this.backButton.setOnClickListener((view) -> {
            this.finish();
        });
    }

    /**
     * Binds one URL string per row; items is the same list object as portfolioImages, so both read
     * the same entries.
     */
    public class ImageListAdapter extends RecyclerView.Adapter {
        Context context;
        ArrayList items;

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ImageListActivity.ImageListAdapter.ImageViewHolder) {
                ImageViewHolder viewHolder = (ImageViewHolder)holder;
                // An empty URL skips the load, so a recycled holder keeps whatever image it showed
                // before.
                if (!((String)this.items.get(position)).equalsIgnoreCase("")) {
                    // fit() makes Picasso resize the image to the thumbnail's measured size,
                    // waiting for layout if it is not measured yet.
                    Picasso.get().load((String)this.items.get(position)).fit().into(viewHolder.thumbnail);
                }
            }

        }

        public int getItemCount() {
            return this.items.size();
        }

        public int getItemViewType(int position) {
            return 1;
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == 1) {
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_thumb_item, parent, false);
                viewHolder = new ImageViewHolder(v1);
            }

            return viewHolder;
        }

        public ImageListAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }

        /**
         * The click listener is set once per holder, and the URL is looked up only at tap time, so
         * a recycled holder always opens the row it currently shows.
         */
        public class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            ImageView badge;

            public ImageViewHolder(View itemView) {
                super(itemView);
                this.thumbnail = (ImageView)itemView.findViewById(R.id.thumb);
                this.badge = (ImageView)itemView.findViewById(R.id.full_back);
                this.thumbnail.setOnClickListener((view) -> {
                    this.showInMainImage(view);
                });
                // The badge view is hidden on every thumbnail.
                this.badge.setVisibility(View.GONE);
            }

            private void showInMainImage(View view) {
                // getAdapterPosition gives the row's current index in the adapter at the moment of
                // the tap, for example 3 for the fourth thumbnail.
                String url = (String)ImageListAdapter.this.items.get(this.getAdapterPosition());
                if (!url.equalsIgnoreCase("")) {
                    Picasso.get().load(url).into(ImageListActivity.this.mainImage);
                }
            }
        }
    }
}
