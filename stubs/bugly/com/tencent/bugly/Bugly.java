/*
 * init only stores its arguments, unlike Bugly, which starts crash reporting.
 */
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Stand-in for the Bugly SDK, whose work all goes to its vendor's servers: init only keeps what it
 * is given.
 */
public final class Bugly {
    public static String appId;
    public static boolean debug;
    public static CrashReport.UserStrategy strategy;

    public static void init(Context context, String appId, boolean debug, CrashReport.UserStrategy strategy) {
        Bugly.appId = appId;
        Bugly.debug = debug;
        Bugly.strategy = strategy;
    }
}
