/*
 * Shows the host's conversation inbox as a paged RecyclerView with pull-to-refresh.
 * loadMessages(offset) sends a POST for up to 10 conversations and appends the parsed page to the
 * static messages list, which is also handed to ConversationListAdapter. A page of 10 or more sets
 * hasMore. The EndlessScrollListener's onLoadMore checks hasMore before asking for the next page
 * at offset messages.size(). First creation, a refresh and a resume with reloadOnResume set all
 * clear the list and load from offset 0. After each response or error, the list and the empty view
 * swap visibility depending on whether any messages are held.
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

import chat.ConversationListAdapter;
import chat.EndlessScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    public static String logTag = "HostInbox";
    /**
     * Static so code outside this fragment can set it; onResume clears it before reloading, so one
     * setting causes one reload.
     */
    public static boolean reloadOnResume = false;
    ConversationListAdapter adapter;
    RecyclerView recyclerView;
    RelativeLayout emptyLayout;
    LinearLayoutManager layoutManager;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Created in onActivityCreated after setupRecyclerView because it needs layoutManager.
     * onRefresh and onResume call resetState on it, so they rely on onActivityCreated having run
     * first.
     */
    EndlessScrollListener pagination;
    /**
     * Set true after a response of 10 or more conversations, or after a later page fails.
     * onLoadMore sets it false before each request, so further scrolling sends no second request
     * while one is pending.
     */
    boolean hasMore = false;

    /**
     * Static and raw-typed, so its contents outlive any one fragment instance; it is passed to the
     * adapter in setupRecyclerView.
     */
    public static ArrayList messages = new ArrayList<>();


    boolean isLoading = false, canLoadMore = true;
    TextView emptyText, titleText;

    LinearLayout progressLayout;

    int pageOffset = 0;


    private void loadMessages(final int offset) {
        Request stringRequest = new StringRequest(Request.Method.POST,
                "https://backend.example/japi/getMessages",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        AppLog.debug("res", "res=" + res);
                        try {
                            swipeRefresh.setVisibility(View.VISIBLE);
                            swipeRefresh.setEnabled(true);
                            // When at least a page's worth of entries is held and the last one is
                            // null, that null entry is dropped before new data is merged.
                            // notifyItemRemoved receives the new size, which equals the old last
                            // index. For example, 11 entries with null at index 10 become 10, and
                            // position 10 is reported removed.
                            if (messages.size() >= AppConstants.pageSize && messages.get(messages.size() - 1) == null) {
                                messages.remove(messages.size() - 1);
                                adapter.notifyItemRemoved(messages.size()); // Remove progress item
                            }

                            // A response that arrives while the refresh spinner is showing
                            // replaces the list instead of being appended to it.
                            if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                                messages.clear();
                                swipeRefresh.setRefreshing(false);
                            }

                            // The parsed page goes into its own list first, so its size can be
                            // checked before it is merged into messages.
                            ApiResponseParser s=new ApiResponseParser(getActivity());

                            ArrayList messageAry =new ArrayList();
                            messageAry.addAll(s.parseInbox(res));

                            // The scroll listener is told loading has ended only after a full page
                            // of AppConstants.pageSize or more items; hasMore below uses the
                            // literal 10, the same as the limit sent in getParams.
                            if (pagination != null && messageAry.size() >= AppConstants.pageSize) {
                                pagination.setLoading(false);
                            }

                            // Fewer than 10 items, including none, stop further paging; 10 or more
                            // keep onLoadMore active.
                            hasMore = messageAry.size() < 10 ? false : true;

                            messages.addAll(messageAry);


                            adapter.notifyDataSetChanged();

                            AppLog.debug("messageAry", "messageAry=" + messages);


                            if (messages.size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                            recyclerView.stopScroll();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.error("Login Error", "Error: " + error.getMessage());
                        // On error the empty view appears only when nothing is held, so rows
                        // already on screen stay visible.
                        if (messages.size() == 0)
                            emptyLayout.setVisibility(View.VISIBLE);
                        swipeRefresh.setRefreshing(false);
                        swipeRefresh.setEnabled(true);
                        // If nothing has loaded yet, the list container is hidden and the empty
                        // view shows instead.
                        if (messages.size() == 0)
                            swipeRefresh.setVisibility(View.GONE);
                        // A failed later page sets hasMore back to true so the next scroll calls
                        // onLoadMore again. A failed first load leaves hasMore false.
                        if (offset > 0) {
                            hasMore = true;
                            if (pagination != null) pagination.setLoading(false);
                        }
                    }
                }) {
            @Override
            public Map getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Add headers here
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("user_id", SessionManager.getUserId());
                // The offset comes from onLoadMore as the count of conversations listed, so a
                // page that failed is asked for again. For example, two pages give offset 20.
                params.put("offset", Integer.toString(offset));
                params.put("limit", "10");
                params.put("type", "host");
                Log.d(logTag, "getParams: " + params);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }


    private void setupRecyclerView() {

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the static messages list and the HostInbox tag.
        adapter = new ConversationListAdapter(getActivity(), messages, logTag, getContext());
        recyclerView.setAdapter(adapter);

    }


    @Override
    public void onRefresh() {
        // The list is cleared and the adapter notified right away, so old rows disappear while the
        // request runs. The swipe gesture has already set the spinner, so the response clears the
        // list once more before adding the new page.
        messages.clear();
        adapter.notifyDataSetChanged();
        pagination.resetState();
        loadMessages(0);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MeetDocApplication.showLoadingDialog(getContext());
        recyclerView = getView().findViewById(ResourceIds2.messageRecyclerView);
        emptyLayout = getView().findViewById(ResourceIds2.emptyLayout);
        swipeRefresh = getView().findViewById(ResourceIds2.swipeRefreshLayout);
        emptyText = getView().findViewById(ResourceIds2.emptyText);
        titleText = getView().findViewById(ResourceIds2.titleText);
        progressLayout = getView().findViewById(ResourceIds2.progressLayout);

        swipeRefresh.setColorSchemeColors(getResources().getColor(ColorIds.refreshIndicatorColor));



        // Light status-bar icons over a layout drawn under the status bar, with the bar colored
        // from ColorIds.statusBarColor; these calls change the hosting activity's window.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getActivity().getWindow().setStatusBarColor(getResources().getColor(ColorIds.statusBarColor));

        // All three containers start hidden; the first response or error decides whether the list
        // container or the empty view appears.
        emptyLayout.setVisibility(View.GONE);
        swipeRefresh.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

        emptyText.setText(getString(ResourceIds4.emptyInboxMessage));

        setupRecyclerView();

        pagination = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Paging is skipped while a refresh runs or after a short page. The page number
                // from the listener is only logged; the offset is the count already held.
                if (hasMore && !swipeRefresh.isRefreshing()) {
                    hasMore = false;
                    loadMessages(messages.size());
                    Log.v("offset:", "On offset" + page);
                }
            }
        };

        recyclerView.addOnScrollListener(pagination);
        swipeRefresh.setOnRefreshListener(this);
        // Removes entries left in the static list by an earlier fragment instance before the first
        // load.
        messages.clear();
        loadMessages(0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Replaces the process-wide default uncaught-exception handler with one bound to the
        // hosting activity.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));
        View rootView = inflater.inflate(ResourceIds3.fragmentInbox, container, false);
        AppLog.info("message_main_layout", "message_main_layout: onCreateView");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload the messages when flagged
        if (reloadOnResume) {
            reloadOnResume = false;  // reset the flag
            messages.clear();        // clear existing messages
            pagination.resetState(); // reset pagination
            loadMessages(0);         // Reload messages from the server
        }
    }
}
