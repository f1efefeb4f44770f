/*
 * Shows the signed-in user's liked doctors in a paged, pull-to-refresh list, loaded with Volley
 * POST requests. onActivityCreated builds the list, requests offset 0 and adds a scroll listener.
 * Each scroll near the end appends a null loading row and requests the next offset; the response
 * handler removes that row, appends the parsed rows and opens or closes the pagination gate. The
 * doctors list is shared by reference with the inner adapter, and the flags loadingMore,
 * noMoreData and requesting tie the scroll listener, refresh handler and response callbacks
 * together. Tapping a row's like button drops the row at once and then sends a like toggle.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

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

public class LikedDoctorsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener{

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    LikedDoctorsAdapter adapter;
    RelativeLayout noDataLayout;
    TextView titleText;
    EditText searchEditText;
    ImageView filterIcon;
    ImageView backButton;
    TextView subtitleText;
    TextView hiddenText;
    LinearLayout emptyView;
    /**
     * Rows of the list: each is a raw HashMap of string fields parsed from one result object, or
     * null for the trailing loading row. The same list object is given to the adapter, so every
     * add, remove or clear here changes what the adapter shows and must be followed by a notify
     * call.
     */
    public ArrayList doctors = new ArrayList();
    String tag = "LikedList";
    /**
     * True while a null loading row sits at the end of doctors; the response and error handlers
     * check it to know that row must be removed first.
     */
    private boolean loadingMore = false;
    /**
     * A load starts once the last visible index plus this value reaches the item count; with 1,
     * showing the final row triggers a load.
     */
    private int visibleThreshold = 1;
    private int lastVisiblePosition, totalItemCount;
    /**
     * Pagination gate: while true, scrolling requests nothing. It starts closed, and only a
     * successful non-empty page opens it.
     */
    private boolean noMoreData;
    /**
     * Goes up by one on each scroll load and is reset to 0 on refresh; requests send the row
     * offset instead.
     */
    private int page = 0;
    /**
     * Rows per request. A full page moves the next offset by this much.
     */
    private int pageSize = 15;
    /**
     * Set when a list request is posted and cleared in both the response and error callbacks;
     * onRefresh does nothing while it is true.
     */
    boolean requesting = false;

    /**
     * A connecting network counts as available, as does a connected one. With no active network,
     * or any other state, it shows the no-internet toast before returning false, so callers need
     * not warn again.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED ||
                networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        }
        MeetDocApplication.showToast(getActivity(), getString(StringRes.noInternetMessage));
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Installs a process-wide default uncaught exception handler each time the view is
        // created, replacing whatever handler was set before.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));
        return inflater.inflate(LayoutRes.listFragmentLayout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView() returns the layout only after onCreateView
        // has returned it.
        swipeRefreshLayout = getView().findViewById(IdRes.swipeRefreshLayout);
        recyclerView = getView().findViewById(IdRes.recyclerView);
        noDataLayout = getView().findViewById(IdRes.noDataLayout);
        titleText = getView().findViewById(IdRes.titleText);
        filterIcon = getView().findViewById(IdRes.filterIcon);
        backButton = getView().findViewById(IdRes.backButton);
        searchEditText = getView().findViewById(IdRes.searchEditText);
        emptyView = getView().findViewById(IdRes.emptyView);
        subtitleText = getView().findViewById(IdRes.subtitleText);
        hiddenText = getView().findViewById(IdRes.hiddenText);

        // The shared list layout is reused: the title and subtitle are set, and the search box and
        // hidden text are removed from view.
        titleText.setText(getString(StringRes.likedTitle));
        subtitleText.setText(getString(StringRes.likedSubtitle));
        hiddenText.setVisibility(View.GONE);
        searchEditText.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);

        // A fresh list is made before the adapter is built so both hold the same reference;
        // reassigning doctors later without a new adapter would leave the adapter showing the old
        // list.
        doctors = new ArrayList();
        adapter = new LikedDoctorsAdapter(getContext(), doctors);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        page = 0;
        loadingMore = false;
        // Pagination starts closed so that scrolling cannot request a second page before the first
        // response has arrived.
        noMoreData = true;
        // Without a network only the toast appears, and the list stays empty until a pull to
        // refresh.
        if (isNetworkAvailable()) {
            fetchLikedDoctors(page);
        }


        // The scroll listener is added even when the first fetch was skipped; it stays idle while
        // noMoreData is true.
        setupPagination();
        backButton.setOnClickListener(this);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(ColorRes.refreshColor));
        swipeRefreshLayout.setOnRefreshListener(this);
    }


    @Override
    public void onClick(View  view) {

    }

    /**
     * Posts one page of liked doctors. offset is a row index, not a page number: 0 for the first
     * or a refreshed page, the count of rows already listed for later ones. requesting stays true until a response
     * arrives, which holds off onRefresh.
     */
    private void fetchLikedDoctors(int offset) {
        requesting = true;
        // The application context is captured here so that getParams, which Volley calls later
        // when the request is sent, can read preferences without the fragment's activity.
        final Context prefContext = getActivity().getApplicationContext();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://clinic-api.example/japi/getLikes",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            Log.d(tag, "onResponse: " + "likedlist" + loadingMore + s);
                            // The spinner is stopped and requesting cleared before parsing, so a
                            // malformed body still lets a refresh run again.
                            swipeRefreshLayout.setRefreshing(false);
                            requesting = false;
                            JSONObject jsonObject = new JSONObject(s);
                            // While loadingMore is true the loading row is the last element, so
                            // dropping the last element removes it before new rows are appended
                            // after the real data.
                            if (loadingMore) {
                                // remove progress item
                                if (doctors.size() > 0) {
                                    doctors.remove(doctors.size() - 1);
                                    adapter.notifyItemRemoved(doctors.size());
                                }

                            }
                            loadingMore = false;

                            // Rows are applied only when status is "true" in any case and the view
                            // still exists; a response arriving after the view is gone changes
                            // nothing.
                            if (JsonUtils.getString(jsonObject, "status")
                                    .equalsIgnoreCase("true") && getView() != null) {
                                // An offset of 0 means a first or refreshed load, so the old rows
                                // are replaced rather than kept.
                                if (offset == 0) {
                                    doctors.clear();
                                }
                                JSONArray jsonarray = jsonObject.getJSONArray("result");

                                for (int i = 0; i < jsonarray.length(); i++) {
                                    // Each row holds string values only; speciality is stored as
                                    // the JSON text of its array and parsed again on bind.
                                    HashMap hashMap = new HashMap();
                                    JSONObject objArray = jsonarray.getJSONObject(i);
                                    hashMap.put("doctor_id", JsonUtils.getString(objArray, "doctor_id"));
                                    hashMap.put("doctor_name", JsonUtils.getString(objArray, "doctor_name"));
                                    hashMap.put("doctor_image", JsonUtils.getString(objArray, "doctor_image"));
                                    hashMap.put("isliked", JsonUtils.getString(objArray, "isliked"));
                                    hashMap.put("average_rating", JsonUtils.getString(objArray, "average_rating"));
                                    hashMap.put("total_review", JsonUtils.getString(objArray, "total_review"));
                                    hashMap.put("speciality", objArray.getJSONArray("speciality").toString());
                                    hashMap.put("isVideovisit", JsonUtils.getString(objArray, "isVideovisit"));

                                    doctors.add(hashMap);
                                }
                                // A full data-set notify is used because rows may have been
                                // cleared as well as appended.
                                adapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);
                                // Any non-empty page reopens the gate, even one shorter than
                                // pageSize. For example, a page of 15 rows and then a page of 3
                                // leave 18 rows and the gate open; the next scroll asks for offset
                                // 18, gets an empty result and closes the gate.
                                if (jsonarray.length() > 0)
                                    noMoreData = false;
                                else noMoreData = true;
                                // The empty view appears whenever no rows remain, including a
                                // first load with no liked doctors.
                                if(doctors.size()==0)
                                    emptyView.setVisibility(View.VISIBLE);
                                else emptyView.setVisibility(View.GONE);

                            } else {
                                // A status of "error" shows the server message in a dialog unless
                                // one is already showing, and the gate stays as the scroll
                                // listener left it. Any other status closes pagination.
                                if (JsonUtils.getString(jsonObject, "status").equalsIgnoreCase
                                        ("error")) {
                                    if (MeetDocApplication.dialog == null ||
                                            !MeetDocApplication.dialog.isShowing()) {
                                        MeetDocApplication.showMessageDialog(getActivity(),
                                                JsonUtils.getString(jsonObject, "message"));
                                    }
                                } else {
                                    noMoreData = true;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error("Login Error", "Error: " + error.getMessage());
                swipeRefreshLayout.setRefreshing(false);
                requesting = false;
                // Unlike the success path, this removes the trailing element only if it is really
                // the null loading row, so a failed first or refreshed load keeps its rows.
                if (loadingMore && doctors.size() > 0 && doctors.get(doctors.size() - 1) == null) {
                    doctors.remove(doctors.size() - 1);
                    adapter.notifyItemRemoved(doctors.size());
                }
                // noMoreData stays true after a failed page, so further scrolling sends nothing; a
                // pull to refresh starts again from offset 0.
                loadingMore = false;
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token is read on each call, so a token changed between requests is used by
                // the next one.
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                try {
                    params.put(AppConstants.USER_ID_PARAM, SessionManager.getUserId());
                } catch (Exception E) {
                    params.put(AppConstants.USER_ID_PARAM, SessionManager.getUserId());
                }
                // offset and limit are sent as decimal strings, for example offset 15 and limit 15
                // for the second full page.
                params.put("offset", offset + "");
                params.put("limit", pageSize + "");
                // The language code is read from the LangPref preferences at send time and is "en"
                // when unset.
                SharedPreferences prefs = prefContext.getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                String langs = prefs.getString("language_code", "en");
                params.put("language", langs);
                Log.e("getParams", "saved" + params.toString());
                return params;
            }

            ;
        };
        // Volley waits 20 seconds with zero retries and a backoff multiplier of 1, so a timeout
        // goes straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);

    }

    /**
     * Binds doctors rows to two view types: a null entry becomes the loading row and a map becomes
     * a doctor card.
     */
    public class LikedDoctorsAdapter extends RecyclerView.Adapter {
        ArrayList items;
        Context context;
        private final int itemViewType = 1,loadingViewType=2;

        public LikedDoctorsAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (items.get(position) == null)
                return loadingViewType;
            return itemViewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof DoctorViewHolder) {
                Log.e("holdercheck", "-myviewholder" + position);
                DoctorViewHolder myViewholder = ((DoctorViewHolder) holder);
                HashMap data = (HashMap) items.get(position);
                // An empty image string shows the placeholder directly. Otherwise Picasso loads
                // the URL with the same drawable as placeholder and error fallback, cropped to
                // fill the view.
                if (((String) data.get("doctor_image")).equalsIgnoreCase(""))
                    myViewholder.doctorImage.setImageResource(DrawableRes.doctorPlaceholder);
                else
                    Picasso.get().load((String) data.get("doctor_image")).error(DrawableRes.doctorPlaceholder).placeholder(DrawableRes.doctorPlaceholder).fit().centerCrop().into(myViewholder.doctorImage);
                myViewholder.nameText.setText((String) data.get("doctor_name"));
                // total_review is written to both reviewCountText and reviewsText.
                myViewholder.reviewCountText.setText((String) ((HashMap) items.get(position)).get("total_review"));
                String videoVisitAvailable = (String)((HashMap) items.get(position)).get("isVideovisit");
                // Only the string "true", in any case, shows the video badge.
                if (videoVisitAvailable.equalsIgnoreCase("true")) {
                    myViewholder.videoVisitBadge.setVisibility(View.VISIBLE);
                } else {
                    myViewholder.videoVisitBadge.setVisibility(View.GONE);
                }

                // If the speciality text is malformed, or the first entry has no "name", the text
                // stays empty.
                myViewholder.specialityText.setText("");
                try {
                    if (!((String) data.get("speciality")).equalsIgnoreCase("")) {
                        JSONArray specarray = new JSONArray((String) data.get("speciality"));

                        if (specarray.length() > 0) {
                            String spec = specarray.getJSONObject(0).getString("name");

                            myViewholder.specialityText.setText(spec);

                        }
                    }
                } catch (Exception ignored) {}

                if (((String) data.get("isliked")).equalsIgnoreCase("true"))
                    myViewholder.likeButton.setImageResource(DrawableRes.likedIcon);
                else myViewholder.likeButton.setImageResource(DrawableRes.unlikedIcon);

                myViewholder.reviewsText.setText((String) data.get("total_review"));

                // average_rating must parse as a float, because Float.parseFloat throws on any
                // other text.
                myViewholder.ratingBar.setRating(Float.parseFloat((String) data.get("average_rating")));

                // A new listener is set on every bind, so it captures the position and holder of
                // the latest bind.
                myViewholder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        HashMap fav = (HashMap) items.get(position);
                        // The row is removed before the server replies because this list holds
                        // only liked doctors; the later reply only sets the icon or shows an
                        // alert.
                        doctors.remove(position);
                        adapter.notifyDataSetChanged();
                        if(doctors.size()==0)
                            emptyView.setVisibility(View.VISIBLE);
                        else emptyView.setVisibility(View.GONE);
                        // The holder is passed so that the reply can update its icon if it still
                        // shows this doctor.
                        toggleLike((String) fav.get("isliked"), (String) fav.get("doctor_id"), myViewholder, position);
                    }
                });
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType returns only these two values, so the final null return is not
            // reached.
            if (viewType == itemViewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(LayoutRes.cardItemLayout, parent, false);
                return new DoctorViewHolder(view);
            } else if (viewType == loadingViewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(LayoutRes.headerItemLayout, parent, false);
                return new LoadingViewHolder(view);
            }
            return null;
        }

        public class DoctorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            RelativeLayout containerLayout;
            TextView reviewCountText;
            RelativeLayout detailsLayout;
            RelativeLayout videoVisitBadge;
            ImageView doctorImage, likeButton;
            TextView nameText, specialityText, reviewsText;
            RatingBar ratingBar;

            public DoctorViewHolder(View itemView) {
                super(itemView);
                containerLayout = itemView.findViewById(IdRes.containerLayout);
                reviewCountText = itemView.findViewById(IdRes.reviewCountText);
                detailsLayout = itemView.findViewById(IdRes.detailsLayout);
                videoVisitBadge = itemView.findViewById(IdRes.videoVisitBadge);
                doctorImage = itemView.findViewById(IdRes.doctorImage);
                likeButton = itemView.findViewById(IdRes.likeButton);
                nameText = itemView.findViewById(IdRes.nameText);
                specialityText = itemView.findViewById(IdRes.specialityText);
                ratingBar = itemView.findViewById(IdRes.ratingBar);
                reviewsText = itemView.findViewById(IdRes.reviewsText);
                // The card hides containerLayout and uses detailsLayout as the tappable area that
                // opens the doctor's details.
                containerLayout.setVisibility(View.GONE);
                detailsLayout.setVisibility(View.VISIBLE);
                detailsLayout.setOnClickListener(view->openDoctorDetails(view));
            }

            private void openDoctorDetails(View view) {
                // NO_POSITION means the holder was removed or not yet laid out, so there is no row
                // to read.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                // The details screen gets the doctor's id and name as the "doctor_id" and "name"
                // extras.
                Intent intent = new Intent(getContext(),DoctorDetailsActivity.class);
                intent.putExtra("doctor_id",((String) ((HashMap) items.get(getAdapterPosition())).get("doctor_id")));
                intent.putExtra("name",
                        ((String) ((HashMap) items.get(getAdapterPosition())).get("doctor_name")));
                startActivity(intent);
            }

            @Override
            public void onClick(View v) {

            }
        }
        public class LoadingViewHolder extends RecyclerView.ViewHolder {
            public LoadingViewHolder(View itemView) {
                super(itemView);

            }
        }
    }
    /**
     * Adds the scroll listener that appends the loading row and fetches the next page. It reads
     * the layout manager set in onActivityCreated, so it must run after that.
     */
    public void setupPagination() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // With visibleThreshold 1 and 15 items, a load starts once the last visible index
                // reaches 14, since 15 <= 14 + 1.
                if (!noMoreData&&(totalItemCount <= (lastVisiblePosition + visibleThreshold))
                ) {
                    Log.e("haint", "Load More");
                    if (places.NetworkUtil.isConnected(getActivity())) {
                        // Appending null makes getItemViewType show the loading row at the end of
                        // the list.
                        doctors.add(null);
                        adapter.notifyItemInserted(doctors.size()-1);
                        page++;
                        // The offset is the count of rows already listed, not counting the
                        // loading row.
                        int offset = doctors.size() - 1;
                        loadingMore = true;
                        fetchLikedDoctors(offset);
                        // Closes the gate at once so further scroll events don't queue more requests.
                        // A successful non-empty response reopens it. If there is no network, no
                        // row is added and the gate stays open.
                        noMoreData = true;
                    }
                }
            }
        });
    }

    /**
     * Posts the user and doctor id to toggle the like on the server; the reply's message text
     * tells which state resulted.
     */
    private void toggleLike(String isliked, String doctor_id, LikedDoctorsAdapter.DoctorViewHolder viewHolder, int position) {
        Log.e("sacisdjkncojd","********************************************");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://clinic-api.example/japi/sendLike",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {

                            JSONObject jsonObject = new JSONObject(s);
                            AppLog.debug(tag, "response=like" + jsonObject);

                            String status = JsonUtils.getString(jsonObject, "status");
                            if (status.equalsIgnoreCase("true")) {
                                // After the tap removed the row, this holder may have been rebound
                                // to another doctor, so the icon is set only if the holder is
                                // still bound and its row has the same doctor_id.
                                int boundPosition = viewHolder.getAdapterPosition();
                                if (boundPosition != RecyclerView.NO_POSITION && boundPosition < doctors.size()
                                        && doctors.get(boundPosition) != null
                                        && doctor_id.equals(((HashMap) doctors.get(boundPosition)).get("doctor_id"))) {
                                    // Only the message "Liked successfully", in any case, shows
                                    // the liked icon; any other success message shows the unliked
                                    // one.
                                    if(jsonObject.getString("message").equalsIgnoreCase("Liked successfully"))
                                        viewHolder.likeButton.setImageResource(DrawableRes.likedIcon);
                                    else
                                        viewHolder.likeButton.setImageResource(DrawableRes.unlikedIcon);
                                }
                                // The empty view follows the current size, which already reflects
                                // the removal made on tap.
                                if(doctors.size()==0)
                                    emptyView.setVisibility(View.VISIBLE);
                                else emptyView.setVisibility(View.GONE);
                            } else if (status.equalsIgnoreCase("false")) {
                                // Both "false" and "error" statuses show the server message in an
                                // alert.
                                MeetDocApplication.showAlert(getActivity(), getString(StringRes.alertTitle), JsonUtils.getString(jsonObject, "message"));
                            } else if (status.equalsIgnoreCase("error")) {
                                MeetDocApplication.showAlert(getActivity(), getString(StringRes.alertTitle), JsonUtils.getString(jsonObject, "message"));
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
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    params.put(AppConstants.USER_ID_PARAM, SessionManager.getUserId());
                } catch (Exception E) {
                    params.put(AppConstants.USER_ID_PARAM, SessionManager.getUserId());
                }
                params.put("doctor_id", doctor_id);
                Log.d(tag, "getParams: " + params);
                return params;
            }

            ;
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);

    }
    @Override
    public void onRefresh() {

        // A refresh during a list request is ignored, and that request's callback stops the
        // spinner. Otherwise the rows are cleared at once and offset 0 is requested.
        if (!requesting) {
            doctors.clear();
            adapter.notifyDataSetChanged();
            page = 0;
            // The gate stays closed until the refreshed first page answers with rows.
            noMoreData = true;
            loadingMore = false;
            fetchLikedDoctors(0);
        }
    }
}
