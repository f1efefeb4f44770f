/*
 * Shows a home list of medical specialities, each with a three-column grid of doctors, fetched
 * page by page from a POST endpoint into the static specialities list. loadSpecialities fills that
 * list and SpecialityAdapter renders it. On every bind, SpecialityAdapter rebuilds a DoctorAdapter
 * from the speciality's stored doctors JSON string. A scroll listener appends a null loading row
 * and requests the next offset. A like tap flips the state on screen, writes it into every stored
 * JSON copy through storeLikeState, and posts it with sendLike, which reverts it on refusal or
 * network error. onResume applies a like changed on the details screen to the doctor last opened,
 * found through the positions the doctor view holders recorded.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
import app.util.ImageLoader;
import util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so onRefresh reloads from offset zero. The view fields below are
 * bound in onActivityCreated and are used by every network callback.
 */
public class HomeFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener  {
    CardView searchCard;
    SwipeRefreshLayout swipeRefresh;
    LinearLayout emptyLayout;
    LottieAnimationView loadingView;
    SpecialityAdapter specialityAdapter;
    Display display;
    GridLayoutManager gridManager;

    /**
     * Static, so the list outlives any one fragment instance and is shared by all of them. Entries
     * are per-speciality HashMaps, or null for the loading row at the end. onDestroy empties it.
     */
    public static ArrayList specialities = new ArrayList();
    /**
     * Load more starts when the last visible row is within this many rows of the end. For example,
     * with 10 rows, making index 9 visible gives 10 <= 9 + 1.
     */
    private int visibleThreshold = 1;
    private int lastVisiblePosition, totalItemCount;
    private boolean isLoadingMore = false;
    /**
     * Also acts as a guard. It is set true before each load so the scroll listener cannot start
     * another, and it becomes false only when a page comes back non-empty.
     */
    private boolean isLastPage;
    /**
     * Written by the doctor view holders when a doctor is opened. onResume reads them to find the
     * doctor whose like may have changed.
     */
    private int selectedSpecialityPosition = 0, selectedDoctorPosition = 0;
    /**
     * A page's offset is pageIndex * pageSize; for example, the second page has pageIndex 1 and
     * offset 10. The request always sends limit 10, which matches.
     */
    private int pageIndex = 0, pageSize = 10;
    String logTag = "HomeFragment";
    /**
     * True while a speciality request is in flight; onRefresh does nothing while it is set.
     */
    boolean isRequesting = false;
    RecyclerView recyclerView;

    /**
     * Treats a network as usable when it is CONNECTED or still CONNECTING. Otherwise it shows the
     * no-internet toast and returns false. Only the first load in onActivityCreated checks it.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && (ni.getState() == NetworkInfo.State.CONNECTED || ni.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        }

        MeetDocApplication.showToast(getActivity(), getString(StringRes.noInternet));
        return false;
    }

    /**
     * Common exit for every failed speciality load. It clears the busy flag and the refresh
     * spinner, and removes the trailing null loading row if a load-more added one. The null check
     * keeps a real last item from being removed.
     */
    private void finishFailedRequest() {
        isRequesting = false;
        swipeRefresh.setRefreshing(false);
        if (isLoadingMore && specialities.size() > 0 && specialities.get(specialities.size() - 1) == null) {
            specialities.remove(specialities.size() - 1);
            specialityAdapter.notifyItemRemoved(specialities.size());
        }
    }

    /**
     * Sets isliked on every doctor with the given id inside every speciality's doctors JSON
     * string, because one doctor can appear under several specialities, then writes each string
     * back. Loading rows are skipped, and a string that fails to parse leaves that speciality
     * unchanged. The adapters rebuild doctor rows from these strings, so this is what makes a like
     * change survive rebinding.
     */
    private void storeLikeState(String doctorId, String isliked) {
        for (Object item : specialities) {
            if (item == null) continue;
            HashMap<String, Object> speciality = (HashMap<String, Object>) item;
            try {
                JSONArray doctors = new JSONArray((String) speciality.get("doctors"));
                for (int i = 0; i < doctors.length(); i++) {
                    JSONObject doctor = doctors.getJSONObject(i);
                    if (doctorId.equals(doctor.optString("doctor_id"))) doctor.put("isliked", isliked);
                }
                speciality.put("doctors", doctors.toString());
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Posts one page request: offset 0 replaces the list and any other offset appends to it.
     * isRequesting is set first so onRefresh is ignored until a response or error clears it.
     */
    private void loadSpecialities(final int offset) {
        isRequesting = true;
        // Taken now as the application context so getParams, which Volley calls later while
        // building the body, can read the language preference without going through the fragment's
        // activity.
        final Context prefContext = getActivity().getApplicationContext();
        Request jsObjRequest = new StringRequest(Request.Method.POST, "https://api.example/japi/home", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // The first-load animation is hidden on any response, whether or not the body
                    // parses.
                    loadingView.setVisibility(View.GONE);
                    JSONObject responseObj = new JSONObject(response);
                    String status = JsonUtils.getString(responseObj, "status");
                    if (status.equalsIgnoreCase("true")) {
                        // The last item is the null row the scroll listener added. It is removed
                        // before new rows are appended, so the page lands where the placeholder
                        // was.
                        if (isLoadingMore) {
                            specialities.remove(specialities.size() - 1);
                            specialityAdapter.notifyItemRemoved(specialities.size());
                        }

                        swipeRefresh.setRefreshing(false);
                        isRequesting = false;
                        // Offset 0 means a first load or a refresh, so this page replaces the list
                        // instead of extending it.
                        if (offset == 0) specialities.clear();

                        JSONArray specialitiesArr = responseObj.getJSONArray("specialities");
                        for (int i = 0; i < specialitiesArr.length(); i++) {
                            HashMap<String, Object> speciality = new HashMap<String, Object>();
                            JSONObject data = specialitiesArr.getJSONObject(i);

                            speciality.put("speciality_id",JsonUtils.getString(data,"speciality_id"));
                            speciality.put("speciality_name",JsonUtils.getString(data,"speciality_name"));
                            speciality.put("total_listcount",JsonUtils.getString(data,"total_listcount"));
                            // Doctors are kept as a JSON string and not parsed here. A speciality
                            // without a doctors key gets an empty array string, which binds as an
                            // empty grid.
                            speciality.put("doctors", data.has("doctors") ? data.getJSONArray("doctors").toString() : (new JSONArray()).toString());
                            specialities.add(speciality);
                        }

                        specialityAdapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        // The empty view depends on the whole list, so an empty later page leaves
                        // the earlier rows showing.
                        if (specialities.size() == 0) emptyLayout.setVisibility(View.VISIBLE);
                        else emptyLayout.setVisibility(View.GONE);

                        // An empty page marks the end and stops further load-more. Any rows at
                        // all, even fewer than 10, allow one more request.
                        if (specialitiesArr.length() > 0) isLastPage = false;
                        else isLastPage = true;

                    } else if (JsonUtils.getString(responseObj, "status").equalsIgnoreCase("error")) {
                        // The message dialog is skipped while one is already showing, so repeated
                        // errors do not stack dialogs.
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) MeetDocApplication.showMessageDialog(getActivity(), JsonUtils.getString(responseObj, "message"));
                    }
                    // Every status other than true, including error and unexpected values, ends in
                    // the same cleanup as a network failure.
                    if (!status.equalsIgnoreCase("true")) finishFailedRequest();

                } catch (JSONException e) {
                    e.printStackTrace();
                    finishFailedRequest();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error("Login Error", "Error: " + error.getMessage());
                loadingView.setVisibility(View.GONE);
                // On a network or timeout failure the spinner, busy flag and loading row are
                // reset, so the user can pull to refresh again.
                finishFailedRequest();
            }

        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // The bearer token is read from the session when Volley asks for headers, not when
                // the request object is created.
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_SESSION, SessionManager.getSessionKey());
                // guests are sent with patient id "1"
                if (SessionManager.getUserId() == null) params.put(AppConstants.KEY_PATIENT_ID, "1");
                else {
                    try {
                        // If getPatientId throws, the user id is sent as the patient id instead.
                        params.put(AppConstants.KEY_PATIENT_ID, SessionManager.getPatientId());
                    } catch (Exception ex) {
                        params.put(AppConstants.KEY_PATIENT_ID, SessionManager.getUserId());
                    }
                }
                params.put("offset", "" + offset);
                params.put("limit", "10");

                // The language comes from the LangPref preferences and defaults to en when no
                // language_code was saved.
                SharedPreferences langSetting = prefContext.getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                String appLang = langSetting.getString("language_code", "en");
                params.put("language",appLang);

                return params;
            }
        };

        // A 20 second timeout with zero retries, so a slow server produces one error callback
        // rather than a repeated POST.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(jsObjRequest);
    }

    /**
     * Fetches account flags for the current user and stores isProfileUpdate in the session, as an
     * empty string when the result lacks the key. Network errors are only logged, and nothing else
     * in this class reads the result.
     */
    private void loadAdminData() {
        Request jsObjRequest = new StringRequest(Request.Method.POST, "https://api.example/japi/admindata", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    String status = JsonUtils.getString(responseObj, "status");
                    if (status.equalsIgnoreCase("true")) {
                        JSONObject object = responseObj.getJSONObject("result");
                        String isUpdate = object.has("isProfileUpdate")? object.getString("isProfileUpdate") : "";
                        SessionManager.setProfileUpdate(isUpdate);
                    } else if (status.equalsIgnoreCase("error")) MeetDocApplication.showAlertNonCancelable(getActivity(), getString(StringRes.alertTitle), JsonUtils.getString(responseObj, "message"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error("Admin Error", "Error: " + error.getMessage());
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
                params.put("user_id", SessionManager.getUserId());
                return params;
            }
        };

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(jsObjRequest);
    }

    /**
     * Raises SearchFragment.pendingReload and passes the search card to disableViewTemporarily
     * before starting the search activity.
     */
    private void onSearchClick(View view) {
        SearchFragment.pendingReload = true;
        MeetDocApplication.disableViewTemporarily(searchCard);
        Intent intent = new Intent(getActivity(), HomeSearchView.class);
        startActivity(intent);
    }

    /**
     * Posts a like toggle for one doctor. isliked is the new state already shown. A true status
     * changes nothing. A false status or a network error writes back the opposite state and
     * rebinds every row, undoing the change; for example, a like sent as true is restored to
     * false.
     */
    private void sendLike(final String isliked, final String doctorId, final DoctorAdapter.DoctorViewHolder holder) {
        Request jsObjRequest = new StringRequest(Request.Method.POST, "https://api.example/japi/sendLike", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    AppLog.debug(logTag, "response=like" + responseObj);
                    String status = JsonUtils.getString(responseObj,"status");
                    if (status.equalsIgnoreCase("true")) {

                    }  else if (status.equalsIgnoreCase("false")) {
                        // A false status means the server refused, so the stored state is reverted
                        // first and then the server's message is shown.
                        storeLikeState(doctorId, isliked.equalsIgnoreCase("true") ? "false" : "true");
                        specialityAdapter.notifyDataSetChanged();
                        MeetDocApplication.showAlert(getActivity(), getString(StringRes.alertTitle), JsonUtils.getString(responseObj, "message"));
                    }else if (status.equalsIgnoreCase("error")) {
                        // An error status shows a non-cancelable alert but keeps the new state on
                        // screen.
                        MeetDocApplication.showAlertNonCancelable(getActivity(), getString(StringRes.alertTitle), JsonUtils.getString(responseObj, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                storeLikeState(doctorId, isliked.equalsIgnoreCase("true") ? "false" : "true");
                specialityAdapter.notifyDataSetChanged();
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
                try {
                    Log.e("tryyyyy", "***********getPatientId*******" );
                    // Same patient-id fallback as the speciality request. Only the patient and
                    // doctor ids are sent, not the new state itself.
                    params.put(AppConstants.KEY_PATIENT_ID, SessionManager.getPatientId());
                } catch (Exception ex) {
                    Log.e("catchhhhh", "************getUserId*******");
                    params.put(AppConstants.KEY_PATIENT_ID, SessionManager.getUserId());
                }
                params.put("doctor_id", doctorId);
                Log.d(logTag, "getParams: " +  params);

                return params;
            }
        };

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(jsObjRequest);
    }

    /**
     * Adds the load-more trigger. The recycler's layout manager must be a LinearLayoutManager, as
     * set in onActivityCreated. Each call adds one more listener, and onActivityCreated makes one
     * call.
     */
    public void setupScrollListener() {
        final LinearLayoutManager LayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = LayoutManager.getItemCount();
                lastVisiblePosition = LayoutManager.findLastVisibleItemPosition();
                // Loads more only when the end is near, isLastPage is false and NetworkUtil
                // reports a connection.
                if (!isLastPage && totalItemCount <= (lastVisiblePosition + visibleThreshold) && places.NetworkUtil.isConnected(getActivity())) {
                    Log.e("pager", "Load More");
                    // a null entry shows the loading row until the next page arrives
                    specialities.add(null);
                    specialityAdapter.notifyItemInserted(specialities.size() - 1);

                    // For example, after the first page pageIndex becomes 1, so offset 10 is
                    // requested.
                    pageIndex++;
                    int offset = pageIndex * pageSize;
                    isLoadingMore = true;
                    loadSpecialities(offset);
                    // Set immediately so further scroll events cannot start another load before
                    // the response arrives. A non-empty page sets it back to false.
                    isLastPage = true;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh during a running load is dropped; that load's callbacks stop the spinner when
        // it finishes.
        if (!isRequesting) {
            specialities.clear();
            specialityAdapter.notifyDataSetChanged();
            final int offset = 0;
            pageIndex = 0;
            // isLastPage true blocks load-more until the fresh first page arrives. isLoadingMore
            // false keeps the response from removing a real row as if it were the loading row.
            isLastPage = true;
            isLoadingMore = false;
            loadSpecialities(offset);
        }
    }

    /**
     * Binds the views and an adapter over the static list, resets paging, then starts the first
     * load, the scroll listener and the admin data call. The views and adapter must exist first
     * because the load callbacks and the scroll listener use them.
     */
    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView = (RecyclerView) getView().findViewById(IdRes.specialityRecycler);
        searchCard = (CardView) getView().findViewById(IdRes.searchCard);
        loadingView = (LottieAnimationView) getView().findViewById(IdRes.loadingAnimation);
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(IdRes.swipeRefresh);
        emptyLayout = (LinearLayout) getView().findViewById(IdRes.emptyLayout);

        // Stays visible until the first speciality response or error hides it.
        loadingView.setVisibility(View.VISIBLE);
        specialityAdapter = new SpecialityAdapter(getContext(), specialities);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(specialityAdapter);

        pageIndex = 0;
        isLoadingMore = false;
        // Starts true so scrolling cannot request page two before page one is in.
        isLastPage = true;

        // pageIndex is 0 here, so this requests offset 0.
        if (isNetworkConnected()) loadSpecialities(pageIndex);
        setupScrollListener();
        loadAdminData();

        // Kept for the doctor view holders, which size their images from its width.
        display = getActivity().getWindowManager().getDefaultDisplay();

        searchCard.setOnClickListener(view -> this.onSearchClick(view));
        swipeRefresh.setColorSchemeColors(getResources().getColor(ColorRes.refreshColor));
        swipeRefresh.setOnRefreshListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the process-wide default handler for uncaught exceptions on threads without their
        // own handler, not only for this fragment, and does so on each view creation.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));

        View view = inflater.inflate(LayoutRes.homeMainLayout, container, false);
        AppLog.info("home_main_layout", "home_main_layout: onCreateView");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared static list and clears the details-screen like flag, so a later
        // instance starts without stale rows or a pending like update.
        specialities.clear();
        DoctorDetailsActivity.likeToggled = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onresume", "-" + DoctorDetailsActivity.likeToggled);
        // reflect a like changed on the doctor details screen
        if (DoctorDetailsActivity.likeToggled) {
            try {
                // The two selected positions belong to the last doctor opened, and only that
                // doctor's isliked is set, to likedState. Any exception, such as a position no
                // longer in the list after a refresh, is swallowed, and the flag is still cleared
                // below.
                HashMap<String, String> speciality = (HashMap<String, String>) specialities.get(selectedSpecialityPosition);
                // An empty doctors string leaves nothing to update.
                if (!speciality.get("doctors").equalsIgnoreCase("")) {
                    JSONArray doctors = new JSONArray(speciality.get("doctors"));
                    for (int i = 0; i < doctors.length(); i++) {
                        if (selectedDoctorPosition == i) {
                            if(DoctorDetailsActivity.likedState) doctors.getJSONObject(i).put("isliked", "true");
                            else doctors.getJSONObject(i).put("isliked", "false");
                        }
                    }
                    ((HashMap<String, Object>) specialities.get(selectedSpecialityPosition)).put("doctors", doctors.toString());
                    // Rebinding recreates the doctor grid from the updated string, which shows the
                    // new icon.
                    specialityAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
            DoctorDetailsActivity.likeToggled = false;
        }
    }

    /**
     * Adapter for one speciality's doctor grid. It is built fresh on each speciality bind from
     * maps parsed out of the JSON string, so edits to those maps last only until the next rebind
     * unless they are also written back through storeLikeState.
     */
    public class DoctorAdapter extends RecyclerView.Adapter {
        ArrayList doctors;
        Context context;
        /**
         * Position of the owning speciality row, copied into the fragment when a doctor is opened.
         */
        int specialityPosition;
        String specialityName;

        /**
         * One doctor card. Both the card and the photo open the details screen, and the image size
         * is computed from the display width.
         */
        public class DoctorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameView, specialityText;
            ImageView photoView, likeButton;
            CardView card;
            RelativeLayout imageLayout, infoLayout, videoBadge;
            RatingBar ratingBar;
            TextView reviewCountView;
            public DoctorViewHolder(View view) {
                super(view);

                nameView = (TextView) view.findViewById(IdRes.doctorName);
                photoView = (ImageView) view.findViewById(IdRes.doctorImage);
                ratingBar = (RatingBar) view.findViewById(IdRes.ratingBar);
                reviewCountView = (TextView) view.findViewById(IdRes.reviewCount);
                specialityText = (TextView) view.findViewById(IdRes.specialityName);
                infoLayout = (RelativeLayout) view.findViewById(IdRes.infoLayout);
                imageLayout = (RelativeLayout) view.findViewById(IdRes.imageLayout);
                likeButton = (ImageView) view.findViewById(IdRes.likeButton);
                card = (CardView) view.findViewById(IdRes.doctorCard);
                videoBadge = (RelativeLayout) view.findViewById(IdRes.videoBadge);

                reviewCountView.setVisibility(View.VISIBLE);

                infoLayout.setVisibility(View.VISIBLE);

                card.setOnClickListener(view1 -> openDoctorFromCard(view1));

                photoView.setOnClickListener(view1 -> openDoctorFromPhoto(view1));

                // three doctor cards share the screen width
                int screen = display.getWidth();
                // Subtracts toPixels(95) from the screen width and divides by 4. For example, on a
                // 1080 px wide screen where toPixels(95) returns 285, the result is (1080 - 285) /
                // 4, about 198.
                int cardHeight = Math.round((screen - MeetDocApplication.toPixels(getContext(), 95)) / 4);
                Log.e("checkHeight", "-" + cardHeight);
                // The photo is toPixels(10) smaller than that size and its frame toPixels(8)
                // smaller; with the 198 example, the frame ends up slightly larger than the photo.
                photoView.getLayoutParams().width = cardHeight - MeetDocApplication.toPixels(getContext(), 10);
                photoView.getLayoutParams().height = cardHeight - MeetDocApplication.toPixels(getContext(), 10);

                imageLayout.getLayoutParams().width = cardHeight - MeetDocApplication.toPixels(getContext(), 8);
                imageLayout.getLayoutParams().height = cardHeight - MeetDocApplication.toPixels(getContext(), 8);

            }

            private void openDoctorFromCard(View view) {
                // Records both positions on the fragment before leaving, so onResume can update
                // this doctor's like if it changes on the details screen.
                getOuterFragment().selectedSpecialityPosition = specialityPosition;
                selectedDoctorPosition = getBindingAdapterPosition();
                Intent intent = new Intent(getContext(), DoctorDetailsActivity.class);
                intent.putExtra("doctor_id", ((HashMap<String, String>) doctors.get(getAbsoluteAdapterPosition())).get("doctor_id"));
                intent.putExtra("name", ((HashMap<String, String>) doctors.get(getAbsoluteAdapterPosition())).get("doctor_name"));
                startActivity(intent);
            }

            /**
             * Identical to openDoctorFromCard; tapping the photo leads to the same details screen
             * with the same extras.
             */
            private void openDoctorFromPhoto(View view) {
                getOuterFragment().selectedSpecialityPosition = specialityPosition;
                selectedDoctorPosition = getBindingAdapterPosition();
                Intent intent = new Intent(getContext(), DoctorDetailsActivity.class);
                intent.putExtra("doctor_id", ((HashMap<String, String>) doctors.get(getAbsoluteAdapterPosition())).get("doctor_id"));
                intent.putExtra("name", ((HashMap<String, String>) doctors.get(getAbsoluteAdapterPosition())).get("doctor_name"));
                startActivity(intent);
            }

            @Override
            public void onClick(View v) {
                v.getId();
            }

        }

        public DoctorAdapter(Context context, ArrayList doctors, String specialityName, int specialityPosition) {
            this.doctors = doctors;
            this.context = context;
            this.specialityName = specialityName;
            this.specialityPosition = specialityPosition;
        }

        /**
         * Fills one doctor card from its string map. average_rating must parse as a float, and
         * every key read here must be present; the speciality bind puts all of them.
         */
        public void bindDoctor(DoctorViewHolder holder, final int position) {
            HashMap<String, String> doctor = (HashMap<String, String>) doctors.get(position);
            // An empty image URL shows the placeholder instead of loading anything.
            if (doctor.get("doctor_image").equalsIgnoreCase("")) holder.photoView.setImageResource(DrawableRes.doctorPlaceholder);
            else new ImageLoader(SessionManager.getToken(), getActivity()).getPicasso().load(doctor.get("doctor_image")).fit().centerCrop().into(holder.photoView);
            holder.nameView.setText("Dr." + doctor.get("doctor_name"));
            holder.specialityText.setText(specialityName);
            holder.videoBadge.setVisibility( doctor.get("isVideovisit").equalsIgnoreCase("true") ? View.VISIBLE : View.GONE);

            Log.e("reviewTo", "-" + doctor.get("average_rating"));
            holder.reviewCountView.setText(doctor.get("total_review"));
            holder.ratingBar.setRating(Float.parseFloat(doctor.get("average_rating")));

            // The icon follows the map's isliked, compared without regard to case against true.
            holder.likeButton.setImageResource(doctor.get("isliked").equalsIgnoreCase("true") ? DrawableRes.likedIcon : DrawableRes.unlikedIcon);

            holder.likeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A guest is sent to login in a fresh task, the current activity finishes, and
                    // no like is sent.
                    if (SessionManager.getUserId() == null) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();
                        return;
                    }

                    // The icon and flag flip before the request goes out. The change is also
                    // written to the stored JSON string, from which this adapter's list is rebuilt
                    // whenever the speciality row is bound again.
                    HashMap<String, String> doc = (HashMap<String, String>) doctors.get(position);
                    // After the put in either branch, doc holds the new state, so storeLikeState
                    // and sendLike below both receive it.
                    if (doc.get("isliked").equalsIgnoreCase("true")) {
                        holder.likeButton.setImageResource(DrawableRes.unlikedIcon);
                        ((HashMap<String, Object>) doctors.get(position)).put("isliked", "false");
                    } else {
                        holder.likeButton.setImageResource(DrawableRes.likedIcon);
                        ((HashMap<String, Object>) doctors.get(position)).put("isliked", "true");
                    }
                    // Writes the new state into the stored JSON, so a later rebind keeps it even
                    // before the server answers.
                    storeLikeState(doc.get("doctor_id"), doc.get("isliked"));
                    sendLike(doc.get("isliked"), doc.get("doctor_id"), holder);
                }

            });

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.cardItemLayout, parent, false);
            return new DoctorViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindDoctor((DoctorViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return doctors.size();
        }

        /**
         * Gives the view holders explicit access to the fragment instance whose fields they set.
         */
        final HomeFragment2 getOuterFragment() {
            return HomeFragment2.this;
        }
    }

    /**
     * Main list adapter over the static specialities list. A map entry becomes a speciality row
     * with its doctor grid, and a null entry becomes a loading row.
     */
    public class SpecialityAdapter extends RecyclerView.Adapter {
        Context context;
        private ArrayList items;
        private final int viewTypeItem = 1, viewTypeLoading = 2;

        class LoadingViewHolder extends RecyclerView.ViewHolder {
            public LoadingViewHolder(View view) {
                super(view);
            }
        }

        public class SpecialityViewHolder extends RecyclerView.ViewHolder {
            TextView titleView, seeAllView;
            RecyclerView doctorList;
            public SpecialityViewHolder(View view) {
                super(view);
                doctorList = (RecyclerView) view.findViewById(IdRes.doctorList);
                titleView = (TextView) view.findViewById(IdRes.specialityName);
                seeAllView = (TextView) view.findViewById(IdRes.seeAll);
                seeAllView.setOnClickListener(view1 -> openSpeciality(view1));
            }

            private void openSpeciality(View view) {
                // Ignores taps on a row that is being removed or is not yet laid out.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                String specialityId = ((HashMap<String, String>) items.get(getAdapterPosition())).get("speciality_id");
                String specialityName = ((HashMap<String, String>) items.get(getAdapterPosition())).get("speciality_name");
                MeetDocApplication.disableViewTemporarily(seeAllView);
                // Clears the saved language selection before opening the speciality search.
                LanguageListActivity.savedLanguages.clear();
                Bundle bundle = new Bundle();
                bundle.putString("speciality_id", specialityId);
                bundle.putString("speciality_name", specialityName);
                SearchDoctorsFragment searchDoctorsFragment = new SearchDoctorsFragment();
                // Passes the speciality id and name to the search screen. The host activity must
                // be an ExploreActivity, as the cast on the next line requires.
                searchDoctorsFragment.setArguments(bundle);
                ((ExploreActivity) getActivity()).showFragment(searchDoctorsFragment);
            }
        }

        public SpecialityAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is the load-more placeholder and gets the loading layout.
            return items.get(position) == null ? viewTypeLoading : viewTypeItem;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == viewTypeItem) {
                View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.specialityItemLayout, parent, false);
                return new SpecialityViewHolder(view);
            } else if (viewType == viewTypeLoading) {
                View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.headerItemLayout, parent, false);
                return new LoadingViewHolder(view);
            }
            // Not reached for the two types getItemViewType returns.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SpecialityViewHolder) {
                SpecialityViewHolder h = (SpecialityViewHolder) holder;

                HashMap<String, String> specialityOBJ = (HashMap<String, String>) items.get(position);
                h.titleView.setText(specialityOBJ.get("speciality_name"));
                // For example, a total_listcount of 24 shows the see-all label followed by (24).
                h.seeAllView.setText(getString(StringRes.seeAll) + " (" + specialityOBJ.get("total_listcount") + ")");

                ArrayList doctors = new ArrayList();
                // A missing key or bad JSON stops the loop; the doctors parsed before the bad
                // entry are kept and shown.
                try {
                    if (!specialityOBJ.get("doctors").equalsIgnoreCase("")) {
                        JSONArray doctorlsArr = new JSONArray(specialityOBJ.get("doctors"));
                        for (int i = 0; i < doctorlsArr.length(); i++) {
                            JSONObject data = doctorlsArr.getJSONObject(i);

                            HashMap<String, String> doctor = new HashMap<String, String>();
                            doctor.put("doctor_id",data.getString("doctor_id"));
                            doctor.put("doctor_name",data.getString("doctor_name"));
                            doctor.put("average_rating",data.getString("average_rating"));
                            doctor.put("total_review",data.getString("total_review"));
                            doctor.put("isliked",data.getString("isliked"));
                            doctor.put("doctor_image",data.getString("doctor_image"));
                            doctor.put("isVideovisit",data.getString("isVideovisit"));

                            doctors.add(doctor);
                        }
                    }
                } catch (Exception e) {}

                h.doctorList.setHasFixedSize(true);
                // Three columns. A new layout manager is created on every bind, and the shared
                // gridManager field is overwritten each time.
                gridManager = new GridLayoutManager(getContext(), 3);
                h.doctorList.setLayoutManager(gridManager);

                // A fresh adapter per bind. position lets its holders report which speciality row
                // they belong to.
                DoctorAdapter docAdapter = new DoctorAdapter(context, doctors, specialityOBJ.get("speciality_name"), position);
                h.doctorList.setAdapter(docAdapter);
                // Nested scrolling is off so vertical drags scroll the outer list instead of the
                // grid.
                h.doctorList.setNestedScrollingEnabled(false);

            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder h = (LoadingViewHolder) holder;
            }
        }
    }

}
