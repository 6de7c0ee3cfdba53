/*
 * The base activity registers a receiver for the local "action_user_not_found" broadcast in
 * onCreate and removes it in onDestroy, forwarding each broadcast to onLoginExpired. onCreate
 * calls initContent right after registering, so subclasses build their views there instead of
 * overriding onCreate. An expiry broadcast sent during setup or afterwards reaches the screen
 * until it is destroyed.
 */
package com.selridor.silk.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.selridor.silk.App;

/**
 * Base of the app's screens. onCreate hands over to initContent; a broadcast of
 * "action_user_not_found" (a request answered with code 2001) calls onLoginExpired.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final ContextBoundReceiver loginExpiredReceiver = new ContextBoundReceiver(this) {
        @Override
        public void handleReceive(Context context, Intent intent) {
            onLoginExpired();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.registerLocalReceiver(loginExpiredReceiver, "action_user_not_found");
        initContent(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.unregisterLocalReceivers(loginExpiredReceiver);
    }

    public abstract void initContent(Bundle savedInstanceState);

    public Activity getContext() {
        return this;
    }

    public void setToolbarTitle(@StringRes int titleRes) {
        setTitleText(getString(titleRes));
    }

    public void setTitleText(CharSequence title) {
        // getSupportActionBar is null when the theme or layout provides no action bar; the title
        // is then simply not set.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Called when the server no longer knows the session. Screens that react override it.
     */
    protected void onLoginExpired() {
    }
}
