/*
 * Shows the doctor's dashboard: a two-column grid of six fixed cards, plus status panes whose
 * visibility comes from the admindata POST. onActivityCreated binds the views, hides the calendar
 * pane, attaches DashboardAdapter and, when isNetworkAvailable reports a connection, calls
 * loadAdminData. Its response writes statuses and counts into SessionManager and then notifies the
 * adapter, which reads those counts back when it rebinds. The calendar, pending-approval and
 * payout-setup panes are chosen from the same stored statuses. onCalendarClicked and onResume
 * check those statuses again later, and onResume also reads CalendarSetting.settingsSaved, which
 * onActivityCreated clears.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.JsonUtils;

import app.util.AppLog;
import util.SessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment2 extends base.BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");
    ArrayList roomTypes = new ArrayList();
    public ArrayList countries = new ArrayList();

    DashboardAdapter dashboardAdapter;
    LinearLayout headerLayout,calendarLayout;
    RelativeLayout approvalPendingLayout, setupPromptLayout;
    TextView calendarButton, statusText, unapproveButton;

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    CardView summaryCard;
    LottieAnimationView loadingAnimation;
    GridLayoutManager layoutManager;
    TextView titleText;

    private boolean loading = false;
    private int pageNumber = 1;
    private int pageOffset=0;
    private int pageSize=30;

    public ArrayList dashboardItems = new ArrayList();

    String screenName="DashBoard";
    boolean flag=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Installs a process-wide default handler each time the view is created, replacing any
        // handler set before it. The layout is inflated with attachToRoot false because the
        // fragment manager attaches the returned root view itself.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));
        View rootView = inflater.inflate(ResourceIds3.fragmentDashboard, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is non-null here because onCreateView has already returned the inflated root,
        // and each lookup below needs its id to exist in that layout.
        recyclerView = getView().findViewById(ResourceIds2.dashboardRecycler);
        summaryCard = (CardView) getView().findViewById(ResourceIds2.summaryCard);
        loadingAnimation = (LottieAnimationView) getView().findViewById(ResourceIds2.loadingAnimation);
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(ResourceIds2.swipeRefresh);
        headerLayout = (LinearLayout) getView().findViewById(ResourceIds2.headerLayout);
        titleText = getView().findViewById(ResourceIds2.titleText);

        approvalPendingLayout = getView().findViewById(ResourceIds2.approvalPendingLayout);
        calendarButton = getView().findViewById(ResourceIds2.calendarButton);

        calendarLayout=getView().findViewById(ResourceIds2.calendarLayout);

        calendarButton = getView().findViewById(ResourceIds2.calendarButton);

        statusText = getView().findViewById(ResourceIds2.statusText);

        unapproveButton = getView().findViewById(ResourceIds2.unapproveButton);
        setupPromptLayout = getView().findViewById(ResourceIds2.setupPromptLayout);

        // Cleared on every creation, so onResume reveals the calendar pane only if the flag is set
        // true again while this fragment exists.
        CalendarSetting.settingsSaved = false;

        // The calendar pane stays hidden until the admindata response picks a pane, so a skipped
        // or failed request leaves it hidden.
        calendarLayout.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getResources().getString(ResourceIds4.dashboardTitle));


        dashboardAdapter = new DashboardAdapter(getContext(), dashboardItems);
        // Two spans per row, so the six cards lay out as three rows of two.
        layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(dashboardAdapter);

        // Without a connection, isNetworkAvailable shows a toast and the cards bind with whatever
        // counts SessionManager already holds.
        if (isNetworkAvailable()) {
            loadAdminData();
        }

        calendarButton.setOnClickListener(view-> onCalendarClicked(view));
        unapproveButton.setOnClickListener(view-> onUnapprovedClicked(view));

    }

    /**
     * Builds a fixed six-card grid whose content comes from SessionManager and resource ids rather
     * than from the items list it stores. getItemViewType returns cardViewType for every position,
     * so onCreateViewHolder only builds DashboardCardViewHolder.
     */
    public class DashboardAdapter extends RecyclerView.Adapter {
        private final int cardViewType = 1;
        private final int headerViewType = 2;
        private ArrayList items;
        Context context;

        /**
         * CONSTRUCTOR
         */
        public DashboardAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }

        /**
         * CREATE HOLDER
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == cardViewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds3.dashboardCardItem, parent, false);
                return new DashboardCardViewHolder(view);
            }

            if (viewType == headerViewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds3.dashboardHeaderItem, parent, false);
                return new DashboardHeaderViewHolder(view);
            }

            // Any view type other than the two constants gets null; with getItemViewType fixed at
            // cardViewType, this branch is not reached.
            return null;
        }

        /**
         * BIND DATA WITH UI
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof DashboardHeaderViewHolder) {
                DashboardHeaderViewHolder viewHolder = (DashboardHeaderViewHolder) holder;

            } else if (holder instanceof DashboardCardViewHolder) {
                DashboardCardViewHolder viewHolder = (DashboardCardViewHolder) holder;

                // Positions 0 to 3 show a count stored by loadAdminData, a space, then a localized
                // label. For example, a stored message count of "4" renders as "4 " followed by
                // the messages label. loadAdminData stores an empty string when a key is missing.
                if (position == 0) {
                    viewHolder.iconView.setImageResource(DrawableIds.messagesIcon);
                    viewHolder.countText.setText(SessionManager.getMessageCount() + " "+getResources().getString(ResourceIds4.messagesLabel));
                }else if (position == 1) {
                    viewHolder.iconView.setImageResource(DrawableIds.reviewsIcon);
                    viewHolder.countText.setText(SessionManager.getReviewCount() + " "+getResources().getString(ResourceIds4.reviewsLabel));
                }else if (position == 2) {
                    viewHolder.iconView.setImageResource(DrawableIds.bookingsIcon);
                    viewHolder.countText.setText(SessionManager.getBookingCount() + " "+getResources().getString(ResourceIds4.bookingsLabel));
                }else if (position == 3) {
                    viewHolder.iconView.setImageResource(DrawableIds.notificationsIcon);
                    viewHolder.countText.setText(SessionManager.getNotificationCount() + " "+getResources().getString(ResourceIds4.notificationsLabel));
                }else if (position == 4) {
                    // Positions 4 and 5 show fixed English text instead of string resources.
                    viewHolder.iconView.setImageResource(DrawableIds.patientListIcon);
                    viewHolder.countText.setText("Patient List");
                }else if (position == 5) {
                    viewHolder.iconView.setImageResource(DrawableIds.scanQrIcon);
                    viewHolder.countText.setText("Scan QR Code");
                }

                // The listener captures the position from this bind. Cards never move, and
                // notifyDataSetChanged rebinds every card, so the captured value stays matched to
                // its slot.
                viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;

                        // Positions 0 and 2 switch tabs in the hosting activity instead of
                        // starting a new one, so the fragment must be hosted by DoctorMainActivity
                        // or the cast throws ClassCastException.
                        if (position == 0) {
                            ((DoctorMainActivity) getActivity()).selectTab(3);
                        } else if (position == 1) {
                            intent = new Intent(getActivity(), ReviewListActivity.class);
                            startActivity(intent);
                        }else if (position == 2) {
                            ((DoctorMainActivity) getActivity()).selectTab(2);
                        }else if (position == 3) {
                            intent = new Intent(getActivity(), AdminNotification.class);
                            intent.putExtra("type","notify");
                            startActivity(intent);
                        }else if (position == 4) {
                            intent = new Intent(getActivity(), PatientListActivity.class);
                            startActivity(intent);
                        }else if (position == 5) {
                            intent = new Intent(getActivity(), QRScanner.class);
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * COUNT OF ITEMS TO INFLATE
         */
        @Override
        public int getItemCount() {
            // Fixed at six to match the position branches in onBindViewHolder and in the click
            // listener; a seventh position would get no icon, text or action from them.
            return 6;
        }

        /**
         * TYPE OF VIEW TO INFLATE
         */
        @Override
        public int getItemViewType(int position) {
            return cardViewType;
        }

        /**
         * HOLDER class for list item
         */
        public class DashboardCardViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            TextView countText;
            RelativeLayout placeholderLayout, contentLayout;
            ImageView iconView;

            public DashboardCardViewHolder(View itemView) {
                super(itemView);

                placeholderLayout = itemView.findViewById(ResourceIds2.placeholderLayout);
                contentLayout = itemView.findViewById(ResourceIds2.contentLayout);
                iconView = itemView.findViewById(ResourceIds2.iconView);
                countText = itemView.findViewById(ResourceIds2.countText);
                cardView = itemView.findViewById(ResourceIds2.cardView);

                // Runs once per holder, so recycled holders keep the placeholder hidden and the
                // content shown.
                placeholderLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                // Applies 10, converted by MeetDocApplication.toPixels, as the margin on all four
                // sides. The cast needs the card's parent to supply MarginLayoutParams, otherwise
                // it throws ClassCastException.
                int padding = MeetDocApplication.toPixels(context, 10);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
                layoutParams.setMargins(padding, padding, padding, padding);
                cardView.setLayoutParams(layoutParams);
            }
        }

        class DashboardHeaderViewHolder extends RecyclerView.ViewHolder {

            public DashboardHeaderViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Counts CONNECTED and CONNECTING as available, so a request can go out while the link is
     * still coming up. A null active network, or any other state, shows the no-internet toast and
     * returns false. getActivity() must be non-null when this runs.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED ||
                activeNetworkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            MeetDocApplication.showToast(getActivity(), getString(ResourceIds4.noInternetMessage));
            return false;
        }
    }

    private void loadAdminData() {
        // Hidden again in both the success and the error listener.
        loadingAnimation.setVisibility(View.VISIBLE);
        String url = "https://app.example/japi/admindata";

        // The POST body carries user_id and currentdate from getParams, and getHeaders adds a
        // bearer token from SessionManager.
        Request apiRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response1) {
                        loadingAnimation.setVisibility(View.GONE);
                        String response = response1;
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String status = JsonUtils.getString(jObj, "status");
                            // Only a status of "true", in any case, updates state, and "error" may
                            // show a dialog. Any other status changes nothing beyond the hidden
                            // animation.
                            if (status.equalsIgnoreCase("true")) {
                                JSONObject result = jObj.getJSONObject("result");

                                // Any key absent from result is stored as an empty string, which
                                // matches neither "true" nor "false" in the checks below.
                                SessionManager.setHospitalStatus(result.has("hospital_status")?result.getString("hospital_status"):"");
                                SessionManager.setCalendarStatus(result.has("isCalendar")?result.getString("isCalendar"):"");
                                SessionManager.setPayoutStatus(result.has("ispayout")?result.getString("ispayout"):"");

                                SessionManager.setMessageCount(result.has("message_count")?result.getString("message_count"):"");
                                SessionManager.setReviewCount(result.has("review_count")?result.getString("review_count"):"");
                                SessionManager.setBookingCount(result.has("booking_count")?result.getString("booking_count"):"");
                                SessionManager.setNotificationCount(result.has("notification_count")?result.getString("notification_count"):"");

                                // Rebinds all six cards so they read the counts just stored.
                                dashboardAdapter.notifyDataSetChanged();

                                // Pane choice: hospital and calendar both "true" shows the
                                // calendar pane. Hospital "true" with calendar "false" shows the
                                // pending pane with the calendar message. Every other combination
                                // shows the pending pane with the approval message, including an
                                // approved hospital whose calendar status is empty.
                                if (SessionManager.getHospitalStatus().equalsIgnoreCase("true") && SessionManager.getCalendarStatus().equalsIgnoreCase("true")) {
                                    calendarLayout.setVisibility(View.VISIBLE);

                                    approvalPendingLayout.setVisibility(View.GONE);
                                } else if (SessionManager.getCalendarStatus().equalsIgnoreCase("false") && SessionManager.getHospitalStatus().equalsIgnoreCase("true")) {
                                    calendarLayout.setVisibility(View.GONE);
                                    approvalPendingLayout.setVisibility(View.VISIBLE);
                                    statusText.setText(ResourceIds4.calendarPendingMessage);
                                } else{
                                    calendarLayout.setVisibility(View.GONE);
                                    approvalPendingLayout.setVisibility(View.VISIBLE);
                                    statusText.setText(ResourceIds4.approvalPendingMessage);
                                }

                                // Only an explicit "false" shows the payout setup prompt; an empty
                                // or any other value hides it.
                                if (SessionManager.getPayoutStatus().equalsIgnoreCase("false")) {
                                    setupPromptLayout.setVisibility(View.VISIBLE);
                                }else{
                                    setupPromptLayout.setVisibility(View.GONE);
                                }

                            } else if (status.equalsIgnoreCase("error")) {

                                // Shows the server message only while the fragment is attached,
                                // and skips it when MeetDocApplication.dialog is already showing.
                                Dialog dialog = MeetDocApplication.dialog;
                                if (getActivity() != null && (dialog == null || !dialog.isShowing())) {

                                    MeetDocApplication.showMessageDialog(getActivity(), JsonUtils.getString(jObj, "message"));
                                }
                            }

                        } catch (JSONException e) {
                            // Reached on a malformed body or a missing result object. The
                            // animation is already hidden and the panes keep their previous state.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // On a network or HTTP failure, this only logs and hides the animation, leaving
                // the cards and panes as they were.
                AppLog.error("Admin Error", "Error: " + e.getMessage());
                loadingAnimation.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {
                HashMap dataParams = new HashMap();
                dataParams.put("user_id", SessionManager.getUserId());
                // currentdate is the seconds string from formatTimestamp, computed when Volley
                // asks for the body.
                dataParams.put("currentdate", formatTimestamp(new Date()));
                return dataParams;
            }
        };

        // 20000 ms timeout, 0 retries and a backoff multiplier of 1.0, so a slow or failed call is
        // not sent again.
        apiRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        MeetDocApplication.getInstance().addRequestIfSecure(apiRequest, getActivity());
    }

    /**
     * With hospital status "true", only a calendar status of "false" opens CalendarSetting; any
     * other calendar value does nothing. Otherwise the unapproved-hospital pane opens.
     */
    private void onCalendarClicked(View v) {
        // When this path reaches onUnapprovedClicked, the view it disables is unapproveButton, not
        // the calendar button.
        if (SessionManager.getHospitalStatus().equalsIgnoreCase("true")) {
            if (!SessionManager.getCalendarStatus().equalsIgnoreCase("false")) {
                return;
            }

            Intent intent = new Intent(getActivity(), CalendarSetting.class);
            intent.putExtra("type", "");
            startActivity(intent);

        } else {
            onUnapprovedClicked(v);
        }
    }

    private void onUnapprovedClicked(View v) {
        // Temporarily disables the button through MeetDocApplication before SettingsActivity is
        // started with wayType "unapprovehospital".
        disableViewTemporarily(unapproveButton);
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        intent.putExtra("wayType", "unapprovehospital");
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Returns the start of the device's local calendar day, read as GMT midnight, in epoch
     * seconds. The date is formatted as dd-MM-yyyy in the default zone and parsed back in GMT, so
     * the time of day is dropped and the result is a multiple of 86400. On ParseException the
     * empty string is returned.
     */
    public String formatTimestamp(Date d) {
        String timestamp="";
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            // dateFormat uses the default zone, so the day taken is the local one: a local evening
            // that is already the next day in GMT still yields the local day.
            cal.setTime(sdf.parse(dateFormat.format(d)));
            d = sdf.parse(sdf.format(cal.getTime()));
            // Milliseconds divided by 1000 give epoch seconds.
            long startTimeStamp = d.getTime() / 1000;
            timestamp = ""+startTimeStamp;
            Log.e("timest", "- " + startTimeStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return String.valueOf(timestamp);
    }

    private void disableViewTemporarily(View view) {
        MeetDocApplication.disableViewTemporarily(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reveals the calendar pane on return only if the flag was set after onActivityCreated
        // cleared it and both stored statuses are "true". It never hides a pane, and it uses the
        // statuses from the last admindata response without fetching again.
        if (CalendarSetting.settingsSaved && SessionManager.getHospitalStatus().equalsIgnoreCase("true") && SessionManager.getCalendarStatus().equalsIgnoreCase("true")) {
            calendarLayout.setVisibility(View.VISIBLE);
            approvalPendingLayout.setVisibility(View.GONE);
        }
    }
}
