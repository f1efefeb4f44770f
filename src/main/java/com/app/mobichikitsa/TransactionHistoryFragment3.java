/*
 * Fragment showing one tab of paged transaction history. onActivityCreated wires the views and
 * adapter, then loadTransactions POSTs the user id, option(), an offset and a limit of 10 to the
 * transactionhistory endpoint, and appends the parsed rows to transactions. The scroll listener
 * requests further pages while hasMore is set, and onResponse recomputes hasMore from the size of
 * each page. Swipe-to-refresh empties the list, resets the scroll listener and starts again from
 * page 0. After each reply, either the RecyclerView or noDataLayout is visible, depending on
 * whether any rows are held.
 */
package com.app.mobichikitsa;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import app.parse.ApiResponseParser;
import app.parse.AppConstants;

import app.util.AppLog;
import util.SessionManager;

import chat.EndlessScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TransactionHistoryFragment3 extends Fragment implements SwipeRefreshLayout.OnRefreshListener, TransactionAdapter.ItemClickListener {
/**
 * Public and static so the same tag can be passed to TransactionAdapter and read from inside the
 * anonymous request class; it also tags the debug logs.
 */
public static String logTag = "TransactionOthers";

/**
 * Starts false, so no scroll-triggered load can run until a first reply brings a full page;
 * onLoadMore clears it before each request and onResponse sets it again.
 */
private boolean hasMore = false;
    EndlessScrollListener scrollListener;
    SwipeRefreshLayout swipeRefresh;
    TextView headerText;
    /**
     * Raw list that replies append to; the same object is passed to the adapter's constructor, and
     * each change here is followed by notifyDataSetChanged.
     */
    ArrayList transactions = new ArrayList();
    TransactionAdapter adapter;
    RecyclerView recyclerView;
    LinearLayout noDataLayout;
    TextView hintText;
    TextView infoText;
    RelativeLayout loadingLayout;
    int itemOffset = 0;


        /**
         * offset counts pages of ten, not rows: getParams sends offset * 10, so
         * loadTransactions(3) asks for offset "30" with limit "10". The request runs
         * asynchronously and both listeners touch the views, so it is only started once
         * onActivityCreated has looked them up.
         */
        private void loadTransactions(final int offset) {

            Request stringRequest = new StringRequest(Request.Method.POST, "https://health-portal.example/japi/php/transactionhistory", new Response.Listener<String>() {
                @Override
                public void onResponse(String res) {
                    AppLog.debug(TransactionHistoryFragment3.logTag, "res=" + res);
                    ApiResponseParser parser = new ApiResponseParser(getActivity());
                    // Counting before addAll measures this page alone: with 10 rows held and 7
                    // parsed, 17 - 10 = 7 is below 10, so hasMore becomes false.
                    int heldBefore = transactions.size();
                    transactions.addAll(parser.parseOrders(res));

                    AppLog.debug(TransactionHistoryFragment3.logTag, "transactionAry==" + transactions);

                    // Paging stays enabled only while the page just received was full (10 rows).
                    hasMore = transactions.size() - heldBefore >= 10;
                    // Separate from hasMore: once the total reaches AppConstants.MAX_LIST_SIZE,
                    // the listener's own load-more switch is turned off as well.
                    if (scrollListener != null && transactions.size() >= AppConstants.MAX_LIST_SIZE)
                        scrollListener.setLoadMoreEnabled(false);

                if (transactions.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // onLoadMore has already set hasMore to false, so after an error no further
                    // page is requested until a refresh calls loadTransactions(0).
                    recyclerView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);

                    AppLog.error("Login Error", "Error: " + error.getMessage());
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", SessionManager.getUserId());
                    params.put("option", option());
                    params.put("offset", String.valueOf(offset * 10));
                    params.put("limit", "10");
                    Log.d(logTag, "getParams: " + params);
                    return params;
                }
            };

            // Volley waits 20000 ms per attempt and makes no retries, so a timeout goes straight
            // to onErrorResponse.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MeetDocApplication.getInstance().addRequestChecked(stringRequest);

        }
    @Override
    public void onRefresh() {
        // The spinner is stopped at once rather than when the reply comes, so isRefreshing() is
        // false again and does not block onLoadMore.
        swipeRefresh.setRefreshing(false);
        // The list is emptied and the adapter notified before resetState and the reload, so no
        // stale rows stay on screen while page 0 is fetched.
        transactions.clear();
        adapter.notifyDataSetChanged();
        scrollListener.resetState();
        loadTransactions(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = getView().findViewById(ResourceIds2.recyclerView);
        headerText = getView().findViewById(ResourceIds2.headerText);
        swipeRefresh = getView().findViewById(ResourceIds2.swipeRefresh);
        noDataLayout = getView().findViewById(ResourceIds2.noDataLayout);
        hintText = getView().findViewById(ResourceIds2.hintText);
        infoText = getView().findViewById(ResourceIds2.infoText);
        loadingLayout = getView().findViewById(ResourceIds2.loadingLayout);

        hintText.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);

        swipeRefresh.setColorSchemeColors(getResources().getColor(ColorIds.swipeRefreshColor));
        swipeRefresh.setOnRefreshListener(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TransactionAdapter(getContext(), transactions, this, logTag);
        recyclerView.setAdapter(adapter);

        headerText.setText(getString(header()));
        // This runs before scrollListener exists, which is why onResponse null-checks it.
        // A view made again for this fragment starts from no rows.
        transactions.clear();
        loadTransactions(0);

        scrollListener = new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int offset) {
                // Loads only when hasMore is set and swipeRefresh.isRefreshing() is false. Clearing hasMore
                // before the request stops repeated scroll callbacks from requesting the same page
                // twice.
                if (hasMore && !swipeRefresh.isRefreshing()) {
                    hasMore = false;
                    loadTransactions(offset);
                    Log.v(EndlessScrollListener.TAG, "On offset" + offset);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }


    @Override
    public View
    onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the process-wide default handler, replacing it each time the view is created.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));
        View rootView = inflater.inflate(LayoutIds.fragmentTransactions, container, false);

        return rootView;
    }


    /** The transactionhistory option this tab lists: "2", the transactions. */
    String option() {
        return "2";
    }

    /** The tab's header: the transactions'. */
    int header() {
        return StringIds.transactionHeader;
    }
}
