/*
 * Shows a searchable list of insurance entries fetched from the server and lets the user pick from
 * it in one of two modes, chosen by the "wayType" extra. In "filter" mode one entry is chosen by
 * id. Tapping an unchecked row records its name and id and opens SubPlanActivity with that entry's
 * sub plans, and the sub plan result ends this screen with id, name and sub_id. In any other mode
 * rows toggle membership in selectedList, which starts as a copy of the static selectedInsurances
 * and is copied back only when the done button is pressed. allList keeps every fetched entry,
 * filteredList holds what the adapter shows, and the search box rebuilds filteredList from
 * allList.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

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

public class InsuranceListActivity extends BaseActivity implements View.OnClickListener {
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    ImageView backArrow;
    TextView titleView;
    InsuranceAdapter adapter;
    TextView doneButton,headerText;
    EditText searchField;
    TextView subtitleView;
    LinearLayout emptyView;
    /**
     * Working selection for multi-select mode. Entries are matched to rows by their "id" value
     * ignoring case, not by object identity, because entries copied from selectedInsurances are
     * different map objects from the ones just fetched.
     */
    ArrayList selectedList = new ArrayList<>();
    /**
     * The adapter's backing list. It is always cleared and refilled in place so the adapter keeps
     * the same reference.
     */
    ArrayList filteredList= new ArrayList<>();
    /**
     * Every entry from the server response, kept unfiltered so each search starts from the full
     * set.
     */
    ArrayList allList= new ArrayList<>();
    /**
     * Static, so it outlives this activity instance and seeds selectedList on the next onCreate;
     * only the done button writes to it.
     */
    public static ArrayList selectedInsurances = new ArrayList<>();
    /**
     * wayType and insuranceId come from intent extras; in filter mode insuranceId and selectedName
     * hold the single current choice, with "" meaning none.
     */
    String wayType = "",selectedName = "",insuranceId = "";
    String tempText = "";
    String tempId = "";
    /**
     * Sub plan id returned by SubPlanActivity under "id", passed back as "sub_id".
     */
    String subId = "";
    String className = getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Thread.setDefaultUncaughtExceptionHandler is process-wide, so this replaces the default
        // handler for every thread, not just this screen.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(InsuranceListActivity.this));
        setContentView(LayoutRes.activityInsuranceList);

        swipeRefresh=(SwipeRefreshLayout)findViewById(IdRes.swipeRefresh);
        recyclerView=(RecyclerView)findViewById(IdRes.recyclerView);
        backArrow=(ImageView)findViewById(IdRes.backArrow);
        titleView=(TextView)findViewById(IdRes.titleText);
        doneButton=(TextView)findViewById(IdRes.doneButton);
        searchField=(EditText)findViewById(IdRes.searchField);
        subtitleView=(TextView)findViewById(IdRes.subtitleText);
        emptyView=(LinearLayout)findViewById(IdRes.emptyLayout);
        headerText = findViewById(IdRes.headerText);
        // Mirrors the back arrow for the right-to-left Arabic layout.
        if (MeetDocApplication.isArabicLocale(InsuranceListActivity.this)) {
            backArrow.setRotation(180);
        } else {
            backArrow.setRotation(0);
        }
        // Pull-to-refresh is off; the list is fetched once per onCreate.
        swipeRefresh.setEnabled(false);
        backArrow.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(StringRes.insuranceTitle));
        subtitleView.setText(getResources().getString(StringRes.insuranceSubtitle));

        wayType = getIntent().getStringExtra("wayType");
        insuranceId = getIntent().getStringExtra("insurance_id");

        // Start from the last committed selection, so leaving with back discards any toggles made
        // here.
        selectedList.clear();
        selectedList.addAll(selectedInsurances);
        // The request is queued before the adapter is created. Volley delivers responses on the
        // main thread after onCreate returns, so adapter is already set when the listener calls
        // notifyDataSetChanged.
        loadInsuranceList();
        adapter = new InsuranceAdapter(InsuranceListActivity.this, filteredList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        backArrow.setOnClickListener(v->{onBackPressed();});

        searchField.addTextChangedListener(new TextWatcher() {
            // Rebuilds the visible rows after each edit with a case-insensitive substring match on
            // "name". Example: typing "LV" against "Gold Plan" and "Silver Plan" lowercases both
            // sides and keeps only "Silver Plan".
            public void afterTextChanged(Editable s) {

                ArrayList<HashMap> tempItemList = new ArrayList<>();
                emptyView.setVisibility(View.GONE);
                for (int p = 0; p < allList.size(); p ++) {
                    if (((String)((HashMap)allList.get(p)).get("name")).toLowerCase().contains(s.toString().toLowerCase())) {
                        HashMap<String, String> map = new HashMap<>();
                        map = (HashMap) allList.get(p);
                        tempItemList.add(map);
                    }
                }

                // An empty query restores every entry and always hides the empty view, even if
                // allList itself is empty.
                if(s.toString().equalsIgnoreCase("")){
                    filteredList.clear();
                    filteredList.addAll(allList);
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }else{
                    // A non-empty query with no match swaps the list for the empty view.
                    if (tempItemList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    filteredList.clear();
                    filteredList.addAll(tempItemList);
                    adapter.notifyDataSetChanged();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }


            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Commits the working selection; only this path updates the static list.
                selectedInsurances.clear();
                selectedInsurances.addAll(selectedList);
                // In filter mode the result carries the single choice, which is either the id
                // passed in, "" after a deselect, or a row tapped while the sub plan picker was
                // cancelled.
                if(wayType.equalsIgnoreCase("filter")){
                    Intent intent = new Intent();
                    intent.putExtra("id",insuranceId);
                    intent.putExtra("name",selectedName);
                    intent.putExtra("sub_id",subId);
                    setResult(RESULT_OK, intent);
                }else{
                    // In multi-select mode the selection travels only through the static
                    // selectedInsurances, so the result has no extras.
                    Intent dIntent = new Intent();
                    setResult(RESULT_OK);
                }
                finish();

            }
        });
    }

    private void loadInsuranceList() {
        // POSTs the language with a bearer token, then turns each "result" element into a map with
        // id, name and sub_plan. Entries are appended to both lists without clearing them first,
        // so each call adds to what is already there.
        StringRequest errorReq = new StringRequest(Request.Method.POST,"https://clinic.example/japi/getInsuranceList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            String status = JsonUtils.getString(responseObj,"status");
                            // Status "true" loads the data, "error" opens a message dialog, and
                            // any other status shows the server message as a toast.
                            if (status.equalsIgnoreCase("true")){
                                JSONArray resultArray = responseObj.getJSONArray("result");
                                for (int i=0;i<resultArray.length();i++){
                                    HashMap<String,String> maps = new HashMap<>();
                                    JSONObject objects = resultArray.getJSONObject(i);
                                    maps.put("id",JsonUtils.getString(objects,("id")));
                                    maps.put("name",JsonUtils.getString(objects,("name")));
                                    maps.put("sub_plan",JsonUtils.getString(objects,("sub_plan")));
                                    // The same map object goes into both lists, so filtered rows
                                    // and the full list share entries.
                                    filteredList.add(maps);
                                    allList.add(maps);
                                }
                                adapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);
                                // An empty result array shows the empty view; the recycler stays
                                // visible but has no rows.
                                if(filteredList.size()== 0){
                                    emptyView.setVisibility(View.VISIBLE);
                                }else{
                                    emptyView.setVisibility(View.GONE);
                                }
                            } else if(JsonUtils.getString(responseObj,"status")
                                    .equalsIgnoreCase("error")){
                                // Only open a message dialog when none is already showing
                                Dialog mdialog = MeetDocApplication.dialog;
                                if(mdialog!=null && mdialog.isShowing()){

                                }else{
                                    MeetDocApplication.showMessageDialog(InsuranceListActivity.this, JsonUtils.getString(responseObj,
                                            "message"));
                                }

                            } else {
                                String resultmsg = JsonUtils.getString(responseObj,"message");
                                MeetDocApplication.showToast(getApplicationContext(), resultmsg);
                            }
                        } catch (JSONException e) {
                            // JSON error
                            ToastUtil.makeText(InsuranceListActivity.this,getResources().getString(StringRes.errorMessage), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure only shows a toast and logs; the list is left as it was.
                ToastUtil.makeText(InsuranceListActivity.this,getResources().getString(StringRes.errorMessage), Toast.LENGTH_SHORT).show();
                AppLog.error("Error", "Error: " + error.getMessage());
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization","Bearer "+ SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Language code comes from the "LangPref" preferences, defaulting to "en", and is
                // the only form field sent.
                SharedPreferences sharedPref = getSharedPreferences("LangPref",0);
                String language = sharedPref.getString("language_code","en");
                final Map<String, String> params = new HashMap<String, String>();
                params.put("language",language);
                return params;
            }
        };
        // 20-second timeout with 0 retries: a timed-out request goes straight to the error
        // listener instead of being resent.
        int socketTimeout = 20000;
        RetryPolicy policymanagementBookings = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        errorReq.setRetryPolicy(policymanagementBookings);
        MeetDocApplication.getInstance().addRequestChecked(errorReq);
    }

    /**
     * Adapter over the list it is given (filteredList here). It reads the activity's selectedList,
     * wayType and insuranceId to decide each row's check state, and writes back to them on taps.
     */
    public class InsuranceAdapter  extends RecyclerView.Adapter{
        private ArrayList items;
        Context context;

        @Override
        public int getItemViewType(int position) {
            // Only one row type exists; onCreateViewHolder inflates the insurance row for type 1.
            int ViewType=1;
            return ViewType;
        }

        public InsuranceAdapter(Context context, ArrayList list) {
            this.items = list;
            this.context = context;

        }
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType==1){
                View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.itemInsurance, parent, false);
                return new ItemViewHolder(view);
            }else
                return null;
        }

        /**
         * Holds the row's name, checkbox, icon and clickable layout; the click listeners are
         * attached per bind in onBindViewHolder.
         */
        public class ItemViewHolder extends  RecyclerView.ViewHolder implements View.OnClickListener{
            TextView tv_name;
            ImageView iconView;
            CheckBox checkBox;
            LinearLayout rowLayout;

            public ItemViewHolder(View itemView) {
                super(itemView);
                tv_name=(TextView)itemView.findViewById(IdRes.insuranceName);
                checkBox=(CheckBox) itemView.findViewById(IdRes.insuranceCheckBox);
                iconView=(ImageView) itemView.findViewById(IdRes.insuranceIcon);
                rowLayout=(LinearLayout) itemView.findViewById(IdRes.insuranceRow);

            }

            @Override
            public void onClick(View view) {
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Check state is recomputed on every bind because holders are recycled between rows.
            if(holder instanceof ItemViewHolder) {
                ItemViewHolder itemHolder = (ItemViewHolder)holder;
                final ItemViewHolder itemViewHolder = (ItemViewHolder)holder;

                itemViewHolder.tv_name.setText((CharSequence) ((HashMap) items.get(position)).get("name"));
                boolean isOpen = false;

                // isOpen becomes true when any selectedList entry has the row's id, ignoring case.
                for(int i=0;i<selectedList.size();i++){
                    if(((String)((HashMap)selectedList.get(i)).get("id")).equalsIgnoreCase((String) ((HashMap)items.get(position)).get("id"))){
                        isOpen = true;
                    }
                }
                // Filter mode ignores selectedList and checks only the row whose id equals
                // insuranceId.
                if(wayType.equalsIgnoreCase("filter")){
                    if(insuranceId.equalsIgnoreCase((String) ((HashMap)items.get(position)).get("id"))){
                        itemHolder.checkBox.setChecked(true);
                        // The icon tag "true"/"false" mirrors the checked state; the row click
                        // handler reads it to decide between selecting and deselecting.
                        itemHolder.iconView.setTag("true");
                        itemHolder.iconView.setImageResource(DrawableRes.checkedIcon);
                    }else{
                        itemHolder.checkBox.setChecked(false);
                        itemHolder.iconView.setTag("false");
                        itemHolder.iconView.setImageResource(DrawableRes.uncheckedIcon);
                    }
                }else{
                    if(isOpen){
                        itemHolder.checkBox.setChecked(true);
                        itemHolder.iconView.setTag("true");
                        itemHolder.iconView.setImageResource(DrawableRes.checkedIcon);
                    }else{
                        itemHolder.checkBox.setChecked(false);
                        itemHolder.iconView.setTag("false");
                        itemHolder.iconView.setImageResource(DrawableRes.uncheckedIcon);
                    }
                }


                // Listeners are replaced on each bind and capture this bind's position and holder.
                itemViewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String,String> maps = new HashMap<>();
                        maps = (HashMap) items.get(position);
                        // Example: with insuranceId "5", tapping row "7" (tag "false") records "7"
                        // and its name and launches the sub plan picker with request code 1;
                        // tapping row "5" (tag "true") sets both fields to "".
                        // notifyDataSetChanged then redraws so at most one row shows checked.
                        if(wayType.equalsIgnoreCase("filter")){
                            if(itemHolder.iconView.getTag().equals("false")){
                                selectedName = maps.get("name");
                                insuranceId = maps.get("id");
                                Intent subIntent = new Intent(context, SubPlanActivity.class);
                                subIntent.putExtra("data",maps.get("sub_plan"));
                                startActivityForResult(subIntent,1);

                            }else{
                                insuranceId = "";
                                selectedName = "";
                            }
                            notifyDataSetChanged();
                        }else{
                            // Multi-select row tap flips the tag, icon and checkbox together and
                            // adds or removes the entry.
                            if(itemHolder.iconView.getTag().equals("false")){
                                itemHolder.iconView.setImageResource(DrawableRes.checkedIcon);
                                itemHolder.iconView.setTag("true");
                                itemHolder.checkBox.setChecked(true);
                                selectedList.add(maps);
                            }else if(itemHolder.iconView.getTag().equals("true")){
                                itemHolder.iconView.setImageResource(DrawableRes.uncheckedIcon);
                                itemHolder.iconView.setTag("false");
                                itemHolder.checkBox.setChecked(false);
                                // Looks for the selectedList index whose id matches this row,
                                // ignoring case, because the stored entry may be a different map
                                // object with the same id.
                                int pos = 0;
                                for(int i = 0; i<selectedList.size(); i++){
                                    if(((String)((HashMap)selectedList.get(i)).get("id")).equalsIgnoreCase(maps.get("id"))){
                                        pos = i;
                                    }
                                }

                                selectedList.remove(pos);
                            }
                        }

                    }
                });
                // Checkbox taps differ from row taps: in filter mode the row's id and name are
                // returned at once, without opening the sub plan picker and without a sub_id.
                itemViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String,String> maps = new HashMap<>();
                        maps = (HashMap) items.get(position);
                        if(wayType.equalsIgnoreCase("filter")){
                            Intent intent = new Intent();
                            intent.putExtra("id",maps.get("id"));
                            intent.putExtra("name",maps.get("name"));
                            setResult(RESULT_OK, intent);
                            finish();

                        }else{
                            // The checkbox's state after the click decides whether to add or
                            // remove. The icon tag and image are updated to match.
                            if(itemHolder.checkBox.isChecked()){
                                itemHolder.iconView.setImageResource(DrawableRes.checkedIcon);
                                itemHolder.iconView.setTag("true");
                                selectedList.add(maps);
                            }else{
                                itemHolder.iconView.setImageResource(DrawableRes.uncheckedIcon);
                                itemHolder.iconView.setTag("false");
                                int pos = 0;
                                for(int i = 0; i<selectedList.size(); i++){
                                    if(((String)((HashMap)selectedList.get(i)).get("id")).equalsIgnoreCase(maps.get("id"))){
                                        pos = i;
                                    }
                                }

                                selectedList.remove(pos);
                            }
                        }

                        // Logs the whole selection after each checkbox change.
                        AppLog.debug("insurancearray","===="+selectedList);
                    }
                });
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the sub plan picker
        if(requestCode == 1){
            if (resultCode == RESULT_OK) {
                // Returns the picked sub plan id together with the insurance id and name recorded
                // by the row tap. If the picker is cancelled this screen stays open, and the
                // tapped row remains checked because insuranceId was already set.
                subId = data.getStringExtra("id");
                Intent intent = new Intent();
                intent.putExtra("id",insuranceId);
                intent.putExtra("name",selectedName);
                intent.putExtra("sub_id",subId);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
