/*
 * Invite screen that shows server-provided content in a WebView, shares a text through the system
 * chooser and sends invitation emails. Addresses come either from tokens in the completion field,
 * tracked in the static selectedEmails list, or from one typed address that must match the
 * platform email pattern. sendInvite builds the comma-separated emailsText, and sendInvitation
 * POSTs it with the user id and language. A successful send clears both the field and the list.
 * loadAdminData, started in onCreate, fills contentMap from the settings response and renders
 * main_content and sub_content.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.external.ContactsCompletionView;
import com.tokenautocomplete.TokenCompleteTextView;

import app.parse.ApiResponseParser;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;
import chat.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriends extends BaseActivity implements TokenCompleteTextView.TokenListener {
    ImageView backButton;
    TextView titleView,shareButton,sendButton;
    ContactsCompletionView emailInput;
    WebView contentWebView;
    LinearLayout listLayout,formLayout;
    Dialog progressDialog;
    /**
     * Built by sendInvite and read by the request's getParams when Volley builds the body, so it
     * must be set before sendInvitation queues the request.
     */
    String emailsText;
    /**
     * Static, so it is emptied when the screen is created and again after a successful
     * send.
     */
    public static ArrayList selectedEmails = new ArrayList<>();
    /**
     * Back press with viewMode 1 restores the list layout and resets it to 0; any other value
     * closes the screen.
     */
    int viewMode = 0;
    /**
     * Settings parsed from the admindata response; main_content and sub_content are read from it
     * for the WebView.
     */
    HashMap contentMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(InviteFriends.this));
        setContentView(LayoutRes.activityInviteFriends);

        MeetDocApplication.showLoadingDialog(InviteFriends.this);
        backButton = (ImageView) findViewById(IdRes.backArrow);
        titleView = (TextView) findViewById(IdRes.titleText);
        shareButton = (TextView) findViewById(IdRes.shareButton);
        sendButton = (TextView) findViewById(IdRes.sendButton);
        emailInput = (ContactsCompletionView)findViewById(IdRes.emailInput);
        contentWebView = (WebView)findViewById(IdRes.contentWebView);
        listLayout = (LinearLayout)findViewById(IdRes.listLayout);
        formLayout = (LinearLayout)findViewById(IdRes.formLayout);

        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(StringRes.inviteFriendsTitle));
        // In Arabic the token field is forced right-to-left and the back arrow is mirrored.
        if (MeetDocApplication.isArabicLocale(InviteFriends.this)) {
            emailInput.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        if (MeetDocApplication.isArabicLocale(InviteFriends.this)) {
            backButton.setRotation(180);
        } else {
            backButton.setRotation(0);
        }
        backButton.setOnClickListener(v-> showPreviousView());
        shareButton.setOnClickListener(v-> shareApp(v));
        sendButton.setOnClickListener(v-> sendInvite(v));

        // A space typed in the field ends the current token.
        emailInput.setSplitChar(' ');
        selectedEmails.clear();
        emailInput.setTokenListener(this);
        emailInput.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        MeetDocApplication.hideKeyboard(InviteFriends.this, findViewById(IdRes.rootLayout));

         // Loads asynchronously; the WebView is filled only when the response arrives.
         loadAdminData();
        // Created after the admin request is queued and shown only by sendInvitation.
        progressDialog = MeetDocApplication.createMessageDialog(InviteFriends.this, getString(StringRes.loadingMessage));

    }

    private void shareApp(View v) {
        // The share button stays disabled until onResume enables it again, so a quick second tap
        // cannot open a second chooser.
        MeetDocApplication.disableViewTemporarily(shareButton);
        shareButton.setEnabled(false);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, SessionManager.getShareText());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(StringRes.shareChooserTitle)));
    }

    private void sendInvite(View v) {
        MeetDocApplication.disableViewTemporarily(sendButton);
        sendButton.setEnabled(false);
        if(!selectedEmails.isEmpty()){
             // Example: a list printing as "[first, second]" loses both brackets and every space,
             // giving "first,second". Spaces inside an entry are removed as well.
             emailsText = selectedEmails.toString();
            emailsText = emailsText.replace("[", "");  //remove the left bracket
            emailsText = emailsText.replace("]", "");  //remove the right bracket
            emailsText = emailsText.replaceAll(" ","");

            AppLog.debug("Emails====",""+emailsText);
        }else if(!(emailInput.getText().toString().trim().length() == 0) &&
                Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()){
            // Used only when no token was recorded: the whole trimmed text must match
            // Patterns.EMAIL_ADDRESS, so one address is accepted, not a list.
            emailsText = emailInput.getText().toString().trim();
        }else{
            MeetDocApplication.showAlert(InviteFriends.this,
                    getResources().getString(StringRes.alertTitle),
                    getResources().getString(StringRes.invalidEmailMessage));
            // Re-enabled here because no request follows; on the request path each listener
            // enables it again.
            sendButton.setEnabled(true);
            return;
        }
        sendInvitation();
    }

    @Override
    public void onTokenAdded(Object object) {
        // Adds UserSession.getSharedValue() rather than the token object passed in, so the list
        // holds whatever that value is when the token is added.
        selectedEmails.add(UserSession.getSharedValue());
        Log.v("Add" + UserSession.getSharedValue(), "mail" + selectedEmails);
    }

    @Override
    public void onTokenRemoved(Object object) {
        for (Object table : emailInput.getObjects()) {
        }
        // List.remove(Object) drops only the first element equal to the shared value and does
        // nothing when none matches.
        selectedEmails.remove(UserSession.getSharedValue());
        Log.v("remove" + UserSession.getSharedValue(), "mail" + selectedEmails);
    }

    private void sendInvitation() {

        // Shown for the request's lifetime and dismissed first in both the response and the error
        // listener.
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://clinic.example/japi/sendinvitefriends", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);

                    // Check for error node in json
                    String status = JsonUtils.getString(jObj,"status");
                    String message = JsonUtils.getString(jObj,"message");

                    // Status "true" shows the server message and clears the field and list so the
                    // next send starts empty; "error" opens a message dialog unless one is
                    // showing; any other status shows a "Failed" dialog with the message.
                    if (status.equalsIgnoreCase("true")) {
                        MeetDocApplication.showInfoDialog(InviteFriends.this,
                                getResources().getString(StringRes.inviteSentTitle),message);
                        emailInput.clear();
                        selectedEmails.clear();
                    }else if(JsonUtils.getString(jObj,"status")
                            .equalsIgnoreCase("error")){
                        // Only open a message dialog when none is already showing
                        Dialog mdialog = MeetDocApplication.dialog;
                        if(mdialog!=null && mdialog.isShowing()){

                        }else{
                            MeetDocApplication.showMessageDialog(InviteFriends.this,
                                    JsonUtils.getString(jObj, "message"));
                        }
                    }else {
                        MeetDocApplication.showInfoDialog(InviteFriends.this, "Failed",message);
                    }
                    for (int i = 0; i < 20; i++) {
                    }
                    // Re-enabled after every parsed response, whatever the status.
                    sendButton.setEnabled(true);
                } catch (Exception e) {
                    // JSON error
                    ToastUtil.makeText(InviteFriends.this,getResources().getString(StringRes.errorMessage), Toast.LENGTH_SHORT).show();
                    sendButton.setEnabled(true);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                ToastUtil.makeText(InviteFriends.this,getResources().getString(StringRes.errorMessage), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                sendButton.setEnabled(true);

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization","Bearer "+ SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                SharedPreferences sharedPref = getSharedPreferences("LangPref",0);
                String language = sharedPref.getString("language_code","en");
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", SessionManager.getUserId());
                params.put("email", emailsText);
                params.put("language",language);

                return params;
            }
        };
        // 20-second timeout and no retries, so Volley never sends the invite a second time after a
        // timeout.
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        MeetDocApplication.getInstance().addRequestChecked(strReq);
    }

    @Override
    public void onBackPressed() {
        showPreviousView();
    }

    /**
     * Used by both the back arrow and the system back key, so both follow the same viewMode rule.
     */
    private void showPreviousView() {
        if(viewMode == 1){
            viewMode = 0;
            sendButton.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.VISIBLE);
            formLayout.setVisibility(View.GONE);
        }else{
            finish();
        }
    }

    private void loadAdminData() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://clinic.example/japi/admindata", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Settings are parsed before the status is checked, so contentMap takes whatever
                // parseSettings returns even for error responses.
                ApiResponseParser responseParser = new ApiResponseParser(InviteFriends.this);
                Map<String,String> settingsMap = responseParser.parseSettings(response);
                contentMap.putAll(settingsMap);

                try {
                    JSONObject jObj = new JSONObject(response);

                    String status = JsonUtils.getString(jObj,"status");
                    if (status.equalsIgnoreCase("true")) {
                        // JavaScript and overview mode are enabled for the server's HTML before it
                        // is loaded.
                        contentWebView.getSettings().setJavaScriptEnabled(true);
                        contentWebView.getSettings().setLoadWithOverviewMode(true);
                        getSharedPreferences("ThemePref",0);
                        if(MeetDocApplication.isArabicLocale(InviteFriends.this)) {
                            // For Arabic the content is wrapped in an html element with dir="rtl"
                            // so the WebView lays it out right to left. Both branches join the two
                            // parts with a newline, and a missing key is concatenated as the text
                            // null.
                            contentWebView.loadDataWithBaseURL(null, "<html dir=\"rtl\" lang=\"\"><body>" + contentMap.get("main_content") + "\n" + contentMap.get("sub_content") + "</body></html>", "text/html; charset=utf-8", "utf-8", null);
                        } else {
                            contentWebView.loadDataWithBaseURL(null, contentMap.get("main_content") + "\n" + contentMap.get("sub_content"), "text/html; charset=utf-8", "utf-8", null);
                        }
                    }else if(JsonUtils.getString(jObj,"status")
                            .equalsIgnoreCase("error")){
                        // An error status shows an alert the user cannot cancel.
                        MeetDocApplication.showAlertNonCancelable(InviteFriends.this, getString(StringRes.alertTitle), JsonUtils.getString(jObj,
                                "message"));
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure is only logged; the WebView stays empty.
                AppLog.error("Login Error", "Error: " + error.getMessage());
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization","Bearer "+ SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only user_id is sent here; unlike the invite request, no language field is
                // added.
                params.put("user_id", SessionManager.getUserId());

                return params;
            }

        };
        // Unlike the other requests, this one keeps Volley's default retry policy.
        MeetDocApplication.getInstance().addRequestChecked(strReq);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables sharing after the chooser closes and the screen comes back.
        shareButton.setEnabled(true);
        MeetDocApplication.showLoadingDialog(InviteFriends.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The network receiver is unregistered each time the screen leaves the foreground.
        MeetDocApplication.unregisterNetworkReceiver(this);
    }




}
