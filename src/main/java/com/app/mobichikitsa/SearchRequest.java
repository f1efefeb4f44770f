/*
 * Builds the POST for one page of the general search, with a bearer token header from
 * SessionManager. When Volley asks for the body it posts SearchRequestTask to the UI thread, then
 * assembles the form fields. The page number times ten gives the offset, e.g. page 3 sends offset
 * 30 with limit 10. SearchFragment.searchParams is merged last, so its keys override these
 * defaults.
 */
package com.app.mobichikitsa;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.parse.AppConfig;
import util.SessionManager;

import java.util.HashMap;
import java.util.Map;

class SearchRequest extends StringRequest {

    final SearchFragment fragment;

    final int page;
    SearchRequest(SearchFragment fragment, int post, String url,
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
        // Volley builds the body off the main thread, so list and view changes are posted instead
        // of run here.
        fragment.getActivity().runOnUiThread(
                new SearchRequestTask(this));

        final Map params = new HashMap();

        params.put(AppConfig.USER_ID_KEY, SessionManager.getUserId() == null ? "1" : SessionManager.getUserId());
        params.put("offset", Integer.toString(page * 10));
        params.put("limit", "10");
        params.put("searchtype", MoreFilter.lastSearchQuery);
        params.putAll(SearchFragment.searchParams);
        Log.e(SearchFragment.LOG_TAG, "search+getParams: " + params);

        return params;
    }
}
