/*
 * Shows a searchable list of medical specialities fetched from the server and, when one is tapped,
 * stores its id and name in the static AppConstants.selectedSpeciality map and closes the screen.
 * onCreate wires the views, starts the request and then builds the adapter over filteredItems. The
 * response callback fills allItems and filteredItems with the same map objects, and the text
 * watcher rebuilds filteredItems from allItems. The adapter keeps a reference to filteredItems
 * rather than its own list, so every change to that list is followed by notifyDataSetChanged. A
 * done button that copies selectedItems into other screens' static lists is hidden when the screen
 * opens.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;

public class HomeSearchView extends BaseActivity {

    RecyclerView resultsList;
    ImageView backButton;
    TextView titleText, doneButton;
    EditText searchInput;
    LinearLayout emptyView;
    TextView emptyHint;
    SwipeRefreshLayout refreshLayout;
    SpecialityAdapter adapter;
    ArrayList allItems = new ArrayList();
    ArrayList selectedItems = new ArrayList();
    ArrayList filteredItems = new ArrayList();
    String wayType = "", specialityId = "", illnessId = "";
    String logTag = getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for uncaught exceptions with one bound to this
        // activity, each time it is created.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.speciality_pop_view);
        resultsList = findViewById(R.id.specialities_Recycler);
        backButton = findViewById(R.id.back_image);
        titleText = findViewById(R.id.title_Text);
        doneButton = findViewById(R.id.done_btn);
        searchInput = findViewById(R.id.edt_search_speciality);
        emptyView = findViewById(R.id.speciality_empty);
        emptyHint = findViewById(R.id.speciality_empty_hint);
        refreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.speciality));
        emptyHint.setText(getResources().getString(R.string.ns_hint_catalogue_empty));
        // For an Arabic locale the back arrow is turned 180 degrees so it points the other way in
        // the right-to-left layout.
        if (MeetDocApplication.isArabicLocale(HomeSearchView.this)) {
            backButton.setRotation(180);
        } else {
            backButton.setRotation(0);
        }
        // getStringExtra yields null when the caller did not put the extra.
        wayType = getIntent().getStringExtra("wayType");
        specialityId = getIntent().getStringExtra("speciality_id");
        doneButton.setVisibility(View.GONE);
        // Pull-to-refresh is switched off; the list is loaded once, from onCreate.
        refreshLayout.setEnabled(false);
        // The request starts before the adapter exists, which works because Volley delivers the
        // response on the main thread after onCreate has returned, by which time the adapter is
        // set.
        loadSpecialities();
        adapter = new SpecialityAdapter(this, filteredItems);
        LinearLayoutManager l = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        resultsList.setLayoutManager(l);
        resultsList.setAdapter(adapter);
        backButton.setOnClickListener(v -> onBackPressed());
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's way of arriving decides which static list receives the selection:
                // the signup screen's list, or AddHospital's for any other value.
                if (wayType.equalsIgnoreCase("signup")) {
                    DoctorDetailSignup.specialityResults.clear();
                    DoctorDetailSignup.specialityResults.addAll(selectedItems);
                    Intent i = new Intent();
                } else {
                    AddHospital.selectedSpecialities.clear();
                    AddHospital.selectedSpecialities.addAll(selectedItems);
                    Intent i = new Intent();
                }
                // No data intent is returned; the caller reads the static list that was just
                // filled.
                setResult(RESULT_OK);
                finish();
            }
        });
        // Filters the loaded specialities by name as the user types
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each name is matched case-insensitively as a substring, so typing "CARD" keeps
                // "Cardiology". Every entry is assumed to be a map with a String under "name".
                ArrayList suggestions = new ArrayList();
                emptyView.setVisibility(View.GONE);
                for (int i = 0; i < allItems.size(); i++) {
                    if (((String) ((HashMap) allItems.get(i)).get("name")).toLowerCase().contains(editable.toString().toLowerCase())) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap = (HashMap<String, String>) allItems.get(i);
                        suggestions.add(hashMap);
                    }
                }
                filteredItems.clear();
                // An empty query restores the full list. Every name contains the empty string
                // anyway, so this branch differs only in never showing the empty view.
                if (editable.toString().equalsIgnoreCase("")) {
                    filteredItems.addAll(allItems);
                    adapter.notifyDataSetChanged();
                    resultsList.setVisibility(View.VISIBLE);
                } else {
                    // With no match the list is hidden and the empty hint shown in its place.
                    if (suggestions.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        resultsList.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        resultsList.setVisibility(View.VISIBLE);
                    }
                    filteredItems.addAll(suggestions);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Binds filteredItems to speciality_item rows. getItemViewType always returns 1, so
     * onCreateViewHolder never takes its null path.
     */
    public class SpecialityAdapter extends RecyclerView.Adapter {

        private ArrayList items;
        Context context;

        public SpecialityAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == 1) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.speciality_item, parent, false);
                viewHolder = new SpecialityViewHolder(v);

            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

            if (holder instanceof SpecialityViewHolder) {

                final SpecialityViewHolder viewHolder = (SpecialityViewHolder) holder;

                // Each row shows the entry's "name"; the id stays in the map until a row is
                // picked.
                viewHolder.nameText.setText((CharSequence) ((HashMap) items.get(position)).get("name"));

                // Picking a row stores the chosen speciality and closes the screen
                viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tick is set just before finish, so it shows only while the screen
                        // closes.
                        viewHolder.iconView.setImageResource(R.drawable.newlme_i_tick_blue);
                        viewHolder.iconView.setTag("true");
                        HashMap mapList = (HashMap) items.get(position);
                        // The pick reaches other screens through static state, raising
                        // SearchDoctorsFragment.isActive and overwriting the id and name in the
                        // shared map, not through setResult.
                        SearchDoctorsFragment.isActive = true;
                        AppConstants.selectedSpeciality.put("id", (String) mapList.get("id"));
                        AppConstants.selectedSpeciality.put("name", (String) mapList.get("name"));
                        finish();
                    }
                });

                // Tapping the checkbox has the same effect as tapping the row, minus the tick
                // icon.
                viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        HashMap mapList = (HashMap) items.get(position);
                        SearchDoctorsFragment.isActive = true;
                        AppConstants.selectedSpeciality.put("id", (String) mapList.get("id"));
                        AppConstants.selectedSpeciality.put("name", (String) mapList.get("name"));
                        finish();

                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Holds the name, checkbox, icon and row container looked up once from the inflated
         * speciality_item view.
         */
        public class SpecialityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView nameText;
            CheckBox checkBox;
            ImageView iconView;
            LinearLayout rowLayout;


            public SpecialityViewHolder(@NonNull View view) {
                super(view);
                nameText = view.findViewById(R.id.speciality_name_text);
                checkBox = view.findViewById(R.id.cb);
                iconView = view.findViewById(R.id.speciality_icon_image);
                rowLayout = view.findViewById(R.id.speciality_item_layout);

            }

            @Override
            public void onClick(View view) {

            }
        }

    }

    // Requests the speciality list from the server and fills both the full and the shown list
    private void loadSpecialities() {

        // Sent as a POST with form fields from getParams. A "status" of "true" fills the lists,
        // "error" shows the server message in a dialog, and any other status shows it as a toast.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://medical-api.example/japi/getspecialitylist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d(logTag, "onResponse: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (JsonUtils.getString(jsonObject, "status").equalsIgnoreCase("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // Each result entry becomes a map with "id" and "name". The same map
                        // object goes into both lists, so filtering moves shared instances rather
                        // than copies.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HashMap mapList = new HashMap<>();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            mapList.put("id", JsonUtils.getString(jsonObject1, "id"));
                            mapList.put("name", JsonUtils.getString(jsonObject1, "name"));

                            filteredItems.add(mapList);
                            allItems.add(mapList);
                        }

                        adapter.notifyDataSetChanged();

                        // The list is shown either way; the empty view appears only when the
                        // result array had no entries.
                        resultsList.setVisibility(View.VISIBLE);

                        if (filteredItems.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }

                    } else if (JsonUtils.getString(jsonObject, "status").equalsIgnoreCase("error")) {
                        // The shared dialog field keeps a second error dialog from stacking on one
                        // already showing.
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                            MeetDocApplication.showMessageDialog(HomeSearchView.this, JsonUtils.getString(jsonObject, "message"));
                        }
                    } else {
                        MeetDocApplication.showToast(getApplicationContext(), JsonUtils.getString(jsonObject, "message"));
                    }
                } catch (JSONException e) {
                    // A malformed response leaves the lists as they were and shows the empty view.
                    e.printStackTrace();
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are only logged, so the screen keeps whatever state it
                // had.
                AppLog.error("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields: the session token, illness_id ("0" when illnessId is empty),
                // hospital_id fixed at "0", and the language code saved in LangPref, "en" when
                // none is stored.
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.ACCESS_TOKEN, SessionManager.getToken());
                if (illnessId.equalsIgnoreCase("")) {
                    params.put("illness_id", "0");
                } else {
                    params.put("illness_id", illnessId);
                }
                params.put("hospital_id", "0");
                SharedPreferences pref1 = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                params.put("language", pref1.getString("language_code", "en"));
                Log.e("parameters", "speciality illness_id = " + params.get("illness_id") + ", language = " + params.get("language"));
                return params;
            }


        };

        // Waits up to 20000 ms with 0 retries, so a timed-out request is not sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);


    }

}
