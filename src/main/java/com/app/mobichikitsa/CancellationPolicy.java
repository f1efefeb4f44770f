/*
 * Shows one of several views of a listing, chosen by the "from" intent extra: cancellation text,
 * rules text, or a list of amenities or safety amenities. onCreate hides the title and list, then
 * shows the parts the mode needs. The two text modes put the "rules" extra into rulesView, while
 * the two list modes load a list of maps from the EXTRA_DATA extra and hand it to AmenityAdapter
 * through setupList. Each row shows an amenity name and an image loaded with Picasso.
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

import app.parse.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class CancellationPolicy extends BaseActivity {
    ImageView backButton;
    LinearLayoutManager layoutManager;
    RecyclerView amenitiesList;
    TextView titleView,rulesView;
    String from;
    /**
     * Replaced by the intent's EXTRA_DATA list in the list modes; each entry is a map with
     * type_name and amenities_image values.
     */
    ArrayList amenities = new ArrayList();


    /**
     * Must run after amenities is assigned, since the adapter keeps the list it is given.
     */
    private void setupList() {
        layoutManager = new LinearLayoutManager(this);
        amenitiesList.setLayoutManager(layoutManager);
        adapter = new AmenityAdapter(this,amenities);
        amenitiesList.setAdapter(adapter);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_cancellation_policy);

        backButton = findViewById(R.id.backArrow);
        amenitiesList = findViewById(R.id.recylerView);
        titleView=findViewById(R.id.policyTitleView);
         rulesView = findViewById(R.id.rulesView);
        backButton.setRotation(MeetDocApplication.isArabicLocale(this) ? 180 : 0);
        // Selects the mode; the branches below compare it to cancellation, rules, amenities and
        // safety.
        from = (String) getIntent().getExtras().get("from");
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        amenitiesList.setVisibility(View.GONE);

        CancellationPolicy context = this;

        backButton.setOnClickListener(v -> {
            MeetDocApplication.disableViewTemporarily(backButton);
            context.finish();


        });
        amenitiesList.setNestedScrollingEnabled(false);

        // Cancellation keeps the title text from the layout; rules replaces it with the rules
        // string.
        if (from.equals("cancellation")){


            rulesView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);

        }else if (from.equals("rules")){

            rulesView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(getString(R.string.rules));

        }else if (from.equals("amenities")){

            rulesView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            amenitiesList.setVisibility(View.VISIBLE);
            titleView.setText(getString(R.string.amenities_cap));
            amenities = (ArrayList) getIntent().getExtras().get(AppConfig.EXTRA_DATA);
            setupList();
            // Returning here skips the rules-text lines at the end of the method.
            return;

        }else if (from.equals("safety")){

            rulesView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            amenitiesList.setVisibility(View.VISIBLE);
            titleView.setText(getString(R.string.safety_amenities_cap));
            amenities = (ArrayList) getIntent().getExtras().get(AppConfig.EXTRA_DATA);
            setupList();
            return;
        }else {
            // Any other value leaves the title and list hidden and rulesView as inflated.
            return;
        }
            // Reached only by the cancellation and rules modes.
            String cancelationRules = (String) getIntent().getExtras().get("rules");

            rulesView.setText(cancelationRules);

    }

    AmenityAdapter adapter ;


    public class AmenityAdapter extends RecyclerView.Adapter {
        ArrayList amenities;
        Context context;

        public class AmenityViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            ImageView imageView;
            View divider;

            public AmenityViewHolder(View v) {
                super(v);

                nameView = (TextView) v.findViewById(R.id.nameView);
                imageView = (ImageView) v.findViewById(R.id.imageView);
                divider = v.findViewById(R.id.divider);

            }
        }

        public AmenityAdapter(Context context, ArrayList list) {
            this.amenities = list;
            this.context = context;

        }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
           bindHolder((AmenityAdapter.AmenityViewHolder) holder, position);
    }

        public void bindHolder ( AmenityViewHolder holder, int position){
            HashMap item = (HashMap) amenities.get(position);

            // Name and image URL are read from the map's type_name and amenities_image values.
            holder.nameView.setText((CharSequence) item.get("type_name"));

            // The placeholder shows while the image loads and also when it fails to load.
            Picasso.get()
                    .load((String) item.get("amenities_image"))
.fit().centerCrop()
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .centerCrop()
                    .fit().into(holder.imageView);
            // Every row's divider is shown, including the last.
            holder.divider.setVisibility(View.VISIBLE);

        }
        @Override
        public int getItemCount() {
            return amenities.size();
        }

        @Override
        public AmenityAdapter.AmenityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_amenity_rounded, parent, false);
            return new AmenityAdapter.AmenityViewHolder(itemLayoutView);
        }
    }


}
