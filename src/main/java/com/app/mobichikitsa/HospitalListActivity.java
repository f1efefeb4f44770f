/*
 * Lets the user pick a hospital and then one of its locations, and returns that choice to the
 * calling screen as a result. onCreate wires the views, reads the preselected hospital id and
 * queues one request for the hospital list. The response fills two lists that share the same map
 * objects: hospitals keeps every row, and filteredList, which the adapter displays, holds the rows
 * matching the search text. Tapping a row stores the hospital in fields and opens HospitaLocation
 * with request code 11; its result fills the location fields, which Done requires before returning
 * all four values. The add-hospital screen (request code 5) returns a new hospital that is
 * forwarded to the caller at once.
 */
package com.app.mobichikitsa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalListActivity  extends BaseActivity {

    RecyclerView recyclerView ;
    HospitalAdapter adapter;
    ImageView backButton;
    TextView titleText,doneButton,addHospitalButton;
    EditText searchField;
    /**
     * Rows the adapter shows. This is the same list object passed to HospitalAdapter, so it is
     * cleared and refilled in place rather than replaced; a new list object would leave the
     * adapter showing the old one.
     */
    ArrayList<HashMap<String, String>> filteredList = new ArrayList<>();
    /**
     * Every hospital from the server. The search filter reads from this list and never changes it.
     */
    ArrayList<HashMap<String, String>> hospitals = new ArrayList<>();
    /**
     * The current selection, shared by the adapter's click handlers, onActivityResult and
     * onDoneClick. An empty string means nothing is chosen; hospitalId starts as null when the
     * caller sends no hospital_id extra.
     */
    String wayType = "",hospitalName="",hospitalId="",locationId="",locationName="";
    LinearLayout emptyView;
    SwipeRefreshLayout swipeRefresh;
    String tag = getClass().getName();

    /**
     * Renders one row per map in items and turns taps into changes to the activity's selection
     * fields. Each row's checked look is recomputed from hospitalId on every bind, so
     * notifyDataSetChanged is how a new selection reaches all rows.
     */
    public class HospitalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<HashMap<String, String>> items;
        Context context;

        public HospitalAdapter(Context context,ArrayList<HashMap<String, String>> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType always returns 1, so this branch runs for every row.
            if (viewType== 1) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(LayoutRes.hospitalItemLayout, parent, false);
                HospitalViewHolder nvh = new HospitalViewHolder(v);
                return nvh;
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof HospitalViewHolder) {
                final HospitalViewHolder viewHolder = (HospitalViewHolder) holder;
                viewHolder.nameView.setText(items.get(position).get("name"));
                // A row shows as selected when its id equals hospitalId ignoring case, e.g. id
                // "12" with hospitalId "12". The tag string mirrors that state for the click
                // handler below.
                if (items.get(position).get("id").equalsIgnoreCase(hospitalId)){
                    viewHolder.checkBox.setChecked(true);
                    viewHolder.statusIcon.setTag("true");
                    viewHolder.statusIcon.setImageResource(DrawableRes.checkedIcon);
                }else {
                    viewHolder.checkBox.setChecked(false);
                    viewHolder.statusIcon.setTag("false");
                    viewHolder.statusIcon.setImageResource(DrawableRes.uncheckedIcon);
                }

                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag set during bind tells whether this row was the selection. An
                        // unselected row becomes the selection and any earlier location is
                        // dropped, since locations belong to one hospital.
                        if (viewHolder.statusIcon.getTag().equals("false")){
                            viewHolder.statusIcon.setImageResource(DrawableRes.checkedIcon);
                            viewHolder.statusIcon.setTag("true");
                            hospitalName = items.get(position).get("name");
                            hospitalId = items.get(position).get("id");
                            locationId = "";
                            locationName = "";
                            Intent intent = new Intent(context, HospitaLocation.class);
                            // The row's locations are passed as the JSON array text built in
                            // fetchHospitals; the picked location comes back to onActivityResult
                            // under request code 11.
                            intent.putExtra("data", items.get(position).get("locations"));
                            startActivityForResult(intent, 11);
                        }
                        else {
                            // Tapping the selected row clears the whole selection.
                            hospitalName = "";
                            hospitalId = "";
                            locationId = "";
                            locationName = "";
                            viewHolder.statusIcon.setImageResource(DrawableRes.checkedIcon);
                            viewHolder.statusIcon.setTag("true");
                        }
                        // Rebinding redraws every row from hospitalId, so the previously marked
                        // row loses its mark and each row's icon ends up matching hospitalId.
                        notifyDataSetChanged();
                    }
                });
                viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, String> object = new HashMap<>();
                        // The checkbox has already toggled itself when this listener runs, so
                        // isChecked gives the new state: checked selects this hospital and opens
                        // its locations, unchecked clears the selection.
                        if (viewHolder.checkBox.isChecked()) {
                            hospitalName = items.get(position).get("name");
                            hospitalId = items.get(position).get("id");
                            Intent intent = new Intent(context, HospitaLocation.class);
                            Log.e("locations","-"+ items.get(position).get("locations"));
                            intent.putExtra("data", items.get(position).get("locations"));
                            startActivityForResult(intent, 11);
                        }else {
                            hospitalName = "";
                            locationId = "";
                            locationName = "";
                            hospitalId = "";

                        }
                        notifyDataSetChanged();
                    }
                });

            }

        }

        @Override
        public int getItemViewType(int position) {

            return 1;
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        public class HospitalViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            CheckBox checkBox;
            ImageView statusIcon;
            LinearLayout itemLayout;
            public HospitalViewHolder(View view) {
                super(view);

                nameView = (TextView) view.findViewById(IdRes.nameView);
                checkBox = (CheckBox) view.findViewById(IdRes.checkBox);
                statusIcon = (ImageView) view.findViewById(IdRes.statusIcon);
                itemLayout = (LinearLayout) view.findViewById(IdRes.itemLayout);

            }

        }

    }

    /**
     * Posts one request for the hospital list and appends each parsed hospital to both hospitals
     * and filteredList. The lists are not cleared first, so a second call would add every row
     * again; onCreate calls it once.
     */
    private void fetchHospitals(){
        StringRequest requstr = new StringRequest(Request.Method.POST,
                "https://hospitals.example/japi/getHospital", new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    Log.d(tag, "onResponse: "+response);
                    JSONObject object = new JSONObject(response);
                    // Only a status of "true" (any case) counts as success. A status of "error"
                    // shows the server message in a dialog, and any other status shows it as a
                    // toast.
                    if (JsonUtils.getString(object, "status").equalsIgnoreCase("true")) {
                        HashMap<String, String> json;
                        JSONArray array = object.getJSONArray("hospitalList");
                        for (int i = 0; i < array.length(); i++) {
                            json = new HashMap<String, String>();
                            JSONObject jsondata = array.getJSONObject(i);
                            json.put("id", JsonUtils.getString(jsondata, "id"));
                            json.put("name", JsonUtils.getString(jsondata, "name"));
                            // A hospital without a location key gets an empty array, so
                            // HospitaLocation receives valid JSON text such as "[]" for every
                            // parsed row.
                            JSONArray locations;
                            if (jsondata.has("location"))
                                locations = jsondata.getJSONArray("location");else
                                locations = new JSONArray();
                            json.put("locations", locations.toString());
                            // The same map object goes into both lists, so a filtered row and its
                            // full-list entry are one object.
                            filteredList.add(json);
                            hospitals.add(json);
                        }
                        // adapter is assigned in onCreate right after this request is queued.
                        // Volley runs this callback later on the main thread, so adapter is
                        // already set by then.
                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        // The empty view is hidden only when at least one hospital arrived; for an
                        // empty list it stays as it was.
                        if(hospitals.size()>0){
                            emptyView.setVisibility(View.GONE);
                        }
                    }else {
                        if (JsonUtils.getString(object, "status").equalsIgnoreCase("error")) {
                            // The shared application dialog is checked so that a second error does
                            // not stack another dialog on one already showing.
                            Dialog dialog = MeetDocApplication.dialog;
                            // Skip if a dialog is already on screen
                            if (dialog != null && dialog.isShowing()) {
                            } else
                                MeetDocApplication.showMessageDialog(HospitalListActivity.this, JsonUtils.getString(object, "message"));
                        } else {
                            MeetDocApplication.showToast(getApplicationContext(), JsonUtils.getString(object, "message"));
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, so the list stays empty and no message
                    // is shown.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts are only logged; the user sees no message.
                AppLog.error("gethospital Error", "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The request asks for one page, offset 0 and limit 90, with an empty search term.
                // Typing in the search field then filters locally and sends no new request.
                params.put("offset", "0");
                params.put("limit", "90");
                // No one is logged in during a doctor's sign-up; Volley cannot send a null value.
                params.put(AppConstants.userId, SessionManager.getUserId() == null ? "" : SessionManager.getUserId());
                params.put("search", "");
                // The language saved under language_code in the LangPref preferences is sent, with
                // "en" used when none was saved.
                SharedPreferences langPrefs = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                String languageCode = langPrefs.getString("language_code", "en");
                params.put("language", languageCode);

                Log.e("inputparam", "-" + params + "");
                return params;
            }
        };

        // A 20 second timeout with 0 retries means a slow server produces one error callback
        // rather than repeated posts.
        requstr.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(requstr);
    }

    /**
     * The result is sent only once a location has been picked. Otherwise a toast asks for one and
     * the screen stays open. The location name travels under the key "name".
     */
    private void onDoneClick(View view){

        if (!locationId.equalsIgnoreCase("")) {
            Intent intent = new Intent();
            intent.putExtra("hospital", hospitalName);
            intent.putExtra("hospital_id", hospitalId);
            intent.putExtra("location_id", locationId);
            intent.putExtra("name", locationName);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else {
            ToastUtil.makeText(getApplicationContext(), getString(StringRes.selectLocationError), Toast.LENGTH_SHORT).show();
        }
    }

    private void onAddHospitalClick(View view){

        // Request code 5 routes the new hospital back through onActivityResult.
        Intent intent = new Intent(HospitalListActivity.this, AddHospital.class);
        startActivityForResult(intent, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 11: a location was picked, 5: a new hospital was added
        if (requestCode==11&&resultCode== Activity.RESULT_OK){
            // A picked location fills the fields that onDoneClick reads; the hospital fields were
            // set when the row was tapped. A cancelled picker leaves the location values as they
            // were, which are empty after a fresh row tap.
            locationName = data.getStringExtra("name");
            locationId = data.getStringExtra("id");
            Log.e("locationGet","-"+locationName+"");
        }else {

        // A newly added hospital skips the location step and goes straight to the caller. Its
        // location name travels under "location" instead of "name", and a type of "addhospital"
        // tells this path apart from onDoneClick's result.
        if (requestCode==5&&resultCode== Activity.RESULT_OK){

            // These locals shadow the selection fields, which stay unchanged.
            String hospitalName =  data.getStringExtra("hospital");
            String hospitalId =  data.getStringExtra("hospital_id");
            String locationName = data.getStringExtra("location");
            String locationId = data.getStringExtra("location_id");
            Log.e("hospitalGet","-"+locationId);
            Intent intent = new Intent();
            intent.putExtra("hospital_id", hospitalId);
            intent.putExtra("hospital", hospitalName);
            intent.putExtra("location_id", locationId);
            intent.putExtra("location", locationName);
            intent.putExtra("type", "addhospital");
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the process-wide default handler, so uncaught exceptions on any thread now reach
        // the application's handler, not only those from this screen.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(LayoutRes.hospitalListLayout);
        recyclerView = findViewById(IdRes.recyclerView);
        backButton = findViewById(IdRes.backButton);
        titleText = findViewById(IdRes.titleText);
        doneButton = findViewById(IdRes.doneButton);
        searchField = findViewById(IdRes.searchField);
        emptyView = findViewById(IdRes.emptyView);
        addHospitalButton = findViewById(IdRes.addHospitalButton);
        swipeRefresh = findViewById(IdRes.swipeRefresh);
        // Pull-to-refresh is turned off, so the list is loaded only by the single fetch below.
        swipeRefresh.setEnabled(false);


        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(StringRes.hospitalTitle));
        // The back arrow is flipped for the right-to-left Arabic layout.
        backButton.setRotation(MeetDocApplication.isArabicLocale(HospitalListActivity.this) ? 180 : 0);


        wayType = getIntent().getStringExtra("wayType");
        // The caller's current hospital id pre-marks that row when the list binds. It is null when
        // the extra is missing, which matches no row because equalsIgnoreCase(null) returns false.
        hospitalId = getIntent().getStringExtra("hospital_id");

        // Search input passes the application's character filter and is capped at 30 characters.
        searchField.setFilters(new InputFilter[] { MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(30)});

        // The request is only queued here; its response arrives after the adapter below is
        // attached.
        fetchHospitals();
        adapter = new HospitalAdapter(HospitalListActivity.this, filteredList);
        LinearLayoutManager layoutManagr = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManagr);
        recyclerView.setAdapter(adapter);


        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit filters the full hospitals list by a case-insensitive substring match
                // on the name. Typing "care" keeps both "City Care" and "Care Plus", while "xyz"
                // keeps none.
                ArrayList<HashMap<String, String>> filteredData = new ArrayList<>();
                HashMap<String, String> object;
                emptyView.setVisibility(View.GONE);
                for (int i = 0; i < hospitals.size(); i++) {
                    if (hospitals.get(i).get("name").toLowerCase().contains(editable.toString().toLowerCase())) {
                        object = new HashMap<>();
                        object = hospitals.get(i);
                        filteredData.add(object);
                    }
                }

                // Clearing the text restores every hospital.
                if (editable.toString().equalsIgnoreCase("")) {
                    filteredList.clear();
                    filteredList.addAll(hospitals);
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    doneButton.setVisibility(View.VISIBLE);
                } else {
                    // When nothing matches, the empty view replaces the list and Done is hidden,
                    // so nothing can be returned from an empty result.
                    if (filteredData.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        doneButton.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        doneButton.setVisibility(View.VISIBLE);
                    }
                    // filteredList is refilled in place because the adapter holds this exact list.
                    filteredList.clear();
                    filteredList.addAll(filteredData);
                    adapter.notifyDataSetChanged();

                }

            }
        });


        backButton.setOnClickListener(view -> onBackPressed());
        doneButton.setOnClickListener(view -> onDoneClick(view));
        addHospitalButton.setOnClickListener(view -> onAddHospitalClick(view));

    }

}
