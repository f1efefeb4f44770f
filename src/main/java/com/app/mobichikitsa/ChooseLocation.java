/*
 * Lets the user search for a place by text, pick one of the suggestions, and return that place's
 * name, coordinates and country code to the calling activity. Each edit of the search field starts
 * a PlacesSearchTask, which calls fetchPredictions off the UI thread to query Places Autocomplete.
 * The parsed rows go through the shared pendingResults field into the predictions list that
 * PlaceAdapter draws. Tapping a row stores its id in selectedPlaceId and calls geocodePlace. Its
 * Volley reply fills the static latitude and longitude and the country code, sets RESULT_OK with
 * string extras, and finishes the activity.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLocation extends BaseActivity {
    String logTag = "ChooseLocation";
    TextView titleView;
    EditText searchInput;
    /**
     * Written by the geocode reply just before they are sent back as string extras; being static,
     * they keep the last looked-up point beyond this activity instance.
     */
    public static double longitude, latitude;
    ImageView backButton;
    String countryCode = "";
    /**
     * The same list object the adapter draws from, so every change here must be followed by
     * notifyDataSetChanged; each entry is a HashMap holding "name" and "id" strings.
     */
    ArrayList predictions = new ArrayList();
    Dialog progressDialog;
    LinearLayout emptyView;
    /**
     * Rebuilt on every fetch, in the same order as the descriptions fetchPredictions returns, so
     * index i of both lists refers to the same prediction.
     */
    public static ArrayList placeIds;
    RecyclerView resultsList;
    PlaceAdapter adapter;
    /**
     * Hand-off from fetchPredictions to the task that called it: null after a failed fetch or
     * parse, otherwise the freshly parsed rows.
     */
    ArrayList pendingResults = new ArrayList();
    /**
     * Id of the last tapped prediction; on bind, a row whose id matches it, ignoring case, is
     * drawn as checked.
     */
    String selectedPlaceId = "";
    String deviceCountry = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_choose_location);

        titleView = findViewById(R.id.title_view);
        searchInput = findViewById(R.id.search_input);
        resultsList = findViewById(R.id.list);
        backButton = findViewById(R.id.back_button);
        emptyView = findViewById(R.id.empty_view);
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.choose_location));

// Prefers the SIM country, then the network or CDMA operator country, then the locale,
// lower-cased, with "us" as the last resort.
deviceCountry=detectCountryCode(getApplicationContext());
        Log.e("Countryex","-"+deviceCountry);

        backButton.setRotation(MeetDocApplication.isArabicLocale(this) ? 180 : 0);
        adapter = new PlaceAdapter(this, predictions);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        resultsList.setLayoutManager(layoutManager);
        resultsList.setAdapter(adapter);
        progressDialog = MeetDocApplication.createMessageDialog(this, getString(R.string.loading));


        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ArrayList resultList = new ArrayList();
                // Clearing the field empties the list at once with no request; the empty view
                // keeps whatever visibility it had.
                if (s.toString().equalsIgnoreCase("")) {
                    predictions.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    emptyView.setVisibility(View.GONE);
                    // Each edit starts its own task; only a task whose query still matches the
                    // field updates the predictions list.
                    new PlacesSearchTask(s.toString()).execute();
                }

            }
        });
        backButton.setOnClickListener(view -> onBackPressed());
    }

    /**
     * Runs off the UI thread. Fetches Places Autocomplete predictions into pendingResults and
     * refills placeIds. On a bad URL or I/O error it returns an empty list and leaves
     * pendingResults null, so the previous rows stay on screen.
     */
    private ArrayList fetchPredictions(String input) {
        // Both shared results are reset before any network work, so a caller that later finds
        // pendingResults null knows this fetch failed.
        placeIds = new ArrayList();
        pendingResults = null;
        ArrayList resultList = new ArrayList();
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/autocomplete/json");
            // The query is URL-encoded as UTF-8 so spaces, commas and non-ASCII letters survive in
            // the query string.
            sb.append("?input=" + URLEncoder.encode(input, "utf8"));
            sb.append("&sensor=true&key=" + AppConstants.mapsApiKey);

            URL url = new URL(sb.toString());
            // The API key is left out of the log
            AppLog.debug("MAP URL", "URL==" + url.toString().split("&key=")[0]);
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Reads the body in 1024-char chunks until read returns -1 at end of stream.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(logTag, "Error processing Places API URL", e);

            return resultList;
        } catch (IOException e) {
            Log.e(logTag, "Error connecting to Places API", e);

            return resultList;
        } finally {
            // The finally block runs on both early error returns and on success, so the connection
            // is released on every path.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            Log.v("jsonObj", "" + jsonObj);
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
            // Published only after the reply parsed, so a failed parse keeps the older rows.
            ArrayList fetched = new ArrayList();
            // Extract the Place descriptions from the results
            for (int i = 0; i < predsJsonArray.length(); i++) {
                // A prediction with description "Main St, Springfield" and place_id "abc" becomes
                // {"name": "Main St, Springfield", "id": "abc"}, the two keys the adapter and
                // click handlers read.
                HashMap resultMap = new HashMap();
                JSONObject jsonObject = predsJsonArray
                        .getJSONObject(i);
                resultList.add(JsonUtils.getString(jsonObject, "description"));
                placeIds.add(JsonUtils.getString(jsonObject, "place_id"));
                resultMap.put("name", JsonUtils.getString(jsonObject, "description"));
                resultMap.put("id", JsonUtils.getString(jsonObject, "place_id"));
                fetched.add(resultMap);
                Log.e("resultArray", "-" + placeIds.toString());

            }
            // Reached only if every prediction parsed; a missing "predictions" key throws first
            // and leaves pendingResults null.
            pendingResults = fetched;

        } catch (JSONException e) {
            Log.e(logTag, "Cannot process JSON results", e);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("resultList", "result" + placeIds);
        return resultList;
    }

    /**
     * One search per edit: doInBackground fetches into the shared fields and onPostExecute, on the
     * UI thread, copies the rows into predictions only if the query is still current.
     */
    class PlacesSearchTask extends AsyncTask<String, String, String> {
        JSONObject result = null;
        String status = "";
        String query;
        ArrayList rows;

        PlacesSearchTask(String query) {
            this.query = query;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                fetchPredictions(query);
                // execute() on the default executor runs tasks one after another, so the
                // pendingResults read here is the value this task's own fetch just set.
                rows = pendingResults;
            } catch (Exception e) {
                AppLog.error("MediaPlayer", "error: " + e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Drops results for outdated text: if the user types "Par" and then "Pari", the
                // "Par" task finds "Pari" in the field and returns without touching the list.
                if (!query.equals(searchInput.getText().toString()))
                    return;
                // A null rows value marks a failed fetch, so the rows already shown are kept.
                if (rows != null) {
                    predictions.clear();
                    predictions.addAll(rows);
                }

                // The empty view tracks the final list size, so it also shows when a failed fetch
                // leaves an empty list behind.
                if (predictions.size() == 0)
                    emptyView.setVisibility(View.VISIBLE);
                else
                    emptyView.setVisibility(View.GONE);

                adapter.notifyDataSetChanged();

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.error(e.getClass().getName(), e.getMessage());
            }
        }

    }


    /**
     * Draws each predictions entry as a row with a name and a radio-style icon and checkbox;
     * tapping a row or its checkbox selects that place and starts geocoding it.
     */
    public class PlaceAdapter extends RecyclerView.Adapter {

        private final ArrayList items;
        Context context;


        public PlaceAdapter(Context context, ArrayList objects) {
            this.items = objects;
            this.context = context;

        }


        @Override
        public int getItemViewType(int position) {
            // Every row uses type 1, so onCreateViewHolder always takes the inflating branch.
            return 1;

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_place, parent, false);
                return new ViewHolder(view);
            } else {
                return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderr, final int position) {


            if (holderr instanceof ViewHolder) {
                final ViewHolder holder = (ViewHolder) holderr;
                holder.nameView.setText((String) ((HashMap) items.get(position)).get("name"));
                // Checked state is set on every bind because row views are recycled and may still
                // show an earlier row's state.
                if (((String) ((HashMap) items.get(position)).get("id")).equalsIgnoreCase(selectedPlaceId)) {
                    holder.checkBox.setChecked(true);
                    holder.iconView.setTag("true");
                    holder.iconView.setImageResource(R.drawable.ic_radio_checked);
                } else {
                    holder.checkBox.setChecked(false);
                    holder.iconView.setTag("false");
                    holder.iconView.setImageResource(R.drawable.ic_radio_unchecked);
                }


                // Row tap: shows the loading dialog, dismisses the keyboard, records the selection
                // and geocodes the place name; the dialog is dismissed by geocodePlace's reply or
                // error handler.
                holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        progressDialog.show();
                        MeetDocApplication.attachKeyboardDismiss(context, v);
                        // Marks this row checked right away so the tap shows before the full
                        // redraw.
                        holder.iconView.setImageResource(R.drawable.ic_radio_checked);
                        holder.iconView.setTag("true");
                        selectedPlaceId = (String) ((HashMap) items.get(position)).get("id");
                        String streetName = (String) ((HashMap) items.get(position)).get("name");
                        try {
                            geocodePlace(streetName);
                        } catch (Exception e) {

                        }

                        // Redraws every row against the new selectedPlaceId, which unchecks the
                        // row that was selected before.
                        notifyDataSetChanged();
                    }
                });

                // Same selection path as a row tap, except that the keyboard is not dismissed.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        HashMap previousMap = new HashMap();

                        progressDialog.show();

                        selectedPlaceId = (String) ((HashMap) items.get(position)).get("id");
                        String streetName = (String) ((HashMap) items.get(position)).get("name");
                        try {
                            geocodePlace(streetName);
                        } catch (Exception e) {

                        }
                        notifyDataSetChanged();

                        AppLog.debug("hospitalarray", "====" + selectedPlaceId);
                    }
                });


            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            CheckBox checkBox;
            ImageView iconView;
            LinearLayout rowLayout;

            public ViewHolder(View v) {
                super(v);
                nameView = v.findViewById(R.id.street_name);
                checkBox = v.findViewById(R.id.radio_btn);
                iconView = v.findViewById(R.id.icon);
                rowLayout = v.findViewById(R.id.street_layout);

            }
        }
    }

    /**
     * Resolves the chosen description to coordinates with the Geocoding API and, on success, ends
     * the activity with the result; the request times out after 20 seconds.
     */
    private void geocodePlace(final String streetName) throws UnsupportedEncodingException {
        Request jor = new JsonObjectRequest(Request.Method.GET
                , "https://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(streetName, "UTF-8") + "&ka&sensor=false&key="+AppConstants.mapsApiKey, (JSONObject) null, new Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {
                Log.d(logTag, "onResponse: " + response);
                try {
                    progressDialog.dismiss();
                    AppLog.debug("response", "response=" + response.toString());
                    // Only the first geocode result is used; its geometry.location supplies both
                    // lng and lat.
                    longitude = ((JSONArray) response.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                    latitude = ((JSONArray) response.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                    JSONArray result = response.getJSONArray("results");
                    JSONObject j_obj1 = result.getJSONObject(0);
                    JSONArray compo_array = j_obj1.getJSONArray("address_components");
                    // Scans address components for one whose first type is "country" and keeps its
                    // short_name, the last match winning; with no match, countryCode keeps its
                    // earlier value.
                    for (int jj = 0; jj < compo_array.length(); jj++) {
                        if (compo_array.getJSONObject(jj).getJSONArray("types").get(0).equals("country")) {


                            countryCode = compo_array.getJSONObject(jj).getString("short_name");
                        }
                    }
                    Log.e("country", "input " + streetName + "-" + countryCode + " lat " + latitude + " lng" + longitude);
                    // All extras are strings, so the receiver has to parse "lat" and "lon" back
                    // into numbers.
                    Intent intent = new Intent();
                    intent.putExtra("name", streetName);
                    intent.putExtra("lat", "" + latitude);
                    intent.putExtra("lon", "" + longitude);
                    intent.putExtra("country", "" + countryCode);
                    setResult(RESULT_OK, intent);
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Guarded because the dialog may already be closed; no result is set and the list
                // stays usable.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                AppLog.error("Error", "Error: " + error.getMessage());
            }
        });

        // 20-second timeout, zero retries, backoff multiplier 1.0: a failed lookup reports once
        // instead of repeating.
        jor.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(jor);
    }
    /**
     * Returns a two-letter lower-case code. For example, a SIM ISO of "IN" gives "in"; an empty
     * SIM value falls through to the network or CDMA path; a locale such as en_GB gives "gb" when
     * both telephony checks fail.
     */
    private static String detectCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // SIM country
            String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) {
                return simCountry.toLowerCase();
            }
            // Network country, or the home operator on CDMA phones
            String networkCountry;
            // On CDMA phones the network ISO is not used; the country comes from the home operator
            // lookup instead.
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                networkCountry = getCountryFromOperator();
            } else {
                networkCountry = tm.getNetworkCountryIso();
            }
            if (networkCountry != null && networkCountry.length() == 2) {
                return networkCountry.toLowerCase();
            }
        }
        // Device locale fallback
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String cc = locale.getCountry();

        if (cc != null && cc.length() == 2) {
            return cc.toLowerCase();
        }
        return "us"; // default
    }
    /**
     * Reads the CDMA home operator number from system properties by reflection and maps its first
     * three digits to a two-letter upper-case code, or returns null.
     */
    private static String getCountryFromOperator() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getMethod("get", String.class);
            String operator = (String) getMethod.invoke(clazz, "ro.cdma.home.operator.numeric");
            // The leading three digits pick the entry: an operator string starting with 262 gives
            // 262, which maps to "DE" and is lower-cased by the caller to "de".
            int code = Integer.parseInt(operator.substring(0, 3));
            switch (code) {
                case 310: return "US";
                case 311:
                case 312:
                case 316: return "US";
                case 330: return "PR";
                case 434: return "UZ";
                case 460: return "CN";
                case 232: return "AT";
                case 283: return "AM";
                case 262: return "DE";
                case 247: return "LV";
                case 204: return "NL";
                case 619: return "SL";
                case 455: return "MO";
                case 255: return "UA";
                case 634: return "SD";
                case 414: return "MM";
                case 450: return "KR";
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                 | InvocationTargetException | NullPointerException
                 | IndexOutOfBoundsException | NumberFormatException ignored) {}
        return null;
    }

}
