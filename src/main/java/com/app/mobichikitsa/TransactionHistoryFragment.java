/*
 * Shows the signed-in user's transactions as a paged list loaded from a backend over Volley POST
 * requests. The first page is requested when the activity is created; after that, an endless
 * scroll listener asks for further pages while the last response held a full batch of ten. Each
 * response is appended to the list shared with the adapter, and the screen switches between the
 * list and an empty layout. Pull-to-refresh clears the list, resets the scroll listener and
 * reloads from the start, bumping a generation counter so responses to earlier requests are
 * dropped.
 */
package com.app.mobichikitsa;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class TransactionHistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, TransactionAdapter.ItemClickListener {
    /**
     * Used as the log tag and also handed to the adapter.
     */
    public static String logTag = "TransactionCompleted";

    LinearLayout emptyLayout;
    TextView messageView, headerView, footerView;
    RecyclerView recyclerView;

    EndlessScrollListener scrollListener;
    TransactionAdapter adapter;
    /**
     * Raw list shared by reference with the adapter, so changes here show after
     * notifyDataSetChanged.
     */
    ArrayList transactions = new ArrayList();
    SwipeRefreshLayout swipeRefresh;
    int currentPage = 0;

    /**
     * Cleared just before a scroll-triggered load and set again by its response, so at most one
     * page load is in flight from scrolling.
     */
    private boolean hasMore = false;
    /**
     * Each request captures the current value, and onRefresh increments it, so a response for a
     * request made before a refresh no longer matches and is ignored.
     */
    private int requestGeneration = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the process-wide default uncaught-exception handler with one bound to the
        // current activity, again on every view creation.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));
        View rootView = inflater.inflate(LayoutRes.fragment_transaction_history, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView = (RecyclerView) getView().findViewById(IdRes.recyclerView);
        messageView = (TextView) getView().findViewById(IdRes.messageView);
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(IdRes.swipeRefresh);
        emptyLayout = (LinearLayout) getView().findViewById(IdRes.emptyLayout);
        headerView = (TextView) getView().findViewById(IdRes.headerView);
        footerView = (TextView) getView().findViewById(IdRes.footerView);

        headerView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);

        swipeRefresh.setColorSchemeColors(getResources().getColor(ColorRes.transactions_refresh));
        swipeRefresh.setOnRefreshListener(this);
        messageView.setText(getString(StringRes.no_transactions_yet));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Initialize the adapter and fetch the first batch of items
        adapter = new TransactionAdapter(getContext(), transactions, this, logTag);
        recyclerView.setAdapter(adapter);

        // The first page is requested before the scroll listener exists, so the response handler
        // checks it for null. A view made again for this fragment starts from no rows.
        transactions.clear();
        loadTransactions(0);

        // Keep a reference so the listener can be reset on refresh
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int offset) {
                // Triggered only when new data needs to be appended to the list
                if(hasMore && !swipeRefresh.isRefreshing()) {
                    // Cleared before the request so further scroll events don't start a second
                    // load; an error response leaves it false, which stops paging until a refresh.
                    hasMore = false;
                    loadTransactions(offset);
                    Log.v(EndlessScrollListener.TAG, "On offset" + offset);
                }
            }
        };

        // Add the scroll listener to RecyclerView
        recyclerView.addOnScrollListener(scrollListener);
    }

    //  Load data from webservice
    //
    //  @currentPage: page index used to compute the request offset
    //
    private void loadTransactions(int currentPage) {
        // Hides the refresh spinner as soon as a request is issued rather than when it completes.
        swipeRefresh.setRefreshing(false);
        final int generation = requestGeneration;

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A refresh happened after this request was sent, so its rows would mix into the
                // new list.
                if (generation != requestGeneration) {
                    return;
                }
                AppLog.debug(logTag, "res=" + response);

                ApiResponseParser apiResponseParser = new ApiResponseParser(getActivity());
                ArrayList myRepayments = apiResponseParser.parseOrders(response);
                // Appends rather than replaces, so pages accumulate until onRefresh clears the
                // list.
                transactions.addAll(myRepayments);

                AppLog.debug(logTag, "transactionAry==" + transactions);
                // Uses this batch's size, so a page with fewer than 10 items leaves hasMore false.
                hasMore = myRepayments.size() >= 10;

                // The listener's loading flag is cleared only once the whole list holds at least
                // AppConstants.PAGE_SIZE rows.
                if(scrollListener != null && transactions.size() >= AppConstants.PAGE_SIZE) {
                    scrollListener.setLoading(false);
                }
                if (transactions.isEmpty() ) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        };

        // Ignores the generation counter and hides the list even when earlier pages are already
        // showing.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                AppLog.error("Login Error", "Error: " + error.getMessage());
            }
        };

        Request request = new StringRequest(Request.Method.POST, "https://backend.example/japi/php/transactionhistory",
                responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // The token is read from SessionManager each time Volley asks for headers.
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", SessionManager.getUserId());
                params.put("option", "0");
                // The argument is a page index; for example, an argument of 2 sends offset 20 with
                // limit 10.
                int offset = 10 * currentPage;
                params.put("offset", String.valueOf(offset) );
                params.put("limit", "10");
                Log.d(logTag, "getParams: " + params);
                return params;
            }
        };
        // A 20-second timeout, no retries, and a backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20*1000,
                0,
                1.0f));

        // Adding request to request queue
        MeetDocApplication.getInstance().addRequestChecked(request);
    }

    @Override
    public void onRefresh() {
        // The list is cleared and the adapter told before the reload, so stale rows don't stay on
        // screen while the request is pending.
        transactions.clear();
        adapter.notifyDataSetChanged();
        // Must come before loadTransactions so the new request captures the new generation while
        // older ones are discarded.
        requestGeneration++;
        scrollListener.resetState();
        loadTransactions(0);
    }
}
