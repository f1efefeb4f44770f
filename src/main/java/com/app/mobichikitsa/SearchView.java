/*
 * Turns a typed or suggested place name into latitude and longitude, combines it with any filter
 * values passed in the launching intent, stores the result in the static
 * AppConstants.searchParams, sets SearchFragment.pendingReload and closes the screen. Picking an
 * autocomplete suggestion and pressing the keyboard search key run the same chain: check location
 * permissions, ask the platform Geocoder for one match, and otherwise fall back to GeocodeTask's
 * web lookup, waiting for its result. Coordinates land in the latitude and longitude fields, and
 * the query is also kept in the static PlacesAutoCompleteAdapter.lastQuery. A row tapped in
 * resultsList skips geocoding and takes its values from searchResults.
 */
package com.app.mobichikitsa;

import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.external.CustomAutoCompleteTextView;

import app.parse.AppConstants;
import util.SessionManager;

import places.PlacesAutoCompleteAdapter;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchView extends BaseActivity implements AdapterView.OnItemClickListener {
    CustomAutoCompleteTextView searchInput;
    ImageView backButton;
    ListView resultsList;
    /**
     * Start at 0.0, and both must be nonzero before a search is built, so a lookup that never ran
     * or found nothing leads to the no-coordinates toast.
     */
    double latitude, longitude;
    /**
     * Replaced in onCreate by the map from the intent extra, which can be null when that extra is
     * missing; each handler checks for null before reading keys.
     */
    HashMap filters = new HashMap();

    /**
     * Holds HashMaps read by position in onItemClick, each expected to carry "lat", "lon",
     * "search_key", "check_in" and "check_out" as strings.
     */
    ArrayList searchResults = new ArrayList();
    String searchText;

    /**
     * Index 0 is latitude and index 1 is longitude. It is either written in place from a Geocoder
     * address or replaced by the array GeocodeTask returns.
     */
    Double coordinates[] = new Double[2];

    /**
     * Lets a missing filter key reach buildSearchParams as "" instead of null; for example, a
     * filters map without "bedrooms" passes "" in that slot.
     */
    String nonNullOrEmpty(String obj){
        return obj!=null?obj:"";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup global uncaught exception handler
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_search);
        // Registered here and again in onResume, and unregistered in onPause.
        MeetDocApplication.registerNetworkReceiver(SearchView.this);
        backButton = findViewById(R.id.back_button);
        searchInput = findViewById(R.id.search_input);
        resultsList = findViewById(R.id.results_list);

        // Rotating the back arrow by 180 degrees mirrors it so it points the right way in
        // right-to-left layouts.
        if(MeetDocApplication.isRtl(this)){
            backButton.setRotation(180);
        }else{backButton.setRotation(0);}

        backButton.setOnClickListener(view -> {
            finish();
        });

        resultsList.setOnItemClickListener(this);

        searchInput.requestFocus();
        backButton.setVisibility(View.VISIBLE);
        // Prefills the last search title. selectAll makes the first keystroke replace it rather
        // than append to it.
        if (!SearchFragment.title.equalsIgnoreCase("")) {
            searchInput.setText(SearchFragment.title);
            searchInput.selectAll();
        }

        // Runs only when the intent has extras. If the extras lack SEARCH_PARAMS_KEY, filters
        // becomes null and the empty-filter branch is used later.
        if (getIntent().getExtras() != null) {
            filters = (HashMap) getIntent().getExtras().get(AppConstants.SEARCH_PARAMS_KEY);
        }

        // Autocomplete adapter for search suggestions
        searchInput.setAdapter(new PlacesAutoCompleteAdapter(this, R.layout.spinner_item_layout, "search"));

        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try {
                    // Stored before the lookup because every geocoding step below reads the static
                    // lastQuery rather than the text field.
                    PlacesAutoCompleteAdapter.lastQuery = searchInput.getText().toString();
                    // If any location permission is missing, the system prompt is shown with
                    // request code 102 and geocoding is skipped, but control still falls through
                    // to the parameter step. There, zero coordinates produce the toast.
                    if (!hasLocationPermissions(AppConstants.LOCATION_PERMISSIONS, SearchView.this))
                        ActivityCompat.requestPermissions(SearchView.this, AppConstants.LOCATION_PERMISSIONS, 102);
                    else {
                        if (!TextUtils.isEmpty(PlacesAutoCompleteAdapter.lastQuery)) {
                            // With no platform Geocoder backend, the web lookup is used directly.
                            // execute(...).get() waits for the background task, so the next lines
                            // read a finished array.
                            if (!Geocoder.isPresent()) {
                                coordinates = new GeocodeTask().execute(PlacesAutoCompleteAdapter.lastQuery).get();
                                latitude = coordinates[0];
                                longitude = coordinates[1];
                            } else {
                                Geocoder geoCoder = new Geocoder(SearchView.this);
                                List<Address> addressList = new ArrayList<Address>();
                                try {
                                    // Asks for at most one match. An empty list, or an exception
                                    // such as an I/O failure, sends the query to the web lookup
                                    // instead.
                                    addressList = geoCoder.getFromLocationName(PlacesAutoCompleteAdapter.lastQuery, 1);
                                    if (addressList.size() > 0) {
                                        final double resultLat = addressList.get(0).getLatitude();
                                        final double resultLng = addressList.get(0).getLongitude();

                                        coordinates[0] = resultLat;
                                        coordinates[1] = resultLng;

                                        latitude = coordinates[0];
                                        longitude = coordinates[1];
                                    } else {
                                        coordinates = new GeocodeTask().execute(PlacesAutoCompleteAdapter.lastQuery).get();
                                        latitude = coordinates[0];
                                        longitude = coordinates[1];
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    // Last fallback after the platform Geocoder throws. If the web
                                    // lookup also fails, its entries are null, the assignment to
                                    // the double fields throws, and the outer catch shows the
                                    // no-coordinates toast.
                                    coordinates = new GeocodeTask().execute(PlacesAutoCompleteAdapter.lastQuery).get();
                                    latitude = coordinates[0];
                                    longitude = coordinates[1];
                                }
                            }
                        }
                    }
                    // Runs whether or not a lookup happened. It hides the keyboard and trims the
                    // query used as the search text, while the untrimmed text was used for
                    // geocoding.
                    try{
                        MeetDocApplication.hideKeyboardForActivity(SearchView.this);
                        searchText = searchInput.getText().toString().trim();
                        if(latitude!=0 && longitude!=0){
                            // With no filters from the intent, every filter slot is "". The
                            // leading true matches typed searches, whereas tapped result rows pass
                            // false.
                            if(filters==null){
                                AppConstants.searchParams = MeetDocApplication.buildSearchParams(true, Double.toString(latitude),
                                        Double.toString(longitude), searchText,
                                        "", "",
                                        "", "",
                                        "", "",
                                        "", "", "",
                                        "", "");
                            }else{
                                // Copies each known filter key into its fixed position in
                                // buildSearchParams, turning missing keys into "".
                                AppConstants.searchParams = MeetDocApplication.buildSearchParams(true, Double.toString(latitude),
                                        Double.toString(longitude), searchText,
                                        nonNullOrEmpty((String) filters.get("check_in")), nonNullOrEmpty((String) filters.get("check_out")),
                                        nonNullOrEmpty((String) filters.get("accommodates")), nonNullOrEmpty((String) filters.get("price_range")),
                                        nonNullOrEmpty((String) filters.get("bedrooms")), nonNullOrEmpty((String) filters.get("amenities")),
                                        nonNullOrEmpty((String) filters.get("room_type")), nonNullOrEmpty((String) filters.get("bathrooms")), nonNullOrEmpty((String) filters.get("beds")),
                                        nonNullOrEmpty((String) filters.get("property_type")), nonNullOrEmpty((String) filters.get("duration_type")));
                            }

                            // set flag
                            SearchFragment.pendingReload = true;

                            // Results go back through the static searchParams and pendingReload
                            // flag rather than an activity result, so both are set before the
                            // screen closes.
                            finish();
                        }else{
                            MeetDocApplication.showToast(SearchView.this, getResources().getString(R.string.NO_COORDINATES_MESSAGE));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // In this handler any failure in the lookup chain also tells the user no
                    // coordinates were found.
                    MeetDocApplication.showToast(SearchView.this, getResources().getString(R.string.NO_COORDINATES_MESSAGE));
                }

            }
        });

        // Handles only the keyboard search action. It repeats the suggestion handler's lookup
        // chain but first rejects an empty field.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Validate input is not empty
                    if (!searchInput.getText().toString().equalsIgnoreCase("")) {
                        try {
                            // The check above compares with "" before trimming, so text of only
                            // spaces passes it and goes to geocoding.
                            PlacesAutoCompleteAdapter.lastQuery = searchInput.getText().toString();
                            if (!hasLocationPermissions(AppConstants.LOCATION_PERMISSIONS, SearchView.this))
                                ActivityCompat.requestPermissions(SearchView.this, AppConstants.LOCATION_PERMISSIONS, 102);
                            else {
                                if (!TextUtils.isEmpty(PlacesAutoCompleteAdapter.lastQuery)) {
                                    if (!Geocoder.isPresent()) {
                                        coordinates = new GeocodeTask().execute(PlacesAutoCompleteAdapter.lastQuery).get();
                                        latitude = coordinates[0];
                                        longitude = coordinates[1];
                                    } else {
                                        Geocoder geoCoder = new Geocoder(SearchView.this);
                                        List<Address> addressList = new ArrayList<Address>();
                                        try {
                                            addressList = geoCoder.getFromLocationName(PlacesAutoCompleteAdapter.lastQuery, 1);
                                            if (addressList.size() > 0) {
                                                final double resultLat = addressList.get(0).getLatitude();
                                                final double resultLng = addressList.get(0).getLongitude();

                                                coordinates[0] = resultLat;
                                                coordinates[1] = resultLng;
                                                latitude = coordinates[0];
                                                longitude = coordinates[1];
                                            } else {
                                                coordinates = new GeocodeTask().execute(PlacesAutoCompleteAdapter.lastQuery).get();
                                                latitude = coordinates[0];
                                                longitude = coordinates[1];
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            coordinates = new GeocodeTask().execute(PlacesAutoCompleteAdapter.lastQuery).get();
                                            latitude = coordinates[0];
                                            longitude = coordinates[1];
                                        }
                                    }
                                }
                            }
                            // Same parameter-building step as in the suggestion handler: it needs
                            // both coordinates nonzero, then finishes with the reload flag set.
                            try{
                                MeetDocApplication.hideKeyboardForActivity(SearchView.this);
                                searchText = searchInput.getText().toString().trim();
                                if(latitude!=0 && longitude!=0){
                                    if(filters==null){
                                        AppConstants.searchParams = MeetDocApplication.buildSearchParams(true, Double.toString(latitude),
                                                Double.toString(longitude), searchText,
                                                "", "",
                                                "", "",
                                                "", "",
                                                "", "", "",
                                                "", "");
                                    }else{
                                        AppConstants.searchParams = MeetDocApplication.buildSearchParams(true, Double.toString(latitude),
                                                Double.toString(longitude), searchText,
                                                nonNullOrEmpty((String) filters.get("check_in")), nonNullOrEmpty((String) filters.get("check_out")),
                                                nonNullOrEmpty((String) filters.get("accommodates")), nonNullOrEmpty((String) filters.get("price_range")),
                                                nonNullOrEmpty((String) filters.get("bedrooms")), nonNullOrEmpty((String) filters.get("amenities")),
                                                nonNullOrEmpty((String) filters.get("room_type")), nonNullOrEmpty((String) filters.get("bathrooms")), nonNullOrEmpty((String) filters.get("beds")),
                                                nonNullOrEmpty((String) filters.get("property_type")), nonNullOrEmpty((String) filters.get("duration_type")));
                                    }

                                    // set flag
                                    SearchFragment.pendingReload = true;

                                    finish();
                                }else{
                                    MeetDocApplication.showToast(SearchView.this, getResources().getString(R.string.NO_COORDINATES_MESSAGE));
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        } catch (Exception ex) {
                            // Unlike the suggestion handler, a failure here is only printed and no
                            // toast is shown.
                            ex.printStackTrace();
                        }
                    } else {
                        // Shown only for a completely empty field and only on the search action.
                        MeetDocApplication.showToast(SearchView.this, getString(R.string.EMPTY_SEARCH_MESSAGE));
                    }
                }
                // Returning false leaves the event unconsumed even after the search has been
                // handled above.
                return false;
            }
        });
        
        onSetupDone();
    }

    /**
     * Returns true only if every permission in the array is granted; it stops at the first denial
     * and returns false. An empty array also gives false. For example, {granted, denied} returns
     * false at the second entry, while {granted, granted} returns true.
     */
    private boolean hasLocationPermissions(String[] permissions, SearchView activity) {
        boolean result = false;
        for (String s : permissions) {
            int status = ContextCompat.checkSelfPermission(activity, s);
            if (status != PackageManager.PERMISSION_GRANTED) return result;
            else result = true;
        }
        return result;
    }

    private void onSetupDone() {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // Acts only when the tapped row belongs to resultsList, so clicks from other lists that
        // reach this listener are ignored; the autocomplete dropdown has its own listener.
        if (view.getParent() == resultsList) {
            // Passes false as the first argument and reads lat, lon, search_key and dates from the
            // stored row, leaving the remaining filter slots empty.
            AppConstants.searchParams = MeetDocApplication.buildSearchParams(false, (String) ((HashMap) searchResults.get(pos)).get("lat"),
                    (String) ((HashMap) searchResults.get(pos)).get("lon"), (String) ((HashMap) searchResults.get(pos)).get("search_key"),
                    (String) ((HashMap) searchResults.get(pos)).get("check_in"), (String) ((HashMap) searchResults.get(pos)).get("check_out"),
                    "", "",
                    "", "",
                    "", "", "",
                    "", "");

            // set flag
            SearchFragment.pendingReload = true;

            finish();
        }
    }

    /**
     * Runs the web geocoding lookup off the calling thread. Callers block on get(), so geocode's
     * array is what they receive.
     */
    class GeocodeTask extends AsyncTask<String, Void, Double[]> {
        /**
         * Looks up the first address through the Google Geocoding web service.
         *
         * @param addresses
         *          Addresses; only the first one is used.
         * @return {latitude, longitude}; entries stay null when the lookup fails.
         */
        public Double[] geocode(String... addresses) {
            // Both entries start as null, and the early returns and parse failures below hand that
            // array back unchanged.
            Double[] result = new Double[2];
            StringBuilder jsonResults = new StringBuilder();

            HttpURLConnection conn = null;

            try {
                // URL-encodes the query as UTF-8 so spaces and non-ASCII place names are safe in
                // the query string; only the first argument is used.
                String address = "?address=" + URLEncoder.encode(addresses[0], "utf8");
                String googleAPI = SessionManager.getApiKey();
                // The stored key from SessionManager is appended after the other fixed parameters
                // to finish the query string.
                googleAPI = "&ka&sensor=false&key=" + googleAPI;
                URL url = new URL("https://maps.google.com/maps/api/geocode/json" + address + googleAPI);

                // The API key is left out of the log
                Log.v("MAP URL", "https://maps.google.com/maps/api/geocode/json" + address);
                conn = (HttpURLConnection) url.openConnection();
                InputStreamReader in = new InputStreamReader(conn.getInputStream());

                // Load the results into a StringBuilder
                int read;
                // Reads the response body in 1024-character chunks until read returns -1. The
                // reader uses the platform default charset.
                char[] buff = new char[1024];
                while ((read = in.read(buff)) != -1) {
                    jsonResults.append(buff, 0, read);
                }
            } catch (MalformedURLException e) {
                Log.e("Error", "Error processing Places API URL", e);
                // A malformed URL or network failure returns {null, null}. The finally block below
                // still disconnects first.
                return result;
            } catch (IOException e) {
                Log.e("Error", "Error connecting to Places API", e);
                return result;
            } finally {
                // Runs on every exit from the try, including the early returns, so the connection
                // is always closed once opened.
                if (conn != null)
                    conn.disconnect();
            }

            try {
                // Parsing happens after the connection is closed because the whole body is already
                // in jsonResults.
                JSONObject jsonObj = new JSONObject(jsonResults.toString());

                Log.v("jsonObject", "jsonObject=" + jsonObj);

                // Takes results[0].geometry.location. An empty results array or a missing field
                // throws, which is caught below, and any entry not yet set stays null.
                result[1] = ((JSONArray) jsonObj.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                result[0] = ((JSONArray) jsonObj.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");

                Log.v("lat & lon", " lat = " + result[0] + " &lon = " + result[1]);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns {lat, lng} on success. A failure during parsing can leave one or both
            // entries null.
            return result;
        }

        @Override
        protected Double[] doInBackground(String... args) {
            // Passes all arguments through, but geocode reads only the first.
            return geocode(args);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is off while the screen is
        // paused.
        MeetDocApplication.unregisterNetworkReceiver(SearchView.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetDocApplication.registerNetworkReceiver(SearchView.this);
    }
}
