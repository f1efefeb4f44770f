/*
 * Lets the user pick a location for a listing step and moves the map camera to it. On start it
 * either reverse-geocodes the device position into "city, state, country" text or forward-geocodes
 * the saved selection. Forward lookups go through geocodeQuery, which tries the device Geocoder
 * and falls back to the web geocoding request in geocodeOnline; reverse lookups run in GeocodeTask
 * off the main thread and write back through showAddress. Results go to the static latitude and
 * longitude and to static fields of ListSpaceStepOne, which the search button parses before
 * opening the next step. The map arrives asynchronously in onMapReady, so every camera move first
 * checks googleMap for null.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;

import app.parse.AppConfig;
import app.util.AppLog;
import util.SessionManager;
import places.LocationTracker;
import places.PlacesAutoCompleteAdapter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the TextWatcher for searchInput and as the map callback for the nested map fragment.
 */
public class LocationPickerFragment extends Fragment implements TextWatcher, OnMapReadyCallback {

    /**
     * Static, so shared by every instance. Set by GeocodeTask, geocodeOnline and the local
     * Geocoder branch of geocodeQuery.
     */
    public static double latitude;
    public static double longitude;
    AutoCompleteTextView searchInput;
    ImageView locateButton, searchButton;
    TextView headerLabel;
    InputMethodManager inputMethodManager;
    com.google.android.gms.maps.SupportMapFragment mapFragment;
    /**
     * Null until onMapReady runs; the startup runnable, both forward geocoders and showAddress all
     * test it before touching the map.
     */
    GoogleMap googleMap;
    /**
     * True once the search text has changed since the last locate click. onTextChanged sets it,
     * onLocateClicked clears it, and showAddress only writes while it is false.
     */
    boolean isFirstTime = false;
    /**
     * Filled only by geocodeOnline from the result's country component; it stays unchanged when
     * the device Geocoder answers.
     */
    String countryCode = "";

    /**
     * Returns false as soon as one permission is denied. An empty array also gives false, because
     * hasPerm is only set inside the loop.
     */
    private boolean hasPermissions(String[] permissions, Context context) {
        boolean hasPerm = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            hasPerm = true;
        }
        return hasPerm;
    }

    /**
     * Runs once the fragment's view exists: it binds the views and listeners, then seeds the
     * location. With no saved selection it reverse-geocodes the current fix; otherwise it
     * forward-geocodes the saved text.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        searchInput = getView().findViewById(IdRes.searchInput);
        locateButton = getView().findViewById(IdRes.locateButton);
        headerLabel = getView().findViewById(IdRes.headerLabel);
        searchButton = getView().findViewById(IdRes.searchButton);
        // Under an Arabic locale both arrow buttons are turned 180 degrees; otherwise their
        // rotation is reset to 0.
        if (MeetDocApplication.isArabicLocale(getContext())) {
            locateButton.setRotation((float) 180.0);
            searchButton.setRotation((float) 180.0);
        } else {
            locateButton.setRotation((float) 0.0);
            searchButton.setRotation((float) 0.0);
        }
        ListSpaceStepOne.titleText.setText(getString(ResourceIds4.locationStepTitle));

        searchInput.setAdapter(new PlacesAutoCompleteAdapter(getActivity(), ResourceIds3.spinnerItemLayout, "listing"));

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final ListSpaceStepOne parent = (ListSpaceStepOne) getActivity();

        //Mark user edits so a late reverse geocode result does not overwrite the typed text
        searchInput.addTextChangedListener(this);
        locateButton.setOnClickListener(view -> onLocateClicked(view));
        searchButton.setOnClickListener(view -> onSearchClicked(parent, view));
        headerLabel.setText(getString(ResourceIds4.headerPrefix) + " " + ListSpaceStepOne.subcategoryValue + " " + getString(ResourceIds4.headerSuffix));

        final LocationTracker gps = new LocationTracker(getActivity());
        // An empty currentSelection means nothing was chosen yet, so the device position is used
        // instead of a saved place.
        if (ListSpaceStepOne.currentSelection.length() == 0) {
            if (gps.canGetLocation()) {
                searchButton.setVisibility(View.VISIBLE);
                // The result text arrives later on the main thread through showAddress, and only
                // if the user has not typed in the meantime.
                new GeocodeTask(gps.getLatitude(), gps.getLongitude()).execute();
            } else {
                MeetDocApplication.showToast(getActivity(), getString(ResourceIds4.locationUnavailable));
            }
        } else {
            try {
                geocodeQuery(ListSpaceStepOne.currentSelection);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        final View activityRootView = getView().findViewById(IdRes.rootLayout);
        MeetDocApplication.attachKeyboardDismiss(getContext(), activityRootView);
        // Enables the my-location button only if onMapReady has already delivered the map, because
        // getMapAsync is asynchronous. When neither fine nor coarse permission is granted, it
        // returns before touching the map or initialising Maps.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                if (ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION")
                        != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_COARSE_LOCATION")
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                AppLog.debug("map", "map==" + googleMap);
                if (googleMap != null) {
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                }

                try {
                    MapsInitializer.initialize(getActivity());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View arg1, int pos, long id) {
                try {
                    inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    // lastQuery is set too, so it matches the chosen suggestion.
                    PlacesAutoCompleteAdapter.lastQuery = ListSpaceStepOne.currentSelection = searchInput.getText().toString();
                    searchButton.setVisibility(View.VISIBLE);
                    // Forward-geocodes the chosen suggestion so the camera moves to it. The search
                    // button is made visible first, so the choice can be confirmed.
                    geocodeQuery(ListSpaceStepOne.currentSelection);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only records the trimmed text as the selection and starts no lookup. Returning
                // false leaves the keyboard's default handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    AppLog.info("TAG", "Enter pressed");
                    try {
                        ListSpaceStepOne.currentSelection = searchInput.getText().toString().trim();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                return false;
            }
        });


    }


    /**
     * Installs a process-wide uncaught exception handler, inflates the layout and asks the nested
     * map fragment for its map. The map is not ready when this returns.
     */
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));

        // Inflate a new view hierarchy from the specified xml resource.
        View view = inflater.inflate(ResourceIds3.locationPickerLayout, container, false);
        AppLog.info("Select location map", "Select location map: onCreateView");
        mapFragment = (com.google.android.gms.maps.SupportMapFragment) getChildFragmentManager().findFragmentById(IdRes.mapFragment);
        mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        Log.d("onMapReady", "onMapReady: " + this.googleMap);
        if (ContextCompat
                .checkSelfPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION")
                != PackageManager.PERMISSION_GRANTED && ContextCompat
                .checkSelfPermission(getContext(), "android.permission.ACCESS_COARSE_LOCATION")
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.googleMap.setMyLocationEnabled(true);
    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    /**
     * Clearing isFirstTime first lets the new reverse-geocode result replace whatever the user
     * typed. The button is disabled for a short time to damp repeated taps.
     */
    private void onLocateClicked(View view) {
        MeetDocApplication.disableViewTemporarily(locateButton);
        isFirstTime = false;
        final LocationTracker gps = new LocationTracker(getActivity());
        if (gps.canGetLocation()) {
            new GeocodeTask(gps.getLatitude(), gps.getLongitude()).execute();
        } else {
            MeetDocApplication.showToast(getActivity(), getString(ResourceIds4.locationUnavailable));
        }
    }

    /**
     * Accepts text of exactly three comma-separated parts, copies them into ListSpaceStepOne and
     * opens step two. Any other shape gets a toast and stays on this step.
     */
    private void onSearchClicked(ListSpaceStepOne parent, View view) {
        MeetDocApplication.disableViewTemporarily(searchButton);
        // Only empty text gets this toast; text of spaces alone goes on to the split and fails the
        // three-part test below.
        if (!searchInput.getText().toString().contains(",") && searchInput.getText().toString().equalsIgnoreCase("")) {
            MeetDocApplication.showToast(getActivity(), getString(ResourceIds4.emptyLocationMessage));
        } else {
            ListSpaceStepOne.currentSelection = searchInput.getText().toString();
            String[] values = ListSpaceStepOne.currentSelection.split(",");

            AppLog.debug("query size",
                    "size=" + values.length);
            // For example, "Springfield, Illinois, USA" splits into three parts. The third is
            // trimmed and "USA" becomes "United States" so it can match an option name. "a, b" or
            // "a, b, c, d" gets the invalid-location toast.
            if (values.length == 3) {
                values[2] = values[2].trim();
                if (values[2].equalsIgnoreCase("USA")) {
                    values[2] = "United States";
                }

                AppLog.debug("values[2]",
                        "values[2]=" + values[2]);
                // Compares the country part with each option's name, ignoring case. On a match,
                // cityValue gets that part and areaValue the option's id. With no match, both keep
                // their earlier values and step two still opens.
                for (int i = 0; i < ListSpaceStepOne.selectedOptions.size(); i++) {
                    String name = ListSpaceStepOne.selectedOptions.get(i).get("name");
                    if (name.equalsIgnoreCase(values[2])) {
                        ListSpaceStepOne.cityValue = values[2];
                        ListSpaceStepOne.areaValue = ListSpaceStepOne.selectedOptions.get(i).get("id");

                        break;
                    }
                }
                // The first two parts are stored untrimmed, so in the example the range value
                // keeps its leading space, " Illinois".
                ListSpaceStepOne.priceValue = values[0];
                ListSpaceStepOne.rangeValue = values[1];

                AppLog.debug("countryId",
                        "countryId=" + ListSpaceStepOne.areaValue + "&" + ListSpaceStepOne.cityValue);
                parent.showFragment(new ListSpaceStepTwoFragment());
            } else {
                MeetDocApplication.showToast(getActivity(), getString(ResourceIds4.invalidLocationMessage));
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Also fires for the setText in showAddress, so once an address has been filled in, later
        // automatic results are skipped until the locate button is pressed again.
        isFirstTime = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    /**
     * Queues a web geocoding request on the application's request queue and returns at once. The
     * response listener later updates the coordinates, the camera and countryCode from the first
     * result only.
     */
    private void geocodeOnline(String query) throws UnsupportedEncodingException {

        // The query is URL-encoded as UTF-8, so "New York" is sent as "New+York".
        String url = "https://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(query, "UTF-8") + "&ka&sensor=false" + "&key=" + SessionManager.getApiKey();

        // Log the request without the API key
        Log.e("getLocationFromString", "getLocationFromString: " + url.substring(0, url.indexOf("&key=")));

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {


                        try {
                            Log.e("getLocationFromString", "getLocationFromString: " + response);
                            // An empty results array makes getJSONObject(0) throw a JSONException,
                            // which is caught below, so the coordinates, camera and country code
                            // keep their previous values.
                            longitude = response.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                            latitude = response.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");

                            if (googleMap != null) {
                                // Zoom 10 is used for forward lookups, wider than the 12 used by
                                // showAddress.
                                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10);
                                googleMap.moveCamera(cu);
                            }


                            //Get the country of the location
                            JSONArray ja = response.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");

                            // Uses the short_name of a component whose first type is "country"; a
                            // later match would overwrite an earlier one.
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jobj = ja.getJSONObject(i);
                                JSONArray types = jobj.getJSONArray("types");
                                String name = types.get(0).toString();
                                if (name.equalsIgnoreCase("country")) {
                                    String countryCodeStr = jobj.getString("short_name");
                                    countryCode = countryCodeStr;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Failures are only logged; the coordinates and camera stay unchanged.
                        AppLog.error("Error", "Error: " + error.getMessage());

                    }
                });

        MeetDocApplication.getInstance().addRequestChecked(jsObjRequest);

    }

    /**
     * Forward-geocodes a place name. Without location permissions it requests them with request
     * code 102 and returns without a lookup. An empty query does nothing.
     */
    private void geocodeQuery(String query) throws UnsupportedEncodingException {

        if (hasPermissions(AppConfig.LOCATION_PERMISSIONS, getActivity())) {
            // With an empty query nothing happens.
            if (!TextUtils.isEmpty(query)) {

                // Tries the device Geocoder for at most one match first. It falls back to
                // geocodeOnline when there is no match, when the lookup throws, or when no
                // Geocoder service is present.
                if (Geocoder.isPresent()) {
                    Geocoder fwdGeocoder = new Geocoder(getActivity());
                    List<Address> results = new ArrayList<>();

                    try {
                        // The device Geocoder and the online fallback both look up query.
                        results = fwdGeocoder.getFromLocationName(query, 1);
                        if (results.size() > 0) {
                            Address addr = results.get(0);
                            // This branch sets the coordinates before geocodeQuery returns, while
                            // the online branch sets them later in its callback.
                            latitude = addr.getLatitude();
                            longitude = addr.getLongitude();
                            if (googleMap != null) {
                                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(addr.getLatitude(), addr.getLongitude()), 10);
                                googleMap.moveCamera(cu);
                            }
                            return;
                        } else {
                            geocodeOnline(query);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        geocodeOnline(query);
                    }
                } else {
                    geocodeOnline(query);
                }
            }
        } else {
            ActivityCompat.requestPermissions(getActivity(), AppConfig.LOCATION_PERMISSIONS, 102);
        }

    }

    /**
     * Reverse-geocodes one coordinate pair in the background into "city, state, country" text and
     * passes it to showAddress on the main thread. Its own latitude and longitude fields hide the
     * static ones, so the copies below use qualified names.
     */
    private class GeocodeTask extends AsyncTask<String, Void, String> {
        private Geocoder geocoder;
        double latitude;
        double longitude;
        String addressText = "";
        private List addresses;

        public GeocodeTask(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                if (getActivity() != null) {
                    // The English locale makes the place names come back in English whatever the
                    // device language is.
                    geocoder = new Geocoder(getActivity(), Locale.ENGLISH);
                    // The lookup runs before the isPresent check. An IOException from it is logged
                    // and leaves addressText empty, so showAddress changes nothing.
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    if (Geocoder.isPresent()) {
                        if (addresses.size() > 0) {

                            AppLog.debug("addresses",
                                    "addresses==" + addresses);

                            // The city falls back from sub-admin area to locality to sub-locality.
                            // For example, a null sub-admin area with locality "Austin", admin
                            // area "Texas" and country "United States" gives "Austin, Texas,
                            // United States". If all three are null, the text starts with "null".
                            String cityName = ((Address) addresses.get(0)).getSubAdminArea() == null ?
                                    ((Address) addresses.get(0)).getLocality() == null ?
                                            ((Address) addresses.get(0)).getSubLocality()
                                            : ((Address) addresses.get(0)).getLocality() :
                                    ((Address) addresses.get(0)).getSubAdminArea();
                            String stateName = ((Address) addresses.get(0)).getAdminArea();
                            String countryName = ((Address) addresses.get(0)).getCountryName();

                            AppLog.debug("cityName",
                                    "cityName=" + cityName);
                            AppLog.debug("stateName",
                                    "stateName=" + stateName);
                            AppLog.debug("countryName",
                                    "countryName=" + countryName);

                            addressText = cityName + ", " + stateName + ", " + countryName;
                            // The static coordinates change only when an address was found, and
                            // showAddress centres the camera on this same pair.
                            LocationPickerFragment.latitude = latitude;
                            LocationPickerFragment.longitude = longitude;

                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.error("tag",
                        "==" + e.getMessage());
            }
            return addressText;
        }

        @Override
        protected void onPostExecute(String address) {
            showAddress(address);
        }

        /**
         * Fills the field and currentSelection with the address, so the search button parses this
         * text and a later onActivityCreated forward-geocodes it. The camera zooms to 12 on the
         * static coordinates.
         */
        protected void showAddress(String address) {
            try {
                // Skipped if the user has edited the field since the last locate, if no address
                // was found, or if the fragment is no longer added.
                if (!isFirstTime && !TextUtils.isEmpty(address) && LocationPickerFragment.this.isAdded()) {
                    if (googleMap != null) {
                        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(LocationPickerFragment.latitude, LocationPickerFragment.longitude), 12);
                        googleMap.moveCamera(cu);
                    }
                    searchInput.setText(address);
                    ListSpaceStepOne.currentSelection = address;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }


}
