/*
 * Shows one hospital's details. onCreate binds the views, hides the scroll view and reads the
 * hospital id and name from the launching intent. fetchHospitalDetails then posts a Volley request
 * carrying that id, the user id and the language. A successful reply fills the shared details map
 * and the insurance, speciality and location lists, and populateViews binds them to the text
 * views, the image and three RecyclerViews. LocationAdapter draws each location with a static map
 * image, and a tap opens that point in the Google Maps app; the share button sends the stored
 * share_url through the system chooser.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.external.RoundedImageView;
import com.squareup.picasso.Picasso;

import app.parse.AppConfig;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalDetailActivity extends BaseActivity implements View.OnClickListener {

    ImageView backButton;
    RoundedImageView hospitalImage;
    ImageView shareButton;
    TextView nameText;
    TextView descriptionText;
    RecyclerView insuranceList;
    TagListAdapter insuranceAdapter;
    /**
     * Insurance entries as maps with "name" and "id" keys, filled by the reply parser and handed
     * to insuranceAdapter as this same list.
     */
    ArrayList insuranceItems = new ArrayList();
    RecyclerView specialityList;
    TagListAdapter specialityAdapter;
    ArrayList specialityItems = new ArrayList();
    RecyclerView locationList;
    LocationAdapter locationAdapter;
    /**
     * Location entries with "location", "latitude" and "longitude" keys; LocationAdapter reads
     * these exact keys, so renaming one side breaks the map images and taps.
     */
    ArrayList locationItems = new ArrayList();
    /**
     * Set from the "hospital_id" intent extra in onCreate and sent as a request parameter; the
     * same-named local in onResponse does not change it.
     */
    String hospitalId = "";
    /**
     * Comes from the intent extra, not from the reply; every location row displays this value.
     */
    String hospitalName = "";
    String tag = "HospitalDetailActivity";
    /**
     * Scalar fields of the reply keyed by their JSON names; populateViews and shareHospital read
     * from it, so they rely on a successful reply having filled it.
     */
    HashMap details = new HashMap();
    NestedScrollView scrollView;

    /**
     * Counts a network that is still connecting as available; when none is active it shows the
     * no-internet toast itself, so callers only act on the true case.
     */
    private boolean checkNetwork() {
        ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo nInfo = cManager.getActiveNetworkInfo();

        if (nInfo != null && (nInfo.getState() == NetworkInfo.State.CONNECTED || nInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            MeetDocApplication.showToast(HospitalDetailActivity.this, getString(StringRes.no_internet_connection));
            return false;
        }
    }


    private void fetchHospitalDetails()
    {
        String url = "https://hospital-app.example/japi/php/hospitaldetails";

        StringRequest request = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The scroll view is shown for any reply that reaches this listener,
                        // including those with a false or error status, before parsing begins.
                        scrollView.setVisibility(View.VISIBLE);
                        try {
                            JSONObject ss = new JSONObject(response);
                            AppLog.debug(tag, "response==hospitaldetails " + ss);

                            String status = JsonUtils.getString(ss, "status");
                            // Status is compared case-insensitively; any value other than true,
                            // false or error falls through with nothing shown.
                            if (status.equalsIgnoreCase("true")) {

                                scrollView.setVisibility(View.VISIBLE);
                                JSONObject result =  ss.getJSONObject("result");
                                // These locals shadow the activity fields of the same name, so the
                                // hospitalId and hospitalName fields keep their intent values.
                                String hospitalId = JsonUtils.getString(result, "hospital_id");
                                String hospitalName = JsonUtils.getString(result, "hospital_name");
                                String description = JsonUtils.getString(result, "description");
                                String image = JsonUtils.getString(result, "image");
                                String shareUrl = JsonUtils.getString(result, "share_url");

                                details.put("hospital_id",hospitalId);
                                details.put("hospital_name",hospitalName);
                                details.put("description",description);
                                details.put("share_url",shareUrl);
                                details.put("image",image);

                                // Starts as an empty array, so a reply without "insurance" gives
                                // zero loop passes instead of an exception.
                                JSONArray jsonArray = new JSONArray();
                                // Check if the JSONObject has the key "insurance"
                                if (result.has("insurance")) {
                                    // Get the value corresponding to the "insurance" key as a JSONArray
                                    JSONArray insurance = result.getJSONArray("insurance");

                                        jsonArray = insurance;
                                }

                                // Now jsonArray contains the "insurance" value as a JSONArray or an empty JSONArray if the key was not found


                                for(int i = 0;i < jsonArray.length();i++)
                                {
                                HashMap  insuranceItem = new HashMap();

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // getString throws JSONException when an entry lacks name or
                                    // id; the catch below then skips the rest of the parsing and
                                    // populateViews, leaving the views unfilled.
                                    String name = jsonObject.getString("name");
                                    String id = jsonObject.getString("id");

                                    insuranceItem.put("name",name);
                                    insuranceItem.put("id",id);

                                    insuranceItems.add(insuranceItem);
                                }

                                JSONArray jsonArray1 = new JSONArray();

                                // Check if the JSONObject has the key "speciality"
                                if (result.has("speciality")) {
                                    // Get the value corresponding to the "speciality" key as a JSONArray
                                    JSONArray speciality = result.getJSONArray("speciality");

                                    jsonArray1 = speciality;
                                }

                                // Now jsonArray1 contains the "speciality" value as a JSONArray or an empty JSONArray if the key was not found


                                for(int i = 0;i < jsonArray1.length();i++)
                                {
                                    // Speciality entries use the same map shape as insurances,
                                    // with name and id keys.
                                    HashMap  insuranceItem = new HashMap();

                                    JSONObject jsonObject = jsonArray1.getJSONObject(i);
                                    String name = jsonObject.getString("name");
                                    String id = jsonObject.getString("id");

                                    insuranceItem.put("name",name);
                                    insuranceItem.put("id",id);

                                    specialityItems.add(insuranceItem);
                                }
                                JSONArray jsonArray2 = new JSONArray();

                                // Check if the JSONObject has the key "location"
                                if (result.has("location")) {
                                    // Get the value corresponding to the "location" key as a JSONArray
                                    JSONArray insurance = result.getJSONArray("location");

                                    jsonArray2 = insurance;
                                }

                                // Now jsonArray2 contains the "location" value as a JSONArray or an empty JSONArray if the key was not found


                                for(int i = 0;i < jsonArray2.length();i++)
                                {
                                    HashMap  insuranceItem = new HashMap();

                                    JSONObject jsonObject = jsonArray2.getJSONObject(i);
                                    // Here name, id and id2 hold the location text, latitude and
                                    // longitude, each stored under its JSON key for
                                    // LocationAdapter.
                                    String name = jsonObject.getString("location");
                                    String id = jsonObject.getString("latitude");
                                    String id2 = jsonObject.getString("longitude");

                                    insuranceItem.put("location",name);
                                    insuranceItem.put("latitude",id);
                                    insuranceItem.put("longitude",id2);

                                    locationItems.add(insuranceItem);
                                }

                                // Runs only after all three lists are filled, so each adapter is
                                // built once with complete data.
                                populateViews();
                            } else if (status.equalsIgnoreCase("false")) {
                                // A false status gives a cancelable alert with the server message;
                                // an error status gives one that cannot be dismissed by cancel.
                                MeetDocApplication.showAlert(HospitalDetailActivity.this, getString(StringRes.alert_title), JsonUtils.getString(ss, "message"));
                            } else if (status.equalsIgnoreCase("error")) {
                                MeetDocApplication.showAlertNonCancelable(HospitalDetailActivity.this, getString(StringRes.alert_title), JsonUtils.getString(ss, "message"));
                            }

                        } catch (JSONException e) {
                            // Parse failures are only printed; no alert or toast reaches the user.
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener()
                { @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request shows the no-network toast when there is no active network,
                    // and an alert otherwise.
                    if (checkNetwork()) {
                        MeetDocApplication.showAlert(HospitalDetailActivity.this, getString(StringRes.alert_title), "Unable to load hospital details. Please try again.");
                    }
                }
                }) {


            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                // The bearer token is read from the session each time Volley builds the request
                // headers.
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {
                Map params = new HashMap();
                // Sends user id "1" when the session holds no user id.
                params.put(AppConfig.USER_ID, (SessionManager.getUserId() == null ? "1": SessionManager.getUserId()));
                params.put("hospital_id", hospitalId);

                // Get language code from SharedPreferences
                SharedPreferences sharedPref = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                // Language code saved under "LangPref", defaulting to "en" when none was stored.
                String languageCode = sharedPref.getString("language_code", "en");

                // Add languageCode to parameters
                params.put("language", languageCode);
               Log.d(tag, "getParams: "+params);
                return params;
            }

        };

        // 20-second timeout with zero retries, so one attempt only; a timeout goes to
        // onErrorResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(request);
    }

    private void shareHospital(View view)
    {
        MeetDocApplication.disableViewTemporarily(shareButton);


        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Reads share_url from details, so the shared text exists only after a successful reply
        // stored it.
        shareIntent.putExtra(Intent.EXTRA_TEXT, (String) details.get("share_url"));
        Log.d("ShareURL", "onClick: "+ (String)details.get("share_url"));

        // createChooser makes the system ask for the target app each time instead of using a
        // default.
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    public void populateViews() {

        nameText.setText((String)details.get("hospital_name"));
        descriptionText.setText((String)details.get("description"));

        // An empty image URL uses the bundled placeholder directly; for a real URL the same
        // placeholder shows while Picasso loads.
        if(((String)details.get("image")).equalsIgnoreCase(""))
        {
            hospitalImage.setImageResource(DrawableRes.hospital_placeholder);
        }else
        {
            // fit with centerCrop scales the image to the view's measured size and crops what
            // overflows.
            Picasso.get().load((String)details.get("image")).placeholder(DrawableRes.hospital_placeholder)
                    .centerCrop()
                    .fit()
                    .into(hospitalImage);
        }

        insuranceAdapter = new TagListAdapter(HospitalDetailActivity.this, insuranceItems);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        insuranceList.setLayoutManager(layoutManager2);
        insuranceList.setAdapter(insuranceAdapter);


        specialityAdapter = new TagListAdapter(HospitalDetailActivity.this, specialityItems);
        // Specialities lay out in two columns, while insurances and locations are single vertical
        // lists.
        GridLayoutManager layoutManager3 = new GridLayoutManager(this, 2);
        specialityList.setLayoutManager(layoutManager3);
        specialityList.setAdapter(specialityAdapter);


        locationAdapter = new LocationAdapter(HospitalDetailActivity.this, locationItems);
        LinearLayoutManager layoutManager4 = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        locationList.setLayoutManager(layoutManager4);
        locationList.setAdapter(locationAdapter);


    }

    /**
     * Clicks are wired through lambdas in onCreate, so this interface method stays empty.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setDefaultUncaughtExceptionHandler is static and applies to every thread of the process,
        // not only this activity.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));

        setContentView(LayoutRes.activity_hospital_detail);


        // Views must be bound before fetchHospitalDetails runs, because its callbacks and
        // populateViews write to them.
        backButton = findViewById(IdRes.back_button);
        hospitalImage = findViewById(IdRes.hospital_image);
        shareButton = findViewById(IdRes.share_button);
        nameText = findViewById(IdRes.hospital_name);
        descriptionText = findViewById(IdRes.description);
        scrollView = findViewById(IdRes.scroll_view);

        insuranceList = findViewById(IdRes.insurance_list);
        specialityList = findViewById(IdRes.speciality_list);
        locationList = findViewById(IdRes.location_list);

        backButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        // Kept hidden until a reply arrives, so the empty layout is not shown while loading.
        scrollView.setVisibility(View.GONE);

        // Must be set before the fetch, since getParams reads this field when Volley builds the
        // request body.
        hospitalId = getIntent().getStringExtra("hospital_id");
        hospitalName = getIntent().getStringExtra("hospital_name");

        // Under an Arabic locale the back arrow is turned 180 degrees to point the right-to-left
        // way.
        backButton.setRotation(MeetDocApplication.isArabicLocale(this) ? 180:0);

        backButton.setOnClickListener(v -> finish());

        shareButton.setOnClickListener(v -> shareHospital(v));


        fetchHospitalDetails();


    }


    /**
     * Non-static inner class, so it can read the activity's hospitalName and its holders can call
     * the activity's startActivity and getPackageManager. It keeps the list it is given, not a
     * copy.
     */
    public class LocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

        ArrayList locations;
        Context context;
        public LocationAdapter(Context context, ArrayList locationItems) {
            this.locations = locationItems;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // getItemViewType always returns 1, so this branch is the only path taken and the null
            // return is not reached.
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_hospital_location, parent, false);
                return new LocationViewHolder(view);
            }
            return null;
        }



        @Override
        public int getItemCount() {
            return locations.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof LocationViewHolder) {
                LocationViewHolder viewHolder = (LocationViewHolder) holder;

                HashMap current = (HashMap) locations.get(position);
                // Each row shows the same hospital name, taken from the intent.
                viewHolder.hospitalNameText.setText(hospitalName);
                viewHolder.locationText.setText((String)current.get("location"));

                // Google Static Maps URL: latitude 12.97 and longitude 77.59 give
                // center=12.97,77.59 at zoom 16 as a 200x200 pixel roadmap, with the configured
                // key appended.
                String url = "https://maps.googleapis.com/maps/api/staticmap?center="+(String)current.get("latitude")+","+(String)current.get("longitude")+"&zoom=16&size=200x200&maptype=roadmap&key="+AppConfig.GOOGLE_MAPS_KEY;
                Picasso.get().load(url).fit().centerCrop().into(viewHolder.mapImage);

            }
        }

        public class LocationViewHolder extends RecyclerView.ViewHolder {

            LinearLayout container;
            RelativeLayout mapLayout;
            TextView hospitalNameText;
            TextView locationText;
            ImageView mapImage;

            private void openMap(View view) {
                // getAdapterPosition is NO_POSITION when the holder is not bound to an item, so
                // returning here keeps locations.get from being called with -1.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                // Builds a geo URI such as "geo:12.97,77.59" from the tapped row's stored
                // coordinates.
                String uriString = "geo:"+(String)((HashMap)locations.get(getAdapterPosition())).get("latitude")+","+(String)((HashMap)locations.get(getAdapterPosition())).get("longitude");
                Uri gmmIntentUri = Uri.parse(uriString);

                // Create an intent to open Google Maps
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Restricting the intent to the Google Maps package means no other map app is
                // offered.
                mapIntent.setPackage("com.google.android.apps.maps");

                // Verify that the intent can be handled
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
            }

            public LocationViewHolder(View itemView) {
                super(itemView);

                container = itemView.findViewById(IdRes.location_container);
                mapLayout = itemView.findViewById(IdRes.map_layout);
                mapImage = itemView.findViewById(IdRes.map_image);
                locationText = itemView.findViewById(IdRes.location_text);
                hospitalNameText = itemView.findViewById(IdRes.hospital_name);

                // Each row starts with its container shown and the map layout hidden; nothing in
                // this adapter shows the map layout again.
                container.setVisibility(View.VISIBLE);
                mapLayout.setVisibility(View.GONE);


                // The whole row container is the tap target that opens the map.
                container.setOnClickListener(v ->openMap(v));

            }


        }

    }

}
