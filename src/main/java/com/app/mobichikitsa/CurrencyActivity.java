/*
 * Shows the server's currency list for the logged-in user and lets them pick one. onCreate hides
 * the list, starts loadCurrencyList and attaches CurrencyAdapter to the shared currencyList. The
 * reply fills that list, marks the user's default row through selectedPosition and reveals the
 * list. Tapping a row sets selectedPosition and calls changeCurrency, which posts the chosen
 * currency_id and, on a true status, stores the code and symbol in AppConstants and closes the
 * screen. Both requests send the session token as a Bearer header and the user id as a form field.
 */
package com.app.mobichikitsa;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyActivity extends BaseActivity {
    TextView messageView;
    /**
     * Holds one HashMap per currency with string values keyed by the JSON field names. The adapter
     * reads this same list object, so rows added after a fetch appear once notifyDataSetChanged
     * runs.
     */
    ArrayList currencyList = new ArrayList<>();
    /**
     * Index of the row drawn with the selected radio icon, where -1 means none. It is set from the
     * server default in loadCurrencyList and from taps in bindItem.
     */
    int selectedPosition = -1;
    String TAG = "CurrencyActivity";
    /**
     * Keeps its previous value, initially 0, when default_currency does not parse as an integer.
     */
    int defaultCurrencyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(LayoutRes.activity_currency_list);
        backButton = findViewById(IdRes.back_button);
        messageView = findViewById(IdRes.messageView);
        recyclerView = findViewById(IdRes.currencyRecyclerView);
        // Mirror the back arrow for right-to-left locales
        if (MeetDocApplication.isArabicLocale(this)) {
        backButton.setRotation(180);}
        else {backButton.setRotation(0);}
        backButton.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(getString(StringRes.currencies));
        currencyList.clear();
        // The list stays hidden until a successful reply has filled it, so after any failure it
        // never appears.
        recyclerView.setVisibility(View.GONE);
        // The request is asynchronous and its listener calls adapter.notifyDataSetChanged, so it
        // relies on adapter, assigned on the next line, being set by the time the reply is
        // handled.
        loadCurrencyList();
        adapter = new CurrencyAdapter(currencyList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetDocApplication.disableViewTemporarily(backButton);
                finish();
            }
        });

    }

    RecyclerView recyclerView;
    ImageView backButton;


    CurrencyAdapter adapter;

    public class CurrencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
            View.OnClickListener {


        /**
         * Same list object as currencyList, because the constructor stores the reference rather
         * than copying it.
         */
        private ArrayList currencies;
        boolean[] checkedFlags;


        public class CurrencyViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            RelativeLayout container;
            ImageView selectionIcon;

            public CurrencyViewHolder(View view) {
                super(view);
                nameView = view.findViewById(IdRes.currencyTextView);
                container = view.findViewById(IdRes.currencyContainer);
                selectionIcon = view.findViewById(IdRes.currencyImageView);
                selectionIcon.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Labels the row as the name plus the code in brackets, so Euro with code EUR becomes
         * "Euro (EUR)", and picks the radio icon by comparing position with selectedPosition.
         */
        public void bindItem(CurrencyViewHolder holder, final int position) {
            final HashMap item = (HashMap) currencies.get(position);
            holder.nameView.setText((String) item.get("currency_name") + " (" + item.get("currency_code") + ")");
            if (selectedPosition == position) {
                holder.selectionIcon.setImageResource(DrawableRes.ic_radio_selected);
            } else {
                holder.selectionIcon.setImageResource(DrawableRes.ic_radio_unselected);
            }

            // Selecting a row immediately sends the currency change to the server
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeetDocApplication.disableViewTemporarily(holder.container);
                    // position is the value captured when this holder was last bound.
                    selectedPosition = position;
                    holder.selectionIcon.setImageResource(DrawableRes.ic_radio_selected);
                    // Runs on every tap, even on the row that is already selected; the screen
                    // closes only after the server replies.
                    changeCurrency(item);
                    // The icon is set at once for feedback, and this then rebinds every row so the
                    // previously selected one switches back to the unselected icon.
                    notifyDataSetChanged();
                }
            });
        }


        @Override
        public void onClick(View view) {

        }

        @Override
        public CurrencyAdapter.CurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.rv_currency_raw, parent, false);
            return new CurrencyAdapter.CurrencyViewHolder(view);
        }

        public CurrencyAdapter(ArrayList currencies) {
            this.currencies = currencies;
            // Sized from the list's length at this moment; rows added later do not resize it.
            this.checkedFlags = new boolean[currencies.size()];
        }

        public int getItemCount() {
            return currencies.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {
            CurrencyAdapter.CurrencyViewHolder holder = (CurrencyAdapter.CurrencyViewHolder) recyclerViewHolder;
            bindItem(holder, position);

        }


    }

    /**
     * Posts user_id with a Bearer token and, on a true status, turns each currencylist entry into
     * a string map in currencyList. For example, default_currency "3" with entries whose ids are
     * "1", "3" and "5" sets selectedPosition to 1; if several ids match, the last one wins.
     */
    private void loadCurrencyList() {

        Request strReq = new StringRequest(Request.Method.POST,
                "https://api.example/japi/getCurrencyList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String str = response;
                    Log.d(TAG, "onResponse: " + str);
                    JSONObject jsonObject = new JSONObject(str);
                    // Status is compared case-insensitively: true fills the list, error shows a
                    // dialog, and anything else shows the message as a toast and leaves the list
                    // hidden.
                    if (JsonUtils.getString(jsonObject, "status").equalsIgnoreCase("true")) {
                        // default_currency is empty or not a number for a user who has none.
                        try {
                            defaultCurrencyId = Integer.parseInt(JsonUtils.getString(jsonObject, "default_currency"));
                        } catch (NumberFormatException e) {
                            // No default: no row is preselected.
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("currencylist");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HashMap<String, String> item = new HashMap<>();
                            JSONObject obj = jsonArray.getJSONObject(i);
                            item.put("currency_id", JsonUtils.getString(obj, "currency_id"));
                            item.put("currency_name", JsonUtils.getString(obj, "currency_name"));
                            item.put("currency_symbol", JsonUtils.getString(obj, "currency_symbol"));
                            item.put("currency_code", JsonUtils.getString(obj, "currency_code"));
                            item.put("country_name", JsonUtils.getString(obj, "country_name"));
                            item.put("country_code", JsonUtils.getString(obj, "country_code"));
                            item.put("minimum_amount", JsonUtils.getString(obj, "minimum_amount"));
                            // Preselect the user's current default currency
                            if (item.get("currency_id").equalsIgnoreCase(String.valueOf(defaultCurrencyId))) {
                                selectedPosition = i;
                            }
                            currencyList.add(item);
                        }

                        // Rebinds all rows, including the preselected one, then reveals the list
                        // that onCreate hid.
                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);

                    } else if (JsonUtils.getString(jsonObject, "status").equalsIgnoreCase("error")) {
                        // A dialog opens only when none is already showing, so repeated errors do
                        // not stack dialogs.
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                            MeetDocApplication.showMessageDialog(CurrencyActivity.this, JsonUtils.getString(jsonObject, "message"));
                    } else {
                        MeetDocApplication.showToast(CurrencyActivity.this.getApplicationContext(), JsonUtils.getString(jsonObject, "message"));
                    }

                } catch (JSONException e) {
                    // A malformed reply is only logged; the list stays hidden and the user sees no
                    // message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                // Network or HTTP failures are only logged, so the list stays hidden.
                AppLog.debug("Login Error", "Error: " + error.getMessage());

            }
        }) {
            @Override
            public Map getHeaders() {
                Map params = new HashMap();
                // The token is read from SessionManager when Volley builds the request.
                params.put("Authorization", "Bearer " + SessionManager.getToken());
                return params;
            }

            @Override
            protected Map getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley form-encodes the getParams map as the body of a POST request.
                params.put("user_id", SessionManager.getUserId());
                return params;
            }
        };
        // A 20-second timeout with zero retries gives each request a single attempt, so the
        // backoff multiplier has no effect.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                1.0f));
        MeetDocApplication.getInstance().addRequestChecked(strReq);
    }

    /**
     * Posts the tapped row's currency_id. On a true status it copies that row's currency_code and
     * currency_symbol into the global AppConstants fields before closing the screen.
     */
    private void changeCurrency(HashMap params) {

        Request strReq = new StringRequest(Request.Method.POST,
                "https://api.example/japi/php/changecurrency", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d(TAG, "onResponse: " + response);
                    Log.d(TAG, "onResponse: " + params.get("currency_code"));
                    String str = response;
                    Log.d(TAG, "onResponse: " + str);
                    JSONObject jsonObject = new JSONObject(str);
                    if (JsonUtils.getString(jsonObject, "status").equalsIgnoreCase("true")) {
                        AppConstants.currencyCode = (String) params.get("currency_code");
                        AppConstants.currencySymbol = (String) params.get("currency_symbol");
                        finish();
                        MeetDocApplication.showToast(CurrencyActivity.this.getApplicationContext(), JsonUtils.getString(jsonObject, "message"));

                    } else if (JsonUtils.getString(jsonObject, "status").equalsIgnoreCase("error")) {
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                            MeetDocApplication.showMessageDialog(CurrencyActivity.this, JsonUtils.getString(jsonObject, "message"));
                        // The screen stays open under its error dialog, so the user can pick again.
                        return;
                    } else {
                        MeetDocApplication.showToast(CurrencyActivity.this.getApplicationContext(), JsonUtils.getString(jsonObject, "message"));
                    }
                    // This runs for every other parsed status, so the screen also closes after a
                    // toast. An error status or a JSONException keeps it open.
                    finish();
                } catch (JSONException e) {
                    // A malformed reply is only logged, with no message shown, and the screen
                    // stays open.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                // A failed request is only logged; the screen stays open with the tapped row still
                // drawn as selected, although the server never confirmed the change.
                AppLog.debug("Login Error", "Error: " + error.getMessage());

            }
        }) {
            @Override
            public Map getHeaders() {
                Map params = new HashMap();
                params.put("Authorization", "Bearer " + SessionManager.getToken());
                return params;
            }

            @Override
            protected Map getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("user_id", SessionManager.getUserId());
                // params here is the row map passed to changeCurrency, not the header map of the
                // same name in getHeaders.
                parameters.put("currency_id", (String) params.get("currency_id"));
                Log.d(TAG, "getParams: " + parameters);
                return parameters;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                1.0f));
        MeetDocApplication.getInstance().addRequestChecked(strReq);
    }

}
