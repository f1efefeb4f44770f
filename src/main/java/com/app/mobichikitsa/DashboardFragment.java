/*
 * Builds the dashboard screen: a two-column grid of fixed feature cards plus two spinners filled
 * from authenticated GET requests, where choosing an entry stores its id in SessionManager.
 * onActivityCreated looks up the views, attaches DashboardAdapter, starts loadClients and
 * loadPatients, then registers the spinner listeners. Each load callback fills an
 * insertion-ordered id-to-name map, copies its values into a name list and sets a new
 * ArrayAdapter; the matching listener maps a selected position back to the map entry at that
 * position. How many cards there are, what they show and where a click leads depend only on
 * AppConfig.limitedMode and the card's position.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import base.BaseFragment;
import app.parse.AppConfig;
import util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends BaseFragment {

    RecyclerView recyclerView;
    LinearLayout contentLayout;
    GridLayoutManager gridLayoutManager;
    DashboardAdapter dashboardAdapter;
    public ArrayList items = new ArrayList();
    String logTag = "DashBoard";
    CardView cardView;
    /**
     * Each is shown when its request starts, and both the response callback and the error callback
     * of that request hide it again.
     */
    LinearLayout clientLoadingLayout, patientLoadingLayout;
    TextView headerText;
    Spinner clientSpinner, patientSpinner;
    /**
     * Insertion-ordered maps, so spinner rows follow the order of the server response. Ids are the
     * keys and display names the values. On selection, the code takes the id at the selected position.
     */
    Map<String, String> clientIdToName = new LinkedHashMap<>();
    Map<String, String> patientIdToName = new LinkedHashMap<>();
    /**
     * Replaced by a fresh copy of the map values after every response, so index n here names the
     * n-th map entry; the spinner listeners rely on this list and the adapter being rebuilt
     * together from the same map.
     */
    List<String> clientNames = new ArrayList<>();
    List<String> patientNames = new ArrayList<>();


    public DashboardFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Installs a process-wide default handler for uncaught exceptions on threads that set none
        // of their own; it is replaced by one built on the current activity each time this view is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutRes.dashboardLayout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() returns the view made in onCreateView, which runs before this method; each
        // lookup below needs dashboardLayout to contain that id, since the views found are called
        // into later.
        recyclerView = getView().findViewById(IdRes.dashboardRecyclerView);
        cardView = getView().findViewById(IdRes.dashboardCard);
        clientLoadingLayout = getView().findViewById(IdRes.clientLoadingLayout);
        patientLoadingLayout = getView().findViewById(IdRes.patientLoadingLayout);
        contentLayout = getView().findViewById(IdRes.contentLayout);

        headerText = getView().findViewById(IdRes.headerText);

        CalendarSetting.settingsSaved = false;
        contentLayout.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.VISIBLE);
        headerText.setText(getResources().getString(StringRes.dashboardTitle));

        dashboardAdapter = new DashboardAdapter(getContext(), items);

        // Span count 2 puts the cards in pairs: the six cards of full mode make three rows, the
        // four of limited mode make two.
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setAdapter(dashboardAdapter);
        // Each spinner is found before its load starts, because that load's callbacks set the
        // spinner's adapter.
        clientSpinner = (Spinner) getView().findViewById(IdRes.clientSpinner);
        loadClients();

        patientSpinner = (Spinner) getView().findViewById(IdRes.patientSpinner);
        loadPatients();

        // Registered after the requests are sent. Setting an adapter makes position 0 the
        // selection, so once a list arrives the first entry's id is stored without any user
        // action, unless that entry is the null-id placeholder.
        clientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String selectedItem = clientNames.get(position);

                // Entries are matched by position, since clientNames holds the map values in
                // insertion order. The placeholder entry has a null id, so choosing "No Data
                // Available" stores nothing.
                int index = 0;
                for (Map.Entry<String, String> entry : clientIdToName.entrySet()) {
                    // index++ compares before incrementing: for position 1 the first entry is
                    // checked with index 0 and skipped, the second with index 1 and taken, which
                    // only works while map order and list order match.
                    if (index++ == position) {
                        if (entry.getKey() != null) {
                            SessionManager.setClientId(entry.getKey());
                            Log.e("getClientId :", SessionManager.getClientId());
                        }

                        break;
                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        patientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String selectedItem = patientNames.get(position);


                // Same position-based lookup as for clients. The placeholder entry has a null id
                // and stores nothing.
                int index = 0;
                for (Map.Entry<String, String> entry : patientIdToName.entrySet()) {
                    if (index++ == position) {
                        if (entry.getKey() != null) {
                            SessionManager.setPatientId(entry.getKey());
                            Log.e("patient Id :", entry.getKey());
                            Log.e("patient Id value:", entry.getValue());
                        }
                        break;
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Requests the client list for the session's client id, adds each returned client to
     * clientIdToName and rebuilds the spinner from the map. The map is not cleared first, so a
     * repeated call adds to or overwrites entries from earlier calls, and a placeholder added
     * earlier stays where it is.
     */
    public void loadClients() {

        clientLoadingLayout.setVisibility(View.VISIBLE);

        // A GET sends no getParams, so its parameter goes in the URL.
        Request<String> stringRequest = new StringRequest(Request.Method.GET, "https://healthportal.example/japi/getClientList?"
                + AppConfig.clientIdParam + "=" + Uri.encode(SessionManager.getClientId()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    public void handleResponse(String response) {

                        // Hidden before parsing, so the loader also goes away when parsing throws.
                        clientLoadingLayout.setVisibility(View.GONE);

                        try {
                            // A body that is not a JSON object, or one without a "content" array,
                            // throws here and ends in the catch below.
                            JSONObject jsonResponse = new JSONObject(response);

                            // Get the "content" array
                            JSONArray contentArray = jsonResponse.getJSONArray("content");
                            // An empty array yields a single placeholder row; LinkedHashMap
                            // accepts the null key.
                            if (contentArray.length() != 0) {

                                for (int i = 0; i < contentArray.length(); i++) {

                                    JSONObject clientObject = contentArray.getJSONObject(i);

                                    // Extract "id" and "client_name"
                                    String id = clientObject.getString("id");
                                    String clientName = clientObject.getString("client_name");

                                    // Store in the map
                                    clientIdToName.put(id, clientName);

                                }
                            } else {
                                clientIdToName.put(null, "No Data Available");
                            }

                        } catch (JSONException e) {
                            // The same placeholder is used when the body is not JSON or lacks
                            // "content". Its null id cannot match a real client.
                            clientIdToName.put(null, "No Data Available");
                            Log.e("Error", e.toString());
                        }

                        // A new list in map order, which the client listener's position lookup
                        // depends on.
                        clientNames = new ArrayList<>(clientIdToName.values());

                        // The response can arrive after the fragment is detached; requireContext
                        // would then throw, so the adapter is only set while the fragment is
                        // attached.
                        if (isAdded()) { // Checks if the Fragment is attached
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                    requireContext(), LayoutRes.spinnerItemLayout, clientNames
                            );
                            clientSpinner.setAdapter(adapter);
                        } else {
                            Log.e(logTag, "Fragment not attached to context, skipping adapter update");
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        clientLoadingLayout.setVisibility(View.GONE);

                        // Failure adds the placeholder after any entries already held, then
                        // rebuilds the list and the adapter the same way a success does.
                        clientIdToName.put(null, "No Data Available");
                        clientNames = new ArrayList<>(clientIdToName.values());
                        if (isAdded()) {
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                    getContext(), LayoutRes.spinnerItemLayout, clientNames
                            );
                            clientSpinner.setAdapter(adapter);
                        }
                        Log.e("Error", error.toString());


                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.clientIdParam, SessionManager.getClientId());

                return params;
            }
        };
        // 20000 ms timeout, zero retries and a backoff multiplier of 1 give a single attempt; a
        // timeout goes to onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));

        // Add the request to the queue
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);

    }

    /**
     * Same flow as loadClients, for the patients linked to the session's user id, read from a
     * "result" array of user_id, first_name and last_name.
     */
    public void loadPatients() {
        patientLoadingLayout.setVisibility(View.VISIBLE);

        Request<String> stringRequest = new StringRequest(Request.Method.GET, "https://healthportal.example/japi/getLinkedPatients?userId="
                + Uri.encode(SessionManager.getUserId()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    public void handleResponse(String response) {

                        patientLoadingLayout.setVisibility(View.GONE);


                        try {
                            JSONObject jsonResponse = new JSONObject(response);

                            // This endpoint's list is under "result" where the client one uses
                            // "content"; a missing key throws into the catch below.
                            JSONArray contentArray = jsonResponse.getJSONArray("result");
                            if (contentArray.length() != 0) {

                                for (int i = 0; i < contentArray.length(); i++) {

                                    JSONObject contentObject = contentArray.getJSONObject(i);
                                    // Extract "user_id", "first_name" and "last_name"
                                    String id = contentObject.getString("user_id");
                                    String firstName = contentObject.getString("first_name");
                                    String lastName = contentObject.getString("last_name");

                                    // First and last names are joined by one space, so an empty
                                    // last_name leaves a trailing space.
                                    String fullName = firstName + " " + lastName;

                                    patientIdToName.put(id, fullName);

                                }
                            } else {
                                patientIdToName.put(null, "No Data Available");
                            }


                        } catch (JSONException e) {
                            // Unlike the client path, the placeholder is added only when nothing
                            // was parsed: if the second element lacks last_name, the spinner shows
                            // the first patient alone.
                            if (patientIdToName.isEmpty()) {
                                patientIdToName.put(null, "No Data Available");
                            }
                            Log.e("Error", e.toString());
                        }

                        patientNames = new ArrayList<>(patientIdToName.values());

                        // getContext is only called inside the isAdded check, where the fragment
                        // still has a context.
                        if (isAdded()) { // Checks if the Fragment is attached
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                    getContext(), LayoutRes.spinnerItemLayout, patientNames
                            );
                            patientSpinner.setAdapter(adapter);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        patientLoadingLayout.setVisibility(View.GONE);

                        // This error path adds the placeholder whatever the map already holds,
                        // unlike the parse-failure path above.
                        patientIdToName.put(null, "No Data Available");

                        patientNames = new ArrayList<>(patientIdToName.values());
                        if (isAdded()) {
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                    getContext(), LayoutRes.spinnerItemLayout, patientNames
                            );
                            patientSpinner.setAdapter(adapter);
                        }
                        Log.e("Error", error.toString());


                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userId", SessionManager.getUserId());

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));

        // Add the request to the queue
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);

    }

    /**
     * Shows a fixed menu of cards: count, icon, label and click target all come from
     * AppConfig.limitedMode and the card's position.
     */
    public class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int viewTypeCard = 1, viewTypeHeader = 2;
        private ArrayList items;
        Context context;

        public DashboardAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {

            // Four cards in limited mode, six otherwise; onBindViewHolder and the click handler
            // each have one branch per position, so changing a count needs matching branches in
            // both.
            if (AppConfig.limitedMode) {
                return 4;
            } else {
                return 6;
            }


        }

        /**
         * Always the card type, so every holder created is a CardViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            // All items use the card layout
            return viewTypeCard;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate different layouts based on the view type

            if (viewType == viewTypeCard) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(LayoutRes.cardItemLayout, parent, false);
                return new CardViewHolder(view);
            } else if (viewType == viewTypeHeader) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(LayoutRes.headerItemLayout, parent, false);
                return new PlainViewHolder(view);
            }
            return null;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Bind data based on the view type
            if (holder instanceof CardViewHolder) {
                CardViewHolder cardViewHolder = (CardViewHolder) holder;
                // Set icon and text for the card item
                if (AppConfig.limitedMode) {

                    if (position == 0) {
                        cardViewHolder.iconView.setImageResource(DrawableRes.testReportsIcon);
                        cardViewHolder.labelText.setText(getResources().getString(StringRes.testReportsLabel));

                    } else if (position == 1) {
                        cardViewHolder.iconView.setImageResource(DrawableRes.doctorListIcon);
                        cardViewHolder.labelText.setText(getResources().getString(StringRes.doctorListLabel));

                    } else if (position == 2) {
                        cardViewHolder.iconView.setImageResource(DrawableRes.abhaIcon);
                        cardViewHolder.labelText.setText("ABHA");
                    } else if (position == 3) {
                        cardViewHolder.iconView.setImageResource(DrawableRes.ayushmanIcon);
                        cardViewHolder.labelText.setText("Ayushman App");
                    }


                } else {

                    if (position == 0) {
                        cardViewHolder.iconView.setImageResource(DrawableRes.bookingIcon);
                        cardViewHolder.labelText.setText(getResources().getString(StringRes.bookingLabel));

                    } else if (position == 1) {
                        cardViewHolder.iconView.setImageResource(DrawableRes.doctorListIcon);
                        cardViewHolder.labelText.setText(getResources().getString(StringRes.doctorListLabel));

                    } else if (position == 2) {
                        cardViewHolder.iconView.setImageResource(DrawableRes.exploreIcon);
                        cardViewHolder.labelText.setText(getResources().getString(StringRes.exploreLabel));

                    } else if (position == 3) {
                        cardViewHolder.iconView.setImageResource(DrawableRes.testReportsIcon);
                        cardViewHolder.labelText.setText(getResources().getString(StringRes.testReportsLabel));

                    } else if (position == 4) {
                        cardViewHolder.iconView.setImageResource(DrawableRes.abhaIcon);
                        cardViewHolder.labelText.setText("ABHA");
                    } else if (position == 5) {
                        cardViewHolder.iconView.setImageResource(DrawableRes.ayushmanIcon);
                        cardViewHolder.labelText.setText("Ayushman App");
                    }


                }
                // A new listener is set on every bind and captures the bind-time position; its
                // branches repeat the position table above, so reordering cards means changing
                // both places.
                cardViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        if (AppConfig.limitedMode) {
                            if (position == 0) {
                                Intent rawReportIntent = new Intent(getActivity(), TestReportListDashboardActivity.class);
                                // Passes the signed-in user's first and last name, joined by a
                                // space, as the user_name extra.
                                rawReportIntent.putExtra("user_name", SessionManager.getFirstName() + " " + SessionManager.getLastName());

                                startActivity(rawReportIntent);
                                // RawReport
                            } else if (position == 1) {
                                //Doctor connect
                                Intent doctorLikeListIntent = new Intent(getActivity(), DoctorLikeListActivity.class);

                                startActivity(doctorLikeListIntent);

                            } else if (position == 2) {
                                // getLaunchIntentForPackage returns null when the package is not
                                // installed, has no launch activity or is not visible to this app;
                                // in that case the store page is opened instead.
                                Intent intent = requireActivity().getPackageManager().getLaunchIntentForPackage("in.ndhm.phr");
                                if (intent != null) {
                                    // If the app exists, open it
                                    startActivity(intent);
                                } else {
                                    // If the app is not installed, redirect to the Play Store
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=in.ndhm.phr")));
                                }


                            } else if (position == 3) {

                                Intent intent = requireActivity().getPackageManager().getLaunchIntentForPackage("com.beneficiaryapp");
                                if (intent != null) {
                                    // If the app exists, open it
                                    startActivity(intent);
                                } else {
                                    // If the app is not installed, redirect to the Play Store
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.beneficiaryapp")));
                                }

                            }
                        } else {

                            // Full mode leads to the same screens as limited mode plus booking and
                            // explore, with the shared ones at shifted positions.
                            if (position == 0) {
                                Intent bookingIntent = new Intent(getActivity(), BookingActivity.class);
                                startActivity(bookingIntent);


                            } else if (position == 1) {
                                Intent intent = new Intent(getActivity(), DoctorLikeListActivity.class);
                                startActivity(intent);

                            } else if (position == 2) {
                                Intent exploreIntent = new Intent(getActivity(), ExploreActivity.class);

                                startActivity(exploreIntent);
                            } else if (position == 3) {
                                Intent rawReportIntent = new Intent(getActivity(), TestReportListDashboardActivity.class);
                                rawReportIntent.putExtra("user_name", SessionManager.getFirstName() + " " + SessionManager.getLastName());

                                startActivity(rawReportIntent);
                                // RawReport
                            } else if (position == 4) {
                                Intent intent = requireActivity().getPackageManager().getLaunchIntentForPackage("in.ndhm.phr");
                                if (intent != null) {
                                    // If the app exists, open it
                                    startActivity(intent);
                                } else {
                                    // If the app is not installed, redirect to the Play Store
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=in.ndhm.phr")));
                                }
                            } else if (position == 5) {
                                Intent intent = requireActivity().getPackageManager().getLaunchIntentForPackage("com.beneficiaryapp");
                                if (intent != null) {
                                    // If the app exists, open it
                                    startActivity(intent);
                                } else {
                                    // If the app is not installed, redirect to the Play Store
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.beneficiaryapp")));
                                }
                            }

                        }


                    }
                });
            } else if (holder instanceof PlainViewHolder) {
                // The header view has nothing to bind.
                PlainViewHolder plainViewHolder = (PlainViewHolder) holder;
            }
        }

        // ViewHolder for the card item
        public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView labelText;
            ImageView iconView;
            RelativeLayout leftLayout, rightLayout;
            CardView cardView;


            /**
             * Runs once per created holder, so the margins and the left/right visibility are set
             * once per view, not on every bind.
             */
            public CardViewHolder(View itemView) {
                super(itemView);
                leftLayout = itemView.findViewById(IdRes.leftLayout);
                rightLayout = itemView.findViewById(IdRes.rightLayout);
                iconView = itemView.findViewById(IdRes.iconView);
                labelText = itemView.findViewById(IdRes.labelText);
                cardView = itemView.findViewById(IdRes.itemCard);

                // Every card uses the right-hand layout; the left one is hidden.
                leftLayout.setVisibility(View.GONE);
                rightLayout.setVisibility(View.VISIBLE);

                // The value from toPixels(context, 10) becomes all four card margins; the cast
                // needs itemCard's layout params to be MarginLayoutParams, which depends on its
                // parent in cardItemLayout.
                int px = MeetDocApplication.toPixels(context, 10);
                android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) cardView.getLayoutParams();
                params.setMargins(px, px, px, px);
                cardView.setLayoutParams(params);


            }

            @Override
            public void onClick(View v) {

            }
        }

        // ViewHolder for the plain item
        class PlainViewHolder extends RecyclerView.ViewHolder {
            /**
             * Created only for the header view type; it reads nothing from its view.
             */
            public PlainViewHolder(View itemView) {
                super(itemView);
            }
        }
    }


}
