/*
 * Runs on the main thread as a fixed-type search builds its body, preparing the list and marking
 * the scroll listener as loading. With a full page or more listed it appends a null that the
 * adapter draws as a loading row. On an empty list outside pull-to-refresh it disables refresh
 * and, for page 0, hides the list and records the endpoint, type and PAGE_SIZE limit in
 * requestParams.
 */
package com.app.mobichikitsa;

import android.view.View;

import app.parse.AppConfig;

class TypeSearchRequestTask implements Runnable {
    final TypeSearchRequest request;

    TypeSearchRequestTask(TypeSearchRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        if (SearchFragment.results.size() >= AppConfig.PAGE_SIZE) {
            SearchFragment.results.add(null);
            SearchFragment.adapter.notifyItemInserted(SearchFragment.results.size() - 1);
        } else if (SearchFragment.results.size() == 0  && !request.fragment.swipeRefresh.isRefreshing()) {
            if (request.page == 0) {
                request.fragment.recyclerView.setVisibility(View.GONE);
                request.fragment.requestParams.put("url", "https://api.example/japi/php/typesearch");
                request.fragment.requestParams.put("type", SearchFragment.searchType);
                request.fragment.requestParams.put("limit", AppConfig.PAGE_SIZE + "");
            }

            request.fragment.swipeRefresh.setEnabled(false);
        }

        if (request.fragment.scrollListener != null)
            request.fragment.scrollListener.setLoading(true);
    }
}
