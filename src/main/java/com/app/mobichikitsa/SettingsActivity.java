/*
 * Runs the settings screen: a primary options list and a secondary contact panel, swapped by
 * viewMode, which handleBack resets before finishing. onCreate wires every option and posts a
 * request whose answer fills userData with the address, phone and support email that the dial and
 * email options read. Password change and theme choice use full-screen dialogs rebuilt on each
 * opening; the password form validates locally, then posts. Logout passes through a confirmation
 * dialog and the server call in requestLogout; only its success runs logout(), which clears local
 * state and restarts at login. Every request sends a SessionManager bearer token.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.ApiResponseParser;
import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;
import places.ThemeHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import android.text.InputType;

public class SettingsActivity extends BaseActivity {
    /**
     * 0 shows the primary options with the settings title, and 1 shows the secondary contact panel
     * with its own title; handleBack reads it to decide between returning to 0 and finishing.
     */
    int viewMode = 0;
    /**
     * Raw map filled from loadAdminData's response. The text views, dialPhone and the email option
     * read its address, phone and support-email keys, so before the response arrives those lookups
     * give null.
     */
    HashMap userData = new HashMap();
    /**
     * Set to 1 when the notifications screen is opened and put back to 0 in onPause.
     */
    int navigatingToNotifications = 0;
    ImageView backButton;
    TextView titleText;
    TextView addressText;
    TextView emailText;
    TextView phoneText;
    LinearLayout footerLayout;
    TextView notificationOption;
    TextView languageOption;
    TextView changePasswordOption;
    TextView logoutOption;
    RelativeLayout primaryLayout;
    LinearLayout secondaryLayout;
    RelativeLayout emailOption;
    RelativeLayout callOption;
    TextView accountOption;
    /**
     * Main preference store "MeetDocPref"; logout wipes it through prefsEditor.
     */
    SharedPreferences prefs;
    /**
     * Holds the "theme" key that showThemeDialog reads to mark the current choice and that its
     * options overwrite.
     */
    SharedPreferences themePrefs;
    /**
     * Both editors are created once in onCreate and reused by logout and by the theme options.
     */
    SharedPreferences.Editor prefsEditor;
    SharedPreferences.Editor themeEditor;
    /**
     * Recreated on every showChangePasswordDialog call, so the password fields, toggles and submit
     * button below always point at the latest instance's views.
     */
    Dialog changePasswordDialog;
    /**
     * Rebuilt on every showThemeDialog call.
     */
    Dialog themeDialog;
    /**
     * Assigned only when the change-password dialog is built; changePassword's parameters and
     * clearPasswordFields read them, so those must run after that dialog has been shown.
     */
    EditText oldPasswordField;
    EditText newPasswordField;
    EditText confirmPasswordField;
    RelativeLayout passwordLayout;
    /**
     * Disabled while a password request is in flight and re-enabled in each of changePassword's
     * result paths.
     */
    TextView submitButton;
    ImageView oldPasswordToggle;
    ImageView newPasswordToggle;
    ImageView confirmPasswordToggle;
    /**
     * Loading dialog created at the end of onCreate, shown on a valid password submit and
     * dismissed in every changePassword callback.
     */
    Dialog progressDialog;
    /**
     * Per-field visibility flags for the password toggles; they are reset to false whenever the
     * dialog is rebuilt, so the first tap on each toggle switches that field to plain text.
     */
    Boolean oldPasswordVisible = Boolean.valueOf(false);
    Boolean newPasswordVisible = Boolean.valueOf(false);
    Boolean confirmPasswordVisible = Boolean.valueOf(false);
    TextView profileOption;
    TextView themeOption;
    /**
     * Option rows of the theme dialog, reassigned each time showThemeDialog builds it.
     */
    RelativeLayout lightThemeOption;
    RelativeLayout darkThemeOption;
    RelativeLayout defaultThemeOption;

    /**
     * Posts the user id with a bearer header. On success it merges the parsed settings into
     * userData, overwriting any key already present, and shows the address, phone and support
     * email. Errors are only logged, so the three text views keep whatever the layout gave them.
     */
    private void loadAdminData() {
        Request adminRequest = new StringRequest(Request.Method.POST, "https://app.example/japi/admindata", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ApiResponseParser parser = new ApiResponseParser(SettingsActivity.this);
                Map<String, String> settings = parser.parseSettings(response);
                SettingsActivity.this.userData.putAll(settings);
                // Appending "" turns each value into a String; a key absent from the response
                // shows as the text "null".
                SettingsActivity.this.addressText.setText(SettingsActivity.this.userData.get("address") + "");
                SettingsActivity.this.phoneText.setText(SettingsActivity.this.userData.get("phone") + "");
                SettingsActivity.this.emailText.setText(SettingsActivity.this.userData.get(AppConstants.SUPPORT_KEY) + "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error("Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // For a POST, Volley encodes these parameters as a form body.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", SessionManager.getUserId());
                return params;
            }
        };
        // 20000 ms timeout, 0 retries, backoff 1.0: a server that has not answered within 20
        // seconds sends the request straight to the error listener, with no second attempt.
        adminRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        // Volley delivers the listeners on the main thread, so the callback above may update the
        // text views directly.
        MeetDocApplication.getInstance().addRequestChecked(adminRequest);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, and the user still places the
     * call. Before loadAdminData has answered, the lookup gives null and the URI becomes
     * "tel:null".
     */
    private void dialPhone() {
        Intent dialIntent = new Intent("android.intent.action.DIAL");
        dialIntent.setData(Uri.parse("tel:" + this.userData.get("phone")));
        startActivity(dialIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for uncaught exceptions, for all threads, each
        // time this screen is created.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(LayoutIds.settingsLayout);
        // Registered again in onResume; onPause unregisters it.
        MeetDocApplication.registerNetworkReceiver(this);
        this.backButton = (ImageView) findViewById(ViewIds.backButtonId);
        this.titleText = (TextView) findViewById(ViewIds.titleTextId);
        this.addressText = (TextView) findViewById(ViewIds.addressTextId);
        this.emailText = (TextView) findViewById(ViewIds.emailTextId);
        this.phoneText = (TextView) findViewById(ViewIds.phoneTextId);
        this.footerLayout = (LinearLayout) findViewById(ViewIds.footerLayoutId);
        this.notificationOption = (TextView) findViewById(ViewIds.notificationOptionId);
        this.languageOption = (TextView) findViewById(ViewIds.languageOptionId);
        this.changePasswordOption = (TextView) findViewById(ViewIds.changePasswordOptionId);
        this.logoutOption = (TextView) findViewById(ViewIds.logoutOptionId);
        this.accountOption = (TextView) findViewById(ViewIds.accountOptionId);
        this.secondaryLayout = (LinearLayout) findViewById(ViewIds.secondaryLayoutId);
        this.primaryLayout = (RelativeLayout) findViewById(ViewIds.primaryLayoutId);
        this.callOption = (RelativeLayout) findViewById(ViewIds.callOptionId);
        this.emailOption = (RelativeLayout) findViewById(ViewIds.emailOptionId);
        this.profileOption = (TextView) findViewById(ViewIds.profileOptionId);
        this.themeOption = (TextView) findViewById(ViewIds.themeOptionId);
        // Makes the back arrow and title of the shared header visible on this screen.
        this.backButton.setVisibility(View.VISIBLE);
        this.titleText.setVisibility(View.VISIBLE);
        // hasExtra is checked first because getStringExtra returns null for an absent key. A
        // wayType of "unapprovehospital", in any letter case, opens the screen directly on the
        // secondary panel in mode 1.
        if (getIntent().hasExtra("wayType") && getIntent().getStringExtra("wayType").equalsIgnoreCase("unapprovehospital")) {
            this.viewMode = 1;
            this.titleText.setText(getString(StringIds.unapproveHospitalTitle));
            this.primaryLayout.setVisibility(View.GONE);
            this.secondaryLayout.setVisibility(View.VISIBLE);
        }
        if (SessionManager.getUserType().equalsIgnoreCase("user")) {
            this.footerLayout.setVisibility(View.GONE);
        } else {
            this.footerLayout.setVisibility(View.GONE);
        }
        // In an Arabic locale the back arrow is turned 180 degrees so it points the right-to-left
        // way.
        if (MeetDocApplication.isArabicLocale(this)) {
            this.backButton.setRotation(180.0f);
        } else {
            this.backButton.setRotation(0.0f);
        }
        // The settings title goes in only when the intent did not pick mode 1, so the title set in
        // the block above is kept.
        if (this.viewMode == 0) {
            this.titleText.setText(getString(StringIds.settingsTitle));
            this.viewMode = 0;
        }
        // Mode 0 is MODE_PRIVATE.
        this.prefs = getApplicationContext().getSharedPreferences("MeetDocPref", 0);
        this.prefsEditor = this.prefs.edit();
        this.themePrefs = getApplicationContext().getSharedPreferences("ThemePref", 0);
        this.themeEditor = this.themePrefs.edit();
        // The header back arrow and the system back key both go through handleBack, so in mode 1
        // the first press closes the secondary panel.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetDocApplication.disableViewTemporarily(SettingsActivity.this.backButton);
                SettingsActivity.this.handleBack();
            }
        });
        this.notificationOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetDocApplication.disableViewTemporarily(SettingsActivity.this.notificationOption);
                // Marks that the notifications screen is being opened; onPause clears it again.
                SettingsActivity.this.navigatingToNotifications = 1;
                Intent notificationIntent = new Intent(SettingsActivity.this, NotificationActivity.class);
                SettingsActivity.this.startActivity(notificationIntent);
            }
        });
        this.changePasswordOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetDocApplication.disableViewTemporarily(SettingsActivity.this.changePasswordOption);
                SettingsActivity.this.changePasswordOption.setEnabled(false);
                // Builds and shows a fresh change-password dialog, with its flags and fields reset
                // inside.
                SettingsActivity.this.showChangePasswordDialog();
                SettingsActivity.this.changePasswordOption.setEnabled(true);
            }
        });
        this.languageOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetDocApplication.disableViewTemporarily(SettingsActivity.this.languageOption);
                Intent languageIntent = new Intent(SettingsActivity.this, LanguageActivity.class);
                SettingsActivity.this.startActivity(languageIntent);
            }
        });
        this.accountOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetDocApplication.disableViewTemporarily(SettingsActivity.this.accountOption);
                // Same switch as the wayType case in onCreate: mode 1, its title, and the
                // secondary panel in place of the primary one.
                SettingsActivity.this.viewMode = 1;
                SettingsActivity.this.titleText.setText(SettingsActivity.this.getString(StringIds.unapproveHospitalTitle));
                SettingsActivity.this.primaryLayout.setVisibility(View.GONE);
                SettingsActivity.this.secondaryLayout.setVisibility(View.VISIBLE);
            }
        });
        this.logoutOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetDocApplication.disableViewTemporarily(SettingsActivity.this.logoutOption);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
                // The dialog is created before its buttons so both listeners can be handed the
                // instance they dismiss.
                final AlertDialog logoutDialog = dialogBuilder.create();
                logoutDialog.setMessage(SettingsActivity.this.getResources().getString(StringIds.logoutConfirmMessage));
                // -1 is DialogInterface.BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE. The positive
                // button starts requestLogout through LogoutClickListener, and the negative one
                // only dismisses.
                logoutDialog.setButton(-1, SettingsActivity.this.getResources().getString(StringIds.logoutYesLabel), new LogoutClickListener(SettingsActivity.this, logoutDialog));
                logoutDialog.setButton(-2, SettingsActivity.this.getResources().getString(StringIds.cancelLabel), new CancelClickListener(SettingsActivity.this, logoutDialog));
                logoutDialog.show();
            }
        });
        this.callOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetDocApplication.disableViewTemporarily(SettingsActivity.this.callOption);
                SettingsActivity.this.dialPhone();
            }
        });
        this.profileOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetDocApplication.disableViewTemporarily(SettingsActivity.this.profileOption);
                // The profile tab's editor.
                Class<?> editor = HomeFragment3.profileEditor();
                // When profileEditor returns null, the tap does nothing.
                if (editor != null) {
                    SettingsActivity.this.startActivity(new Intent(SettingsActivity.this, editor));
                }
            }
        });
        this.themeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.showThemeDialog();
            }
        });
        this.emailOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a mailto URI for the support address held in userData, with empty subject
                // and body extras for the mail app.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("mailto:" + SettingsActivity.this.userData.get(AppConstants.SUPPORT_KEY)));
                intent.putExtra("android.intent.extra.SUBJECT", "");
                intent.putExtra("android.intent.extra.TEXT", "");
                SettingsActivity.this.startActivity(intent);
            }
        });
        // The contact details load in the background once per creation, and the views fill in when
        // the response arrives.
        loadAdminData();
        MeetDocApplication.hideKeyboard(this, findViewById(ViewIds.rootLayoutId));
        // The loading dialog must exist before submit can be tapped. It is created here, once, and
        // reused by every password request.
        this.progressDialog = MeetDocApplication.createMessageDialog(this, getString(StringIds.loadingMessage));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause.
        MeetDocApplication.registerNetworkReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocApplication.unregisterNetworkReceiver(this);
        // Clears the notification flag when the screen leaves the foreground.
        if (this.navigatingToNotifications == 1) {
            this.navigatingToNotifications = 0;
        }
    }

    @Override
    public void onBackPressed() {
        // Routed through handleBack so the system back key closes the secondary panel before it
        // leaves the screen.
        handleBack();
    }

    private void showLogoutError(VolleyError error) {
        // Shows a fixed English message in place of the error's details.
        ToastUtil.makeText(this, "Failed To Logout.", Toast.LENGTH_LONG).show();
    }

    private void handleLogoutResponse(String response) {
        // Any successful HTTP response, whatever its body, runs the local logout.
        logout();
    }

    /**
     * Called by LogoutClickListener. It sends a GET with the bearer token. Only a successful reply
     * tears down the local session, through handleLogoutResponse; a failure shows a toast and
     * leaves the user logged in.
     */
    final void requestLogout() {
        Request logoutRequest = new StringRequest(Request.Method.GET, "https://app.example/japi/logout", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SettingsActivity.this.handleLogoutResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SettingsActivity.this.showLogoutError(error);
            }
        }) {
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }
        };
        logoutRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(logoutRequest);
    }

    private void unregisterPushToken() {
        // The device id and authorization string are captured now, before logout clears the
        // session. Volley builds the headers later, at send time, when the session may already
        // have been cleared.
        final String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), "android_id");
        final String authToken = "Bearer " + SessionManager.getToken();
        Request pushSignoutRequest = new StringRequest(Request.Method.POST, "https://app.example/japi/php/pushsignout", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            // Only failures leave a trace, in the log; a successful reply is ignored.
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Authorization", authToken);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> checkParams = new HashMap<>();
                // Sends only the device id in the body.
                checkParams.put(AppConstants.DEVICE_ID_KEY, deviceId);
                return checkParams;
            }
        };
        pushSignoutRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(pushSignoutRequest);
    }

    /**
     * Posts the user id, the old and new passwords and the chosen language, then reports the
     * status field of the JSON reply in an info dialog. Every path closes the loading dialog and
     * re-enables submit. Only a reply handled without an exception clears the fields.
     */
    private void changePassword() {
        Request passwordRequest = new StringRequest(Request.Method.POST, "https://app.example/japi/changePassword", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject changePasswordObj = new JSONObject(response);
                    String status = JsonUtils.getString(changePasswordObj, "status");
                    JsonUtils.getString(changePasswordObj, "message");
                    // Status "true" shows the success title and message from resources, "error"
                    // shows the reply's message, and "false" shows its result field. Any other
                    // status shows nothing but still falls through to the cleanup below.
                    if (status.equalsIgnoreCase("true")) {
                        String title = SettingsActivity.this.getResources().getString(StringIds.passwordChangedTitle);
                        String message2 = SettingsActivity.this.getResources().getString(StringIds.passwordChangedMessage);
                        MeetDocApplication.showInfoDialog(SettingsActivity.this, title, message2);
                    } else if (status.equalsIgnoreCase("error")) {
                        MeetDocApplication.showInfoDialog(SettingsActivity.this, SettingsActivity.this.getResources().getString(StringIds.errorTitle), changePasswordObj.getString("message"));
                    } else if (status.equalsIgnoreCase("false")) {
                        String title2 = SettingsActivity.this.getResources().getString(StringIds.errorTitle);
                        // JSONObject.getString throws on a missing key, here "result" and
                        // "message" in the branch above, so such a reply lands in the catch below.
                        String message3 = changePasswordObj.getString("result");
                        MeetDocApplication.showInfoDialog(SettingsActivity.this, title2, message3);
                    }
                    SettingsActivity.this.progressDialog.dismiss();
                    SettingsActivity.this.submitButton.setEnabled(true);
                    SettingsActivity.this.clearPasswordFields();
                } catch (Exception e) {
                    ToastUtil.makeText(SettingsActivity.this, SettingsActivity.this.getResources().getString(StringIds.generalErrorMessage), Toast.LENGTH_SHORT).show();
                    SettingsActivity.this.progressDialog.dismiss();
                    SettingsActivity.this.submitButton.setEnabled(true);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout gets the same cleanup as the catch, with the error
                // logged.
                ToastUtil.makeText(SettingsActivity.this, SettingsActivity.this.getResources().getString(StringIds.generalErrorMessage), Toast.LENGTH_SHORT).show();
                AppLog.error("Login Error", "Error: " + error.getMessage());
                SettingsActivity.this.progressDialog.dismiss();
                SettingsActivity.this.submitButton.setEnabled(true);
            }
        }) {
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", SessionManager.getUserId());
                params.put("old_password", SettingsActivity.this.oldPasswordField.getText().toString());
                params.put("new_password", SettingsActivity.this.newPasswordField.getText().toString());
                SharedPreferences langPref = SettingsActivity.this.getSharedPreferences("LangPref", 0);
                String languageCode = langPref.getString("language_code", "en");
                params.put("language", languageCode);
                return params;
            }
        };
        passwordRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(passwordRequest);
    }

    /**
     * Mode 1 returns to the primary panel and stays on screen; mode 0 closes the activity. For
     * example, when the screen is opened with wayType "unapprovehospital", the first back shows
     * the options list and the second finishes.
     */
    private void handleBack() {
        if (this.viewMode == 1) {
            this.titleText.setText(getString(StringIds.settingsTitle));
            this.viewMode = 0;
            this.primaryLayout.setVisibility(View.VISIBLE);
            this.secondaryLayout.setVisibility(View.GONE);
            return;
        }
        finish();
    }

    private void clearPasswordFields() {
        // Called after a handled password reply so the next attempt starts with empty fields.
        this.newPasswordField.setText("");
        this.oldPasswordField.setText("");
        this.confirmPasswordField.setText("");
    }

    /**
     * Order matters: the push sign-out request captures the token before SessionManager is
     * cleared. Then the main preferences are wiped with commit, which writes synchronously. The
     * static listing, message and trip lists are emptied so their contents do not carry over into
     * the next login.
     */
    public void logout() {
        unregisterPushToken();
        SessionManager.clearSession();
        this.prefsEditor.clear();
        this.prefsEditor.commit();
        MyListingsFragment.listings.clear();
        MessageFragment3.messages.clear();
        TripFragment.trips.clear();
        finish();
        Intent loginIntent = new Intent(this, LoginActivity.class);
        // Start the login screen in a fresh task with the old back stack cleared
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
    }

    /**
     * Builds a new full-screen theme dialog on each call, marks the stored choice and wires the
     * three options. Picking one saves it, applies it through ThemeHelper and finishes this
     * screen.
     */
    public void showThemeDialog() {
        this.themeDialog = new Dialog(this, StyleIds.themeAccent);
        // The feature has to be requested before setContentView, or the dialog throws.
        this.themeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.themeDialog.setContentView(LayoutIds.themeDialogLayout);
        // The dialog fills the window.
        this.themeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Touches outside do not close it; the back icon does.
        this.themeDialog.setCanceledOnTouchOutside(false);
        this.lightThemeOption = (RelativeLayout) this.themeDialog.findViewById(ViewIds.lightThemeOptionId);
        this.darkThemeOption = (RelativeLayout) this.themeDialog.findViewById(ViewIds.darkThemeOptionId);
        this.defaultThemeOption = (RelativeLayout) this.themeDialog.findViewById(ViewIds.defaultThemeOptionId);
        ImageView lightIcon = (ImageView) this.themeDialog.findViewById(ViewIds.lightIconId);
        ImageView darkIcon = (ImageView) this.themeDialog.findViewById(ViewIds.darkIconId);
        ImageView defaultIcon = (ImageView) this.themeDialog.findViewById(ViewIds.defaultIconId);
        ImageView backIcon = (ImageView) this.themeDialog.findViewById(ViewIds.backButtonId);
        TextView titleText = (TextView) this.themeDialog.findViewById(ViewIds.titleTextId);
        this.themeDialog.show();
        // Following the system theme is only offered on Android 10 and newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.defaultThemeOption.setVisibility(View.VISIBLE);
        } else {
            this.defaultThemeOption.setVisibility(View.GONE);
        }
        if (MeetDocApplication.isArabicLocale(this)) {
            backIcon.setRotation(180.0f);
        } else {
            backIcon.setRotation(0.0f);
        }
        backIcon.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(StringIds.themeTitle));
        // The stored theme defaults to "default". Each branch selects exactly one icon. A stored
        // value matching none of the three leaves the icons as the layout draws them. Below
        // Android 10, a stored "default" marks the icon of the hidden row.
        if (this.themePrefs.getString("theme", "default").equalsIgnoreCase("light")) {
            lightIcon.setImageResource(DrawableIds.selectedIcon);
            darkIcon.setImageResource(DrawableIds.unselectedIcon);
            defaultIcon.setImageResource(DrawableIds.unselectedIcon);
        } else if (this.themePrefs.getString("theme", "default").equalsIgnoreCase("dark")) {
            lightIcon.setImageResource(DrawableIds.unselectedIcon);
            darkIcon.setImageResource(DrawableIds.selectedIcon);
            defaultIcon.setImageResource(DrawableIds.unselectedIcon);
        } else if (this.themePrefs.getString("theme", "default").equalsIgnoreCase("default")) {
            lightIcon.setImageResource(DrawableIds.unselectedIcon);
            darkIcon.setImageResource(DrawableIds.unselectedIcon);
            defaultIcon.setImageResource(DrawableIds.selectedIcon);
        }
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.themeDialog.dismiss();
            }
        });
        this.lightThemeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.themeEditor.putString("theme", "light");
                // commit writes synchronously, so the choice is on disk before the theme is
                // applied and the screen finishes.
                SettingsActivity.this.themeEditor.commit();
                ThemeHelper.applyTheme("light");
                // Finishing returns to the previous screen once the theme has been applied.
                SettingsActivity.this.finish();
            }
        });
        this.darkThemeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.themeEditor.putString("theme", "dark");
                SettingsActivity.this.themeEditor.commit();
                ThemeHelper.applyTheme("dark");
                SettingsActivity.this.finish();
            }
        });
        this.defaultThemeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.themeEditor.putString("theme", "default");
                SettingsActivity.this.themeEditor.commit();
                ThemeHelper.applyTheme("default");
                SettingsActivity.this.finish();
            }
        });
    }

    /**
     * Builds a fresh full-screen password dialog on each call, resetting the toggle flags and
     * rebinding the field and submit views that the request code reads. Submit checks the input in
     * a fixed order and reports one error at a time, focusing the field that failed. Only input
     * that passes every check reaches changePassword.
     */
    public void showChangePasswordDialog() {
        this.changePasswordDialog = new Dialog(this, StyleIds.themeAccent);
        this.changePasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.changePasswordDialog.setContentView(LayoutIds.changePasswordDialogLayout);
        this.changePasswordDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Touches outside are ignored. The back icon closes the dialog, and so can the system back
        // key, since the dialog stays cancelable.
        this.changePasswordDialog.setCanceledOnTouchOutside(false);
        this.passwordLayout = (RelativeLayout) this.changePasswordDialog.findViewById(ViewIds.passwordLayoutId);
        this.oldPasswordField = (EditText) this.changePasswordDialog.findViewById(ViewIds.oldPasswordFieldId);
        this.newPasswordField = (EditText) this.changePasswordDialog.findViewById(ViewIds.newPasswordFieldId);
        this.confirmPasswordField = (EditText) this.changePasswordDialog.findViewById(ViewIds.confirmPasswordFieldId);
        ImageView backIcon = (ImageView) this.changePasswordDialog.findViewById(ViewIds.backButtonId);
        TextView titleText = (TextView) this.changePasswordDialog.findViewById(ViewIds.titleTextId);
        this.submitButton = (TextView) this.changePasswordDialog.findViewById(ViewIds.submitButtonId);
        this.oldPasswordToggle = (ImageView) this.changePasswordDialog.findViewById(ViewIds.oldPasswordToggleId);
        this.newPasswordToggle = (ImageView) this.changePasswordDialog.findViewById(ViewIds.newPasswordToggleId);
        this.confirmPasswordToggle = (ImageView) this.changePasswordDialog.findViewById(ViewIds.confirmPasswordToggleId);
        this.oldPasswordVisible = Boolean.valueOf(false);
        this.newPasswordVisible = Boolean.valueOf(false);
        this.confirmPasswordVisible = Boolean.valueOf(false);
        this.changePasswordDialog.show();
        if (MeetDocApplication.isArabicLocale(this)) {
            backIcon.setRotation(180.0f);
        } else {
            backIcon.setRotation(0.0f);
        }
        backIcon.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(StringIds.changePasswordTitle));
        MeetDocApplication.hideKeyboard(this, this.passwordLayout);
        // Input type 144 shows the password as plain text, 129 masks it
        this.oldPasswordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle flips its own flag, switches the input type between plain and
                // masked, and swaps the eye icon.
                if (!SettingsActivity.this.oldPasswordVisible.booleanValue()) {
                    SettingsActivity.this.oldPasswordVisible = true;
                    SettingsActivity.this.oldPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    SettingsActivity.this.oldPasswordToggle.setImageDrawable(SettingsActivity.this.getResources().getDrawable(DrawableIds.passwordShownIcon));
                } else {
                    SettingsActivity.this.oldPasswordVisible = false;
                    SettingsActivity.this.oldPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    SettingsActivity.this.oldPasswordToggle.setImageDrawable(SettingsActivity.this.getResources().getDrawable(DrawableIds.passwordHiddenIcon));
                }
                // Moves the cursor to the end after the input type change, so typing continues
                // after the last character.
                SettingsActivity.this.oldPasswordField.setSelection(SettingsActivity.this.oldPasswordField.getText().length());
            }
        });
        this.newPasswordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SettingsActivity.this.newPasswordVisible.booleanValue()) {
                    SettingsActivity.this.newPasswordVisible = true;
                    SettingsActivity.this.newPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    SettingsActivity.this.newPasswordToggle.setImageDrawable(SettingsActivity.this.getResources().getDrawable(DrawableIds.passwordShownIcon));
                } else {
                    SettingsActivity.this.newPasswordVisible = false;
                    SettingsActivity.this.newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    SettingsActivity.this.newPasswordToggle.setImageDrawable(SettingsActivity.this.getResources().getDrawable(DrawableIds.passwordHiddenIcon));
                }
                SettingsActivity.this.newPasswordField.setSelection(SettingsActivity.this.newPasswordField.getText().length());
            }
        });
        this.confirmPasswordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SettingsActivity.this.confirmPasswordVisible.booleanValue()) {
                    SettingsActivity.this.confirmPasswordVisible = true;
                    SettingsActivity.this.confirmPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    SettingsActivity.this.confirmPasswordToggle.setImageDrawable(SettingsActivity.this.getResources().getDrawable(DrawableIds.passwordShownIcon));
                } else {
                    SettingsActivity.this.confirmPasswordVisible = false;
                    SettingsActivity.this.confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    SettingsActivity.this.confirmPasswordToggle.setImageDrawable(SettingsActivity.this.getResources().getDrawable(DrawableIds.passwordHiddenIcon));
                }
                SettingsActivity.this.confirmPasswordField.setSelection(SettingsActivity.this.confirmPasswordField.getText().length());
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anything typed lasts only until the next opening, which builds new fields.
                SettingsActivity.this.changePasswordDialog.dismiss();
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure: old, new and confirm must
                // be non-empty after trimming, new must be 6 to 12 long, new must differ from old,
                // and confirm must equal new.
                EditText focusField = null;
                if (SettingsActivity.this.oldPasswordField.getText().toString().trim().equals("")) {
                    MeetDocApplication.showToast(SettingsActivity.this, SettingsActivity.this.getString(StringIds.requiredFieldError));
                    focusField = SettingsActivity.this.oldPasswordField;
                } else if (SettingsActivity.this.newPasswordField.getText().toString().trim().equals("")) {
                    MeetDocApplication.showToast(SettingsActivity.this, SettingsActivity.this.getString(StringIds.requiredFieldError));
                    focusField = SettingsActivity.this.newPasswordField;
                } else if (SettingsActivity.this.confirmPasswordField.getText().toString().trim().equals("")) {
                    MeetDocApplication.showToast(SettingsActivity.this, SettingsActivity.this.getString(StringIds.requiredFieldError));
                    focusField = SettingsActivity.this.confirmPasswordField;
                } else if (SettingsActivity.this.newPasswordField.getText().length() < 6 || SettingsActivity.this.newPasswordField.getText().length() > 12) {
                    MeetDocApplication.showToast(SettingsActivity.this, SettingsActivity.this.getString(StringIds.passwordLengthError));
                    focusField = SettingsActivity.this.newPasswordField;
                } else if (SettingsActivity.this.oldPasswordField.getText().toString().trim().equals(SettingsActivity.this.newPasswordField.getText().toString().trim())) {
                    MeetDocApplication.showToast(SettingsActivity.this, SettingsActivity.this.getString(StringIds.samePasswordError));
                    focusField = SettingsActivity.this.newPasswordField;
                } else if (!SettingsActivity.this.newPasswordField.getText().toString().trim().equals(SettingsActivity.this.confirmPasswordField.getText().toString().trim())) {
                    MeetDocApplication.showToast(SettingsActivity.this, SettingsActivity.this.getString(StringIds.confirmMismatchError));
                    focusField = SettingsActivity.this.confirmPasswordField;
                } else if (SettingsActivity.this.newPasswordField.getText().toString().trim().equals(SettingsActivity.this.confirmPasswordField.getText().toString().trim())) {
                    // Submit is disabled and the loading dialog is shown before the request, so a
                    // second tap cannot queue another one; changePassword's callbacks undo both.
                    SettingsActivity.this.submitButton.setEnabled(false);
                    SettingsActivity.this.progressDialog.show();
                    SettingsActivity.this.changePassword();
                }
                // Focus moves to the field whose check failed; focusField stays null after a valid
                // submit.
                if (focusField != null) {
                    focusField.requestFocus();
                }
            }
        });
    }
}
