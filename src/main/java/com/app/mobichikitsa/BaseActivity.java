/*
 * Shared base for the app's activities. attachBaseContext keeps the raw context and attaches the
 * one returned by LocaleHelper.applyLocale, and applyOverrideConfiguration lets an override change
 * only uiMode. onCreate installs the crash handler and sets the manifest label as the title, the
 * home button finishes the screen, and each onResume passes the activity to
 * MeetDocApplication.setCurrentActivity.
 */
package com.app.mobichikitsa;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import chat.LocaleHelper;

public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * The context as received, before LocaleHelper.applyLocale is applied to it.
     */
    public Context baseContext;

    @Override
    protected void attachBaseContext(Context newBase) {
        baseContext = newBase;
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
        Log.d("BaseActivity", "attachBaseContext");
    }

    @Override
    public void applyOverrideConfiguration(Configuration override) {
        // Copies the base resources' configuration over the override, then puts back the
        // override's own uiMode. A night-mode override therefore survives, while any other field
        // it set is replaced. A null override goes straight to the superclass.
        if (override != null) {
            int uiMode = override.uiMode;
            override.setTo(getBaseContext().getResources().getConfiguration());
            override.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(override);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler on every creation, so the handler holds the
        // most recently created activity.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        Log.d("BaseActivity", "onCreate");
        applyLabelTitle(); // Title applied once


    }

    /**
     * Sets the ActionBar/Toolbar title using the activity's android:label from the manifest.
     */
    private void applyLabelTitle() {
        try {
            ComponentName cn = getComponentName();
            ActivityInfo info = getPackageManager().getActivityInfo(
                    cn, PackageManager.GET_META_DATA);
            int labelRes = info.labelRes;
            // labelRes is 0 when the manifest gives no string resource for the label, and then the
            // title is left unchanged.
            if (labelRes != 0) {
                setTitle(labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Keep default orientation handling
        super.setRequestedOrientation(requestedOrientation);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("BaseActivity", "onresume");

        MeetDocApplication.setCurrentActivity(this);


    }
}
