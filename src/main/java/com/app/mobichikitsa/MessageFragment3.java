/*
 * Shows guest-type message conversations in a paged list with pull-to-refresh, a loading animation
 * and a null footer row. onCreateView binds the views. onActivityCreated wires the adapter over
 * the static messages list, adds an endless scroll listener and requests page 0. loadMessages
 * takes a page index. Volley calls getParams off the main thread; it turns the index into an
 * offset of index times 10 and posts a UI-thread task that adds the footer or shows the animation.
 * The reply handlers remove the footer, append the parsed rows, set hasMore from the page size and
 * switch between the list and the empty layout.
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

public class MessageFragment3 extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static and handed to the adapter as is; a null entry is the loading footer, not a
     * conversation.
     */
    public static ArrayList messages = new ArrayList();
    public static String logTag = "MessageFragment";
    /**
     * Allows the next scroll load; cleared when one starts and restored by a full page or by an
     * error while rows are shown.
     */
    boolean hasMore = false;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    RelativeLayout emptyLayout;
    LottieAnimationView loadingAnimation;
    ConversationListAdapter adapter;
    EndlessScrollListener scrollListener;
    TextView emptyText;
    TextView actionView;

    /**
     * Raised from outside this class; onResume reloads once and clears it.
     */
    public static boolean refreshNeeded = false;

    /**
     * The argument is a page index, not a row offset: 0 means the first 10 rows, and 2 means rows
     * from 20 on.
     */
    private void loadMessages(int offset) {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/japi/getMessages",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.debug(logTag ,"res="+response);
                        try{
                            loadingAnimation.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            swipeRefresh.setEnabled(true);
                            // Removes the null footer that getParams adds once the list holds at
                            // least PAGE_SIZE rows; the removed position equals the size after
                            // removal.
                            if (messages.size() >= AppConstants.PAGE_SIZE && messages.get(messages.size() - 1) == null) { //remove loading view
                                messages.remove(messages.size() - 1);
                                adapter.notifyItemRemoved(messages.size());
                            }
                            if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                                messages.clear();
                                swipeRefresh.setRefreshing(false);
                            }

                            ApiResponseParser mResponseParser=new ApiResponseParser(getActivity());
                            ArrayList messageAry=new ArrayList();
                            messageAry.addAll(mResponseParser.parseInbox(response));
                            // Rows are appended before hasMore is judged, so a short last page is
                            // still shown.
                            messages.addAll(messageAry);
                            recyclerView.stopScroll();
                            adapter.notifyDataSetChanged();

                            // Fewer than 10 new rows ends paging. Ten rows keep it going, and the
                            // next scroll asks for the next page.
                            if (messageAry.size() < 10) {
                                hasMore = false;
                            }else
                                hasMore = true;

                            if (scrollListener != null && messageAry.size() >= AppConstants.PAGE_SIZE) {
                                scrollListener.setLoading(false);
                            }

                            if(messages.size() > 0){
                                emptyLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }else{
                                recyclerView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }

                        }catch (Exception e){
                            // A parse or view failure still ends the animation and the swipe
                            // spinner; rows already held stay, and the empty layout appears only
                            // when there are none.
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                            loadingAnimation.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);
                            swipeRefresh.setEnabled(true);
                            if (messages.size() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.error("Login Error", "Error: " + error.getMessage());
                        // Here the footer is removed whenever the list is non-empty, with no
                        // PAGE_SIZE test.
                        if (messages.size() > 0 && messages.get(messages.size() - 1) == null) {
                            messages.remove(messages.size() - 1);
                            adapter.notifyItemRemoved(messages.size());
                        }
                        // With rows shown, hasMore is restored so scrolling retries the page that
                        // failed. For example, 20 rows give page 2 again. With no rows, the empty
                        // layout stands in.
                        if (messages.size() > 0) {
                            hasMore = true;
                            if (scrollListener != null) scrollListener.setLoading(false);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        loadingAnimation.setVisibility(View.GONE);

                        swipeRefresh.setRefreshing(false);
                        swipeRefresh.setEnabled(true);
                    }
                }
        ) {

            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }


            @Override
            protected Map getParams() {
                // Volley builds the body off the main thread, so the view and list changes are
                // posted to the UI thread and run after this returns. With at least PAGE_SIZE rows
                // a null footer is appended. With no rows and no swipe, the full-screen animation
                // shows and swiping is disabled until a reply.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        emptyLayout.setVisibility(View.GONE);
                        if (messages.size() >= AppConstants.PAGE_SIZE) {
                            //...Add a loading view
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
                // Offset is page times 10, so page 3 sends 30; the limit of 10 matches the hasMore
                // test.
                params.put("offset", Integer.toString(offset * 10));
                params.put("limit", "10");
                params.put("type","guest");
                AppLog.debug(logTag, "parameters==" + params.toString());
                return params;
            }
        };

        // A 20-second socket timeout with no retry, so one failure goes straight to the error
        // listener.
        int socketTimeout = 20000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0, //0 means no retry
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        MeetDocApplication.getInstance().addRequestChecked(postRequest);

    }

    @Override
    public void onRefresh() {
        // Emptied and redrawn before the request; the reply sees isRefreshing and clears again
        // before appending.
        messages.clear();
        adapter.notifyDataSetChanged();
        scrollListener.resetState();
        loadMessages(0);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MeetDocApplication.showLoadingDialog(getContext());
        // Starts with the empty layout and animation hidden and drops rows left by an earlier
        // instance before the first request.
        emptyLayout.setVisibility(View.GONE);
        loadingAnimation.setVisibility(View.GONE);
        messages.clear();
        emptyText.setText(getString(StringRes.noMessagesText));
        // Switches the guest bottom navigation to the MeetDoc tab.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetDocApplication.disableViewTemporarily(actionView);

                // The guest home holds this tab; its home is the MeetDoc tab (HomeFragment).
                GuestMainActivity.bottomNav.setSelectedItemId(R.id.nav_meetdoc);
            }
        });

        swipeRefresh.setOnRefreshListener(this);


        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ConversationListAdapter(getActivity(), messages,logTag,getContext());

        recyclerView.setAdapter(adapter);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                if (hasMore && !swipeRefresh.isRefreshing()) {
                    hasMore = false;
                    // Derives the page from the rows held: 20 rows give page 2, which getParams
                    // turns into offset 20.
                    loadMessages(messages.size() / 10);
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        loadMessages(0);

    }



    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Replaces the process-wide handler for uncaught exceptions each time the view is created.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));
        View root = inflater.inflate(LayoutRes.messageMainLayout, container, false);

        // Views are bound here, so they exist before onActivityCreated uses them.
        recyclerView = (RecyclerView) root.findViewById(IdRes.messageList);
        loadingAnimation = (LottieAnimationView) root.findViewById(IdRes.loadingAnimation);
        emptyLayout = (RelativeLayout) root.findViewById(IdRes.emptyLayout);
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(IdRes.swipeRefresh);
        actionView = root.findViewById(IdRes.actionButton);
        emptyText = root.findViewById(IdRes.emptyText);

        swipeRefresh.setColorSchemeColors(getResources().getColor(ColorRes.themeColor));

        return root;
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 0 once per raised flag; clearing it first means a later resume does
        // not reload again.
        if (refreshNeeded) {
            refreshNeeded = false;
            messages.clear();
            scrollListener.resetState();
            loadMessages(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
