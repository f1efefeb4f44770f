/*
 * Shows a dashboard for the signed-in user: total earnings, booking count, average rating, and
 * email and phone verification icons, all fetched by one POST request. onActivityCreated binds the
 * views, writes the current month label, hides the scroll view and starts the first load. onResume
 * and pull-to-refresh call loadDashboard again. The success callback and the error callback both
 * reveal the scroll view and stop the refresh spinner, so the screen becomes visible whether or
 * not the request worked. Each request carries the session token as a bearer header and the user
 * id as a form field.
 */
package com.app.mobichikitsa;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.external.CustomRatingBar;

import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment3 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    CustomRatingBar ratingBar;
    String logTag = "DashBoard";
    TextView earningText, bookingCountText, ratingText, monthText, transactionsLink;
    ScrollView scrollView;
    ImageView emailIcon, phoneIcon;
    SwipeRefreshLayout refreshLayout;

    // --- helpers ---

    /** Loads dashboard data and updates the UI. */
    private void loadDashboard() {
        // If building or queueing the request throws, the exception is only printed and neither
        // callback runs, so the scroll view and the spinner keep their current state.
        try {
            // A POST, so getParams below becomes the form body.
            Request stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/japi/php/dashboard",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String res) {
                            AppLog.debug(logTag, "res=" + res);

                            // Show content, stop spinner
                            scrollView.setVisibility(View.VISIBLE);
                            refreshLayout.setRefreshing(false);

                            try {
                                JSONObject jsonObj = new JSONObject(res);
                                String status = JsonUtils.getString(jsonObj, "status");

                                // Fields are filled only when status is "true" in any letter case;
                                // any other status leaves the previous values on screen. A missing
                                // result object makes getJSONObject throw JSONException, which is
                                // printed.
                                if (status.equalsIgnoreCase("true")) {
                                    JSONObject statsObj = jsonObj.getJSONObject("result");

                                    // The currency symbol and the amount are joined by one space,
                                    // so a total_earning of 120 shows as the symbol, a space and
                                    // 120.
                                    earningText.setText(AppConstants.currencySymbol + " " + JsonUtils.getString(statsObj, "total_earning"));
                                    bookingCountText.setText(JsonUtils.getString(statsObj, "total_booking"));
                                    ratingText.setText(JsonUtils.getString(statsObj, "average_rating"));

                                    // An icon shows the verified image only when its flag is the
                                    // string "true" in any case; any other value, such as "false"
                                    // or "1", shows the unverified image.
                                    emailIcon.setImageResource(
                                            JsonUtils.getString(statsObj, "email_verified").equalsIgnoreCase("true")
                                                    ? DrawableIds.verifiedIcon
                                                    : DrawableIds.unverifiedIcon);

                                    phoneIcon.setImageResource(
                                            JsonUtils.getString(statsObj, "phone_verified").equalsIgnoreCase("true")
                                                    ? DrawableIds.verifiedIcon
                                                    : DrawableIds.unverifiedIcon);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLog.error("Login Error", "Error: " + error.getMessage());
                            scrollView.setVisibility(View.VISIBLE);
                            refreshLayout.setRefreshing(false);
                        }
                    }
            ) {
                @Override
                public Map getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + SessionManager.getToken());
                    return headers;
                }

                @Override
                protected Map getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", SessionManager.getUserId());
                    return params;
                }
            };

            // Timeout of 20000 ms with 0 retries: a slow or failed request reaches the error
            // listener once, after at most about 20 seconds, and is not resent.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MeetDocApplication.getInstance().addRequestChecked(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens the Transaction History screen */
    private void openTransactionHistory(View view) {
        MeetDocApplication.disableViewTemporarily(transactionsLink);
        Intent intent = new Intent(getActivity(), TransactionHistory.class);
        startActivity(intent);
    }

    // --- lifecycle ---

    @Override
    public void onRefresh() {
        AppLog.debug("onRefresh", "onRefresh");
        // Turning the spinner on here covers calls that don't come from the swipe gesture; both of
        // loadDashboard's callbacks turn it off.
        refreshLayout.setRefreshing(true); // keep spinner visible
        loadDashboard();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MeetDocApplication.showLoadingDialog(getContext());

        // Hook up views
        emailIcon = getView().findViewById(ResourceIds2.emailStatusIcon);
        phoneIcon = getView().findViewById(ResourceIds2.phoneStatusIcon);
        scrollView = getView().findViewById(ResourceIds2.dashboardScrollView);
        refreshLayout = getView().findViewById(ResourceIds2.swipeRefreshLayout);

        earningText = getView().findViewById(ResourceIds2.earningText);
        monthText = getView().findViewById(ResourceIds2.monthText);
        transactionsLink = getView().findViewById(ResourceIds2.transactionsLink);
        bookingCountText = getView().findViewById(ResourceIds2.bookingCountText);
        ratingText = getView().findViewById(ResourceIds2.ratingText);
        ratingBar = getView().findViewById(ResourceIds2.ratingBar);

        // Current month name followed by a label
        DateFormat sdf = new SimpleDateFormat("MMMM");
        Date currentDate = new Date();
        monthText.setText(sdf.format(currentDate) + " " + getString(ResourceIds4.monthLabelSuffix));

        // Refresh layout UI
        refreshLayout.setColorSchemeColors(getResources().getColor(ColorIds.refreshIndicatorColor));
        refreshLayout.setOnRefreshListener(this);

        // Rating display only
        ratingBar.setIndicator(true);

        // Listeners
        transactionsLink.setOnClickListener(v -> openTransactionHistory(v));

        // Initial state
        scrollView.setVisibility(View.GONE);
        // onResume also calls loadDashboard and follows this method in the lifecycle, so the first
        // display of the fragment starts two requests.
        loadDashboard();
    }

    /**
     * Besides inflating the layout, installs a default uncaught-exception handler bound to the
     * hosting activity, as BaseActivity.onCreate does.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Global crash guard
        Thread.setDefaultUncaughtExceptionHandler(
                new MeetDocApplication.GlobalExceptionHandler(getActivity()));

        // attachToRoot is false; the fragment manager adds the returned view to the container.
        View rootView = inflater.inflate(ResourceIds3.fragmentDashboard, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, including the first resume right after
        // onActivityCreated.
        loadDashboard(); // refresh data when returning to screen
        super.onResume();
    }
}
