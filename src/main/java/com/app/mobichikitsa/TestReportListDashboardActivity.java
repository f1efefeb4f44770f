package com.app.mobichikitsa;

import java.util.HashMap;
import java.util.Map;

import util.SessionManager;

/**
 * "Test reports" card of the dashboard: every test report of the signed-in user, from
 * getTestReportList {userId}, shown and opened like TestResultList's rows.
 */
public class TestReportListDashboardActivity extends TestResultList {

    @Override
    protected int title() {
        return R.string.test_reports_title;
    }

    @Override
    protected String url() {
        return "https://app-backend.example/japi/getTestReportList";
    }

    @Override
    protected Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SessionManager.getUserId());
        return params;
    }
}
