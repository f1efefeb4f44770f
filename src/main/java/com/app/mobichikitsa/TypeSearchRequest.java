/*
 * Builds the POST for one page of a fixed-type search, with a bearer token header from
 * SessionManager. Its body carries the user id, SearchFragment.searchType, an offset of page times
 * ten (page 2 gives 20) and limit 10, without the filter map. Before assembling it,
 * TypeSearchRequestTask is posted to the UI thread, because Volley builds the body off the main
 * thread.
 */
package com.app.mobichikitsa;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import util.SessionManager;

import java.util.HashMap;
import java.util.Map;

class TypeSearchRequest extends StringRequest {

    final SearchFragment fragment;

    final int page;

    TypeSearchRequest(SearchFragment fragment, int post, String url,
                  Response.Listener<String> listener, Response.ErrorListener errorListener, final int mOffset) {
        super(post, url, listener, errorListener);
        this.fragment = fragment;
        this.page = mOffset;
    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        headers.put("Authorization", "Bearer " + SessionManager.getToken());
        return headers;
    }

    @Override
    protected Map getParams() {
        fragment.getActivity().runOnUiThread(
                new TypeSearchRequestTask(this));

        final Map params = new HashMap();

        params.put("user_id", SessionManager.getUserId());
        params.put("type", SearchFragment.searchType);
        params.put("offset", Integer.toString(page * 10));
        params.put("limit", "10");
        Log.e(SearchFragment.LOG_TAG, "type+getParams: " + params);

        return params;
    }
}
