/*
 * Shows the doctors of one speciality in a RecyclerView and lets the user page through them,
 * search them and like them. onActivityCreated binds the views and points the adapter at the
 * shared doctors list. It then loads the first page from the filter endpoint, and each later page
 * is requested as the user scrolls near the bottom. Typing, or returning from FilterActivity with
 * filters applied, replaces the whole list with one search-endpoint result. Paging is guarded by
 * pageIndex, isLoading and endReached, and a null entry in doctors marks the loading footer.
 * onResume reads static flags set by FilterActivity and DoctorDetailsActivity, clears them, and
 * syncs the list.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.util.ImageLoader;
import util.SessionManager;
import app.util.ToastUtil;
import app.util.AppLog;
import app.parse.AppConstants;
import app.parse.JsonUtils;
import dialogs.BookingDialogCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDoctorsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BookingDialogCallback, FragmentManager.OnBackStackChangedListener {


    RelativeLayout headerLayout;

    SwipeRefreshLayout refreshLayout;
    TextView specialityLabel;

    TextView subtitleView;

    EditText searchInput;

    ImageView backButton, filterButton;

    LinearLayout emptyView;
    TextView resultCountView;

    RecyclerView recyclerView;

    ArrayList doctors = new ArrayList();

    DoctorAdapter adapter;

    String logTag = "SearchDoctors";

    String specialityId = "", specialityName = "";

    /**
     * Filled on every scroll event so the load-more check can compare the adapter size with the
     * last visible row.
     */
    private int lastVisiblePosition, totalItemCount;

    /**
     * While true the scroll listener requests no page. It is set before every load and cleared
     * only when a filter-endpoint page comes back non-empty or fails.
     */
    private boolean endReached;
    /**
     * True only while a scroll-triggered page is in flight. It tells the response and error
     * handlers that a null footer row sits at the end of doctors and must be removed.
     */
    private boolean isLoading = false;
    /**
     * Rows from the end at which the next page is requested. With 1, a list of 15 loads more once
     * row index 14 is visible, because 15 <= 14 + 1.
     */
    private int visibleThreshold = 1;

    /**
     * Adapter position of the last opened doctor, so onResume can apply a like change made on the
     * details screen to that row.
     */
    private int clickedPosition = 0;

    /**
     * Zero-based page counter. It is multiplied by pageSize to get the offset that is sent, so
     * page 2 asks for offset 30.
     */
    private int pageIndex = 0;

    /**
     * Latest text of the search box, sent as the "search" parameter by searchDoctors.
     */
    String searchText = "";

    /**
     * Rows per filter-endpoint page, sent as "limit" and used to turn pageIndex into an offset.
     */
    private int pageSize = 15;
    @Override
    public void onRefresh() {

    }

    @Override
    public void onDialogResult(DialogInterface dialogInterface) {

    }

    @Override
    public void onBackStackChanged() {

    }

    /**
     * Runs each time the fragment returns to the foreground. The static flags are checked in
     * order: reset, then applied filters, then a like toggle from the details screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.e("checkResume", "-searchDoctorspos " + FilterActivity.filterReset);
        // FilterActivity.filterReset is cleared here, so a reset reloads from offset 0 once.
        if (FilterActivity.filterReset) {
            FilterActivity.filterReset = false;
            // Resetting to offset 0 and clearing the list keeps the new first page from being
            // appended after stale rows. endReached stays true until that page arrives.
            pageIndex = 0;
            isLoading = false;
            endReached = true;
            doctors.clear();
            adapter.notifyDataSetChanged();
            loadDoctors(pageIndex);
        }
        // filterApplied is cleared too, so the search with the filters chosen in FilterActivity
        // runs once per apply.
        if (FilterActivity.filterApplied) {
            FilterActivity.filterApplied = false;
            // The speciality chosen in the filter screen replaces the one from the fragment
            // arguments. Later filter-endpoint pages and row labels then use it.
            specialityId = (String) FilterActivity.filterParams.get("speciality_id");
            specialityName = (String) FilterActivity.filterNames.get("speciality_name");

            specialityLabel.setText(specialityName);
            doctors.clear();
            adapter.notifyDataSetChanged();
            // Blocks scroll paging. searchDoctors never clears this flag, so the searched list is
            // not extended by scrolling.
            endReached = true;

            resultCountView.setVisibility(View.GONE);

            searchDoctors();
        }
        // The try/catch ignores a clickedPosition that is out of range or no longer holds a doctor
        // map, for example after the list was cleared by a search.
        if (DoctorDetailsActivity.likeToggled) {
            try {
                if (DoctorDetailsActivity.likedState)
                    ((HashMap) doctors.get(clickedPosition)).put("isliked", "true");
                else ((HashMap) doctors.get(clickedPosition)).put("isliked", "false");
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
            DoctorDetailsActivity.likeToggled = false;
        }
    }

    /**
     * Renders the shared doctors list. Each non-null entry is a HashMap of strings parsed from a
     * response, and a null entry becomes the loading row.
     */
    public class DoctorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View type of the loading row. Doctor rows use 1.
         */
        private final int loadingType = 2;
        private ArrayList doctors;
        Context context;

        public DoctorAdapter(@NonNull Context context, ArrayList doctors) {
            // Keeps the same list object the fragment mutates. Every clear or add on the fragment
            // side is therefore seen here once notify is called.
            this.doctors = doctors;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = null;
            if (viewType == 1) { //list
                v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.doctor_list_item, parent, false);
                return new DoctorViewHolder(v);
            } else if (viewType == loadingType) { //loading
                v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_loading, parent, false);
                return new LoadingViewHolder(v);
            }
            // getItemViewType returns only 1 or loadingType, so this line is reached by neither.
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof DoctorViewHolder) {

                final DoctorViewHolder viewHolder = (DoctorViewHolder) holder;

                // An empty image URL shows the bundled placeholder without a network load.
                // Otherwise Picasso loads it through an ImageLoader built with the session token,
                // and falls back to the same placeholder on error.
                if (((String) ((HashMap) doctors.get(position)).get("doctor_image")).equalsIgnoreCase(""))
                    viewHolder.photoView.setImageResource(DrawableRes.no_user_image);
                else {
                    (new ImageLoader(SessionManager.getToken(), context)).getPicasso()
                            .load((String) ((HashMap) doctors.get(position)).get("doctor_image")).error(DrawableRes.no_user_image)
                            .placeholder(DrawableRes.no_user_image).fit().centerCrop()
                            .into(viewHolder.photoView);
                }

                viewHolder.nameView.setText("Dr." + (String) ((HashMap) doctors.get(position)).get("doctor_name"));

                // Every row shows the fragment's current specialityName, not a per-doctor value.
                viewHolder.specialityView.setText(specialityName);

                viewHolder.reviewCountView.setText((String) ((HashMap) doctors.get(position)).get("total_review"));

                // Flags arrive as strings, so the comparison ignores case: "TRUE" and "true" both
                // show the video-visit badge.
                if (((String) ((HashMap) doctors.get(position)).get("isVideovisit")).equalsIgnoreCase("true")) {
                    viewHolder.videoVisitLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.videoVisitLayout.setVisibility(View.GONE);
                }

                if (((String) ((HashMap) doctors.get(position)).get("isliked")).equalsIgnoreCase("true")) {
                    viewHolder.likeButton.setImageResource(DrawableRes.like_fill);
                } else {
                    viewHolder.likeButton.setImageResource(DrawableRes.like);
                }

                // average_rating must be a numeric string such as "4.5". Float.parseFloat throws
                // on anything else.
                viewHolder.ratingBar.setRating(Float.parseFloat((String) ((HashMap) doctors.get(position)).get("average_rating")));


                // The listener reads doctors.get(position) when tapped, using the position
                // captured at bind time.
                viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A missing user id means nobody is logged in. The login screen opens as a
                        // new task, clearing the old one, and the host activity is finished.
                        if (SessionManager.getUserId() == null) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            // The like state is flipped in the map and on the icon first. sendLike
                            // runs afterwards, and revertLike undoes the flip if the server
                            // refuses.
                            HashMap optionsMap = ((HashMap) doctors.get(position));
                            String likeStatus = (String) optionsMap.get("isliked");
                            if (likeStatus.equalsIgnoreCase("true")) {
                                viewHolder.likeButton.setImageResource(DrawableRes.like);
                                ((HashMap) doctors.get(position)).put("isliked", "false");
                            } else {
                                viewHolder.likeButton.setImageResource(DrawableRes.like_fill);
                                ((HashMap) doctors.get(position)).put("isliked", "true");

                            }
                            // optionsMap is the same map that was just updated, so the value
                            // passed is the new state: "false" after unliking, "true" after
                            // liking.
                            sendLike((String) optionsMap.get("isliked"), (String) optionsMap.get("doctor_id"), viewHolder);
                        }

                    }
                });

            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            }


        }

        @Override
        public int getItemCount() {
            return doctors.size();
        }


        // a null entry stands for the loading footer
        @Override
        public int getItemViewType(int position) {
            if (doctors.get(position) == null)
                return loadingType;
            return 1;
        }

        public class DoctorViewHolder extends RecyclerView.ViewHolder {
            TextView nameView, specialityView, reviewCountView;
            ImageView photoView, likeButton;

            RatingBar ratingBar;
            RelativeLayout contentLayout, clickLayout,videoVisitLayout;

            public DoctorViewHolder(@NonNull View v) {
                super(v);
                nameView = v.findViewById(id.doctor_name);
                reviewCountView = v.findViewById(id.doctor_review_count);
                photoView = v.findViewById(id.doctor_photo);
                specialityView = v.findViewById(id.doctor_speciality);
                contentLayout = v.findViewById(id.layout_content);
                clickLayout = v.findViewById(id.layout_click);
                likeButton = v.findViewById(id.doctor_like_button);
                ratingBar = v.findViewById(id.rating_bar);
                videoVisitLayout = v.findViewById(id.videovisit_layout);

                // Rows always show the tappable layout and hide the other content layout.
                contentLayout.setVisibility(View.GONE);
                clickLayout.setVisibility(View.VISIBLE);

                clickLayout.setOnClickListener(view -> openDoctorDetails(view));
            }

            /**
             * Records the adapter position for onResume, then opens the details screen with the
             * doctor's id and name.
             */
            private void openDoctorDetails(View view) {
                clickedPosition = getAdapterPosition();
                Intent intent = new Intent(getContext(), DoctorDetailsActivity.class);
                intent.putExtra("doctor_id", (String) ((HashMap) doctors.get(getAdapterPosition())).get("doctor_id"));
                intent.putExtra("name", (String) ((HashMap) doctors.get(getAdapterPosition())).get("doctor_name"));
                startActivity(intent);
            }

        }

        class LoadingViewHolder extends RecyclerView.ViewHolder {

            public LoadingViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * CONNECTING counts as available as well as CONNECTED. With no active network it shows a toast
     * and returns false.
     */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && (activeNetworkInfo.getState() == android.net.NetworkInfo.State.CONNECTED || activeNetworkInfo
                .getState() == android.net.NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            MeetDocApplication.showToast(getActivity(), getString(StringRes.no_internet_connection));
            return false;
        }
    }

    /**
     * Binds the views, sets up the static filter state, builds the adapter and listeners, and
     * starts the first load. getArguments() must carry speciality_id and speciality_name.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        refreshLayout = getView().findViewById(id.layout_swipe_refresh);

        recyclerView = getView().findViewById(id.rv_list);

        headerLayout = getView().findViewById(id.layout_header);

        specialityLabel = getView().findViewById(id.page_title);

        subtitleView = getView().findViewById(id.page_subtitle);

        searchInput = getView().findViewById(id.search_input);

        backButton = getView().findViewById(id.nav_back_button);

        filterButton = getView().findViewById(id.nav_search_button);

        emptyView = getView().findViewById(id.no_doctors_container);

        resultCountView = getView().findViewById(id.result_count_view);

        // In an Arabic locale the back arrow is turned 180 degrees to point the other way.
        if (MeetDocApplication.isArabicLocale(getActivity()))
            backButton.setRotation(180);
        else backButton.setRotation(0);

        // Pull-to-refresh stays off, so the empty onRefresh is never triggered by a swipe.
        refreshLayout.setEnabled(false);

        specialityId = getArguments().getString("speciality_id");
        specialityName = getArguments().getString("speciality_name");

        //initialize filterParams
        FilterActivity.filterParams = new HashMap();
        FilterActivity.filterNames = new HashMap();
        FilterActivity.filterApplied = false;

        FilterActivity.filterParams.put("speciality_id", specialityId);
        // Language choices kept by the language picker are cleared along with the other filters.
        LanguageListActivity.savedLanguageIds.clear();

        specialityLabel.setText(specialityName);

        subtitleView.setVisibility(View.GONE);

        backButton.setVisibility(View.VISIBLE);
        specialityLabel.setVisibility(View.VISIBLE);

        filterButton.setVisibility(View.VISIBLE);
        filterButton.setImageResource(DrawableRes.filter);


        // doctors is replaced before the adapter is built so both hold the same list.
        doctors = new ArrayList();


        Log.e("oncreateDoctor", "working");
        adapter = new DoctorAdapter(getContext(), doctors);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);


        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        pageIndex = 0;
        isLoading = false;
        // endReached is true while the first page is in flight, so scrolling cannot request page 1
        // before page 0 arrives.
        endReached = true;
        loadDoctors(0);


        backButton.setOnClickListener(view -> onBackClicked(view));

        filterButton.setOnClickListener(view -> onFilterClicked(view));

        setupScrollListener();

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Each edit clears the list and sends a search with the full current text. An empty
            // box sends an empty "search" value, not the paged filter request.
            @Override
            public void afterTextChanged(Editable editable) {
                searchText = editable.toString();
                doctors.clear();
                adapter.notifyDataSetChanged();
                isLoading = false;
                endReached = true;

                searchDoctors();
            }
        });


    }

    /**
     * Adds the load-more listener. Each qualifying scroll appends a null footer, advances
     * pageIndex and requests the next offset.
     */
    public void setupScrollListener() {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();

                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // All three conditions block duplicates: endReached is set true right after a
                // request starts and stays true until its response.
                if (!endReached && totalItemCount <= (lastVisiblePosition + visibleThreshold)) {
                    Log.e("jdoe", "Load More");
                    doctors.add(null);
                    adapter.notifyItemInserted(doctors.size() - 1);

                    pageIndex++;
                    // Worked example: after the first page pageIndex goes from 0 to 1, so
                    // nextOffset is 1 * 15 = 15.
                    int nextOffset = pageIndex * pageSize;
                    isLoading = true;

                    if (isNetworkAvailable())
                        loadDoctors(nextOffset);
                    else {
                        doctors.remove(doctors.size() - 1);
                        adapter.notifyItemRemoved(doctors.size());
                        pageIndex--;
                        isLoading = false;
                        return;
                    }

                    endReached = true;
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));
        View v = inflater.inflate(LayoutRes.search_main_layout, container, false);
        AppLog.debug("search_main_layout", "search_main_layout: onCreateView");
        return v;
    }


    private void onBackClicked(View view) {
        getActivity().onBackPressed();
    }

    /**
     * The current speciality is passed so the filter screen can start from it. Its result is
     * picked up in onResume through FilterActivity.filterApplied.
     */
    private void onFilterClicked(View view) {
        Intent intent = new Intent(getActivity(), FilterActivity.class);
        intent.putExtra("speciality_id", specialityId);
        intent.putExtra("speciality_name", specialityName);
        startActivity(intent);
    }

    /**
     * Undoes an optimistic like. like is the value that was sent, so "true" is put back as "false"
     * and the reverse. Every row with that doctor_id is updated, and null footer rows are skipped.
     */
    private void revertLike(String like, String doctorId) {
        for (Object item : doctors) {
            if (item != null && doctorId.equals(((HashMap) item).get("doctor_id")))
                ((HashMap) item).put("isliked", like.equalsIgnoreCase("true") ? "false" : "true");
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts the like toggle for one doctor. The body carries only the user id and doctor_id, and
     * like is kept so the failure paths can call revertLike.
     */
    private void sendLike(String like, String doctorId, final DoctorAdapter.DoctorViewHolder viewHolder) {

        Request stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/japi/sendLike", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    AppLog.info(logTag, "response=like" + jsonObject);
                    String status = JsonUtils.getString(jsonObject, "status");
                    // Status "true" keeps the local flip. "false" reverts it and shows the
                    // message. "error" shows a non-cancelable alert and leaves the flip in place.
                    if (status.equalsIgnoreCase("true")) {

                    } else if (status.equalsIgnoreCase("false")) {
                        revertLike(like, doctorId);
                        MeetDocApplication.showAlert(getActivity(), getString(StringRes.alert_title), JsonUtils.getString(jsonObject, "message"));
                    } else if (status.equalsIgnoreCase("error"))
                        MeetDocApplication.showAlertNonCancelable(getActivity(), getString(StringRes.alert_title), JsonUtils.getString(jsonObject, "message"));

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
                // Any transport failure or timeout reverts the local flip without a message.
                revertLike(like, doctorId);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + SessionManager.getToken());
                return params;
            }


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                try {
                    params.put(AppConstants.USER_ID, SessionManager.getUserId());
                } catch (Exception e) {
                    params.put(AppConstants.USER_ID, SessionManager.getUserId());
                }
                params.put("doctor_id", doctorId);

                Log.d(logTag, "getParams: " + params);


                return params;
            }
        };

        // Volley's DefaultRetryPolicy with a 20-second timeout, zero retries and backoff 1. A
        // timed-out POST is not resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));

        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    /**
     * Requests one page from the filter endpoint. The argument is sent as "offset" unchanged, so
     * callers pass an offset such as pageIndex * pageSize, not a page number.
     */
    private void loadDoctors(final int pageNumber) {
        final Context prefContext = getActivity().getApplicationContext();
        Request stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/japi/filter", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    try {
                        // When isLoading is set, the last entry is the null footer added by the
                        // scroll listener. It must go before real rows are appended, or it would
                        // stay in the middle of the list.
                        if (isLoading) {
                            if (doctors.size() > 0) {
                                doctors.remove(doctors.size() - 1);
                                adapter.notifyItemRemoved(doctors.size());
                            }
                        }
                    } catch (Exception e) {

                    }
                    isLoading = false;


                    // The getView() check skips list updates once the fragment's view is gone.
                    if (JsonUtils.getString(jsonObject, "status").equalsIgnoreCase("true") && getView() != null) {

                            JSONArray array = jsonObject.getJSONArray("doctors");

                            for (int i = 0; i < array.length(); i++) {
                                HashMap map = new HashMap();
                                final JSONObject data = array.getJSONObject(i);
                                map.put("doctor_id", JsonUtils.getString(data, "doctor_id"));
                                map.put("doctor_name", JsonUtils.getString(data, "doctor_name"));
                                map.put("doctor_image", JsonUtils.getString(data, "doctor_image"));
                                map.put("isliked", JsonUtils.getString(data, "isliked"));
                                map.put("average_rating", JsonUtils.getString(data, "average_rating"));
                                map.put("total_review", JsonUtils.getString(data, "total_review"));
                                map.put("isVideovisit", JsonUtils.getString(data, "isVideovisit"));

                                doctors.add(map);
                            }

                            adapter.notifyDataSetChanged();

                            recyclerView.setVisibility(View.VISIBLE);

                            // An empty page stops paging. Any non-empty page, even a short one,
                            // allows one more scroll request.
                            if (array.length() == 0)
                                endReached = true;
                            else endReached = false;

                            // Defaults to "0" so a response without total_listcount hides the
                            // count label. The label shows the server total, not the rows loaded
                            // so far.
                            String count = "0";
                            if (jsonObject.has("total_listcount"))
                                count = jsonObject.getString("total_listcount");

                            if (!count.equalsIgnoreCase("0")) {
                                if (doctors.size() > 0) {
                                    resultCountView.setText(getString(StringRes.results_prefix)+" " + count + " " + getString(StringRes.results_suffix));
                                    resultCountView.setVisibility(View.VISIBLE);

                                } else
                                    resultCountView.setVisibility(View.GONE);
                            } else resultCountView.setVisibility(View.GONE);

                            if (doctors.size() == 0)
                                emptyView.setVisibility(View.VISIBLE);
                            else emptyView.setVisibility(View.GONE);

                    } else if (JsonUtils.getString(jsonObject, "status").equalsIgnoreCase("error")) {
                        // The message dialog is skipped while the shared application dialog is
                        // already showing, so errors do not stack dialogs.
                        if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {
                        } else
                            MeetDocApplication.showMessageDialog(getActivity(), JsonUtils.getString(jsonObject, "message"));
                    } else
                        endReached = true;
                } catch (JSONException e) {
                    ToastUtil.makeText( getContext(), getResources().getString(StringRes.request_error), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // For a failed scroll-triggered page: remove the footer, step pageIndex back and
                // clear endReached, so the next scroll retries the same offset.
                if (isLoading) {
                    if (doctors.size() > 0) {
                        doctors.remove(doctors.size() - 1);
                        adapter.notifyItemRemoved(doctors.size());
                    }
                    pageIndex--;
                    endReached = false;
                }
                isLoading = false;
                ToastUtil.makeText( getContext(), getResources().getString(StringRes.request_error), Toast.LENGTH_SHORT).show();

                AppLog.error("Error", "Error: " + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + SessionManager.getToken());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Logged-out users are sent as user id "1". The language is read from "LangPref"
                // when the request body is built, defaulting to "en".
                Map<String, String> params = new HashMap<String, String>();

                if (SessionManager.getUserId() == null)
                    params.put(AppConstants.USER_ID, "1");
                else
                    params.put(AppConstants.USER_ID, SessionManager.getUserId());

                params.put("offset", pageNumber + "");
                params.put(AppConstants.SESSION_KEY, SessionManager.getSessionKey());
                params.put("limit", pageSize + "");
                params.put("speciality_id", specialityId);


                SharedPreferences sharedPreferencesLang = prefContext.getSharedPreferences(("LangPref"), Context.MODE_PRIVATE);

                params.put("language", sharedPreferencesLang.getString("language_code", "en"));


                return params;
            }

        };


        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1f));

        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    /**
     * Runs a one-shot search with offset 0 and limit 50. It replaces the whole list and leaves
     * endReached untouched, so no paging follows.
     */
    private void searchDoctors() {
        final Context prefContext = getActivity().getApplicationContext();
        Request stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/japi/getDoctors", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (JsonUtils.getString(jsonObject, "status").equalsIgnoreCase("true")) {

                        if (getView() != null) {

                            JSONArray array = jsonObject.getJSONArray("result");

                            // The list is cleared again when the response arrives, so a response
                            // that follows a later keystroke's clear does not append to rows that
                            // are already shown.
                            doctors.clear();
                            adapter.notifyDataSetChanged();

                            for (int i = 0; i < array.length(); i++) {
                                HashMap map = new HashMap();
                                final JSONObject data = array.getJSONObject(i);
                                map.put("doctor_id", JsonUtils.getString(data, "doctor_id"));
                                map.put("doctor_name", JsonUtils.getString(data, "doctor_name"));
                                map.put("doctor_image", JsonUtils.getString(data, "doctor_image"));
                                map.put("isliked", JsonUtils.getString(data, "isliked"));
                                map.put("average_rating", JsonUtils.getString(data, "average_rating"));
                                map.put("total_review", JsonUtils.getString(data, "total_review"));
                                 map.put("isVideovisit", JsonUtils.getString(data, "isVideovisit"));


                                doctors.add(map);
                            }
                            adapter.notifyDataSetChanged();


                            recyclerView.setVisibility(View.VISIBLE);

                            String count = "0";
                            // This endpoint reports its total as result_count, while the filter
                            // endpoint uses total_listcount.
                            if (jsonObject.has("result_count"))
                                count = jsonObject.getString("result_count");

                            if (!count.equalsIgnoreCase("0")) {
                                if (doctors.size() > 0) {
                                    resultCountView.setText(getString(StringRes.results_prefix)+" " + count + " " + getString(StringRes.results_suffix));
                                    resultCountView.setVisibility(View.VISIBLE);

                                } else
                                    resultCountView.setVisibility(View.GONE);
                            } else resultCountView.setVisibility(View.GONE);

                            if (doctors.size() == 0)
                                emptyView.setVisibility(View.VISIBLE);
                            else emptyView.setVisibility(View.GONE);

                        }

                    } else if (JsonUtils.getString(jsonObject, "status").equalsIgnoreCase("error")) {
                        // Besides skipping a duplicate dialog, this branch also needs the view to
                        // exist, unlike the matching branch in loadDoctors.
                        if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {
                        } else if (getView() != null)
                            MeetDocApplication.showMessageDialog(getActivity(), JsonUtils.getString(jsonObject, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed search only shows a toast and logs. The list stays cleared as the
                // caller left it.
                ToastUtil.makeText( getContext(), getResources().getString(StringRes.request_error), Toast.LENGTH_SHORT).show();

                AppLog.error("Error", "Error: " + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + SessionManager.getToken());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                if (SessionManager.getUserId() == null)
                    FilterActivity.filterParams.put(AppConstants.USER_ID, "1");
                else
                    FilterActivity.filterParams.put(AppConstants.USER_ID, SessionManager.getUserId());

                FilterActivity.filterParams.put(AppConstants.SESSION_KEY, SessionManager.getSessionKey());
                FilterActivity.filterParams.put("offset", "0");
                FilterActivity.filterParams.put("limit", "50");
                FilterActivity.filterParams.put("search", searchText);

                SharedPreferences sharedPreferencesLang = prefContext.getSharedPreferences(("LangPref"), Context.MODE_PRIVATE);

                FilterActivity.filterParams.put("language", sharedPreferencesLang.getString("language_code", "en"));

                return FilterActivity.filterParams;
            }
        };


        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1f));

        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    public static boolean isActive;
}
