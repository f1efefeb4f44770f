/*
 * Shows the current user's listings in a paged RecyclerView with a header row, pull-to-refresh and
 * endless scrolling, and opens the listing wizard from an add button. onActivityCreated binds the
 * views, attaches ListingsAdapter to the shared static listings list and starts two POST requests.
 * checkHostAccess sets AppConstants.hostAccessDenied, which onAddClick reads later, and
 * loadListings fetches one page of ten. Each loadListings response merges its page into listings
 * and, through hasMore, decides whether the scroll listener may ask for the next page.
 * Pull-to-refresh runs reloadListings, which clears everything and starts again from page 0.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import chat.EndlessScrollListener;

import app.parse.ApiResponseParser;
import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyListingsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    EndlessScrollListener scrollListener;
    SwipeRefreshLayout swipeRefresh;
    boolean firstPageFlag = false, resetFlag = true;
    /**
     * Static, so the list outlives this fragment's view and is shared by every instance. The
     * adapter holds this same list object, so any add or clear here is what the rows show after a
     * notify call. A null entry is drawn as a loading row.
     */
    public static ArrayList<HashMap<String, String>> listings = new ArrayList<>();
    /**
     * Static; set in onActivityCreated and set to null in onDestroyView, which is why the response
     * handler checks it for null before notifying.
     */
    public static ListingsAdapter listingsAdapter;
    static boolean isLoading = false;
    ImageView loadingImage;
    LinearLayout emptyLayout;
    /**
     * Gate for endless scrolling. It is cleared before each next-page request and set again only
     * by a response that returns at least ten items. A failed request leaves it false, so paging
     * stops until a refresh loads page 0 again.
     */
    boolean hasMore = false;
    int offset = 0;
    TextView addListingText;
    public static String TAG = "MyListing";         // TAG for the class name

    /**
     * Called by SwipeRefreshLayout when the user pulls down; the spinner stays on until the page-0
     * response or error listener turns it off.
     */
    @Override
    public void onRefresh() {
        reloadListings();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MeetDocApplication.showLoadingDialog(getContext());     // showing loading dialog while the activity created

        // Bind the control with view object
        loadingImage = getView().findViewById(ViewIds.loading_image);
        swipeRefresh = getView().findViewById(ViewIds.swipe_refresh);
        emptyLayout = getView().findViewById(ViewIds.empty_layout);
        addListingText = getView().findViewById(ViewIds.add_listing_text);
        recyclerView = getView().findViewById(ViewIds.listings_recycler);

        // Make the default set-up to UI componnets
        swipeRefresh.setVisibility(View.GONE);
        // The list area stays hidden until the first loadListings response or error makes
        // swipeRefresh visible.
        loadingImage.setVisibility(View.VISIBLE);

        // Setup SwipeRefreshLayout
        swipeRefresh.setColorSchemeColors(getResources().getColor(ColorIds.refresh_color));
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is built over the static list itself, not a copy, so the changes
        // loadListings makes go straight to the rows.
        listingsAdapter = new ListingsAdapter(getActivity(), listings);
        recyclerView.setAdapter(listingsAdapter);
        // Clicking the loading image only disables it for a moment; no other action is attached to
        // it.
        loadingImage.setOnClickListener(this::onBannerClick);
        swipeRefresh.setOnRefreshListener(this);

        addListingText.setOnClickListener(view -> onAddClick(view));

        // End-less Recycler Scroll Listener function
        scrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int offset) {
                // Runs only when the last page was full and no refresh is in progress. Clearing
                // hasMore first blocks repeat calls while this request is pending. loadListings
                // treats the value passed in as a page index and multiplies it by ten to form the
                // request offset.
                if (hasMore && !swipeRefresh.isRefreshing()) {
                    hasMore = false;
                    loadListings(offset);
                    Log.v(EndlessScrollListener.TAG, "On offset" + offset);
                }
            }
        };

        // Adds the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);
        // Both calls only build and hand off a request; the results come back later through the
        // listeners. Until the access response arrives, hostAccessDenied keeps whatever value it
        // had before.
        checkHostAccess();      // check for host access
        loadListings(0);        // load all the list of listings on this host account

    }

    // Function to check for host access on this host account
    private void checkHostAccess() {
        // POSTs the user id with the session bearer token. A status of "false" in any letter case
        // sets hostAccessDenied, and any other status clears it.
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://app.example/japi/php/hostaccess",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String res) {
                        try {
                            JSONObject json = new JSONObject(res);
                            // If parsing or the lookup throws, the exception is printed and the
                            // flag keeps its previous value.
                            if (JsonUtils.getString(json, "status").equalsIgnoreCase("false")) {
                                AppConstants.hostAccessDenied = true;
                            } else {
                                AppConstants.hostAccessDenied = false;
                            }
                        } catch (JSONException | NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Errors are ignored here, so a failed check also leaves the flag as it was.
            @Override
            public void onErrorResponse(VolleyError error) {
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
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", SessionManager.getUserId());
                return map;
            }
        };

        // 20-second timeout, no retries, backoff multiplier 1: a request that times out fails on
        // its first attempt and goes straight to the error listener.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        MeetDocApplication.getInstance().addRequestChecked(strReq);
    }

    // Function to load the list of listings for this host account
    private void loadListings(final int pageIndex) {
        // Requests one page of ten: pageIndex 2 sends offset 20 and limit 10. The response handler
        // either appends a page or rebuilds the list from scratch, depending on pageIndex and on
        // whether a pull-to-refresh is in progress.
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://app.example/japi/php/mylistings",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        AppLog.debug(TAG,"res="+res);                                           // Output the response of the request
                        swipeRefresh.setVisibility(View.VISIBLE);
                        swipeRefresh.setEnabled(true);                                      // Enabled the swipe refresh
                        // Drops a trailing null loading row if there is one. The header shifts
                        // every item, so list index i sits at adapter position i + 1. With eleven
                        // entries the null is at index 10; the list shrinks to ten entries, and
                        // adapter position 11 is the one reported removed.
                        if (listings.size() >= AppConstants.PAGE_SIZE && listings.get(listings.size() - 1) == null) {
                            listings.remove(listings.size() - 1);
                            if (listingsAdapter != null) listingsAdapter.notifyItemRemoved(listings.size() + 1);
                        }
                        // A pull-to-refresh response replaces the list instead of extending it,
                        // and this is where the spinner is stopped.
                        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                            listings.clear();
                            swipeRefresh.setRefreshing(false);
                        }

                        // parse the response
                        ApiResponseParser parser = new ApiResponseParser(getActivity());
                        ArrayList listValues = new ArrayList();
                        // Parsed entries are collected first, so that the flags below are decided
                        // by this page's count and not by the total list size.
                        listValues.addAll(parser.parsePropertyList(res));
                        // Page 0 always starts over, and the scroll listener is reset along with
                        // the list so that its later onLoadMore calls count from the start again.
                        if (pageIndex == 0) {
                            scrollListener.resetState();
                            listings.clear();
                        }

                        listings.addAll(listValues);

                        // check for has more available
                        if (listValues.size() < 10) {
                            hasMore = false;
                        } else {
                            hasMore = true;
                        }

                        // The listener's loading state is released only by a full page, and the
                        // size is judged against AppConstants.PAGE_SIZE rather than the literal
                        // ten.
                        if (scrollListener != null && listValues.size() >= AppConstants.PAGE_SIZE) {
                            scrollListener.setLoading(false);
                        }
                        // show a note if the listings are empty
                        if (listings.isEmpty()) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            if (listingsAdapter != null) listingsAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner stops and the list area is shown, but hasMore stays
                // false, so scrolling requests no further page.
                AppLog.error("Login Error", "Error: " + error.getMessage());
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(true);
                swipeRefresh.setVisibility(View.VISIBLE);
                isLoading = false;

            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", SessionManager.getUserId());
                map.put("offset", Integer.toString(pageIndex * 10));
                map.put("limit", "10");
                AppLog.debug(TAG,"map="+map);                                           // Output the parameters of the request
                return map;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        MeetDocApplication.getInstance().addRequestChecked(strReq);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the process-wide default handler each time the view is created, so it covers
        // uncaught exceptions on every thread, not only in this fragment.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));// The starter code to catch and log the uncaught run time exception in the app
        View view = inflater.inflate(LayoutIds.fragment_my_listings, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Releases the static adapter only if it is still the one attached here, so the adapter of
        // a newer instance is not dropped. Responses that arrive after this still change listings
        // but skip the notify calls.
        if (recyclerView != null && recyclerView.getAdapter() == listingsAdapter) {
            listingsAdapter = null;
        }
        super.onDestroyView();
    }


    // Function to handle the banner onClick event
    private void onBannerClick(View view) {
        MeetDocApplication.disableViewTemporarily(loadingImage);
    }

    // Function to handle the add onClick event
    private void onAddClick(View view) {
        MeetDocApplication.disableViewTemporarily(addListingText);
        // Reads the flag that checkHostAccess sets asynchronously; if that response has not
        // arrived yet, the earlier value decides.
        if (AppConstants.hostAccessDenied) {
            MeetDocApplication.showToast(getContext(), getString(StringIds.host_access_blocked));
        } else {
            startActivity(new Intent(getActivity(), ListSpaceStepOne.class));
        }
    }

    // Function to reload all the list of listings in this host account
    private void reloadListings() {
        // Clears at once so the old rows vanish while the new page loads. Because the spinner is
        // still on, the page-0 response clears the list once more before filling it.
        scrollListener.resetState();
        listings.clear();
        listingsAdapter.notifyDataSetChanged();
        checkHostAccess();                  // checking for host access
        loadListings(0);                    // load all the list of listings this host
    }

    // Function to populate the each listings details
    public class ListingsAdapter extends RecyclerView.Adapter {
        /**
         * The same list object as the static listings passed in. Entries are maps of strings, and
         * a null entry means a loading row.
         */
        ArrayList listings;                                             // listings object to store the listings details
        private final static int VIEW_TYPE_HEADER = 0;
        private final static int VIEW_TYPE_ITEM = 1;
        private final static int VIEW_TYPE_LOADING = 2;
        private Context context;                                        // context of the current activity

        // Constructor class
        public ListingsAdapter(Context context, final ArrayList listings) {
            this.context = context;
            this.listings = listings;
        }

        @Override
        public int getItemCount() {
            // One extra slot for the header at position 0, so item rows are offset by one
            // everywhere below.
            return listings.size() + 1;
        }                                        // Function to count the number of items

        // Function specify the type of view at the given position
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_HEADER;
            }
            // Only these three types are ever returned, so the final null branch of
            // onCreateViewHolder is not reached.
            return listings.get(position - 1) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        // Function to bind the view holder with the items in recycler view
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Header and loading rows need no binding; only item rows are filled.
            if (holder instanceof ListingViewHolder) {
                ListingViewHolder listingHolder = (ListingViewHolder) holder;
                try {
                    // Stores the details of each listings
                    HashMap map = (HashMap) listings.get(position - 1);
                    // checks if the image is empty
                    if (!((String) map.get("image_org")).equals("")) {
                        // A non-empty image URL is loaded by Picasso, scaled to fill the view and
                        // center-cropped; an empty string shows the no-image placeholder. A
                        // missing key makes equals throw; the catch below handles it, and the
                        // title, status and click listener are then skipped.
                        Picasso.get().load((String) map.get("image_org")).fit().centerCrop().into(listingHolder.image);

                    } else {
                        listingHolder.image.setImageResource(TextResourceIds.no_image);
                    }

                    // Construct a text to display in case when there is no title for the listings
                    if (((String) map.get("list_name")).equals("")) {
                        // A listing without a title gets one built from other fields: room_name
                        // "Private room" with city "Pune" reads "Private room in Pune".
                        listingHolder.title.setText((String) map.get("room_name") + " in " + (String) map.get("city"));
                    } else {
                        listingHolder.title.setText((CharSequence) map.get("list_name"));
                    }
                    // The raw status is passed to localizeValue together with
                    // AppConstants.listingStatuses to get the text shown.
                    listingHolder.status.setText(MeetDocApplication.localizeValue(context, (String) map.get("status"), AppConstants.listingStatuses));

                    // Sets a clicker listener for the view
                    listingHolder.container.setOnClickListener(new View.OnClickListener() {
                        // Set on every bind, replacing the listener from the ViewHolder
                        // constructor, and it uses the position captured at bind time. Only
                        // listings whose status is not "completed" (in any case) open
                        // ListSpaceStepTwo; completed ones do nothing. The position extra is the
                        // list index, one less than the adapter position.
                        @Override
                        public void onClick(View view) {
                            if (listings.size() > 0 && !((String) ((HashMap) listings.get(position - 1)).get("status"))  // Direct user to the list space step two for incomplete listing
                                    .equalsIgnoreCase("completed")) {
                                Intent intent = new Intent(getActivity(), ListSpaceStepTwo.class);
                                intent.putExtra("status", "incomplete");
                                intent.putExtra("position", position - 1);
                                startActivity(intent);
                            }
                        }
                    });

                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // Specify the layout file to use for each item
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_HEADER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.listing_item_header_coverage_list, parent, false);
                return new HeaderViewHolder(v);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.loading, parent, false);
                return new LoadingViewHolder(v);
            } else if (viewType == VIEW_TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.listings_item, parent, false);
                return new ListingViewHolder(v);
            }
            return null;
        }

        // Represents the properties of the view
        public class ListingViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;
            TextView title, status;
            ImageView image, arrow;

            // Function to handle the container onClick event
            private void onContainerClick(View view) {
                // Listener installed by the constructor; it reads the current adapter position
                // rather than a captured one and disables the row briefly. onBindViewHolder
                // replaces it whenever a bind gets as far as setting its own listener.
                if (listings.size() > 0) {
                    MeetDocApplication.disableViewTemporarily(container);
                    if (!((String) ((HashMap) listings.get(getAdapterPosition() - 1)).get("status"))        // Direct user to the list space step two for incomplete listing
                            .equalsIgnoreCase("completed")) {
                        Intent intent = new Intent(getActivity(), ListSpaceStepTwo.class);
                        intent.putExtra("status", "incomplete");
                        intent.putExtra("position", getAdapterPosition() - 1);
                        startActivity(intent);
                    }
                }
            }

            // Constructor class
            public ListingViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(ViewIds.listing_image);
                title = itemView.findViewById(ViewIds.listing_title);
                status = itemView.findViewById(ViewIds.listing_status);
                container = itemView.findViewById(ViewIds.listing_container);
                arrow = itemView.findViewById(ViewIds.listing_arrow);
                container.setOnClickListener(view -> onContainerClick(view));
                // Turns the arrow half a turn when MeetDocApplication.isArabicLocale returns true,
                // and otherwise leaves it unrotated.
                arrow.setRotation(MeetDocApplication.isArabicLocale(getContext())?180:0);

            }
        }

        // Represent the no item status view properties
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView placeholderText, messageText;

            // Constructor class
            public HeaderViewHolder(View itemView) {
                super(itemView);
                placeholderText = itemView.findViewById(ViewIds.placeholder_text);
                messageText = itemView.findViewById(ViewIds.message_text);
                // The header always shows the fixed host-managing message and hides the
                // placeholder text.
                placeholderText.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(getString(StringIds.host_managing_listing));
            }
        }

        // Represent the loading view
        public class LoadingViewHolder extends RecyclerView.ViewHolder {
            // Constructor class
            public LoadingViewHolder(View view) {
                super(view);
            }
        }
    }
}
