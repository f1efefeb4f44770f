/*
 * Shows a searchable list of illnesses fetched from the server and lets the user either tap one to
 * return it (filter mode) or tick several for a booking (book mode). onCreate reads wayType,
 * speciality_id and illness_id from the launching intent, seeds the selection from
 * AppointmentActivity.illnessArray in book mode, and starts one of two POST requests whose
 * responses append the same id/name maps to allIllnesses and displayedIllnesses. The search
 * watcher rebuilds displayedIllnesses from allIllnesses, while IllnessAdapter renders
 * displayedIllnesses and reads and edits selectedIllnesses. In book mode the done button copies
 * the selection back into AppointmentActivity.illnessArray and finishes with RESULT_OK.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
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
import android.view.WindowManager;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;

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

public class IllnessList extends BaseActivity {
    SwipeRefreshLayout swipeRefresh;
    String tag = getClass().getName();
    /**
     * Every illness received, each a map with "id" and "name" keys; the search reads from this
     * list and nothing in this class removes from it.
     */
    ArrayList allIllnesses = new ArrayList();
    /**
     * Illnesses the user has ticked, compared by "id" ignoring case; in book mode it starts as a
     * copy of AppointmentActivity.illnessArray and is written back only by the done button.
     */
    ArrayList selectedIllnesses = new ArrayList();
    /**
     * The rows on screen; the adapter holds this same list object, so it is always cleared and
     * refilled in place rather than reassigned.
     */
    ArrayList displayedIllnesses = new ArrayList();
    RecyclerView recyclerView;
    IllnessList.IllnessAdapter adapter;
    ImageView backButton;
    TextView titleView;
    TextView doneButton;
    EditText searchField;
    /**
     * Launch mode from the intent: "filter" returns one tapped illness, "book" edits a
     * multi-selection, and any other value loads the doctor list and only toggles rows.
     */
    String wayType = "";
    String specialityId = "";
    String illnessId = "";
    LinearLayout noResultsLayout;
    TextView subtitleView;

    /**
     * Fetches the illness list for specialityId, appends each result to displayedIllnesses and
     * allIllnesses, then refreshes the adapter. Nothing is cleared before appending. Status "true"
     * fills the list, "error" shows the server message in a dialog, and any other status shows it
     * as a toast.
     */
    private void loadIllnesses() {
        // A POST, so getParams() is sent as the form body.
        StringRequest reqIllness = new StringRequest(Request.Method.POST, "https://medapp.example/japi/getillnesslist", new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    Log.d(IllnessList.this.tag, "onResponse: " + response);
                    JSONObject obj = new JSONObject(response);
                    HashMap publishedList;
                    if (JsonUtils.getString(obj, "status").equalsIgnoreCase("true")) {
                        JSONArray resultList = obj.getJSONArray("result");

                        for(int i = 0; i < resultList.length(); ++i) {
                            // A new map per row; the same map object goes into both lists, so
                            // search results and the adapter hold identical entries.
                            publishedList = new HashMap();
                            JSONObject jsonObject = resultList.getJSONObject(i);
                            publishedList.put("id", JsonUtils.getString(jsonObject, "id"));
                            publishedList.put("name", JsonUtils.getString(jsonObject, "name"));
                            IllnessList.this.displayedIllnesses.add(publishedList);
                            IllnessList.this.allIllnesses.add(publishedList);
                        }

                        // One refresh after the loop is enough because the adapter reads
                        // displayedIllnesses directly.
                        IllnessList.this.adapter.notifyDataSetChanged();
                        IllnessList.this.recyclerView.setVisibility(View.VISIBLE);
                    } else if (JsonUtils.getString(obj, "status").equalsIgnoreCase("error")) {
                        // Only show the message dialog when none is already visible
                        Dialog dialog = MeetDocApplication.dialog;
                        if (dialog == null || !dialog.isShowing()) {
                            MeetDocApplication.showMessageDialog(IllnessList.this, JsonUtils.getString(obj, "message"));
                        }
                    } else {
                        MeetDocApplication.showToast(IllnessList.this.getApplicationContext(), JsonUtils.getString(obj, "message"));
                    }
                } catch (JSONException e) {
                    // A malformed response is logged and the error toast is shown.
                    ToastUtil.makeText(IllnessList.this, IllnessList.this.getResources().getString(R.string.ERROR), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                ToastUtil.makeText(IllnessList.this, IllnessList.this.getResources().getString(R.string.ERROR), Toast.LENGTH_SHORT).show();
                AppLog.error("Login Error", "Error: " + error.getMessage());
            }
        }) {
            // Sends the session token as a bearer credential; it is read each time Volley asks for
            // headers, not when the request object is built.
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            protected Map getParams() {
                Map parameters = new HashMap();

                // An empty speciality id is sent as "0", so the parameter always has a value; a
                // non-empty id such as "12" is sent unchanged.
                if (IllnessList.this.specialityId.equalsIgnoreCase("")) {
                    parameters.put("speciality_id", "0");
                } else {
                    parameters.put("speciality_id", IllnessList.this.specialityId);
                }

                // Mode 0 is Context.MODE_PRIVATE; language_code from "LangPref" goes as the
                // language parameter, "en" when it was never stored.
                SharedPreferences shared = IllnessList.this.getSharedPreferences("LangPref", 0);
                String language = shared.getString("language_code", "en");
                parameters.put("language", language);
                Log.e("parameters", "illness = " + parameters);
                return parameters;
            }
        };
        // 20000 ms timeout with zero retries, so a slow or failed request reaches the error
        // listener after a single attempt; the 1.0 backoff multiplier has no effect without
        // retries.
        reqIllness.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        MeetDocApplication.getInstance().addRequestChecked(reqIllness);
    }

    /**
     * Same flow as loadIllnesses but against the doctor endpoint. As there, a JSON parse
     * failure also shows the error toast.
     */
    private void loadDoctorIllnesses() {
        StringRequest reqIllness = new StringRequest(Request.Method.POST, "https://medapp.example/japi/getDoctorIllnessList", (response) -> {
            try {
                Log.d(this.tag, "onResponse: " + response);
                JSONObject obj = new JSONObject(response);
                HashMap publishedList;
                if (JsonUtils.getString(obj, "status").equalsIgnoreCase("true")) {
                    JSONArray resultList = obj.getJSONArray("result");

                    for(int i = 0; i < resultList.length(); ++i) {
                        publishedList = new HashMap();
                        JSONObject jsonObject = resultList.getJSONObject(i);
                        publishedList.put("id", JsonUtils.getString(jsonObject, "id"));
                        publishedList.put("name", JsonUtils.getString(jsonObject, "name"));
                        this.displayedIllnesses.add(publishedList);
                        this.allIllnesses.add(publishedList);
                    }

                    this.adapter.notifyDataSetChanged();
                    this.recyclerView.setVisibility(View.VISIBLE);
                } else if (JsonUtils.getString(obj, "status").equalsIgnoreCase("error")) {
                    // Only show the message dialog when none is already visible
                    Dialog dialog = MeetDocApplication.dialog;
                    if (dialog == null || !dialog.isShowing()) {
                        MeetDocApplication.showMessageDialog(IllnessList.this, JsonUtils.getString(obj, "message"));
                    }
                } else {
                    MeetDocApplication.showToast(IllnessList.this.getApplicationContext(), JsonUtils.getString(obj, "message"));
                }
            } catch (JSONException e) {
                ToastUtil.makeText(IllnessList.this, IllnessList.this.getResources().getString(R.string.ERROR), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                ToastUtil.makeText(IllnessList.this, IllnessList.this.getResources().getString(R.string.ERROR), Toast.LENGTH_SHORT).show();
                AppLog.error("Login Error", "Error: " + error.getMessage());
            }
        }) {
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            protected Map getParams() {
                Map parameters = new HashMap();
                // Unlike loadIllnesses, the speciality id is sent exactly as received, with no "0"
                // for an empty value.
                parameters.put("speciality_id", IllnessList.this.specialityId);
                SharedPreferences shared = IllnessList.this.getSharedPreferences("LangPref", 0);
                String language = shared.getString("language_code", "en");
                parameters.put("language", language);
                Log.e("parameters", "illness = " + parameters);
                return parameters;
            }
        };
        reqIllness.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        MeetDocApplication.getInstance().addRequestChecked(reqIllness);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Thread.setDefaultUncaughtExceptionHandler is process-wide, so this handler replaces the
        // default for every thread, not only this screen.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.layout_illness_list);
        this.swipeRefresh = (SwipeRefreshLayout)this.findViewById(R.id.pull_to_refresh);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recylerview);
        this.backButton = (ImageView)this.findViewById(R.id.back_button);
        this.titleView = (TextView)this.findViewById(R.id.tool_title);
        this.doneButton = (TextView)this.findViewById(R.id.toolbar_done);
        this.searchField = (EditText)this.findViewById(R.id.search_field);
        this.noResultsLayout = (LinearLayout)this.findViewById(R.id.no_search_data);
        this.subtitleView = (TextView)this.findViewById(R.id.subtitle);
        this.backButton.setVisibility(View.VISIBLE);
        this.titleView.setVisibility(View.VISIBLE);
        // The swipe gesture is turned off, so the list is fetched only from onCreate.
        this.swipeRefresh.setEnabled(false);
        this.titleView.setText(this.getString(R.string.ILLNESS_TITLE));
        this.subtitleView.setText(this.getResources().getString(R.string.ILLNESS_SUBTITLE));
        this.wayType = this.getIntent().getStringExtra("wayType");
        this.specialityId = this.getIntent().getStringExtra("speciality_id");
        this.illnessId = this.getIntent().getStringExtra("illness_id");
        // The back arrow is turned 180 degrees for Arabic so it points the right way in a
        // right-to-left layout.
        if (MeetDocApplication.isArabicLocale(this)) {
            this.backButton.setRotation(180.0F);
        } else {
            this.backButton.setRotation(0.0F);
        }

        // Cleared first so the selection starts empty outside book mode; in book mode it copies
        // the elements of AppointmentActivity.illnessArray, so ticking rows leaves that shared
        // list unchanged until done is pressed.
        this.selectedIllnesses.clear();
        if (this.wayType.equalsIgnoreCase("book")) {
            this.selectedIllnesses.addAll(AppointmentActivity.illnessArray);
        }

        // Filter mode hides done because a row tap returns the result immediately; every other
        // mode uses the doctor endpoint.
        if (this.wayType.equalsIgnoreCase("filter")) {
            this.doneButton.setVisibility(View.GONE);
            this.loadIllnesses();
        } else {
            this.loadDoctorIllnesses();
        }

        this.adapter = new IllnessList.IllnessAdapter(this, this.displayedIllnesses);
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext(), 1, false);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        this.backButton.setOnClickListener((view) -> {
            this.onBackPressed();
        });
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (IllnessList.this.wayType.equalsIgnoreCase("book")) {
                    // An empty selection is refused with a toast and the screen stays open.
                    if (IllnessList.this.selectedIllnesses.size() == 0) {
                        ToastUtil.makeText(IllnessList.this.getApplicationContext(), IllnessList.this.getResources().getString(R.string.SELECT_ILLNESS), Toast.LENGTH_LONG).show();
                    } else {
                        // The selection travels back through the shared static list; the result
                        // itself carries only RESULT_OK with no data.
                        AppointmentActivity.illnessArray.clear();
                        AppointmentActivity.illnessArray.addAll(IllnessList.this.selectedIllnesses);
                        Intent returnIntent = new Intent();
                        IllnessList.this.setResult(RESULT_OK);
                        IllnessList.this.finish();
                    }
                }

            }
        });
        this.searchField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Keeps every illness whose lower-cased name contains the lower-cased query, in the
            // order of allIllnesses; for example "fev" keeps "Fever" and "Dengue Fever" but not
            // "Cold".
            public void afterTextChanged(Editable s) {
                ArrayList searchedList = new ArrayList();

                for(int i = 0; i < IllnessList.this.allIllnesses.size(); ++i) {
                    String specialites = ((String)((HashMap)IllnessList.this.allIllnesses.get(i)).get("name")).toLowerCase();
                    if (specialites.contains(s.toString().toLowerCase())) {
                        HashMap listItem = new HashMap();
                        listItem = (HashMap)IllnessList.this.allIllnesses.get(i);
                        searchedList.add(listItem);
                    }
                }

                // Empty text restores the full list and hides the no-results view; done reappears
                // except in filter mode (8 is View.GONE, 0 is View.VISIBLE).
                if (s.toString().equalsIgnoreCase("")) {
                    IllnessList.this.displayedIllnesses.clear();
                    IllnessList.this.displayedIllnesses.addAll(IllnessList.this.allIllnesses);
                    IllnessList.this.adapter.notifyDataSetChanged();
                    IllnessList.this.recyclerView.setVisibility(View.VISIBLE);
                    IllnessList.this.noResultsLayout.setVisibility(View.GONE);
                    IllnessList.this.doneButton.setVisibility(IllnessList.this.wayType.equalsIgnoreCase("filter") ? 8 : 0);
                } else {
                    // No match hides both the list and done and shows the no-results layout
                    // instead.
                    if (searchedList.size() == 0) {
                        IllnessList.this.noResultsLayout.setVisibility(View.VISIBLE);
                        IllnessList.this.recyclerView.setVisibility(View.GONE);
                        IllnessList.this.doneButton.setVisibility(View.GONE);
                    } else {
                        IllnessList.this.noResultsLayout.setVisibility(View.GONE);
                        IllnessList.this.recyclerView.setVisibility(View.VISIBLE);
                        IllnessList.this.doneButton.setVisibility(IllnessList.this.wayType.equalsIgnoreCase("filter") ? 8 : 0);
                    }

                    // Refilled in place because the adapter holds this exact list object.
                    IllnessList.this.displayedIllnesses.clear();
                    IllnessList.this.displayedIllnesses.addAll(searchedList);
                    IllnessList.this.adapter.notifyDataSetChanged();
                }

            }
        });
        // The keyboard stays down on entry even though the search field is present.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Renders displayedIllnesses with a single view type and tracks each row's tick state through
     * its status icon tag, "true" or "false".
     */
    public class IllnessAdapter extends RecyclerView.Adapter {
        private ArrayList items;
        Context context;

        public IllnessAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }

        public int getItemViewType(int position) {
            return 1;
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == 1) {
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_illness, parent, false);
                viewHolder = new IllnessViewHolder(v1);
            }

            return viewHolder;
        }

        /**
         * A row is ticked when its id matches any entry of selectedIllnesses ignoring case; in
         * filter mode that result is then overwritten by the comparison with illnessId.
         */
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof IllnessList.IllnessAdapter.IllnessViewHolder) {
                final IllnessList.IllnessAdapter.IllnessViewHolder viewHolder = (IllnessList.IllnessAdapter.IllnessViewHolder)holder;
                viewHolder.nameText.setText((CharSequence)((HashMap)this.items.get(position)).get("name"));
                boolean isSelected = false;

                for(int i = 0; i < IllnessList.this.selectedIllnesses.size(); ++i) {
                    if (((String)((HashMap)IllnessList.this.selectedIllnesses.get(i)).get("id")).equalsIgnoreCase((String)((HashMap)this.items.get(position)).get("id"))) {
                        isSelected = true;
                    }
                }

                // In filter mode only the illness passed in is marked
                if (IllnessList.this.wayType.equalsIgnoreCase("filter")) {
                    isSelected = IllnessList.this.illnessId.equalsIgnoreCase((String)((HashMap)this.items.get(position)).get("id"));
                }

                // Checkbox, tag and icon are all set on every bind because a recycled holder still
                // carries the state of the row it showed before.
                if (isSelected) {
                    viewHolder.checkBox.setChecked(true);
                    viewHolder.statusIcon.setTag("true");
                    viewHolder.statusIcon.setImageResource(R.drawable.ic_check_selected);
                } else {
                    viewHolder.checkBox.setChecked(false);
                    viewHolder.statusIcon.setTag("false");
                    viewHolder.statusIcon.setImageResource(R.drawable.ic_check_unselected);
                }

                // In filter mode a tap returns the row's id and name as extras with RESULT_OK and
                // closes the screen; otherwise it flips the icon tag and adds or removes the row's
                // map in selectedIllnesses.
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        HashMap fullList = new HashMap();
                        fullList = (HashMap)IllnessAdapter.this.items.get(position);
                        if (IllnessList.this.wayType.equalsIgnoreCase("filter")) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("id", (String)fullList.get("id"));
                            returnIntent.putExtra("name", (String)fullList.get("name"));
                            IllnessList.this.setResult(RESULT_OK, returnIntent);
                            IllnessList.this.finish();
                        } else {
                            // The icon tag, not the checkbox, decides the toggle; the checkbox is
                            // only set during bind.
                            if (viewHolder.statusIcon.getTag().equals("false")) {
                                viewHolder.statusIcon.setImageResource(R.drawable.ic_check_selected);
                                viewHolder.statusIcon.setTag("true");
                                IllnessList.this.selectedIllnesses.add(fullList);
                            } else if (viewHolder.statusIcon.getTag().equals("true")) {
                                viewHolder.statusIcon.setImageResource(R.drawable.ic_check_unselected);
                                viewHolder.statusIcon.setTag("false");

                                int i;
                                int deleteIndex = 0;

                                // Finds the last selected entry with the same id ignoring case;
                                // with selected ids [3, 7] and a tap on 7, deleteIndex becomes 1
                                // and that entry is removed.
                                for(i = 0; i < IllnessList.this.selectedIllnesses.size(); ++i) {
                                    if (((String)((HashMap)IllnessList.this.selectedIllnesses.get(i)).get("id")).equalsIgnoreCase((String)fullList.get("id"))) {
                                        deleteIndex = i;
                                    }
                                }

                                IllnessList.this.selectedIllnesses.remove(deleteIndex);
                            }

                            AppLog.debug("illnesssar", "====" + IllnessList.this.selectedIllnesses);
                        }
                    }
                });
            }

        }

        public int getItemCount() {
            return this.items.size();
        }

        /**
         * Holds the row views; its onClick body is empty, and row taps are handled by the
         * container listener set in onBindViewHolder.
         */
        public class IllnessViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameText;
            ImageView statusIcon;
            CheckBox checkBox;
            LinearLayout container;

            public void onClick(View view) {
            }

            public IllnessViewHolder(View itemView) {
                super(itemView);
                this.nameText = (TextView)itemView.findViewById(R.id.name);
                this.checkBox = (CheckBox)itemView.findViewById(R.id.illness_checkbox);
                this.statusIcon = (ImageView)itemView.findViewById(R.id.status_icon);
                this.container = (LinearLayout)itemView.findViewById(R.id.container);
            }
        }
    }
}
