/*
 * Screen that lets the user pick one policy from a list fetched from the server and hands the
 * choice back to the calling screen. onCreate reads the current selection from the intent, queues
 * the authenticated GET, and attaches an adapter over displayedItems. The response handler fills
 * displayedItems and allItems with one map per policy. The adapter checks the row whose id matches
 * selectedId, and a row tap returns the toggled id and name as the activity result and closes the
 * screen. A text watcher narrows displayedItems to matches from allItems.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyList extends BaseActivity implements View.OnClickListener{
    RecyclerView policyRecycler;
    PolicyAdapter adapter;

    /**
     * Static, so it is shared by every instance of this screen; onCreate copies it into
     * filteredItems.
     */
    public static ArrayList cachedPolicies = new ArrayList();

    ArrayList filteredItems = new ArrayList();
    /**
     * The adapter holds this same list object, so clearing or refilling it and then calling
     * notifyDataSetChanged redraws the rows. allItems keeps the full fetched set that the search
     * filters from.
     */
    ArrayList displayedItems = new ArrayList();
    ArrayList allItems = new ArrayList();

    String wayType = "";
    String selectedPolicyName = "";
    /**
     * Set from the "id" intent extra and compared with each row's id to decide which row is
     * checked; a row tap replaces it.
     */
    String selectedId = "";

    String placeholderOne = "";
    String placeholderTwo = "";
    String placeholderThree = "";

    LinearLayout emptyView;
    TextView headerText, titleText, emptyMessage;
    TextView addButton;
    ImageView backButton;
    SwipeRefreshLayout refreshLayout;
    EditText searchField;
    String className = getClass().getName();


    /**
     * Sends a GET with a bearer token and, on status "true", appends a map with id, policy_name
     * and content for each result object to both displayedItems and allItems. It does not clear
     * either list first.
     */
    private void loadPolicies() {
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, "https://service.example/japi/getAdminListingProperties",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Status is compared case-insensitively. "true" renders the list,
                            // "error" shows a modal message, and any other value shows the server
                            // message as a toast.
                            if (JsonUtils.getString(jsonObject, "status").equalsIgnoreCase("true")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap hashMap = new HashMap();
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    hashMap.put("id", JsonUtils.getString(object, "id"));
                                    hashMap.put("policy_name", JsonUtils.getString(object, "policy_name"));
                                    hashMap.put("content", JsonUtils.getString(object, "content"));
                                    displayedItems.add(hashMap);
                                    allItems.add(hashMap);
                                }

                                adapter.notifyDataSetChanged();
                                policyRecycler.setVisibility(View.VISIBLE);

                                // An empty result array still succeeds but shows the empty view,
                                // for example {"status":"true","result":[]}.
                                if (displayedItems.size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                            } else if (JsonUtils.getString(jsonObject, "status").equalsIgnoreCase("error")) {
                                // A dialog is opened only when none is already showing, so
                                // repeated errors don't stack dialogs.
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                    MeetDocApplication.showMessageDialog(PolicyList.this, JsonUtils.getString(jsonObject, "message"));
                                }
                            } else {
                                MeetDocApplication.showToast(getApplicationContext(), JsonUtils.getString(jsonObject, "message"));
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is logged, and the empty view is shown.
                            e.printStackTrace();
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.error("Error", "Error: " + error.getMessage());
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }) {

            @Override
            public Map getHeaders() {
                Map map = new HashMap();
                map.put("Authorization", "Bearer " + SessionManager.getToken());
                return map;
            }

            @Override
            protected Map getParams() {
                Map params = new HashMap();
                return params;
            }
        };

        // A 20000 ms timeout with 0 retries: a server that does not answer within 20 s fails once
        // and reaches the error listener, which shows the empty view.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This replaces the default uncaught exception handler for every thread in the process,
        // not just for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(LayoutRes.policyListLayout);

        refreshLayout = findViewById(IdRes.refreshLayout);
        policyRecycler = findViewById(IdRes.policyRecycler);
        backButton = findViewById(IdRes.backButton);
        titleText = findViewById(IdRes.titleText);
        headerText = findViewById(IdRes.headerText);

        searchField = findViewById(IdRes.searchField);
        emptyMessage = findViewById(IdRes.emptyMessage);
        emptyView = findViewById(IdRes.emptyView);
        addButton = findViewById(IdRes.addButton);
        // The header and search field start hidden, and pull-to-refresh is disabled below, so the
        // list loads only once per creation.
        headerText.setVisibility(View.GONE);
        searchField.setVisibility(View.GONE);

        refreshLayout.setEnabled(false);
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(StringRes.noPolicies));
        emptyMessage.setText("Insurances not found");



        // wayType is stored but not read anywhere else in this class.
        wayType = getIntent().getStringExtra("wayType");
        selectedId = getIntent().getStringExtra("id");

        filteredItems.clear();
        filteredItems.addAll(cachedPolicies);

        // In an Arabic locale the back arrow is turned 180 degrees so that it points the right way
        // in a right-to-left layout.
        if (MeetDocApplication.isArabicLocale(this))
            backButton.setRotation(180);
        else
            backButton.setRotation(0);

        // The request is only queued here; its response handler calls
        // adapter.notifyDataSetChanged, so it relies on the adapter below being assigned before
        // the response is delivered.
        loadPolicies();

        // The adapter is given displayedItems itself, not a copy, which is what lets the fetch and
        // the search update the rows in place.
        adapter = new PolicyAdapter(this, displayedItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        policyRecycler.setLayoutManager(layoutManager);
        policyRecycler.setAdapter(adapter);

        backButton.setOnClickListener(v -> {
            onBackPressed();
        });

        addButton.setOnClickListener(this);


        searchField.addTextChangedListener(new TextWatcher()  {
            @Override
            public void beforeTextChanged(CharSequence value, int a, int b, int c) {


            }

            @Override
            public void onTextChanged(CharSequence value, int a, int b, int c) {

            }

            // Rebuilds the visible list on each edit by matching the typed text as a
            // case-insensitive substring of each item's name value in allItems. For example,
            // "LIFE" matches "Family Life", because both sides are lowercased.
            @Override
            public void afterTextChanged(Editable value) {
                ArrayList filter = new ArrayList();

                // The empty view is hidden up front, so only a non-empty query with no matches
                // shows it again.
                emptyView.setVisibility(View.GONE);

                for (int i = 0; i < allItems.size(); i++) {
                    if (((String) ((HashMap) allItems.get(i)).get("name")).toLowerCase().contains(value.toString().toLowerCase())) {
                        HashMap itemMap = new HashMap();
                        itemMap = (HashMap) allItems.get(i);
                        filter.add(itemMap);
                    }
                }

                // Clearing the text restores every fetched item regardless of the filter result.
                if (value.toString().equalsIgnoreCase("")) {
                    displayedItems.clear();
                    displayedItems.addAll(allItems);
                    adapter.notifyDataSetChanged();
                    policyRecycler.setVisibility(View.VISIBLE);
                } else {
                    if (filter.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        policyRecycler.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        policyRecycler.setVisibility(View.VISIBLE);
                    }

                    displayedItems.clear();
                    displayedItems.addAll(filter);
                    adapter.notifyDataSetChanged();

                }
            }

        });

    }


    /**
     * Binds each policy map to a row of title, content, checkbox and status icon, and turns a row
     * tap into the screen's result.
     */
    public class PolicyAdapter extends RecyclerView.Adapter {

        Context context;

        private ArrayList items;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only one view type exists, so onCreateViewHolder always takes case 1 and inflates
            // the policy row.
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            if (holder instanceof PolicyViewHolder) {
                PolicyViewHolder viewHolder = (PolicyViewHolder) holder;
                viewHolder.titleView.setText((String) ((HashMap) items.get(position)).get("policy_name"));
                viewHolder.subtitleView.setText((String) ((HashMap) items.get(position)).get("content"));

                // The icon tag records the row's checked state as "true" or "false" so the click
                // handler can read it without recomputing the comparison.
                if (selectedId.equalsIgnoreCase((String) ((HashMap) items.get(position)).get("id"))) {
                    viewHolder.checkBox.setChecked(true);
                    viewHolder.statusIcon.setTag("true");
                    viewHolder.statusIcon.setImageResource(DrawableRes.checkedIcon);
                } else {
                    viewHolder.checkBox.setChecked(false);
                    viewHolder.statusIcon.setTag("false");
                    viewHolder.statusIcon.setImageResource(DrawableRes.uncheckedIcon);
                }

                // A tap on an unchecked row selects that row's id and name, and a tap on the
                // checked row clears both to "". For example, with selectedId "7", tapping row 7
                // returns id "", while tapping row 9 returns id "9".
                viewHolder.actionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap data = new HashMap();
                        data = (HashMap) items.get(position);

                        if (viewHolder.statusIcon.getTag().equals("false")) {
                            selectedPolicyName = (String) data.get("policy_name");
                            selectedId = (String) data.get("id");

                        } else {
                            selectedId = "";
                            selectedPolicyName = "";

                        }

                        Intent intent = new Intent();
                        intent.putExtra("id", selectedId);
                        intent.putExtra("policy_name", selectedPolicyName);
                        // An empty id tells the caller that nothing is selected.
                        setResult(RESULT_OK, intent);
                        finish();
                        notifyDataSetChanged();

                    }
                });


            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    View v1 = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.policyItem, parent, false);
                    return new PolicyViewHolder(v1);
                default:
                    return null;


            }

        }

        /**
         * Keeps a reference to the caller's list, so changes the activity makes to that list show
         * up after notifyDataSetChanged.
         */
        public PolicyAdapter(Context context, ArrayList list) {
            items = list;
            this.context = context;
        }

        /**
         * Looks up each child view once when the holder is created, so binding only sets values.
         */
        public class PolicyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView titleView;
            TextView subtitleView;
            CheckBox checkBox;
            ImageView statusIcon;
            LinearLayout actionLayout;

            public PolicyViewHolder(View itemView) {
                super(itemView);

                titleView = (TextView) itemView.findViewById(IdRes.titleView);
                subtitleView = itemView.findViewById(IdRes.subtitleView);
                checkBox = itemView.findViewById(IdRes.checkBox);
                statusIcon = itemView.findViewById(IdRes.statusIcon);
                actionLayout = itemView.findViewById(IdRes.actionLayout);

            }

            @Override
            public void onClick(View view) {
                int id = view.getId();

            }
        }




    }


}
