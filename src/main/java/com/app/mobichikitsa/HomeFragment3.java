/*
 * Drives the profile tab. When its activity is created it binds the views and fills the name and
 * photo from SessionManager, split between type "user" and every other type, which it treats as a
 * doctor. It then wires each row's click handler and sends two requests: one fills
 * DoctorSignUpActivity.languageList and the decrypted keys, the other refreshes hospital status,
 * currency code and the status banner. Most doctor rows do nothing while the session hospital
 * status is "false". Logout runs from the dialog to LogoutConfirmListener, then logout(), then on
 * server success performLogout, which signs out push, clears session and preferences and restarts
 * at LoginActivity.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.mobichikitsa.model.FamilyMemberListActivity;

import app.parse.ApiResponseParser;
import app.parse.AppConfig;
import app.parse.JsonUtils;

import app.util.AppLog;
import app.util.CryptoUtil;
import app.util.ImageLoader;
import util.SessionManager;
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields stay null until onActivityCreated binds them, so every click handler and every
 * response callback below depends on that method having run first.
 */
public class HomeFragment3 extends Fragment {
ImageView backButton, profileImage;
    TextView nameView, subtitleView, unapprovedHospitalView;
    RelativeLayout familyMembersLayout,chestoLayout,profileEditRequestLayout, abhaLayout, phrLayout, logoutLayout;
    RelativeLayout settingsLayout, patientIdLayout;
    RelativeLayout reviewsLayout, profileEditLayout, inviteFriendsLayout, hospitalStatusLayout;
    LinearLayout transactionHistoryLayout;
    /**
     * Created in onActivityCreated, shown by openAbha, and dismissed by whichever fetchAbhaProfile
     * callback fires.
     */
    Dialog progressDialog;
    /**
     * Both point at the MeetDocPref file: fetchAbhaProfile reads user_id through preferences, and
     * performLogout wipes the file through the editor.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * Holds the last hospital_status from admindata, or "" before any response. The gating methods
     * read SessionManager.getHospitalStatus instead, which loadAdminData updates at the same time.
     */
    String hospitalStatus = "";

    public HomeFragment3() {
        // Required empty public constructor
    }


    /**
     * Fetches admin listing properties. When status is "true" it rebuilds
     * DoctorSignUpActivity.languageList from the languages array and stores the decrypted map and
     * translate keys in SessionManager. Any other status leaves the list empty, because it is
     * cleared before the status is checked.
     */
    private void loadLanguages() {

        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://clinic.example/japi/getAdminListingProperties", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The list is static and shared, so it is emptied first; a repeated load then
                // replaces the entries instead of appending duplicates.
                DoctorSignUpActivity.languageList.clear();
                new ApiResponseParser(getActivity()).new EmptyParser();

                try {
                    JSONObject result = new JSONObject(response);

                    // A response with no status field gives "", which fails the "true" check and
                    // skips all parsing.
                    String status = result.has("status") ? result.getString("status") : "";
                    if (status.equalsIgnoreCase("true")) {
                        JSONArray results = result.getJSONArray("languages");
                        // Each entry must carry id, name and lname. A missing one makes getString
                        // throw, and control jumps to the catch. Entries added before it stay in
                        // the list, and the keys below are never stored.
                        for (int i = 0; i < results.length(); i++) {
                            String id = results.getJSONObject(i).getString("id");
                            String name = results.getJSONObject(i).getString("name");
                            String lname = results.getJSONObject(i).getString("lname");

                            // Each language becomes one untyped map holding its three string
                            // fields.
                            HashMap map = new HashMap();
                            map.put("id", id);
                            map.put("name", name);
                            map.put("lname", lname);
                            DoctorSignUpActivity.languageList.add(map);

                        }

                        // Both keys arrive encrypted and are stored only after CryptoUtil.decrypt.
                        // They are written only on the "true" path, after every language entry has
                        // parsed.
                        String encryptedGoogleMapKey = JsonUtils.getString(result, "googleMapKey");
                        String googleMapKey  = CryptoUtil.decrypt(encryptedGoogleMapKey);
                        SessionManager.setGoogleMapKey(googleMapKey);

                        String encryptedGoogleTranslateKey = JsonUtils.getString(result, "googleTranslateKey");
                        String googleTranslateKey  = CryptoUtil.decrypt(encryptedGoogleTranslateKey);
                        SessionManager.setGoogleTranslateKey(googleTranslateKey);

                    }

                } catch (Exception e) {
                    // Malformed responses are ignored.
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error("Error", " " + error.getMessage());
            }
        }) {

            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;

            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Language code comes from the LangPref file and falls back to "en" when none was
                // ever saved.
                SharedPreferences languagePreferences = getActivity().getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                String language_code = languagePreferences.getString("language_code", "en");

                params.put("language", language_code);
                return params;
            }
        };

        // DefaultRetryPolicy(20000, 0, multiplier) makes one attempt with a 20 s timeout and no
        // resend. With zero retries the backoff multiplier never applies. The other requests here
        // use the same policy.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MeetDocApplication.getInstance().addRequestIfSecure(strReq, getActivity());
    }

    /**
     * Posts the session user id to admindata. Status "true" refreshes the hospitalStatus field and
     * session copy, AppConfig.currencyCode and the banner. Status "error" shows a non-cancelable
     * alert with the server's message. Any other status is ignored.
     */
    private void loadAdminData(){

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://clinic.example/japi/admindata", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = JsonUtils.getString(jObj, "status");

                    if (status.equalsIgnoreCase("true")) {
                        JSONObject result = jObj.getJSONObject("result");

                        // A missing hospital_status becomes "". That counts as not "false", so the
                        // banner is hidden and the doctor-only rows open.
                        hospitalStatus = result.has("hospital_status") ? result.getString("hospital_status") : "";
                        SessionManager.setHospitalStatus(hospitalStatus);
                        // A missing currency_code resets the global code to "" instead of keeping
                        // the earlier value.
                        AppConfig.currencyCode = result.has("currency_code") ? result.getString("currency_code") : "";

                        // Only the text "false", in any letter case, shows the banner. This
                        // repeats the check onActivityCreated made on the cached session value,
                        // now using the fresh server value.
                        if(hospitalStatus.equalsIgnoreCase("false"))
                            hospitalStatusLayout.setVisibility(View.VISIBLE);
                        else
                            hospitalStatusLayout.setVisibility(View.GONE);
                    } else if (status.equalsIgnoreCase("error")) {
                        MeetDocApplication.showAlertNonCancelable(getActivity(), getString(StringRes.error_title), JsonUtils.getString(jObj, "message"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error("Admin Error", "Error: " + error.getMessage());

            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            /**
             * Passing user parameters to our server
             * @return
             */
            @Override
            protected Map<String, String> getParams() {
                // user_id here comes from SessionManager, whereas fetchAbhaProfile reads user_id
                // from the MeetDocPref preferences.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", SessionManager.getUserId());

                return params;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        MeetDocApplication.getInstance().addRequestIfSecure(strReq, getActivity());
    }

    /**
     * Any successful response to the logout request leads straight to the local sign-out; the body
     * is only the callback argument and is never inspected.
     */
    private void onLogoutSuccess(String response) {
        Log.e("Logout Res", "LOGOUT SUCCESS");
        performLogout();
    }

    /**
     * On failure nothing is cleared, so the session stays and the user remains signed in; only a
     * toast reports it.
     */
    private void onLogoutError(VolleyError error) {
        ToastUtil.makeText(getContext(), "Failed To Logout.", Toast.LENGTH_LONG).show();
    }

    /**
     * onActivityCreated sets the back button GONE, so this handler runs only if the button is
     * later made visible.
     */
    private void onBackClicked(View view) {
        MeetDocApplication.disableViewTemporarily(backButton);
        getActivity().onBackPressed();
    }

    /**
     * Starts whichever class profileEditor returns. When it returns null (a doctor whose hospital
     * status is "false", or any other user type) the tap does nothing and the row is not disabled.
     */
    private void onProfileClicked(View view) {
        Class<?> editor = profileEditor();
        if (editor != null) {
            MeetDocApplication.disableViewTemporarily(profileEditLayout);
            startActivity(new Intent(getActivity(), editor));
        }
    }

    /** The signed-in user's profile editor: EditProfile for a user, DoctorEditProfile for a doctor whose hospital status isn't "false", else none. */
    static Class<?> profileEditor() {
        if (SessionManager.getUserType().equalsIgnoreCase("user")) {
            return EditProfile.class;
        } else if (SessionManager.getUserType().equalsIgnoreCase("doctor") && !SessionManager.getHospitalStatus().equalsIgnoreCase("false")) {
            return DoctorEditProfile.class;
        }
        return null;
    }

    private void onFamilyMembersClicked(View view){
        MeetDocApplication.disableViewTemporarily(familyMembersLayout);
        startActivity(new Intent(getActivity(), FamilyMemberListActivity.class));
    }

    /**
     * Unlike most rows, this one is not passed to disableViewTemporarily before its activity
     * starts.
     */
    private void onProfileEditRequestClicked(View view){
        startActivity(new Intent(getActivity(), ProfileEditRequestActivity.class));
    }

    /**
     * Launches the installed app named by the hard-coded package. When getLaunchIntentForPackage
     * returns null because that app is absent, it opens the app's store details page through a
     * market: URI instead.
     */
    private void openPhr(View view){
        PackageManager packageManager = requireActivity().getPackageManager();

        Intent openApp = packageManager.getLaunchIntentForPackage("in.ndhm.phr");

        if(openApp == null)
            openApp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=in.ndhm.phr"));

        startActivity(openApp);
    }

    private void openChestoWebView(View view){

        startActivity(new Intent(getContext(), ChestoWebView.class));
    }

    /**
     * Doctors reach settings only while hospital status is not "false"; every other user type
     * always does. Example: a doctor with status "false" returns without disabling the row, while
     * status "" or "true" opens SettingsActivity.
     */
    private void openSettings(View view){
        if(SessionManager.getUserType().equalsIgnoreCase("doctor")) {
            if(!SessionManager.getHospitalStatus().equalsIgnoreCase("false")) {
                MeetDocApplication.disableViewTemporarily(settingsLayout);
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            } else {
                return;
            }
        } else
        {
            MeetDocApplication.disableViewTemporarily(settingsLayout);
            startActivity(new Intent(getActivity(), SettingsActivity.class));
        }
    }

    /**
     * Uses the same doctor gate as openSettings, leading to InviteFriends.
     */
    private void openInviteFriends(View view){
        if(SessionManager.getUserType().equalsIgnoreCase("doctor")) {
            if(!SessionManager.getHospitalStatus().equalsIgnoreCase("false")) {
                MeetDocApplication.disableViewTemporarily(inviteFriendsLayout);
                startActivity(new Intent(getActivity(), InviteFriends.class));
            } else {
                return;
            }
        } else
        {
            MeetDocApplication.disableViewTemporarily(inviteFriendsLayout);
            startActivity(new Intent(getActivity(), InviteFriends.class));
        }
    }

    /**
     * Builds the confirm dialog. The positive button goes to LogoutConfirmListener, which starts
     * the server logout; the negative button goes to LogoutCancelListener, which only dismisses.
     * The dialog is passed to both so each can dismiss it.
     */
    private void showLogoutDialog(View view){
        MeetDocApplication.disableViewTemporarily(logoutLayout);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog alert = builder.create();
        alert.setMessage(getResources().getString(StringRes.logout_message));
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(StringRes.logout), new LogoutConfirmListener(this, alert));
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(StringRes.cancel), new LogoutCancelListener(this, alert));
        alert.show();

        // The dialog creates its buttons and message view during show(), so the color and font
        // styling must follow that call.
        TextView logoutButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        logoutButton.setTextColor(getResources().getColor(ColorRes.dialog_button_text));
        TextView cancelButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setTextColor(getResources().getColor(ColorRes.dialog_button_text));
        TextView textView = (TextView) alert.getWindow().findViewById(android.R.id.message);
        // The font is loaded from assets again each time the dialog opens, then applied to the
        // message and both buttons.
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "poppins_regular.otf");
        textView.setTypeface(face);
        logoutButton.setTypeface(face);
        cancelButton.setTypeface(face);
    }

    /**
     * A doctor whose status is not "false" gets the row made visible and TransactionHistory
     * opened. A doctor with "false" gets nothing. Any other user type has the row hidden and no
     * screen opened.
     */
    private void openTransactionHistory(View view){
        if(SessionManager.getUserType().equalsIgnoreCase("doctor")) {
            if(!SessionManager.getHospitalStatus().equalsIgnoreCase("false")) {
                transactionHistoryLayout.setVisibility(View.VISIBLE);
                startActivity(new Intent(getActivity(), TransactionHistory.class));
            } else {
                return;
            }
        } else {
            transactionHistoryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same doctor gate as openSettings, leading to ReviewListActivity.
     */
    private void openReviews(View view){

        if(SessionManager.getUserType().equalsIgnoreCase("doctor")) {
            if(!SessionManager.getHospitalStatus().equalsIgnoreCase("false")) {
                MeetDocApplication.disableViewTemporarily(reviewsLayout);
                startActivity(new Intent(getActivity(), ReviewListActivity.class));
            } else {
                return;
            }
        } else
        {
            MeetDocApplication.disableViewTemporarily(reviewsLayout);
            startActivity(new Intent(getActivity(), ReviewListActivity.class));
        }
    }

    /**
     * Opens SettingsActivity with the extra wayType set to "unapprovehospital". Unlike the doctor
     * rows, this tap is not gated on hospital status.
     */
    private void openUnapprovedHospital(View view){
        MeetDocApplication.disableViewTemporarily(unapprovedHospitalView);

        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        intent.putExtra("wayType", "unapprovehospital");
        startActivity(intent);
    }

    /**
     * The dialog is shown before the request is sent; only fetchAbhaProfile's success or error
     * callback dismisses it.
     */
    private void openAbha(View view){
        MeetDocApplication.disableViewTemporarily(abhaLayout);
        progressDialog.show();
        fetchAbhaProfile();
    }

    private void openPatientId(View view) {
        MeetDocApplication.disableViewTemporarily(patientIdLayout);
        startActivity(new Intent(getActivity(), PatientIdActivity.class));
    }

    /**
     * Package-private so LogoutConfirmListener can call it. It sends the logout GET with the
     * bearer token, sending success to onLogoutSuccess and failure to onLogoutError.
     */
    final void logout() {
        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://clinic.example/japi/logout", this::onLogoutSuccess, this::onLogoutError) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(strReq);
    }

    /**
     * Posts the device id, type "logout" and a fixed language "en" to pushsignout. The response
     * and any error are only logged, and nothing waits for them.
     */
    private void pushSignOut() {

        // The ANDROID_ID setting identifies this device in the sign-out parameters; it is captured
        // as a final local so the anonymous request can read it.
        final String android_id = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The header value is built now because performLogout calls SessionManager.clearSession
        // right after this method returns. Volley only asks for headers later, when the request is
        // sent.
        final String authToken = "Bearer " + SessionManager.getToken();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://clinic.example/japi/php/pushsignout", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response", "signout -" + response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error("SignoutError", "Error: " + error.getMessage());

            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", authToken);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(AppConfig.DEVICE_ID, android_id);
                params.put("type", "logout");
                params.put("language", "en");
                Log.e("signoutparam", "-" + params);
                return params;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(strReq);

    }


    /**
     * Looks up the ABHA profile for the user_id stored in MeetDocPref, using "" when absent,
     * appended directly to the query string. An empty body opens EnrolAbhaActivity; any other body
     * is passed unparsed to AbhaProfileDetails under the extra abhaProfileDetails.
     */
    public void fetchAbhaProfile() {


        String url = "https://clinic.example/japi/getAbhaUserProfile" + "?" + "UserId=" + preferences.getString("user_id", "");
        Log.e("User id :", preferences.getString("user_id", ""));

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Res:", response);
                // Dismissed before navigating, so the dialog from openAbha does not stay over the
                // next screen.
                progressDialog.dismiss();

                Intent intent;
                // Only an empty body counts as no profile; the content is not parsed or checked
                // here.
                if (response.isEmpty()) {
                    intent = new Intent(getActivity(), EnrolAbhaActivity.class);
                } else {
                    intent = new Intent(getActivity(), AbhaProfileDetails.class);
                    intent.putExtra("abhaProfileDetails", response);
                }
                startActivity(intent);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error is handled like a missing profile and also leads to
                // enrolment.
                progressDialog.dismiss();
                Intent intent = new Intent(getActivity(), EnrolAbhaActivity.class);
                startActivity(intent);
                AppLog.error("ErrorResponse", "Error: " + error.getMessage());
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }


        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(strReq);

    }

    /**
     * Order matters. Push sign-out is queued first, while the token and activity are still
     * available. Then the session and the MeetDocPref file are wiped, and the static listings,
     * messages and trips lists are emptied so their entries do not carry into the next session.
     * Finally the host activity is finished and LoginActivity starts as a new task.
     */
    public void performLogout() {
        pushSignOut();
        SessionManager.clearSession();
        // Clear all data from shared preferences
        preferencesEditor.clear();
        // commit writes synchronously, so the cleared preferences are on disk before the activity
        // finishes.
        preferencesEditor.commit();

        // Clear Main Lists
        MyListingsFragment.listings.clear();
        MessageFragment3.messages.clear();
        TripFragment.trips.clear();

        // finish() only schedules teardown, so getActivity() below still returns the host for
        // building the Intent.
        getActivity().finish();

        // Redirect user to login
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity already in the task, so Back
        // cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Start LoginActivity and pass flags to clear the activity stack
        startActivity(intent);
    }

    /**
     * Runs after onCreateView, so getView() holds the inflated layout here. It binds views,
     * creates the dialog and preferences, fills the UI and attaches handlers, and only then sends
     * the two loads. Their responses can therefore rely on bound views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Created before any handler is attached, because openAbha shows this dialog as soon as
        // the ABHA row is tapped.
        progressDialog = MeetDocApplication.createMessageDialog(requireActivity(), getString(StringRes.loading_message));

        backButton = (ImageView) getView().findViewById(IdRes.back_button);
        nameView = (TextView) getView().findViewById(IdRes.user_name);
        profileEditLayout = (RelativeLayout) getView().findViewById(IdRes.profile_edit_layout);
        profileImage = (ImageView) getView().findViewById(IdRes.profile_image);
        inviteFriendsLayout = (RelativeLayout) getView().findViewById(IdRes.invite_friends_layout);
        reviewsLayout = (RelativeLayout) getView().findViewById(IdRes.reviews_layout);
        transactionHistoryLayout = (LinearLayout) getView().findViewById(IdRes.transaction_history_layout);
        settingsLayout = (RelativeLayout) getView().findViewById(IdRes.settings_layout);
        logoutLayout = (RelativeLayout) getView().findViewById(IdRes.logout_layout);
        subtitleView = (TextView) getView().findViewById(IdRes.subtitle);
        hospitalStatusLayout = (RelativeLayout) getView().findViewById(IdRes.hospital_status_layout);
        unapprovedHospitalView = (TextView) getView().findViewById(IdRes.unapproved_hospital);
        abhaLayout = (RelativeLayout) getView().findViewById(IdRes.abha_layout);
        phrLayout = (RelativeLayout) getView().findViewById(IdRes.phr_layout);
        patientIdLayout = (RelativeLayout) getView().findViewById(IdRes.patient_id_layout);
        familyMembersLayout = (RelativeLayout) getView().findViewById(IdRes.family_members_layout);
        chestoLayout= (RelativeLayout) getView().findViewById(IdRes.chesto_layout);

        profileEditRequestLayout = (RelativeLayout) getView().findViewById(IdRes.profile_edit_request_layout);

        SharedPreferences languagePreferences = getActivity().getSharedPreferences("LangPref", Context.MODE_PRIVATE);
        String language_code = languagePreferences.getString("language_code", "en");

        // For language code "ar" the back arrow is rotated 180° to mirror it; the next step hides
        // the button regardless.
        if (language_code.equalsIgnoreCase("ar")){
            backButton.setRotation(180);
        } else {
            backButton.setRotation(0);
        }
        // Hide back button
        backButton.setVisibility(View.GONE);

        // Uses the application context; this is the same file fetchAbhaProfile reads user_id from
        // and performLogout clears.
        preferences = getActivity().getApplicationContext().getSharedPreferences("MeetDocPref", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // Sets the initial banner from the cached session status; loadAdminData re-evaluates it
        // once the server answers.
        if(SessionManager.getHospitalStatus().equalsIgnoreCase("false"))
            hospitalStatusLayout.setVisibility(View.VISIBLE);
        else
            hospitalStatusLayout.setVisibility(View.GONE);



        Log.e("FiratnameMeet","- first "+SessionManager.getFirstName()+" last "+SessionManager.getLastName()+" usertype "+SessionManager.getUserType());

        // Only the type "user", in any letter case, gets the patient rows. Every other type,
        // including an empty one, takes the doctor branch.
        if(SessionManager.getUserType().equalsIgnoreCase("user")) {
            patientIdLayout.setVisibility(View.VISIBLE);
            if (SessionManager.getAbhaNumber() == null ||
                    SessionManager.getAbhaNumber() == ""){
                familyMembersLayout.setVisibility(View.VISIBLE);
            } else {familyMembersLayout.setVisibility(View.GONE);}
            phrLayout.setVisibility(View.VISIBLE);
            // A null last name or the text "null" shows only the first name plus a trailing space.
            // For example, first "X" with last "null" gives "X ", and first "X" with last "Y"
            // gives "X Y".
            if (SessionManager.getLastName() == null){
                nameView.setText(SessionManager.getFirstName() + " ");
            } else if(!SessionManager.getLastName().equalsIgnoreCase("null")) {
                nameView.setText(SessionManager.getFirstName() + " " + SessionManager.getLastName());
            } else {
                nameView.setText(SessionManager.getFirstName() + " ");
            }
            // An empty image URL skips loading and sets the placeholder directly; a failed load
            // ends on the same placeholder.
            if(!SessionManager.getUserImage().isEmpty()) {
                new ImageLoader(SessionManager.getToken(), getContext())
                        .getPicasso()
                        .load(SessionManager.getUserImage())
                        .error(DrawableRes.user_placeholder)
                        .placeholder(DrawableRes.user_placeholder)
                        .fit()
                        .centerCrop()
                        .into(profileImage);
            } else {
                profileImage.setImageResource(DrawableRes.user_placeholder);
            }
        } else {
            // Doctor branch shows transaction history and the name DoctorLogin stores.
            transactionHistoryLayout.setVisibility(View.VISIBLE);
            nameView.setText(SessionManager.getName());
            // For doctors a failed load or an empty URL ends on doctor_placeholder, while
            // user_placeholder is shown during loading.
            if (!SessionManager.getUserImage().isEmpty()) {
                new ImageLoader(SessionManager.getToken(), getContext())
                        .getPicasso()
                        .load(SessionManager.getUserImage())
                        .error(DrawableRes.doctor_placeholder)
                        .placeholder(DrawableRes.user_placeholder)
                        .fit()
                        .centerCrop()
                        .into(profileImage);
            } else {
                profileImage.setImageResource(DrawableRes.doctor_placeholder);
            }
        }

        // Redirect to relevant view
        backButton.setOnClickListener(this::onBackClicked);
        profileEditLayout.setOnClickListener(this::onProfileClicked);
        settingsLayout.setOnClickListener(this::openSettings);
        inviteFriendsLayout.setOnClickListener(this::openInviteFriends);
        logoutLayout.setOnClickListener(this::showLogoutDialog);
        transactionHistoryLayout.setOnClickListener(this::openTransactionHistory);
        reviewsLayout.setOnClickListener(this::openReviews);
        unapprovedHospitalView.setOnClickListener(this::openUnapprovedHospital);
        abhaLayout.setOnClickListener(this::openAbha);
        patientIdLayout.setOnClickListener(this::openPatientId);
        familyMembersLayout.setOnClickListener(this::onFamilyMembersClicked);
        profileEditRequestLayout.setOnClickListener(this::onProfileEditRequestClicked);
        phrLayout.setOnClickListener(this::openPhr);
        chestoLayout.setOnClickListener(this::openChestoWebView);
        // Both loads start only after every view is bound, because loadAdminData's response sets
        // hospitalStatusLayout's visibility.
        loadLanguages();
        loadAdminData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Thread.setDefaultUncaughtExceptionHandler is process-wide, so each time this view is
        // created the handler is replaced with one bound to the current activity.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));
        // Inflate the layout for this fragment
        return inflater.inflate(LayoutRes.fragment_profile, container, false);

    }

    /**
     * Re-applies the name and photo from SessionManager each time the tab resumes, so session
     * values changed while another screen was on top appear on return. It uses the same rules as
     * onActivityCreated, which runs first and binds nameView and profileImage, but leaves row
     * visibility alone.
     */
    @Override
    public void onResume() {

        super.onResume();

        if(SessionManager.getUserType().equalsIgnoreCase("user")) {

            if (SessionManager.getLastName() == null){
                nameView.setText(SessionManager.getFirstName() + " ");
            } else if(!SessionManager.getLastName().equalsIgnoreCase("null")) {
                nameView.setText(SessionManager.getFirstName() + " " + SessionManager.getLastName());
            } else {
                nameView.setText(SessionManager.getFirstName() + " ");
            }
            if(!SessionManager.getUserImage().isEmpty()) {
                new ImageLoader(SessionManager.getToken(), getContext())
                        .getPicasso()
                        .load(SessionManager.getUserImage())
                        .error(DrawableRes.user_placeholder)
                        .placeholder(DrawableRes.user_placeholder)
                        .fit()
                        .centerCrop()
                        .into(profileImage);
            } else {
                profileImage.setImageResource(DrawableRes.user_placeholder);
            }
        } else {
            nameView.setText(SessionManager.getName());
            if (!SessionManager.getUserImage().isEmpty()) {
                new ImageLoader(SessionManager.getToken(), getContext())
                        .getPicasso()
                        .load(SessionManager.getUserImage())
                        .error(DrawableRes.doctor_placeholder)
                        .placeholder(DrawableRes.user_placeholder)
                        .fit()
                        .centerCrop()
                        .into(profileImage);
            } else {
                profileImage.setImageResource(DrawableRes.doctor_placeholder);
            }
        }


    }

}
