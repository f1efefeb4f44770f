/*
 * Shows a list of images full screen in a swipeable pager that opens at a given index. onCreate
 * reads the "images" list of maps and the "position" index from the intent extras, and
 * ImagePagerAdapter loads each page's "image_url" with Picasso when the pager creates that page.
 * The back button finishes the screen.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageFullView extends BaseActivity {
    ImageView backButton;
    ImageView actionButton;
    RelativeLayout toolbarLayout;
    ViewPager viewPager;
    ArrayList images = new ArrayList();
    Display display;
    int screenWidth;
    ImageFullView.ImagePagerAdapter pagerAdapter;

    private void closeScreen(View view) {
        this.finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        this.setContentView(R.layout.layout_image_full);
        MeetDocApplication.showLoadingDialog(this);
        this.backButton = (ImageView)this.findViewById(R.id.full_back);
        this.toolbarLayout = (RelativeLayout)this.findViewById(R.id.full_root);
        this.actionButton = (ImageView)this.findViewById(R.id.back_button);
        this.viewPager = (ViewPager)this.findViewById(R.id.view_pager);
        this.toolbarLayout.setVisibility(View.VISIBLE);
        this.actionButton.setVisibility(View.GONE);
        if (MeetDocApplication.isArabicLocale(this)) {
            this.backButton.setRotation(180.0F);
        } else {
            this.backButton.setRotation(0.0F);
        }

        this.toolbarLayout.setOnClickListener((view) -> {
            MeetDocApplication.disableViewTemporarily(this.toolbarLayout);
        });
        this.backButton.setOnClickListener((view) -> {
            this.closeScreen(view);
        });
        // screenWidth is read through the older Display.getWidth call.
        this.display = this.getWindowManager().getDefaultDisplay();
        this.screenWidth = this.display.getWidth();
        // The extras must contain "images" as a list of maps with an "image_url" string each.
        this.images = (ArrayList)this.getIntent().getExtras().get("images");
        // Gives the pager the shared-element transition name "image".
        ViewCompat.setTransitionName(this.viewPager, "image");
        this.pagerAdapter = new ImageFullView.ImagePagerAdapter(this);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Opens on the index passed as "position", for example 2 shows the third image first.
        this.viewPager.setCurrentItem(this.getIntent().getExtras().getInt("position"));
        this.viewPager.setPageMargin(MeetDocApplication.toPixels(this, 1));
    }

    protected void onPause() {
        super.onPause();
        MeetDocApplication.unregisterNetworkReceiver(this);
    }

    protected void onResume() {
        super.onResume();
        MeetDocApplication.showLoadingDialog(this);
    }

    /**
     * Creates one page per entry in images when the pager asks for it; each page is the view
     * itself, so isViewFromObject compares identity.
     */
    class ImagePagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;

        /**
         * The object is the view returned by instantiateItem, so it can be removed directly from
         * the pager.
         */
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }

        public int getCount() {
            return ImageFullView.this.images.size();
        }

        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is looked up again for every page; inflating with attachToRoot false
            // and adding the view by hand is what the PagerAdapter contract expects.
            this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = this.inflater.inflate(R.layout.view_pager_image_item, container, false);
            ImageView imageView = (ImageView)itemView.findViewById(R.id.image);
            HashMap selected = (HashMap)ImageFullView.this.images.get(position);
            // The placeholder shows until Picasso finishes loading the URL.
            Picasso.get().load((String)selected.get("image_url")).placeholder(R.mipmap.image_placeholder).into(imageView);
            container.addView(itemView, 0);
            return itemView;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Returning null means the adapter keeps no state for the pager to restore.
         */
        public Parcelable saveState() {
            return null;
        }

        public ImagePagerAdapter(Context context) {
            this.context = context;
        }
    }
}
