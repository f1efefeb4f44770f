/*
 * Shows a paged, pull-to-refresh inbox list whose rows live in a shared static list that the
 * RecyclerView adapter reads directly. onCreateView binds the views, and onActivityCreated wires
 * the adapter and an endless-scroll listener, then requests page 0. Later loads come from
 * scrolling, a swipe refresh or a reload flag checked in onResume. Each load posts a form request:
 * while its parameters are built, a null footer row or a full-screen animation is shown, and the
 * response or error callback removes that footer and then appends parsed rows or shows the empty
 * view.
 */
package com.app.mobichikitsa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.ApiResponseParser;
import app.parse.AppConstants;
import app.util.AppLog;
import util.SessionManager;

import chat.ConversationListAdapter;
import chat.EndlessScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so the list outlives any one fragment instance; the adapter holds this same
     * reference, so every change here is followed by a notify call on the adapter.
     */
    public static ArrayList messages = new ArrayList();

    RecyclerView recyclerView;
    LottieAnimationView loadingAnimation;
    RelativeLayout emptyView;
    ConversationListAdapter adapter;
    EndlessScrollListener scrollListener;
    SwipeRefreshLayout swipeRefresh;
    TextView actionButton, emptyText;

    /**
     * When true at onResume, the list is cleared and page 0 is reloaded; the flag is reset first
     * so that reload runs once.
     */
    public static boolean needsReload = false;
    public static String TAG = "MessageFragment";

    /**
     * Set true only when a response brings at least 10 rows, and cleared by onLoadMore before it
     * requests a page, so further scroll events start nothing until that response arrives.
     */
    boolean hasMore = false;
    
    /**
     * The page index becomes an offset of page * 10 with a limit of 10, so page 2 asks for rows 20
     * to 29.
     */
    private void loadMessages(final int page) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://telehealth.example/japi/getMessages",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        AppLog.debug(TAG, "res=" + res);

                        try {
                            loadingAnimation.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            swipeRefresh.setEnabled(true);

                            // A trailing null entry is the loading footer row added while paging
                            if (messages.size()>=AppConstants.PAGE_SIZE && messages.get(messages.size() - 1) == null) {
                                messages.remove(messages.size() - 1);
                                // After the removal the size equals the index the footer held, so
                                // size() names the removed position.
                                adapter.notifyItemRemoved(messages.size());
                            }
                            // A refresh in progress means this is a fresh page 0, so old rows are
                            // dropped after the footer check and before the new rows are appended.
                            if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                                messages.clear();
                                swipeRefresh.setRefreshing(false);
                            }
                            ApiResponseParser apiResponseParser = new ApiResponseParser(getActivity());
                            ArrayList list = new ArrayList();
                            list.addAll(apiResponseParser.parseInbox(res));

                            messages.addAll(list);
                            recyclerView.stopScroll();
                            adapter.notifyDataSetChanged();
                            // The literal 10 matches the limit parameter; a reply of 7 rows leaves
                            // hasMore false and stops scroll paging.
                            hasMore = list.size() >= 10;

                            // The scroll listener's loading flag is cleared only when a full
                            // PAGE_SIZE page arrives.
                            if (scrollListener != null && list.size() >= AppConstants.PAGE_SIZE) {
                                scrollListener.setLoading(false);
                            }

                            if (messages.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            // If parsing throws, the footer removal and the refresh clear above
                            // have already happened, so the adapter is told about the current list.
                            adapter.notifyDataSetChanged();
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error("Error", "Error: " + error.getMessage());
                // Unlike the success path, the footer check here applies to a list of any
                // non-empty size.
                if (!messages.isEmpty() && messages.get(messages.size() - 1) == null) {
                    messages.remove(messages.size() - 1);
                    adapter.notifyItemRemoved(messages.size());
                }
                if (messages.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                // The animation is hidden and pull-to-refresh is re-enabled, so the user can retry
                // by pulling.
                loadingAnimation.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(true);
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
                // Volley builds the request body, and so calls getParams, on its network thread,
                // so list and view changes are posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyView.setVisibility(View.GONE);
                        // A list already holding a page means this is a follow-up load and gets a
                        // footer row; an empty list outside a refresh shows the full-screen
                        // animation and disables pulling instead.
                        if (messages.size() >= AppConstants.PAGE_SIZE) {
                            // null entry shows the loading footer row
                            messages.add(null);
                            adapter.notifyItemInserted(messages.size() - 1);
                        } else if (messages.size() == 0 && !swipeRefresh.isRefreshing()) {
                            loadingAnimation.setVisibility(View.VISIBLE);
                            swipeRefresh.setEnabled(false);
                        }
                    }
                });
                Map params = new HashMap();
                params.put("user_id", SessionManager.getUserId());
                params.put("offset", Integer.toString(page * 10));
                params.put("limit", "10");
                params.put("type", SessionManager.getUserType());
                AppLog.debug(TAG, "parameters==" + params);
                return params;
            }
        };

        // 20-second timeout and zero retries, so the POST is sent at most once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    private void onActionClicked(View view) {
        MeetDocApplication.disableViewTemporarily(actionButton);
        MeetDocApplication.showUserHome(getContext());
    }

    @Override
    public void onRefresh() {
        messages.clear();
        adapter.notifyDataSetChanged();
        scrollListener.resetState();
        loadMessages(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MeetDocApplication.showLoadingDialog(getContext());

        emptyView.setVisibility(View.GONE);
        loadingAnimation.setVisibility(View.GONE);
        messages.clear();

        emptyText.setText(getString(StringRes.noMessagesText));
        actionButton.setOnClickListener(v -> onActionClicked(v));
        swipeRefresh.setOnRefreshListener(this);

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new ConversationListAdapter(getActivity(), messages, TAG, getContext());
        recyclerView.setAdapter(adapter);

        scrollListener = new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Paging starts only after the last response reported more rows and while no
                // refresh is running.
                if (hasMore && !swipeRefresh.isRefreshing()) {
                    hasMore = false;
                    loadMessages(page);
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        loadMessages(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the default uncaught exception handler for every thread, each time this view is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));
        View view = inflater.inflate(LayoutRes.fragmentMessage, container, false);

        recyclerView = (RecyclerView) view.findViewById(IdRes.recyclerView);
        loadingAnimation = (LottieAnimationView) view.findViewById(IdRes.loadingAnimation);
        emptyView = (RelativeLayout) view.findViewById(IdRes.emptyView);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(IdRes.swipeRefresh);
        actionButton = (TextView) view.findViewById(IdRes.actionButton);
        emptyText = (TextView) view.findViewById(IdRes.emptyText);

        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getResources().getString(StringRes.noMessagesText));

        // Sets the colour of the refresh spinner.
        swipeRefresh.setColorSchemeColors(getResources().getColor(ColorRes.refreshColor));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // needsReload is static, so a request made while this fragment was not visible is honoured
        // on return.
        if (needsReload) {
            needsReload = false;
            messages.clear();
            adapter.notifyDataSetChanged();
            scrollListener.resetState();
            loadMessages(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
