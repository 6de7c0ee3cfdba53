/*
 * Application subclass that keeps itself in a static field so its static helpers can reach
 * preferences, manifest meta-data, resources, network state and the LocalBroadcastManager from
 * anywhere in the app. On creation it stores that instance and, when the package name matches the
 * one it checks, registers an activity lifecycle listener, an RxJava error handler, Bugly crash
 * reporting and the HTTP session. The lifecycle listener logs every activity event and, on resume,
 * pause and destroy, runs callbacks kept per activity class name in a shared map, wiping that
 * class's callbacks after a destroy. Every static helper reads the stored instance, so none may
 * run before onCreate has set it.
 */
package com.selridor.silk;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.selridor.silk.callback.ActivityCallback;
import com.selridor.silk.callback.ActivityLifecycleListener;
import com.selridor.silk.d.UserManager;
import com.selridor.silk.provider.http.ApiManager;
import com.selridor.silk.util.AndroidUtils;

import java.util.HashMap;
import java.util.LinkedList;

import io.reactivex.plugins.RxJavaPlugins;

import static com.selridor.silk.util.Logger.logError;
import static com.selridor.silk.util.Logger.logInfo;
import static com.selridor.silk.util.Logger.logWarn;

/**
 * Application of current project
 *
 */

public class App extends Application {

    /**
     * Set in onCreate and never cleared; it is null until the platform has created the
     * application.
     */
    private static App instance;

    public static Application getInstance() {
        return instance;
    }

    public static SharedPreferences getPreferences(String name) {
        return instance.getSharedPreferences(name, MODE_PRIVATE);
    }

    /**
     * Reads a manifest meta-data string. Returns defaultValue when the key is absent or not a
     * string, since Bundle.getString then yields null, and also when the app declares no
     * meta-data, because the null metaData bundle throws and the catch falls through.
     */
    public static String getMetaValue(String key, String defaultValue) {
        try {
            String packageName = instance.getPackageName();
            ApplicationInfo info = instance.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            String value = info.metaData.getString(key);
            if (value != null) {
                return value;
            }
        } catch (Exception e) {
            logError("fail to get meta value ,error = %s", e);
        }
        return defaultValue;
    }

    public static int getResColor(@ColorRes int colorId) {
        return ContextCompat.getColor(instance, colorId);
    }

    /**
     * Maps the active network to "wifi" or "mobile"; any other transport, no active network, a
     * missing service or a thrown error all give "unknown".
     */
    public static String getNetworkType() {
        try {
            ConnectivityManager manager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        return "wifi";
                    }
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return "mobile";
                    }
                }
            }
        } catch (Exception e) {
            logError("fail to get network info  ,error = %s", e);
        }
        return "unknown";
    }

    /**
     * Converts using the screen density; for example 16 dp at density 2.0 gives 32.0 px, and the
     * result is not rounded.
     */
    public static float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, instance.getResources().getDisplayMetrics());
    }

    /**
     * =============================================================================================
     * LOCAL BROADCAST SERVICE
     */
    public static void sendLocalAction(String action) {
        // Null or empty actions are dropped without sending anything.
        if (TextUtils.isEmpty(action)) return;
        sendLocalBroadcast(new Intent(action));
    }

    public static void registerLocalReceiver(@NonNull BroadcastReceiver receiver, String... actions) {
        // With no actions the receiver is not registered at all.
        if (actions == null || actions.length == 0) return;
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        registerLocalReceiver(receiver, intentFilter);
    }

    public static void registerLocalReceiver(@NonNull BroadcastReceiver receiver, @NonNull IntentFilter intentFilter) {
        LocalBroadcastManager.getInstance(instance).registerReceiver(receiver, intentFilter);
    }

    public static void sendLocalBroadcast(@NonNull Intent intent) {
        // Delivery goes through LocalBroadcastManager, so only receivers registered through it in
        // this process get the intent.
        LocalBroadcastManager.getInstance(instance).sendBroadcast(intent);
    }

    public static void unregisterLocalReceivers(BroadcastReceiver... receivers) {
        // A null array is ignored; each receiver is removed from the same LocalBroadcastManager
        // the register methods use.
        if (receivers == null) return;
        for (BroadcastReceiver receiver : receivers) {
            LocalBroadcastManager.getInstance(instance).unregisterReceiver(receiver);
        }
    }

    public static String getResString(@StringRes int stringId) {
        return instance.getString(stringId);
    }

    /**
     * Callbacks keyed first by the activity's local class name, then by event code (100, 200,
     * 300). Because the key is a class name, all instances of one activity class share the same
     * entries.
     */
    private static final HashMap<String, SparseArray<LinkedList<ActivityCallback<Activity>>>> activityCallbacks = new HashMap<>();



    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned right after super so every static helper already works during the
        // initialization that follows.
        instance = this;
        String packageName = getPackageName();
        logWarn("ignore main initialization, packageName = %s", packageName);
        initIfMainProcess();
    }


    private void initIfMainProcess() {
        String packageName = getPackageName();
        // Initialization runs only when the package name equals this value; any other package name
        // skips every step below, including the lifecycle listener that dispatches callbacks.
        if (!"com.example.silk.voice".equals(packageName)) {
            logWarn("ignore main initialization, packageName = %s", getPackageName());
            return;
        }

        registerLifecycleLogger();
        initRxErrorHandler();
        initBugly();
        initHttp();
    }

    private void initBugly() {
        // Set before Bugly.init so the setting is in place when Bugly starts.
        Beta.enableHotfix = false;
        Context context = getApplicationContext();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Crash reports carry the channel from AndroidUtils, a fixed version string and the
        // package name.
        strategy.setAppChannel(AndroidUtils.getChannel(context));
        strategy.setAppVersion("1.2.5");
        strategy.setAppPackageName(getPackageName());
        Bugly.init(context, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    private void initHttp() {
        UserManager manager = UserManager.getInstance();
        // Copies the user id and session held by UserManager into ApiManager once at startup.
        ApiManager.getInstance().setSession(manager.getUserId(), manager.getSession());
    }


    private void initRxErrorHandler() {
        // With a handler set, errors RxJava cannot deliver to a subscriber are only logged instead
        // of going to the thread's uncaught-exception handler, which is RxJava 2's default.
        RxJavaPlugins.setErrorHandler(throwable -> logInfo("unpredictable throwable in RxJava, throwable = %s", throwable));
    }

    // callback types: 100 = resumed, 200 = paused, 300 = destroyed
    private void dispatchCallbacks(Activity activity, int callbackType) {
        // Looked up by local class name, so callbacks stored for an activity class fire for
        // whichever instance of that class changes state.
        SparseArray<LinkedList<ActivityCallback<Activity>>> container = activityCallbacks.get(activity.getLocalClassName());
        if (container == null || container.size() == 0) return;
        LinkedList<ActivityCallback<Activity>> callbacks = container.get(callbackType);
        if (callbacks == null || callbacks.isEmpty()) return;
        // Codes other than 100, 200 and 300 do nothing. A destroy (300) runs its list and then
        // also drops the resume and pause lists of that class, because clearCallbacks empties the
        // whole container.
        switch (callbackType) {
            case 100:
            case 200:
                runCallbacks(activity, callbacks);
                break;
            case 300:
                runCallbacks(activity, callbacks);
                clearCallbacks(activity);
                break;
        }
    }

    private void clearCallbacks(Activity activity) {
        SparseArray<LinkedList<ActivityCallback<Activity>>> container = activityCallbacks.get(activity.getLocalClassName());
        if (container == null || container.size() == 0) return;
        // retry until the container is cleared
        while (true) {
            try {
                container.clear();
                break;
            } catch (Exception e) {
                logInfo("fail to clear receiver list ,ignored error = %s", e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void runCallbacks(Activity activity, LinkedList<ActivityCallback<Activity>> callbacks) {
        try {
            // Iterates over a copy, so a callback may add or remove entries in the live list
            // without a ConcurrentModificationException. The catch wraps the whole loop, so one
            // throwing callback skips the rest of the batch.
            for (ActivityCallback<Activity> callback : (LinkedList<ActivityCallback<Activity>>) callbacks.clone()) {
                callback.run(activity);
            }
        } catch (Exception e) {
            logInfo("cannot perform runOnly function, error = %s", e);
        }
    }

    private void registerLifecycleLogger() {
        // Every lifecycle event is logged at error level; only resume, pause and destroy also
        // dispatch stored callbacks, with codes 100, 200 and 300.
        registerActivityLifecycleCallbacks(new ActivityLifecycleListener() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                logError(activity.getLocalClassName() + " onActivityCreated");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                logError(activity.getLocalClassName() + " onActivityStarted");

            }

            @Override
            public void onActivityResumed(Activity activity) {
                logError(activity.getLocalClassName() + " onActivityResumed");
                dispatchCallbacks(activity, 100);

            }

            @Override
            public void onActivityPaused(Activity activity) {
                logError(activity.getLocalClassName() + " onActivityPaused");
                dispatchCallbacks(activity, 200);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                logError(activity.getLocalClassName() + " onActivityStopped");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                logError(activity.getLocalClassName() + " onActivityDestroyed");
                dispatchCallbacks(activity, 300);
            }
        });
    }


}
