/*
 * Serves as the app's Application object and as a collection of shared static helpers. onCreate
 * runs before any screen: it sets up the connectivity filter, crash reporting, the singleton
 * instance, the stored theme, the device id and the admin preferences. Network requests go through
 * one lazily built Volley queue with a pinned socket factory, reached through several add methods
 * that differ only in what they check first; a Socket.IO client is built in the constructor.
 * Screens share one static dialog field with the connectivity receiver, which shows or dismisses a
 * no-network dialog as broadcasts arrive, so each registerNetworkReceiver call must be paired with
 * unregisterNetworkReceiver. The remaining static helpers format dates and times, localize server
 * labels, hide the keyboard, filter input and build common dialogs.
 */
package com.app.mobichikitsa;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.app.external.CustomTextView;
import com.app.mobichikitsa.ssl.SecurityUtil;
import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;

import app.parse.AppConstants;
import util.DeviceInfo;
import util.SessionManager;
import app.util.ToastUtil;

import chat.LocaleHelper;

import pinning.PinnedSslSocketFactory;

import places.ThemeHelper;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ACRA reads this annotation when ACRA.init runs in onCreate, and sends crash reports by mail to
 * the configured mailbox.
 */
@ReportsCrashes(formKey = "", mailTo = "crashlog@reports.example")
public class MeetDocApplication extends Application implements LifecycleObserver {

    /**
     * Also serves as the default Volley tag for every request queued by the add methods below, so
     * those requests can be cancelled together by this tag.
     */
    public static final String TAG = MeetDocApplication.class.getSimpleName();
    /**
     * Built in onCreate, so registerNetworkReceiver must not run before the application has been
     * created.
     */
    public static IntentFilter connectivityFilter;
    /**
     * Created lazily by the first registerNetworkReceiver call and then reused for every later
     * screen.
     */
    public static BroadcastReceiver networkReceiver;
    /** The screen that registered networkReceiver last. */
    private static Context networkContext;
    /**
     * Opened in onCreate from the admin preference file; onCreate reads the hourly_book flag from
     * it.
     */
    public static SharedPreferences adminPrefs;
    public static SharedPreferences.Editor adminPrefsEditor;

    /**
     * Rejects the whole inserted chunk if any char in it is a UTF-16 surrogate, such as one half
     * of an emoji; returning "" drops the insertion and returning null keeps it unchanged. For
     * example, pasting "hi" followed by an emoji inserts nothing at all.
     */
    public static InputFilter unsupportedCharFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Accepts an insertion only if every char is a digit or '-', so "12-34" passes and "12 34" is
     * dropped entirely. Character.isDigit also accepts digits from other scripts.
     */
    public static InputFilter digitsDashFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!Character.isDigit(source.charAt(i))) if (source.charAt(i) != '-') return "";
            }
            return null;
        }
    };
    /**
     * Holds whichever dialog was built last, by showMessageDialog or buildLoadingDialog; each
     * build replaces the previous one. The network receiver reads this field when a broadcast
     * arrives.
     */
    public static Dialog dialog;
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static MeetDocApplication instance;
    /**
     * Opened and read in onCreate, then used by onConfigurationChanged to decide how to apply the
     * theme.
     */
    SharedPreferences themePrefs;
    SharedPreferences.Editor themePrefsEditor;
    private static boolean active;
    /**
     * Built on the first getRequestQueue call and shared by every add method.
     */
    private RequestQueue requestQueue;
    /**
     * Set by screens through setCurrentActivity; onConfigurationChanged recreates this activity.
     */
    private static Activity currentActivity = null;
    /**
     * Assigned in the constructor; stays null if building the client threw.
     */
    private Socket socket;

    /**
     * Returns a new list on every call, so callers can change the isSelect flags without affecting
     * other callers. It holds seven maps in mon..sun order, each with isSelect as the string
     * "false", not a boolean; getFullDayName expands the same abbreviations.
     */
    public static ArrayList getWeekDays() {
        ArrayList weekDays = new ArrayList();

        HashMap<String, String> Day1 = new HashMap<String, String>();
        Day1.put("day", "mon");
        Day1.put("isSelect", "false");
        weekDays.add(Day1);

        HashMap<String, String> Day2 = new HashMap<String, String>();
        Day2.put("day", "tue");
        Day2.put("isSelect", "false");
        weekDays.add(Day2);

        HashMap<String, String> Day3 = new HashMap<String, String>();
        Day3.put("day", "wed");
        Day3.put("isSelect", "false");
        weekDays.add(Day3);

        HashMap<String, String> Day4 = new HashMap<String, String>();
        Day4.put("day", "thu");
        Day4.put("isSelect", "false");
        weekDays.add(Day4);

        HashMap<String, String> Day5 = new HashMap<String, String>();
        Day5.put("day", "fri");
        Day5.put("isSelect", "false");
        weekDays.add(Day5);

        HashMap<String, String> Day6 = new HashMap<String, String>();
        Day6.put("day", "sat");
        Day6.put("isSelect", "false");
        weekDays.add(Day6);

        HashMap<String, String> Day7 = new HashMap<String, String>();
        Day7.put("day", "sun");
        Day7.put("isSelect", "false");
        weekDays.add(Day7);

        return weekDays;
    }

    /**
     * Multiplies seconds by 1000 to get milliseconds, then formats in GMT with English month and
     * day names, so the output does not depend on the device locale or time zone. Any exception,
     * such as an invalid pattern, returns "xx".
     */
    public static String formatUtcEnglish(long timestampInSeconds, String format) {
        try {
            Date date = new Date(timestampInSeconds * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            return sdf.format(date);
        } catch (Exception e) {
            return "xx";
        }
    }

    /**
     * Each known English frequency, matched case-insensitively, maps to a localized string. The
     * checks are independent ifs, so an unknown value returns "" and a null freqStr throws.
     */
    public static String getFrequencyLabel(Context mContext, String freqStr) {
        String retFreqStr = "";
        Log.e("freqStr", "-" + freqStr);
        if (freqStr.equalsIgnoreCase("Once Daily")) {
            retFreqStr = mContext.getResources().getString(R.string.t143_once_daily);
        }
        if (freqStr.equalsIgnoreCase("Twice Daily")) {
            retFreqStr = mContext.getResources().getString(R.string.t144_twice_daily);
        }
        if (freqStr.equalsIgnoreCase("Three times daily")) {
            retFreqStr = mContext.getResources().getString(R.string.t145_thrice_daily);
        }
        if (freqStr.equalsIgnoreCase("Four times daily")) {
            retFreqStr = mContext.getResources().getString(R.string.t146_four_times_daily);
        }
        if (freqStr.equalsIgnoreCase("Alternate days")) {
            retFreqStr = mContext.getResources().getString(R.string.t147_alt_day);
        }
        if (freqStr.equalsIgnoreCase("At bedtime")) {
            retFreqStr = mContext.getResources().getString(R.string.t148_at_bedtime);
        }
        if (freqStr.equalsIgnoreCase("When the pain is severe")) {
            retFreqStr = mContext.getResources().getString(R.string.t149_pain_severe);
        }
        Log.e("retfreqStr", "-" + retFreqStr);
        return retFreqStr;
    }

    /**
     * Same as formatUtcEnglish but uses the device's default locale, so month and day names can
     * come out in the current language.
     */
    public static String formatUtc(long timestampInSeconds, String format) {
        try {
            Date date = new Date(timestampInSeconds * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            return sdf.format(date);
        } catch (Exception e) {
            return "xx";
        }
    }

    /**
     * Formats in the device time zone and default locale, so the same timestamp can give a
     * different day or hour than formatUtc does.
     */
    public static String formatLocal(long timestampInSeconds, String format) {
        try {
            Date date = new Date(timestampInSeconds * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.format(date);
        } catch (Exception e) {
            return "xx";
        }
    }

    /**
     * Returns the object stored by onCreate; null if called before that.
     */
    public static synchronized MeetDocApplication getInstance() {
        return MeetDocApplication.instance;
    }

    /**
     * Matches six meal-timing phrases case-insensitively to localized strings. Anything else
     * yields "", which is also logged together with the input.
     */
    public static String getMealTimingLabel(Context mContext, String mealTimingStr) {
        String medicalDirStr = "";
        if (mealTimingStr.equalsIgnoreCase("Before Breakfast")) {
            medicalDirStr = mContext.getResources().getString(R.string.t09_before_breakfast);
        }
        if (mealTimingStr.equalsIgnoreCase("After Breakfast")) {
            medicalDirStr = mContext.getResources().getString(R.string.t26_after_breakfast);
        }
        if (mealTimingStr.equalsIgnoreCase("Before lunch")) {
            medicalDirStr = mContext.getResources().getString(R.string.t10_before_lunch);
        }
        if (mealTimingStr.equalsIgnoreCase("After lunch")) {
            medicalDirStr = mContext.getResources().getString(R.string.t23_after_lunch);
        }
        if (mealTimingStr.equalsIgnoreCase("Before Dinner")) {
            medicalDirStr = mContext.getResources().getString(R.string.t11_before_dinner);
        }
        if (mealTimingStr.equalsIgnoreCase("After Dinner")) {
            medicalDirStr = mContext.getResources().getString(R.string.t27_after_dinner);
        }
        Log.e("medicalDir", "-" + medicalDirStr + " " + mealTimingStr);
        return medicalDirStr;
    }

    /**
     * Only "user" (any case) gets icon_user_e; "doctor" and every other value fall through to
     * icon_user_c.
     */
    public static int getUserType(String userType) {
        if (userType.equalsIgnoreCase("user")) {
            return R.drawable.icon_user_e;
        } else if (userType.equalsIgnoreCase("doctor")) {
            return R.drawable.icon_user_c;
        }
        return R.drawable.icon_user_c;
    }

    /**
     * Formats the day as dd-MM-yyyy in the device zone, then parses that text as GMT, which yields
     * GMT midnight of the local calendar date. It returns that moment in seconds, or 0 if parsing
     * fails. Near midnight this differs from a plain UTC truncation, because the day is taken from
     * the local clock.
     */
    public static long getUtcDayStartSeconds(java.util.Date day) {
        try {
            Calendar cal = Calendar.getInstance();

            // Convert the Date to one with no time
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");

            TimeZone timeZone = TimeZone.getTimeZone("GMT");
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            formatter.setTimeZone(timeZone);

            // The text comes from the device-zone formatter, but the GMT formatter parses it; this
            // is what moves the day start to GMT.
            java.util.Date dateWithNoTime = formatter.parse(inputFormat.format(day));
            cal.setTimeZone(timeZone);
            cal.setTime(dateWithNoTime);

            // The second format and parse round trip lands on the same midnight, because the value
            // is already at GMT day start.
            java.util.Date date = formatter.parse(formatter.format(cal.getTime()));
            return date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // Global exception handler to catch crash
    public static class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Must be an application or other context that can outlive the crashing screen, since it
         * is used to toast and to start the splash screen.
         */
        private final Context context;
        private final Thread.UncaughtExceptionHandler defaultHandler;

        /**
         * Captures whatever default handler is installed at construction time, so it must be
         * created before it installs itself as the default.
         */
        public GlobalExceptionHandler(Context context) {
            this.context = context;
            // Get the default uncaught exception handler
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // Log the exception details
            Log.e("GlobalExceptionHandler", "Uncaught exception: ", throwable);

            // Show a Toast message to the user
            ToastUtil.makeText(context,
                    "An unexpected error occurred. Restarting app...", Toast.LENGTH_LONG).show();

            // Restart the app from the splash screen
            Intent intent = new Intent(context, SplashActivity.class);
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK
            // removes the existing back stack so the app restarts from the splash screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            // Kill the current process
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1); // Exit the app after handling

            // Continue with the default behavior
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            }
        }
    }

    /**
     * Same day truncation as getUtcDayStartSeconds, but every step uses the device zone, so the
     * result is local midnight of that day, in seconds; 0 on parse failure.
     */
    public static long getDayStartSeconds(java.util.Date day) {
        try {
            Calendar cal = Calendar.getInstance();

            // Convert the Date to one with no time
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");

            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

            java.util.Date dateWithNoTime = formatter.parse(inputFormat.format(day));
            cal.setTime(dateWithNoTime);

            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
            java.util.Date date = outputFormat.parse(outputFormat.format(cal.getTime()));
            return date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Any failure, for example a null view or a view that is not attached, is swallowed, so the
     * call never throws.
     */
    public static void hideKeyboard(Activity activity, View view) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(MeetDocApplication.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Walks the view tree depth first and gives every view except EditText fields a touch listener
     * that hides the keyboard. Containers get the listener too, and their children are then
     * visited. The listener returns false so the touch still reaches the view's normal handling.
     * setOnTouchListener replaces any listener that was already there, and the context must be an
     * AppCompatActivity or the cast throws.
     */
    public static void attachKeyboardDismiss(Context context, final View view) {
        final AppCompatActivity activity = (AppCompatActivity) context;
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboardFromView(activity, v);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                attachKeyboardDismiss(activity, innerView);
            }
        }

    }

    /**
     * When nothing has focus, getCurrentFocus is null; the resulting exception is caught, and the
     * call does nothing.
     */
    public static void hideKeyboardForActivity(AppCompatActivity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(MeetDocApplication.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().
                    getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Checks only the JVM default locale; the context argument is ignored.
     */
    public static boolean isArabicLocale(Context context) {
        return Locale.getDefault().getLanguage().equals("ar");
    }

    /**
     * Cancelable by back press; OK simply dismisses the dialog and runs no other callback.
     */
    public static void showAlert(final Context mcontext, String title, String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mcontext).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mcontext.getString(R.string.t78_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Returns the dialog unshown and non-cancelable with no buttons, so the caller must show it
     * and later dismiss it. The font is loaded from assets on every call.
     */
    public static Dialog createMessageDialog(Context context, String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_alert, null);
        TextView tv = (TextView) v.findViewById(R.id.alertMessage);
        tv.setText(message);
        tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "poppins_regular.otf"));
        dialogBuilder.setView(v);
        dialogBuilder.setCancelable(false);

        return dialogBuilder.create();
    }

    /**
     * Like showAlert, but back press and outside taps cannot close it; only OK does.
     */
    public static void showAlertNonCancelable(final Context mcontext, String title, String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mcontext).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mcontext.getString(R.string.t78_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Stores the dialog in the static field, replacing whatever was there. The network receiver
     * does not dismiss it, because its layout has no tvSettingsOk. Width is 80% of the display,
     * for example 864 px on a 1080 px screen, and the title is always the connection-error string.
     * The context must be an AppCompatActivity.
     */
    public static void showMessageDialog(final Context mContext, String message) {

        dialog = new Dialog(mContext);
        Display display = ((AppCompatActivity) mContext).getWindowManager().getDefaultDisplay();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.app_common_message_dialog);
        dialog.getWindow().setLayout((80 * display.getWidth() / 100),
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        TextView okBtn = (TextView) dialog.findViewById(R.id.tvOk);
        TextView btncancel = (TextView) dialog.findViewById(R.id.tvCancel);
        TextView tvTitle = (CustomTextView) dialog.findViewById(R.id.alertTitle);
        TextView tvMsg = (CustomTextView) dialog.findViewById(R.id.alertMsg);

        btncancel.setVisibility(View.GONE);
        tvMsg.setText(message);
        tvTitle.setText(mContext.getString(R.string.t149_connection_error_new));

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // set short
    public static Toast showToast(Context context, String msg) {
        Toast toast = ToastUtil.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    /**
     * Wires the settings layout's two buttons and shows the dialog. Both buttons act on the static
     * dialog field, cancel it and null it, and OK also opens system settings from mContext.
     * Errors, such as showing on a screen whose window is gone, are printed rather than thrown, so
     * a broadcast arriving for a finished screen does not crash the app.
     */
    private static void showNetworkErrorDialog(Dialog dialog, Context mContext) {
        try {
            TextView okBtn = (TextView) dialog.findViewById(R.id.tvSettingsOk);
            TextView btncancel = (TextView) dialog.findViewById(R.id.tvSettingsCancel);

            okBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (MeetDocApplication.dialog != null)
                        MeetDocApplication.dialog.cancel();
                    MeetDocApplication.dialog = null;
                    Intent dialogIntent = new Intent(Settings.ACTION_SETTINGS);
                    mContext.startActivity(dialogIntent);
                }
            });

            btncancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (MeetDocApplication.dialog != null)
                        MeetDocApplication.dialog.cancel();
                    MeetDocApplication.dialog = null;
                }
            });

            Log.v(TAG, "show=" + dialog.isShowing());
            dialog.show();
        } catch (NullPointerException | WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the embedded pin string in a PinnedSslSocketFactory. If the factory cannot be built,
     * this returns null, and getRequestQueue passes that null to HurlStack.
     */
    private SSLSocketFactory createSslSocketFactory() {
        try {
            String TRUST_SERVER_CERTS = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA2jUL3KCv0pcV9ejUKYO4OvOKa6kksV3yUS/FZedN2b1kljmDqR/yVPcd0GgBhV/mgHBiG4PiDGYtxhZr4RRiFTTj0hhuWNMqiAd1o8inQ6glGvIEHgQLSC/cWsS5PSAhuOkm/9j6oZTOi/uxiUYnDWr7bALJuo6rQoopjmhaH1+W8ixgNoI6LVPcSDP1gpRO5i2Uk+T/7MywGYEwhy8iTtIZUADttcS6IjdIoYW8bpbfLQCteuSIDCZHZg+dzaxoKI0tKN0tQSxxpiuuC0a+ly9/IDubYat6hp7xAL5LHQlhvELinyaKo9VJCnFl06dRXa5cowWhI7uhpZgMyTzUhQIDAQAB";
            PinnedSslSocketFactory sf = new PinnedSslSocketFactory(TRUST_SERVER_CERTS);

            return sf;
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Disables the view at once and posts re-enabling to the view's own queue 1000 ms later, so
     * repeated taps within that second are ignored.
     */
    public static void disableViewTemporarily(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000); // Disable for 1000 milliseconds (1 second)
    }

    // Builds the no-network dialog unshown and registers the connectivity receiver for this screen
    public static void showLoadingDialog(Context context) {
        // The dialog must be built before the receiver is registered so that an early broadcast
        // finds a network dialog ready.
        buildLoadingDialog(context);
        registerNetworkReceiver(context);
    }

    /** Builds the no-network dialog (loading_dialog) into the shared static dialog, unshown. */
    private static void buildLoadingDialog(Context context) {
        // The layout must contain tvSettingsOk and tvSettingsCancel; the receiver and
        // showNetworkErrorDialog look up those ids.
        dialog = new Dialog(context, R.style.themeSplash);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.loading_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }

    /** Registers the connectivity receiver for this screen; pair it with unregisterNetworkReceiver. */
    public static void registerNetworkReceiver(final Context context) {
        // Updated on every call, so the receiver always shows its dialog over the screen that
        // registered most recently.
        networkContext = context;
        if (networkReceiver == null) {
            // The receiver is built only once and then reused. It works on the screen that
            // registered it last, and it reads the static dialog at the moment a broadcast arrives.
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    ConnectivityManager cm = (ConnectivityManager) receiverContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    // CONNECTING also counts as online, so the dialog is not shown while a
                    // connection is still being set up.
                    boolean isConnected = activeNetwork != null &&
                            (activeNetwork.getState() == NetworkInfo.State.CONNECTED ||
                                    activeNetwork.getState() == NetworkInfo.State.CONNECTING);

                    if (isConnected) {
                        Log.v("we are connected", "we are connected");
                        // Back online: the no-network dialog goes away.
                        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tvSettingsOk) != null)
                            dialog.dismiss();
                    } else {
                        // Screens that only register the receiver have no loading dialog built yet.
                        if (dialog == null || dialog.findViewById(R.id.tvSettingsOk) == null)
                            buildLoadingDialog(networkContext);
                        // The static field may have been nulled by a settings button or replaced
                        // by another dialog; the check above rebuilds the network dialog in both
                        // cases before showing it.
                        showNetworkErrorDialog(dialog, networkContext);
                    }
                }
            };
        }

        // Uses the filter set in onCreate. Each screen registers with its own context, so it must
        // unregister with that same context.
        context.registerReceiver(networkReceiver, connectivityFilter);
    }

    /**
     * Keeps a static reference to the screen; onConfigurationChanged recreates whatever was stored
     * here last.
     */
    public static void setCurrentActivity(Activity currentActivity) {
        MeetDocApplication.currentActivity = currentActivity;
    }

    // Limit The Max Length
    public static void setMaxLength(EditText edittext, int maxLength) {
        // setFilters replaces every filter on the field, so a filter added earlier, such as
        // unsupportedCharFilter, is dropped unless it is added again afterwards.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        edittext.setFilters(filterArray);
    }

    /**
     * Same tree walk as attachKeyboardDismiss but accepts any Activity, and hides the keyboard
     * through hideKeyboard.
     */
    public static void attachKeyboardDismissActivity(Context context, final View view) {
        final Activity activity = (Activity) context;
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(activity, v);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                attachKeyboardDismissActivity(activity, innerView);
            }
        }

    }

    /**
     * Same as hideKeyboard but takes an AppCompatActivity; failures are swallowed.
     */
    public static void hideKeyboardFromView(AppCompatActivity activity, View view) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(MeetDocApplication.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Turns nested Maps into nested JSONObjects and every other value into its toString text. For
     * example {a={b=1}} becomes {"a":{"b":"1"}}, so numbers, booleans and lists all come out as
     * strings. A null key or null value throws a NullPointerException.
     */
    public static Object toJsonValue(final Object value) throws JSONException {
        if (value instanceof Map) {
            final JSONObject json = new JSONObject();
            final Map<?, ?> map = (Map<?, ?>) value;
            for (final Object key : map.keySet()) {
                json.put(key.toString(), toJsonValue(map.get(key)));
            }
            return json;

        } else {
            return value.toString();
        }
    }

    /**
     * The field name picks the lookup table and is matched case-sensitively; the value is matched
     * case-insensitively. A value or field with no match is returned unchanged. For example, field
     * "status" with value "accepted" returns the t145_accepted string.
     */
    public static String localizeValue(Context context, String value, String field) {
        int stringResId;

        if (field.equals("duration_type")) {
            if (value.equalsIgnoreCase("perhour")) {
                stringResId = R.string.t160_per_hour;
            } else if (value.equalsIgnoreCase("pernight")) {
                stringResId = R.string.t159_per_night;
            } else {
                return value; // unknown pricing_type
            }
        } else if (field.equals("status")) {
            if (value.equalsIgnoreCase("Inquiry")) {
                stringResId = R.string.t440_inquiry;
            } else if (value.equalsIgnoreCase("Requested")) {
                stringResId = R.string.t396_requested;
            } else if (value.equalsIgnoreCase("Accepted")) {
                stringResId = R.string.t145_accepted;
            } else if (value.equalsIgnoreCase("Declined")) {
                stringResId = R.string.t350_declined;
            } else if (value.equalsIgnoreCase("Not Available")) {
                stringResId = R.string.t518_not_available;
            } else if (value.equalsIgnoreCase("Claimed")) {
                stringResId = R.string.t38_claimed;
            } else if (value.equalsIgnoreCase("Refunded")) {
                stringResId = R.string.t532_refunded;
            } else if (value.equalsIgnoreCase("Expired")) {
                stringResId = R.string.t243_expired;
            } else if (value.equalsIgnoreCase("Blocked")) {
                stringResId = R.string.t26_blocked;
            } else {
                return value; // unknown status
            }
        } else if (field.equals(AppConstants.BOOKING_TYPE_KEY)) {
            if (value.equalsIgnoreCase("Completed")) {
                stringResId = R.string.t39_completed;
            } else if (value.equalsIgnoreCase("Incomplete")) {
                stringResId = R.string.t393_incomplete;

            } else {
                return value; // unknown status
            }
        } else {
            return value; // not a field we localize
        }

        return context.getString(stringResId);
    }

    /**
     * Shows a full-screen dialog that cannot be cancelled. 1000 ms later it dismisses the dialog,
     * finishes the current screen and opens the main screen without a transition animation. Only
     * the exact, case-sensitive "Doctor" goes to DoctorMainActivity; any other value goes to
     * UserMainActivity. The context must be an Activity, and the Handler binds to the calling
     * thread's Looper, so this must run on a thread that has one, such as the main thread.
     */
    public static void showSplashAndNavigate(Context context, String userType) {
        // Show splash screen for 1 second before navigating
        final Dialog dialog = new Dialog(context, R.style.themeBase);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.splash_layout_new);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false); // Prevent dismissing the dialog when tapping outside it
        TextView tvAccept = (TextView) dialog.findViewById(R.id.tvAccept);
        tvAccept.setVisibility(View.GONE);
        // Dismiss the dialog after 1 second
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Dismiss the splash screen
                dialog.dismiss();
                Intent intent = null;
                if (userType.equals("Doctor")) {
                    ((Activity) context).finish();
                    intent = new Intent(context, DoctorMainActivity.class);

                } else {
                    ((Activity) context).finish();
                    intent = new Intent(context, UserMainActivity.class);

                }
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
                ((Activity) context).finish();

            }
        }, 1000); // 1000 milliseconds = 1 second

        dialog.show();
    }

    /**
     * Depends on DoctorMainActivity's static bottomNavigation already existing; the context
     * argument is not used.
     */
    public static void showDoctorHome(Context context) {
        // The doctor's home is the dashboard tab; selecting it switches in DashboardFragment2.
        DoctorMainActivity.bottomNavigation.setSelectedItemId(R.id.nav_dashboard);
    }

    /**
     * The context must be a UserMainActivity. Checking the tvExperience item keeps the bottom bar
     * in step with the fragment that was swapped in.
     */
    public static void showUserHome(Context context) {
        HomeFragment fragment = new HomeFragment();
        ((UserMainActivity) context).replaceFragment(fragment);
        // Update bottom navigation view to select the appropriate item
        UserMainActivity.bottomNavigation.getMenu().findItem(R.id.tvExperience).setChecked(true);
    }

    /**
     * Does nothing if no receiver was ever built. Otherwise it unregisters from the given context,
     * which must be the one it was registered with.
     */
    public static void unregisterNetworkReceiver(Context context) {
        if (networkReceiver != null)
            context.unregisterReceiver(networkReceiver);
    }

    /** Whether the current language is written right to left. */
    public static boolean isRtl(Context context) {
        // Uses only the default locale; the context argument is ignored.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** A modal spinner dialog with a message; the caller shows and dismisses it. */
    public static Dialog createProgressDialog(Context context, String message) {
        // Cannot be cancelled by back press, so the caller has to dismiss it.
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(message);
        progress.setCancelable(false);
        return progress;
    }

    /**
     * Uses Android's built-in email pattern; the whole string must match, so surrounding spaces
     * fail.
     */
    public static boolean isValidEmail(Context context, String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Clears the shared static active flag that markActive sets.
     */
    public static void markInactive() {
        MeetDocApplication.active = false;
    }

    public static void markActive() {

        MeetDocApplication.active = true;
    }

    /**
     * Maps the filter arguments to the request keys the search uses; null arguments are stored as
     * null values. The same map is returned whatever saveSearch is.
     */
    public static HashMap buildSearchParams(boolean saveSearch, String lat, String lon, String area, String checkInDate, String checkOutDate, String numberOfGuests, String priceRange, String numberOfBedrooms, String amenities, String selectedRoomType, String numberOfBathrooms, String numberOfBeds, String selectedPropertyType, String selectedPricingType) {
        Log.d(TAG, "addSearchData: " + checkInDate + checkOutDate);

        HashMap<String, String> currSearch = new HashMap<String, String>();
        currSearch.put("search_key", area);
        currSearch.put("lat", lat);
        currSearch.put("lon", lon);
        currSearch.put("check_in", checkInDate);
        currSearch.put("check_out", checkOutDate);
        currSearch.put("accommodates", numberOfGuests);
        currSearch.put("price_range", priceRange);
        currSearch.put("bedrooms", numberOfBedrooms);
        currSearch.put("amenities", amenities);
        currSearch.put("room_type", selectedRoomType);
        currSearch.put("bathrooms", numberOfBathrooms);
        currSearch.put("beds", numberOfBeds);
        currSearch.put("property_type", selectedPropertyType);
        currSearch.put("duration_type", selectedPricingType);

        if (saveSearch) {
            String previousMobileSearch = "";
            JSONArray sdata = new JSONArray();
            ArrayList<HashMap<String, String>> list = new ArrayList();

            Log.v("sdata", "sdata=" + previousMobileSearch);

            try {
                if (sdata.length() >= 10) {

                    if (list.contains(currSearch)) {
                        list.remove(currSearch);
                        list.add(currSearch);
                        JSONArray sarr = new JSONArray();
                        for (int i = 0; i < list.size(); i++)
                            sarr.put(toJsonValue(list.get(i)));
                    } else {
                        list.remove(0);
                        list.add(currSearch);
                        JSONArray sarr = new JSONArray();
                        for (int i = 0; i < list.size(); i++)
                            sarr.put(toJsonValue(list.get(i)));
                    }
                } else {
                    if (list.contains(currSearch)) {
                        list.remove(currSearch);
                        list.add(currSearch);
                        JSONArray sarr = new JSONArray();
                        for (int i = 0; i < list.size(); i++)
                            sarr.put(toJsonValue(list.get(i)));

                    } else {
                        sdata.put(toJsonValue(currSearch));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return currSearch;
    }

    /**
     * Parses 24-hour "HH:mm" and formats "hh:mm a" in the default locale; "14:30" gives "02:30 PM"
     * in English. Unparseable input returns "".
     */
    public static String convertTo12Hour(String time24) {

        String timeEnd = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            SimpleDateFormat output = new SimpleDateFormat("hh:mm a");
            java.util.Date d = null;
            d = sdf.parse(time24);
            System.out.println(d);

            timeEnd = output.format(d);
            Log.e("morchk", "-" + output.format(d));
        } catch (Exception f) {
            f.printStackTrace();
        }

        return timeEnd;
    }

    /**
     * Lowercases the AM and PM markers, splits on " - " and parses each side with pattern "h a" in
     * the default locale. For example "9 AM - 5 PM" becomes "09:00 - 17:00". A ParseException
     * leaves the result as "".
     */
    public static String convertRangeTo24Hour(String hourStr) {
        String hourRangeCon = "";
        try {
            String timestr = hourStr.replace("AM", "am");
            timestr = timestr.replace("PM", "pm");
            // Split the input string
            String[] parts = timestr.split(" - ");

            // Parse the first part of the input string
            SimpleDateFormat sdf1 = new SimpleDateFormat("h a", Locale.getDefault());
            java.util.Date date1 = null;
            date1 = sdf1.parse(parts[0]);
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String output1 = sdf2.format(date1);

            // Parse the second part of the input string
            java.util.Date date2 = sdf1.parse(parts[1]);
            String output2 = sdf2.format(date2);

            // Combine the two parts of the output string
            hourRangeCon = output1 + " - " + output2;
        } catch (ParseException e) {

            e.printStackTrace();
        }

        return hourRangeCon;
    }

    /**
     * Needs both halves around " - "; with a single time it returns "". For example "14:00 -
     * 18:30" gives "2:00 PM - 6:30 PM". The replacements turn lower-case or dotted markers that
     * some locales produce into AM and PM.
     */
    public static String convertRangeTo12Hour(String timeRangeIn) {
        String output = "";
        try {
            // Split the input string into start and end time strings
            String[] parts = timeRangeIn.split(" - ");
            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
            java.util.Date date1 = null;
            if (parts.length > 1) {
                date1 = sdf1.parse(parts[0]);
                SimpleDateFormat sdf2 = new SimpleDateFormat("h:mm a");
                String output1 = sdf2.format(date1);

                // Parse the second part of the input string (end time)
                java.util.Date date2 = sdf1.parse(parts[1]);
                String output2 = sdf2.format(date2);
                output = output1 + " - " + output2;
                output = output.replace("am", "AM");
                output = output.replace("pm", "PM");
                output = output.replace("a.m.", "AM");
                output = output.replace("p.m.", "PM");

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Case-sensitive and limited to the abbreviations from getWeekDays; anything else returns "",
     * and a null day throws.
     */
    public static String getFullDayName(String day) {
        switch (day) {
            case "mon":
                return "monday";
            case "tue":
                return "tuesday";
            case "wed":
                return "wednesday";
            case "thu":
                return "thursday";
            case "fri":
                return "friday";
            case "sat":
                return "saturday";
            case "sun":
                return "sunday";
            default:
                return "";
        }
    }

    /**
     * Like showMessageDialog but uses a local dialog with a caller-supplied title, so it does not
     * touch the shared static field or the network receiver.
     */
    public static void showInfoDialog(final Context context, String title, String message) {

        final Dialog dialog = new Dialog(context);
        Display display = ((AppCompatActivity) context).getWindowManager().getDefaultDisplay();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.app_common_message_dialog);
        dialog.getWindow().setLayout((80 * display.getWidth() / 100),
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        TextView okBtn = (TextView) dialog.findViewById(R.id.tvOk);
        TextView btncancel = (TextView) dialog.findViewById(R.id.tvCancel);
        TextView tvTitle = (CustomTextView) dialog.findViewById(R.id.alertTitle);
        TextView tvMsg = (CustomTextView) dialog.findViewById(R.id.alertMsg);

        btncancel.setVisibility(View.GONE);
        tvMsg.setText(message);
        tvTitle.setText(title);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Scales by the screen's physical horizontal dpi over 160, not by the density bucket. For
     * example, 10 dp at 320 xdpi gives 20 px.
     */
    public static int toPixels(Context context, int dp) {
        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Accepts an id from regex group 7 only if it is exactly 11 chars long. Otherwise, for
     * short-link forms, it falls back to the text after "youtu.be/" up to the first '?'. Empty or
     * null input returns "", and so does an unrecognised format.
     */
    public static String extractYoutubeId(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String pattern = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";

        Pattern compiledPattern = Pattern.compile(pattern,
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(url);

        String videoId = "";
        if (matcher.matches()) {
            String groupIndex1 = matcher.group(7);
            if (groupIndex1 != null && groupIndex1.length() == 11)
                videoId = groupIndex1;
        }

        if (TextUtils.isEmpty(videoId) && url.contains("youtu.be/")) {
            String spl = url.split("youtu.be/")[1];
            videoId = spl;
            if (spl.contains("?")) {
                String splQ = spl.split("\\?")[0];
                videoId = splQ;
            }
        }
        return videoId;
    }

    /**
     * Appends ".png" to the given asset path and closes the stream in finally, even when decoding
     * fails.
     */
    public static Bitmap loadAssetBitmap(Context context, String filePath1) throws IOException {
        AssetManager assetManager1 = context.getResources().getAssets();
        InputStream in = new BufferedInputStream(assetManager1.open(filePath1 + ".png"));
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }

    }

    /**
     * Returns null until a screen calls setCurrentActivity.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Parses both ends as dd-MM-yyyy and steps one day at a time, including both ends. Each
     * element is a Date at local midnight. If the end is before the start, the list is empty; if
     * they are equal, it holds one date.
     */
    public static List getDatesBetween(String distinationsdate, String distinationedate) {
        String FORMAT = "dd-MM-yyyy";
        TimeZone tz = TimeZone.getTimeZone("GMT");
        List datesInRange = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
        SimpleDateFormat sdf1 = new SimpleDateFormat(FORMAT);

        java.util.Date startDate = null;
        java.util.Date endDate = null;
        try {
            startDate = sdf.parse(distinationsdate);
            endDate = sdf.parse(distinationedate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();  // creates calendar
        calendar.setTime(startDate);   // sets calendar time/date

        Calendar endcalendar = Calendar.getInstance();
        endcalendar.setTime(endDate);
        while (!calendar.after(endcalendar)) {
            java.util.Date result = calendar.getTime();  // gets a java.util.Date object
            try {
                datesInRange.add(sdf1.parse(sdf1.format(result))); // adding date between range to the list
                calendar.add(Calendar.DATE, 1);     // increments calendar date with 1

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "getDates: " + datesInRange);
        return datesInRange;
    }

    /**
     * The first call builds a pinned socket factory and a started Volley queue, stored in the
     * requestQueue field. Later calls reuse that queue, so all requests share it.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            SSLSocketFactory sf = createSslSocketFactory();

            // HurlStack gets no URL rewriter, and the pinned factory for HTTPS connections.
            HurlStack hurl = new HurlStack(null, sf);

            requestQueue = Volley.newRequestQueue(getApplicationContext(), hurl);
        }
        return requestQueue;

    }


    /**
     * Built in the constructor and never connected in this class; it is null if construction
     * failed.
     */
    public Socket getSocket() {

        return socket;
    }

    /**
     * Before queueing, this checks the exp claim of a Bearer token in the Authorization header. If
     * that claim is in the past, it clears the session, its stored copy and the shared fragment
     * lists, then opens login. The request is queued in either case.
     */
    public void addRequestChecked(Request<?> request) {
        Log.e("IN_ADD_REQUEST", "-" + request);
        // Check JWT token and log out if expired
        try {
            // Retrieve headers from the request
            Map<String, String> headers = request.getHeaders();
            Log.e("getHeaders", headers.toString());
            if (headers.containsKey("Authorization")) {
                String authHeader = headers.get("Authorization");
                // Only a "Bearer " prefix is stripped; the rest of the header is decoded as the
                // token.
                String jwtToken = authHeader.replace("Bearer ", "").trim();

                // Decode JWT token
                DecodedJWT decodedJWT = JWT.decode(jwtToken);
                java.util.Date expiryDate = decodedJWT.getExpiresAt();
                // Check if the token is expired
                java.util.Date currentDate = new java.util.Date();
                // A token without an exp claim gives a null expiry, and this line then throws;
                // like any decode failure, the exception is swallowed below and the request is
                // still queued.
                if (expiryDate.before(currentDate)) {
                    Log.e("Session Expired.", "true");
                    // Token is expired, clear the session and go to login
                    Toast.makeText(getApplicationContext(), "Session expired. Please log in again.", Toast.LENGTH_SHORT).show();
                    // commit writes synchronously, so the stored session is gone before the login
                    // screen starts.
                    SessionManager.clearSession();
                    // The stored session (MeetDocPref), so that the next start does not restore it.
                    getSharedPreferences("MeetDocPref", MODE_PRIVATE).edit().clear().commit();
                    MyListingsFragment.listings.clear();
                    MessageFragment3.messages.clear();
                    TripFragment.trips.clear();

                    Intent i = new Intent(this, LoginActivity.class);
                    // NEW_TASK is needed because this starts from the application context, not
                    // from an activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } else {
                    Log.e("Session Expired.", "false");
                }
            } else {
                Log.e("JWT_TOKEN", "Authorization header not found");
            }
        } catch (Exception e) {
        }
        // Set the tag for the request
        request.setTag(TAG);

        // Add the request to the Volley request queue
        getRequestQueue().add(request);

    }

    /**
     * When SecurityUtil.detectThreats returns true, the request is never queued, so none of its
     * listeners run; the user only sees a toast.
     */
    public void addRequestIfSecure(Request<?> request, Context mContext) {
        if (SecurityUtil.detectThreats())

        {
            ToastUtil.makeText(mContext, "Skipping api call as Environment is not secure", Toast.LENGTH_SHORT).show();
        } else {
            Log.e("IN_ADD_REQUEST", "-" + request);

            // Set the tag for the request
            request.setTag(TAG);

            // Add the request to the Volley request queue
            getRequestQueue().add(request);
        }

    }

    /** Queues a request as it is, without the token check of addRequestChecked. */
    public void addToRequestQueue(Request<?> request) {
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    /**
     * An empty or null tag falls back to TAG; a custom tag lets the caller cancel just that group
     * through the queue.
     */
    public void addRequestWithTag(Request<?> request, String tag) {
        // Set the tag to the provided tag or default if tag is empty
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        // Add the request to the Volley request queue
        getRequestQueue().add(request);
    }

    /**
     * Runs before onCreate. It builds an OkHttp client that trusts the system store and installs
     * it as the default for every Socket.IO connection, then creates the socket without connecting
     * it. Any failure only logs, and socket stays null.
     */
    public MeetDocApplication() {
        try {
            // Socket.IO client over TLS, validated against the system trust store
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory use the platform's default trusted
            // certificates.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            OkHttpClient client = new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .build();
            IO.setDefaultOkHttpWebSocketFactory(client);
            IO.setDefaultOkHttpCallFactory(client);
            IO.Options options = new IO.Options();
            options.callFactory = client;
            options.webSocketFactory = client;
            socket = IO.socket("https://api.example:8087", options);
        } catch (URISyntaxException e) {
            Log.e("Error", e.toString());
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            e.printStackTrace();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackgrounded() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForegrounded() {
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context here applies the chosen language before any resources are
        // loaded.
        super.attachBaseContext(LocaleHelper.applyLocale(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChangedTheme: " + themePrefs.getString("theme", "default"));
        Log.d(TAG, "onConfigurationChangedTheme: " + themePrefs.getString("theme", ""));
        // Only a uiMode exactly equal to 33 selects dark for the "default" theme; any other value
        // selects light.
        int nightMode = newConfig.uiMode;
        if (themePrefs != null) {
            if (themePrefs.getString("theme", "").equalsIgnoreCase("default")) {
                if (nightMode == 33) {
                    ThemeHelper.applyTheme("dark");
                } else {
                    ThemeHelper.applyTheme("light");
                }
                getCurrentActivity().recreate();
            } else if (themePrefs.getString("theme", "").equalsIgnoreCase("light")) {
                ThemeHelper.applyTheme("light");
                getCurrentActivity().recreate();
            } else if (themePrefs.getString("theme", "").equalsIgnoreCase("dark")) {
                ThemeHelper.applyTheme("dark");
                getCurrentActivity().recreate();
            }
        }
        // After the theme is applied, the locale is applied again, because a configuration change
        // can reset it, and the current screen is recreated to pick both up.
        LocaleHelper.applyLocale(this); // Handle locale changes
        getCurrentActivity().recreate();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: create");

        // Must be set before any screen calls registerNetworkReceiver.
        connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        instance = this;
        // Reads the saved theme, falling back to "default", which follows the system mode in
        // onConfigurationChanged, and applies it before any screen is created.
        themePrefs = getApplicationContext().getSharedPreferences("ThemePref", 0);
        String currentThemeName = themePrefs.getString("theme", "default");
        Log.e("checkThh", "-" + currentThemeName);
        ThemeHelper.applyTheme(currentThemeName);
        // Stores the device's ANDROID_ID in the shared DeviceInfo field for later use.
        DeviceInfo.deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        themePrefsEditor = themePrefs.edit();
        adminPrefs = getApplicationContext().getSharedPreferences("AirfinchAdminPref", 0);
        adminPrefsEditor = adminPrefs.edit();
        // The stored hourly_book value wins; the existing AppConstants.hourlyBook is only the
        // fallback when nothing has been saved.
        if (adminPrefs.getBoolean("hourly_book", AppConstants.hourlyBook))
            AppConstants.hourlyBook = true;
        else AppConstants.hourlyBook = false;

    }
}
