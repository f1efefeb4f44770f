/*
 * Builds the home menu: a profile header with the user's name, picture and role label, plus rows
 * that each open another screen when tapped. onActivityCreated binds the views and attaches one
 * handler per row, and each handler first passes its row to
 * MeetDocApplication.disableViewTemporarily. onActivityCreated also sends a POST whose answer sets
 * the shared AppConstants.hostAccessDenied flag. openListSpace later reads that flag and refuses
 * the List Space flow with a toast. The role label comes from the static userRole, and onResume
 * reloads the name and picture from SessionManager every time the screen returns.
 */
package com.app.mobichikitsa;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import app.parse.AppConstants;
import app.parse.JsonUtils;
import util.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Static, so one value is shared by every instance. It is read in onActivityCreated and in
     * shareProfile, and only the exact, case-sensitive value "Hosting" selects the hosting label.
     */
    public static String userRole = "";

    TextView nameText, roleText;
    ImageView profileImage, bannerImage, bannerIcon;
    RelativeLayout profileLayout, notificationsLayout, inviteLayout, listSpaceLayout, shareLayout, settingsLayout, helpLayout;

    private void openNotifications(View view) {
        MeetDocApplication.disableViewTemporarily(notificationsLayout);
        Intent intent = new Intent(getActivity(), AdminNotification.class);
        intent.putExtra("type", "notify");
        startActivity(intent);
    }

    /** Opens the Invite Friends screen */
    private void openInviteFriends(View view) {
        MeetDocApplication.disableViewTemporarily(inviteLayout);
        Intent intent = new Intent(getActivity(), InviteFriends.class);
        startActivity(intent);
    }

    /** Passes the current role to showSplashAndNavigate */
    private void shareProfile(View view) {
        MeetDocApplication.disableViewTemporarily(shareLayout);
        // Hands the current role string to MeetDocApplication.showSplashAndNavigate instead of
        // starting an activity here; the string is empty unless something has assigned userRole.
        MeetDocApplication.showSplashAndNavigate(getActivity(), userRole);
    }

    /** Opens Settings screen */
    private void openSettings(View view) {
        MeetDocApplication.disableViewTemporarily(settingsLayout);
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        startActivity(intent);
    }

    /** Opens List Space flow (restricted if not allowed) */
    private void openListSpace(View view) {
        MeetDocApplication.disableViewTemporarily(listSpaceLayout);
        // Reads the flag written by checkHostAccess's response. A tap before that response arrives
        // sees whatever value the flag already held. When access is denied, the user stays on this
        // screen and only sees the toast.
        if (AppConstants.hostAccessDenied) {
            MeetDocApplication.showToast(getContext(), getString(ResourceIds4.listSpaceRestrictedMessage));
            return;
        }

        Intent intent = new Intent(getActivity(), ListSpaceStepOne.class);
        startActivity(intent);
    }

    /** Opens Help center */
    private void openHelp(View view) {
        MeetDocApplication.disableViewTemporarily(helpLayout);
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        startActivity(intent);
    }

    /** Checks backend for host access; sets AppConstants.hostAccessDenied */
    private void checkHostAccess() {
        // Nothing on screen waits for this request; its only effect is the value of
        // AppConstants.hostAccessDenied.
        Request stringRequest = new StringRequest(Request.Method.POST,
                "https://backend.example/japi/php/hostaccess",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String res) {
                        try {
                            JSONObject jsonObj = new JSONObject(res);
                            String status = JsonUtils.getString(jsonObj, "status");
                            // Only a status of "false", in any case, denies access; "true" or any
                            // other string grants it. A reply that can't be parsed leaves the flag
                            // unchanged, because every exception is only printed.
                            AppConstants.hostAccessDenied = status.equalsIgnoreCase("false");
                        } catch (JSONException je) {
                            je.printStackTrace();
                        } catch (NullPointerException ne) {
                            ne.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // On failure the flag keeps whatever value it held before.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors are ignored here
                    }
                }) {
            @Override
            public Map getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", SessionManager.getUserId());
                return params;
            }
        };

        // Timeout of 20 seconds with no retries, the same policy as the dashboard and inbox
        // requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    /** Listener for profile layout; only disables the view briefly */
    private void openProfile(View view) {
        // Only the disable call runs; tapping the profile opens nothing.
        MeetDocApplication.disableViewTemporarily(profileLayout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MeetDocApplication.showLoadingDialog(getContext());

        // --- View setup ---
        nameText = getView().findViewById(ResourceIds2.nameText);
        profileImage = getView().findViewById(ResourceIds2.profileImage);
        profileLayout = getView().findViewById(ResourceIds2.profileLayout);

        notificationsLayout = getView().findViewById(ResourceIds2.notificationsLayout);
        inviteLayout = getView().findViewById(ResourceIds2.inviteLayout);
        shareLayout = getView().findViewById(ResourceIds2.shareLayout);
        settingsLayout = getView().findViewById(ResourceIds2.settingsLayout);
        listSpaceLayout = getView().findViewById(ResourceIds2.listSpaceLayout);
        helpLayout = getView().findViewById(ResourceIds2.helpLayout);

        roleText = getView().findViewById(ResourceIds2.roleText);
        bannerImage = getView().findViewById(ResourceIds2.bannerImage);
        bannerIcon = getView().findViewById(ResourceIds2.bannerIcon);

        // Profile tap
        profileLayout.setOnClickListener(v -> openProfile(v));

        // Method references and lambdas behave the same here: each passes the tapped view, and
        // every handler works on its own layout field instead of that view.
        notificationsLayout.setOnClickListener(this::openNotifications);
        inviteLayout.setOnClickListener(this::openInviteFriends);

        listSpaceLayout.setOnClickListener(v -> openListSpace(v));
        settingsLayout.setOnClickListener(v -> openSettings(v));
        shareLayout.setOnClickListener(v -> shareProfile(v));
        helpLayout.setOnClickListener(v -> openHelp(v));

        // Sent once per activity creation, not on resume, so the flag reflects the answer received
        // after the latest creation.
        checkHostAccess();

        // The field starts as an empty string, so the non-hosting label is shown unless userRole
        // was set to "Hosting" before this point.
        if (userRole.equals("Hosting")) {
            roleText.setText(getString(ResourceIds4.hostingRoleLabel));
        } else {
            roleText.setText(getString(ResourceIds4.nonHostingRoleLabel));
        }

        // First and last names are joined by one space. This line and the picture load are
        // repeated in onResume, so changes made on other screens appear when the user returns.
        nameText.setText(SessionManager.getFirstName() + " " + SessionManager.getLastName());
        // The placeholder shows until the image loads. fit waits for the ImageView's measured
        // size, and centerCrop fills that size and crops the overflow.
        Picasso.get()
                .load(SessionManager.getUserImage())
                .placeholder(TextResourceIds.profilePlaceholder)
                .fit()
                .centerCrop()
                .into(profileImage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Each time the view is created, the process-wide default uncaught-exception handler is
        // replaced with one bound to the hosting activity.
        Thread.setDefaultUncaughtExceptionHandler(
                new MeetDocApplication.GlobalExceptionHandler(getActivity()));

        View rootView = inflater.inflate(ResourceIds3.fragmentHome, container, false);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh profile info when returning to this screen
        nameText.setText(SessionManager.getFirstName() + " " + SessionManager.getLastName());
        Picasso.get()
                .load(SessionManager.getUserImage())
                .placeholder(TextResourceIds.profilePlaceholder)
                .fit()
                .centerCrop()
                .into(profileImage);
    }
}
