/*
 * Lets the user switch the app language between English and Marathi. onCreate checks the row whose
 * code matches the language of the default Locale, and each row's click handler either shows an
 * "already selected" toast or calls changeLanguage. changeLanguage stores the code in the
 * "LangPref" preferences, applies it through LocaleHelper, sends it to the server with
 * sendSignoutRequest, and then restarts the main screen for the current user type in a fresh task.
 * changeLanguage writes through the static prefEditor, so it relies on onCreate having run first.
 */
package com.app.mobichikitsa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.AppConstants;
import app.util.AppLog;
import util.SessionManager;
import chat.LocaleHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {



    ImageView backButton,englishIcon,marathiIcon;
    TextView titleText;
    RelativeLayout englishLayout,marathiLayout;
    /**
     * Static editor for "LangPref", set again in every onCreate; changeLanguage stores the chosen
     * code through it.
     */
    public static SharedPreferences.Editor prefEditor;
    SharedPreferences langPrefs;
    public SharedPreferences pushPrefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Replaces the process-wide default uncaught-exception handler, so it applies to every
        // thread, not only this screen.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_change_langauge);


        backButton = findViewById(R.id.back_button);
        titleText = findViewById(R.id.tvTitle);

        englishLayout = findViewById(R.id.rlEnglish);
        marathiLayout = findViewById(R.id.rlMarathi);

        englishIcon = findViewById(R.id.Picture);
        marathiIcon = findViewById(R.id.icMarathi);

        langPrefs = getSharedPreferences("LangPref", 0);
        prefEditor = langPrefs.edit();

        pushPrefs = getApplicationContext().getSharedPreferences("PushNotPref", 0); //0 - for private mode


        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);

        // Mirrors the back arrow for the Arabic locale by rotating it half a turn.
        if (MeetDocApplication.isArabicLocale(this)){
            backButton.setRotation(180);
        }else {
            backButton.setRotation(0);
        }

        englishLayout.setOnClickListener(v->{
            // Disables the row briefly so a double tap does not start two language changes.
            MeetDocApplication.disableViewTemporarily(englishLayout);

            // Read at click time rather than cached, so the check reflects the current default
            // locale.
            String currentLanguage = Locale.getDefault().getLanguage();
            if (currentLanguage.equals("en")){
                MeetDocApplication.showToast(getApplicationContext(), getString(R.string.arealdy_selected));
            }else {
                englishIcon.setImageResource(R.drawable.ic_checked);
                changeLanguage("en",false);
            }
        });


        marathiLayout.setOnClickListener(this::selectMarathi);


        titleText.setText(getString(R.string.action_language));

        // "en" checks English and "mr" checks Marathi; any other code, "fr" included, leaves both
        // rows unchecked.
        String currentLanguage = Locale.getDefault().getLanguage();
        if (currentLanguage.equals("en")){
            englishIcon.setImageResource(R.drawable.ic_checked);
            marathiIcon.setImageResource(R.drawable.ic_unchecked);
        }else if (currentLanguage.equals("fr")){
            englishIcon.setImageResource(R.drawable.ic_unchecked);
            marathiIcon.setImageResource(R.drawable.ic_unchecked);
        }else if (currentLanguage.equals("mr")){
            englishIcon.setImageResource(R.drawable.ic_unchecked);
            marathiIcon.setImageResource(R.drawable.ic_checked);
        }else {
            englishIcon.setImageResource(R.drawable.ic_unchecked);
            marathiIcon.setImageResource(R.drawable.ic_unchecked);
        }



        // Back only finishes this screen; the language stays unchanged.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
    /**
     * No view ids are handled here; the two rows and the back button use their own listeners.
     */
    public void onClick(final View v) {
        switch(v.getId()) {
            default:
                break;
        }
    }

    private void selectMarathi(View v) {

        MeetDocApplication.disableViewTemporarily(marathiLayout);
        String currentLanguage = Locale.getDefault().getLanguage();
        if (currentLanguage.equals("mr")){
            MeetDocApplication.showToast(getApplicationContext(), getString(R.string.arealdy_selected));
        }else {
            englishIcon.setImageResource(R.drawable.ic_unchecked);
            marathiIcon.setImageResource(R.drawable.ic_checked);
            changeLanguage("mr",false);
        }
    }


    /**
     * Order matters: commit() writes the code synchronously before the restart, and the locale is
     * set before the new activity is created. NEW_TASK with CLEAR_TASK drops the whole back stack,
     * so every screen is rebuilt in the new language. Both callers pass isExit false, so
     * System.exit is not reached from them. The result is always true.
     */
    private boolean changeLanguage(String langCode, boolean isExit){

        prefEditor.putString("language_code", langCode);
        prefEditor.commit();

        LocaleHelper.setLocale(this, langCode);

        sendSignoutRequest(langCode);

        Intent intent;
        // The user type "user" opens UserMainActivity; any other value opens DoctorMainActivity.
        if(SessionManager.getUserType().equals("user")){
            intent = new Intent(LanguageActivity.this,UserMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }else {
            intent = new Intent(LanguageActivity.this,DoctorMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);

        if (isExit){
            System.exit(0);
        }

   return true;
    }


    /**
     * Posts the device id, the type "language" and the new code as form parameters, with the
     * session token as a Bearer Authorization header. changeLanguage does not wait for it, and the
     * response and errors are only logged.
     */
    private void sendSignoutRequest(String langCode) {



        // ANDROID_ID is read once here and captured by getParams below.
        String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String url = "https://backend.example/japi/php/pushsignout";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener() {

            @Override
            public void onResponse(Object responceObject) {
                String response = (String)responceObject;

                Log.e("response", "-" + response.toString());


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error("signoutError", "Error: " + error.getMessage());
            }
        })
        {

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.DEVICE_ID_KEY,deviceId);
                params.put("type","language");
                params.put("language",langCode);

                Log.v("LanguageActivity", "addDeviceIdParams=" + params);
                return params;
            }

            @Override
            public Map getHeaders() {
                Map params = new HashMap();
                params.put("Authorization", "Bearer "+ SessionManager.getToken());
                return params;
            }
        };
        // Timeout 20000 ms with 0 retries and multiplier 1f: one attempt that waits at most 20
        // seconds.
        int socketTimeout = 20000; // 20 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(
                socketTimeout,
                0,
                1f);
        strReq.setRetryPolicy(policy);
        MeetDocApplication.getInstance().addRequestChecked(strReq);
    }


}
