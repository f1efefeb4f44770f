/*
 * Shows four notification toggles, loads their current state from the server, and posts back only
 * the toggles the user changed. onCreate hides the content, starts the load request, then attaches
 * listeners that record each toggle as "1" or "0" in pendingSettings. When the response arrives,
 * the checkboxes are set from the parsed map, pendingSettings is emptied and the content is shown.
 * Leaving through the header arrow or the system back button sends pendingSettings plus the user
 * id in one POST, and its reply is ignored.
 */
package com.app.mobichikitsa;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.parse.ApiResponseParser;
import util.SessionManager;

import java.util.HashMap;
import java.util.Map;

public class NotificationActivity extends BaseActivity implements View.OnClickListener {

    ImageView backButton;
    TextView titleText;
    CheckBox pushCheckBox;
    CheckBox messagesCheckBox;
    CheckBox reservationCheckBox;
    CheckBox emailCheckBox;
    RelativeLayout contentLayout;
    /**
     * Holds the parsed server state keyed by setting name, where the value "enable" means on.
     * putAll merges, so keys missing from a later response would keep their earlier values.
     */
    HashMap settings = new HashMap();
    /**
     * Holds changes waiting to be uploaded, using the same keys as settings but the values "1" and
     * "0". The same map object is returned as the save request's parameters, so user_id is also
     * written into it on each save.
     */
    HashMap pendingSettings = new HashMap();

    private void loadSettings() {
        StringRequest settingsRequest = new StringRequest(
                Request.Method.POST, "https://api.example/japi/getSettings",
                (Response.Listener<String>) response -> {
                    ApiResponseParser parser = new ApiResponseParser(NotificationActivity.this);
                    settings.putAll(parser.parseNotificationSettings(response));

                    // If the parse yields an empty map, the content stays hidden; only a non-empty
                    // result reveals it.
                    if (settings.size() != 0) {

                        // Any value other than "enable" leaves the box unchecked; the same rule
                        // applies to the three checks below.
                        if (settings.get("push_notification").equals("enable")) {
                            pushCheckBox.setChecked(true);
                        } else {
                            pushCheckBox.setChecked(false);
                        }

                        if (settings.get("notification_messages").equals("enable")) {
                            messagesCheckBox.setChecked(true);
                        } else {
                            messagesCheckBox.setChecked(false);
                        }

                        if (settings.get("notification_reservation").equals("enable")) {
                            reservationCheckBox.setChecked(true);
                        } else {
                            reservationCheckBox.setChecked(false);
                        }

                        if (settings.get("email_reservation").equals("enable")) {
                            emailCheckBox.setChecked(true);
                        } else {
                            emailCheckBox.setChecked(false);
                        }
                        // The loaded values are not changes: only the user's own toggles are sent.
                        pendingSettings.clear();

                        contentLayout.setVisibility(View.VISIBLE);
                    }
                },
                (Response.ErrorListener) error -> {
                    // On a network error the toggles are shown anyway without being set from the
                    // server, so the user can still change them and save.
                    contentLayout.setVisibility(View.VISIBLE);
                }) {
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                String token = "Bearer " + SessionManager.getToken();
                headers.put("Authorization", token);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", SessionManager.getUserId());
                return params;
            }
        };
        // The policy allows a 20-second timeout, zero retries and a backoff multiplier of 1.0,
        // which means a single attempt.
        settingsRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(settingsRequest);
    }

    /**
     * Sends whatever pendingSettings holds; if nothing was toggled, the POST carries only user_id.
     * Both listeners are empty, so a failure is silent and nothing waits for the reply before the
     * screen closes.
     */
    private void saveSettings() {
        StringRequest settingsRequest = new StringRequest(
                Request.Method.POST, "https://api.example/japi/setSettings",
                (Response.Listener<String>) response -> {
                },
                (Response.ErrorListener) error -> {
                }) {
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                String token = "Bearer " + SessionManager.getToken();
                headers.put("Authorization", token);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams while building the request body, after saveSettings has
                // returned, so any toggle made before that point is included.
                pendingSettings.put("user_id", SessionManager.getUserId());
                return pendingSettings;
            }
        };
        settingsRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(settingsRequest);
    }

    @Override
    public void onBackPressed() {
        // The save is queued before super.onBackPressed finishes the activity.
        saveSettings();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));

        setContentView(R.layout.activity_notification_settings);
        this.backButton = (ImageView) findViewById(R.id.imageViewHeaderBackButton);
        this.titleText = (TextView) findViewById(R.id.HeaderTitle);
        pushCheckBox = findViewById(R.id.checkBoxPushNotifications);
        messagesCheckBox = findViewById(R.id.checkBoxNewMessages);
        reservationCheckBox = findViewById(R.id.checkBoxReservationUpdates);
        emailCheckBox = findViewById(R.id.checkBoxEmailReservation);
        contentLayout = findViewById(R.id.contentLayout);

        String title = getString(R.string.settings);
        this.titleText.setText(title);
        // The header arrow follows the same order as onBackPressed: queue the save, then finish.
        this.backButton.setOnClickListener(v -> {
            MeetDocApplication.disableViewTemporarily(this.backButton);
            saveSettings();
            finish();
        });

        // For an Arabic locale the arrow is turned 180 degrees so it points the right-to-left way.
        if (MeetDocApplication.isArabicLocale(this)) {
            backButton.setRotation(180.0f);
        } else {
            backButton.setRotation(0.0f);
        }

        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        // The content stays hidden until the load response arrives, which avoids showing boxes
        // that the response is about to change.
        contentLayout.setVisibility(View.GONE);
        loadSettings();

        // These listeners are attached before the settings response is delivered; loadSettings
        // clears what its own setChecked calls add to pendingSettings.
        pushCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Each listener writes the "1"/"0" form that the save endpoint receives, not the
            // "enable" form that the load returns.
            if (isChecked) {
                pendingSettings.put("push_notification", "1");
            } else {
                pendingSettings.put("push_notification", "0");
            }
        });
        messagesCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                pendingSettings.put("notification_messages", "1");
            } else {
                pendingSettings.put("notification_messages", "0");
            }
        });

        reservationCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                pendingSettings.put("notification_reservation", "1");
            } else {
                pendingSettings.put("notification_reservation", "0");
            }
        });

        emailCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                pendingSettings.put("email_reservation", "1");
            } else {
                pendingSettings.put("email_reservation", "0");
            }
        });
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only the first, so it also runs when the user returns
        // from another screen.
        MeetDocApplication.showLoadingDialog(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocApplication.unregisterNetworkReceiver(this);
    }
}
