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

/**
 * The prescriptions tab of the history screen (between orders and transactions): the user's
 * prescription payments from transactionhistory with option "1", paged 10 rows at a time, with
 * swipe-to-refresh and endless scrolling.
 */
public class TransactionHistoryFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener, TransactionAdapter.ItemClickListener {
    public static String logTag = "TransactionPrescriptions";

    /** Set from each response; cleared while a page request is in flight. */
    private boolean hasMore = false;
    EndlessScrollListener scrollListener;
    SwipeRefreshLayout swipeRefresh;
    TextView headerText;
    ArrayList transactions = new ArrayList();
    TransactionAdapter adapter;
    RecyclerView recyclerView;
    LinearLayout noDataLayout;
    TextView hintText;
    TextView infoText;
    RelativeLayout loadingLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));
        return inflater.inflate(LayoutIds.fragmentTransactions, container, false);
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

        headerText.setText(getString(R.string.prescriptions));
        loadTransactions(0);

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int offset) {
                if (hasMore && !swipeRefresh.isRefreshing()) {
                    hasMore = false;
                    loadTransactions(offset);
                    Log.v(EndlessScrollListener.TAG, "On offset" + offset);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    /** page is a page index; the server offset is page * 10. Each page is appended. */
    private void loadTransactions(final int page) {
        Request stringRequest = new StringRequest(Request.Method.POST, "https://health-portal.example/japi/php/transactionhistory", new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                AppLog.debug(logTag, "res=" + res);
                if (getActivity() == null) {
                    return;
                }
                ApiResponseParser parser = new ApiResponseParser(getActivity());
                transactions.addAll(parser.parseOrders(res));
                hasMore = transactions.size() >= 10;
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
                recyclerView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                AppLog.error(logTag, "Error: " + error.getMessage());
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
                Map<String, String> params = new HashMap<>();
                params.put("user_id", SessionManager.getUserId());
                params.put("option", "1");
                params.put("offset", String.valueOf(page * 10));
                params.put("limit", "10");
                Log.d(logTag, "getParams: " + params);
                return params;
            }
        };
        // 20 s timeout and no retries, so a failed POST is not sent twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(false);
        transactions.clear();
        adapter.notifyDataSetChanged();
        scrollListener.resetState();
        loadTransactions(0);
    }
}
