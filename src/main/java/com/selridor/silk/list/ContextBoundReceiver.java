/*
 * Base local broadcast receiver tied to an optional context: when that context is an Activity that
 * is finishing or destroyed, the next broadcast unregisters the receiver through App and is
 * dropped; otherwise the broadcast goes to the subclass's handleReceive. A null or non-Activity
 * context always delivers.
 */
package com.selridor.silk.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selridor.silk.App;

import static com.selridor.silk.util.Logger.logWarn;

public abstract class ContextBoundReceiver extends BroadcastReceiver {

    private final Context context;

    public ContextBoundReceiver() {
        this(null);
    }

    public ContextBoundReceiver(Context context) {
        this.context = context;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (this.context instanceof Activity) {
            if (((Activity) this.context).isFinishing() || ((Activity) this.context).isDestroyed()) {
                logWarn("associate activity is already destroyed, clean current receiver");
                App.unregisterLocalReceivers(this);
                return;
            }
        }
        handleReceive(context, intent);
    }

    public abstract void handleReceive(Context context, Intent intent);
}
