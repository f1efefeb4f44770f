/*
 * Shows the doctor-type message conversations in a paged list with pull-to-refresh.
 * onActivityCreated finds the views and builds the adapter over the static doctorMessages list. It
 * then attaches an endless scroll listener and requests the first page. Later loads come from
 * scrolling, a swipe, or a resume with refreshNeeded set. Every load goes through loadMessages,
 * which posts the offset, limit 10 and type "doctor". Its reply handler appends the parsed rows to
 * the shared list and switches between the list and the empty layout. hasMore gates scroll loads:
 * it is cleared before each scroll request and set again only when a reply brings at least 10
 * rows.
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
import android.widget.Toast;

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
import app.util.ToastUtil;

import chat.ConversationListAdapter;
import chat.EndlessScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;


public class DoctorMessageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Static, so rows outlive this fragment instance; the adapter is given this same list, and
     * every reload from offset 0 clears it first.
     */
    public static ArrayList doctorMessages = new ArrayList();
    /**
     * Raised from outside this class to ask for a reload; onResume consumes it once and resets it
     * to false.
     */
    public static boolean refreshNeeded=false;
    public static String logTag = "DoctorMessage";
    TextView statusText,actionView;
    LinearLayout contentLayout;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    RelativeLayout emptyLayout;
    ConversationListAdapter adapter;
    EndlessScrollListener scrollListener;
    /**
     * Only hasMore drives behaviour here: it allows the next scroll load.
     */
    boolean hasMore=false,loading=false,initial=true;
    int offset=0;
    LinearLayoutManager layoutManager;

    /**
     * Queues one POST for rows starting at offset and returns at once; the list changes only later
     * in the callbacks. getParams reads this parameter, not the field of the same name.
     */
    private void loadMessages(int offset){


        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/japi/getMessages",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLog.debug("res","res="+response);
                        try{
                            // The refresh container is hidden until the first reply and hidden
                            // again on an error while the list is empty, so each reply makes it
                            // visible.
                            swipeRefresh.setVisibility(View.VISIBLE);
                            swipeRefresh.setEnabled(true);
                            // A null last row is a placeholder; it is dropped, and the removed
                            // position equals the size after removal (for example 10 after going
                            // from 11 rows to 10).
                            if (doctorMessages.size()>= AppConstants.PAGE_SIZE && doctorMessages.get(doctorMessages.size()-1) == null) { //remove loading view
                                doctorMessages.remove(doctorMessages.size()-1);
                                adapter.notifyItemRemoved(doctorMessages.size());
                            }
                            // A reply to a swipe replaces the list instead of extending it, so
                            // rows still held are cleared before appending.
                            if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                                doctorMessages.clear();
                                swipeRefresh.setRefreshing(false);
                            }

                            ApiResponseParser mResponseParser=new ApiResponseParser(getActivity());
                            ArrayList messageAry=new ArrayList();
                            messageAry.addAll(mResponseParser.parseInbox(response));

                            // Only a full page resets the listener's loading state; a short page
                            // leaves it as it is.
                            if (scrollListener != null && messageAry.size() >= AppConstants.PAGE_SIZE) {
                                scrollListener.setLoading(false);
                            }

                            // Fewer than 10 rows marks the last page. With 10 rows hasMore becomes
                            // true and the next scroll loads; with 7 it stays false and scrolling
                            // requests nothing more.
                            if (messageAry.size() < 10) {
                                hasMore = false;
                            }else
                                hasMore = true;
                            doctorMessages.addAll(messageAry);


                            adapter.notifyDataSetChanged();
                            AppLog.debug("messageAry","messageAry="+doctorMessages);
                            if(doctorMessages.size() > 0){
                                emptyLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }else{
                                recyclerView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                            recyclerView.stopScroll();





                        }catch (Exception e){
                            // Any exception while parsing or updating views ends here with the
                            // request-failed toast; rows appended before the throw stay in the
                            // list.
                            ToastUtil.makeText(getContext(), getResources().getString(StringRes.requestFailed), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only while the fragment is attached: the user may have left the screen.
                        if (getContext() != null) ToastUtil.makeText(getContext(), getResources().getString(StringRes.requestFailed), Toast.LENGTH_SHORT).show();
                        AppLog.error("Login Error", "Error: " + error.getMessage());
                        // The empty layout is shown only when nothing has been loaded. Rows
                        // already loaded stay in the list, and their container stays shown.
                        if(doctorMessages.size() == 0){
                            emptyLayout.setVisibility(View.VISIBLE);
                        }

                        // Ends a swipe's spinner and keeps the gesture enabled so the user can
                        // pull again to retry.
                        swipeRefresh.setRefreshing(false);
                        swipeRefresh.setEnabled(true);
                        swipeRefresh.setVisibility(doctorMessages.size() == 0 ? View.GONE : View.VISIBLE);
                    }
                }
        ) {

            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                // The token is read from the session each time Volley asks for headers.
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }


            @Override
            protected Map getParams() {
                Map params = new HashMap();

                params.put("user_id", SessionManager.getUserId());
                // Sent unchanged: the scroll path already multiplies the page by 10.
                params.put("offset", Integer.toString(offset));
                params.put("limit", "10");
                params.put("type","doctor");
                Log.d(logTag, "getParams: "+params.toString());
                return params;
            }
        };

        // A 20-second socket timeout with zero retries, so a single failure goes straight to the
        // error listener.
        int socketTimeout = 20000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        MeetDocApplication.getInstance().addRequestChecked(postRequest);


    }

    /**
     * Requires recyclerView to be found first; it also creates layoutManager, which the scroll
     * listener needs.
     */
    private void setupRecyclerView() {
        layoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter=new ConversationListAdapter(getActivity(),doctorMessages, logTag,getContext());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Empties and redraws the list before requesting; the reply also sees isRefreshing and clears
     * again before appending.
     */
    @Override
    public void onRefresh() {
        doctorMessages.clear();
        adapter.notifyDataSetChanged();
        scrollListener.resetState();
        loadMessages(0);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MeetDocApplication.showLoadingDialog(getContext());
        recyclerView= (RecyclerView) getView().findViewById(IdRes.messageList);

        emptyLayout= (RelativeLayout) getView().findViewById(IdRes.emptyLayout);
        swipeRefresh= (SwipeRefreshLayout) getView().findViewById(IdRes.swipeRefresh);
        statusText= (TextView) getView().findViewById(IdRes.emptyText);
        actionView= (TextView) getView().findViewById(IdRes.actionButton);
        contentLayout= (LinearLayout) getView().findViewById(IdRes.contentLayout);
        
        // The empty text is preset and the refresh container hidden, so nothing of the list shows
        // until the first reply.
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(getResources().getString(StringRes.noMessagesText));
        swipeRefresh.setColorSchemeColors(getResources().getColor(ColorRes.themeColor));
        getActivity().getWindow().setStatusBarColor(getResources().getColor(ColorRes.themeColor));
        swipeRefresh.setVisibility(View.GONE);
        setupRecyclerView();
        // Must come after setupRecyclerView, because layoutManager is still null before it.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // No load while a swipe is in progress. Clearing hasMore first stops repeated
                // scroll callbacks from queueing the same page before the reply. Page 3, for
                // example, asks for offset 30.
                if (hasMore && !swipeRefresh.isRefreshing()) {
                    hasMore = false;
                    loadMessages(page*10);
                    Log.v("offset:","On offset"+page);
                }
            }
        };

        recyclerView.addOnScrollListener(scrollListener);


        swipeRefresh.setOnRefreshListener(this);
        // Drops rows left in the static list by an earlier instance before the first page.
        doctorMessages.clear();
        loadMessages(0);
       actionView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               MeetDocApplication.disableViewTemporarily(actionView);
               MeetDocApplication.showDoctorHome(getContext());
           }
       });
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Replaces the process-wide handler for uncaught exceptions each time the view is created.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));
        View root = inflater.inflate(LayoutRes.messageMainLayout, container, false);
        AppLog.info("message_main_layout","message_main_layout: onCreateView");
        return root;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads from offset 0 once per raised flag; the flag is reset first so a later resume
        // does not reload again.
        if (refreshNeeded) {
            refreshNeeded = false;
            doctorMessages.clear();
            scrollListener.resetState();
            loadMessages(0);

        }
    }

}
