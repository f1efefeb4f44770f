package com.app.mobichikitsa;

import android.view.View;

/**
 * Base activity that also implements View.OnClickListener.
 */
public abstract class BaseClickActivity
        extends BaseActivity
        implements View.OnClickListener {
    // Inherits attachBaseContext & setRequestedOrientation from BaseActivity
    // Acts as a "marker" base so all activities share a click contract
}
