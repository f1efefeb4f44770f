package com.app.mobichikitsa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/** Drives the app as a user would: the stand-in server, the device set-up, screens and their text. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Starts the backend stand-in afresh from its seed records and sets the device up as a user's phone. */
    public static void setUpDevice() throws Exception {
        StubServer.start(0);
        // Each test is a new process of the app: its in-memory session starts empty.
        util.SessionManager.clearSession();
        // ... and no search from an earlier run of the app.
        app.parse.AppConstants.searchParams = new java.util.HashMap();
        SearchFragment.pendingReload = false;
        SearchFragment.resumeRefresh = false;
        SearchFragment.searchType = "";
        MoreFilter.lastSearchQuery = "";
        Context context = RuntimeEnvironment.getApplication();
        // LoginActivity insists on a secure lock screen (KeyguardManager.isKeyguardSecure), as a user's phone has.
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        // A phone has an ANDROID_ID; the app sends it with addDeviceId and pushsignout.
        android.provider.Settings.Secure.putString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d3e41");
    }

    /**
     * Stores a session as LoginActivity leaves it after a login (MeetDocPref), with a JWT that the
     * stand-in issued for this login and password, so that the app's start restores it.
     */
    public static void storeSession(String userType, String userId, String login, String password) throws Exception {
        String jwt = new org.json.JSONObject(post("/japi/authenticate", null, "username=" + java.net.URLEncoder.encode(login, "UTF-8")
                + "&password=" + java.net.URLEncoder.encode(password, "UTF-8"))).getString("jwt");
        RuntimeEnvironment.getApplication().getSharedPreferences("MeetDocPref", Context.MODE_PRIVATE).edit()
                .putBoolean("isLogged", true)
                .putString("user_type", userType)
                .putString("user_id", userId)
                .putString("jwt", jwt)
                .commit();
    }

    /** A form POST to the stand-in, as another device of a user would send it (with its token when given); returns the answer. */
    public static String post(String path, String jwt, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://127.0.0.1:" + StubServer.port() + path).openConnection();
        c.setDoOutput(true);
        if (jwt != null) {
            c.setRequestProperty("Authorization", "Bearer " + jwt);
        }
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Starts the launcher activity, lets its delayed navigation run and starts the screen it opens, which stays open. */
    public static Activity startApp() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Activity screen = next(splash);
        if (screen.isFinishing()) {
            throw new AssertionError(screen.getClass().getSimpleName() + " closed itself at the start:\n" + text(screen));
        }
        return screen;
    }

    /** Opens the app's launcher entry of this activity (MAIN/LAUNCHER in the manifest), as a user taps its icon. */
    @SuppressWarnings("unchecked")
    public static org.robolectric.android.controller.ActivityController<? extends Activity> openEntry(String activity) {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        for (android.content.pm.ResolveInfo entry : context.getPackageManager().queryIntentActivities(main, 0)) {
            String name = entry.activityInfo.name;
            if (name.endsWith("." + activity)) {
                try {
                    org.robolectric.android.controller.ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                            (Class<? extends Activity>) Class.forName(name),
                            new Intent(main).setClassName(context, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup();
                    idle();
                    return screen;
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("the app has no launcher entry " + activity);
    }

    /**
     * Starts an exported activity of the app by its name with these string extras, as another app
     * or {@code am start -n <package>/.<activity> -e key value} does; fails for one the manifest keeps private.
     */
    @SuppressWarnings("unchecked")
    public static Activity openExported(String activity, java.util.Map<String, String> extras) {
        Context context = RuntimeEnvironment.getApplication();
        String name = context.getPackageName() + "." + activity;
        try {
            if (!context.getPackageManager().getActivityInfo(new android.content.ComponentName(context, name), 0).exported) {
                throw new AssertionError(activity + " is not exported");
            }
            Intent intent = new Intent().setClassName(context, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            extras.forEach(intent::putExtra);
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
            idle();
            return screen;
        } catch (android.content.pm.PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Signs in on the login screen as a user types it: a patient by mobile number or e-mail, a doctor
     * through the login screen's doctor link; returns the home screen the login opens.
     */
    public static Activity signIn(Activity login, boolean doctor, String account, String password) {
        if (doctor) {
            tap(login, login.getString(R.string.label_doctor_login_link));
            login = next(login);
        } else {
            ((Spinner) login.findViewById(R.id.mode_spinner)).setSelection(account.contains("@") ? 1 : 0);
            idle();
        }
        ((TextView) login.findViewById(doctor ? R.id.email_field : R.id.username_field)).setText(account);
        ((TextView) login.findViewById(R.id.password_field)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return next(login);
    }

    /**
     * The next activity of the app that {@code from} asked for, once it asks (left queued); what it
     * asks of the system itself (intents without a component of the app) is passed over.
     */
    public static Intent awaitStart(Activity from) {
        Intent[] started = {null};
        try {
            waitUntil(() -> {
                while ((started[0] = shadowOf(from).peekNextStartedActivity()) != null && started[0].getComponent() == null) {
                    shadowOf(from).getNextStartedActivity();
                }
                return started[0] != null;
            });
        } catch (AssertionError e) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return started[0];
    }

    /** Starts the next activity that {@code from} asks for (see {@link #awaitStart}), as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) {
        Intent intent = awaitStart(from);
        shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what is due on the main looper (Volley delivers its answers there). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, waiting for the network thread meanwhile. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the visible views of a screen, one per line, in layout order. */
    public static String text(Activity activity) {
        return textOf(activity.getWindow().getDecorView());
    }

    /** The text of the visible views under this one (a dialog's, say), one per line. */
    public static String textOf(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                out.append('[').append(hint).append("]\n");
            }
        } else if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null) {
            out.append('<').append(((Spinner) view).getSelectedItem()).append(">\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen as the user sees it into a PNG file. */
    public static void png(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = 1080;
        int height = 2160;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Fails unless a user sees this view: shown up its parents, laid out with a size, on the screen
     * once the lists and scroll views around it are scrolled to it (as a user scrolls), with a text
     * or an image in it (a field may show its hint). Returns the view.
     */
    public static View shown(View v) {
        idle();
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) {
            throw new AssertionError(describe(v) + " is not shown (visible up its parents, with a size)");
        }
        if (!showsSomething(v)) {
            throw new AssertionError(describe(v) + " shows no text and no image");
        }
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        idle();
        android.graphics.Rect onScreen = new android.graphics.Rect();
        if (!v.getGlobalVisibleRect(onScreen) || onScreen.isEmpty()) {
            throw new AssertionError(describe(v) + " lies off the screen");
        }
        return v;
    }

    private static boolean showsSomething(View v) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) {
            return false;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0 || t.getHint() != null && t.getHint().length() > 0
                    || v instanceof android.widget.CompoundButton) {
                return true;
            }
        }
        if (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsSomething(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String describe(View v) {
        String name;
        try {
            name = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            name = "";
        }
        return v.getClass().getSimpleName() + " " + name;
    }

    /** Taps the view with this id once a user sees it (see {@link #shown}). */
    public static void tap(View root, int id) {
        View v = root.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + root.getResources().getResourceEntryName(id));
        }
        waitUntil(v::isShown);
        shown(v).performClick();
        idle();
    }

    public static void tap(Activity a, int id) {
        tap(a.getWindow().getDecorView(), id);
    }

    /**
     * Taps the first shown view whose text (or, for an empty field, hint) is this text, once it
     * shows; the tap reaches the nearest view around it that takes taps, as a finger's does.
     */
    public static void tap(View root, String text) {
        try {
            waitUntil(() -> find(root, text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" on:\n" + textOf(root));
        }
        View v = shown(find(root, text));
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    public static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /** Types into a field once a user sees it. */
    public static void type(View field, String text) {
        ((TextView) shown(field)).setText(text);
    }

    public static void type(View root, int id, String text) {
        type(root.findViewById(id), text);
    }

    public static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    /** Taps the tab of this menu item on the bottom bar with this id, by its title. */
    public static void tab(Activity screen, int bar, int item) {
        com.google.android.material.bottomnavigation.BottomNavigationView nav = screen.findViewById(bar);
        tap(nav, nav.getMenu().findItem(item).getTitle().toString());
    }

    /** Taps the row of a ListView that shows this text, once it shows: a ListView's rows take no taps of their own, the list hears them. */
    public static void tapRow(android.widget.ListView list, String text) {
        waitUntil(() -> find(list, text) != null);
        View v = shown(find(list, text));
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        idle();
    }

    /**
     * The screen's window is shown and has the focus, as a phone's foreground window has (Robolectric
     * leaves an activity's window hidden and unfocused): a search box then drops down its suggestions.
     */
    public static void foreground(Activity screen) {
        android.view.ViewRootImpl window = screen.getWindow().getDecorView().getViewRootImpl();
        window.dispatchAppVisibility(true);
        ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(window)).callWindowFocusChanged(true);
        idle();
    }

    /** The first visible view whose text (or, for an empty field, hint) is this text, or null. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence shows = t.getText().length() == 0 && t.getHint() != null ? t.getHint() : t.getText();
            if (text.contentEquals(shows)) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    public static void waitFor(Activity a, String text) {
        try {
            AppDriver.waitUntil(() -> AppDriver.text(a).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" on:\n" + AppDriver.text(a));
        }
    }
}
