/*
 * No crash is captured or uploaded, unlike Bugly, and UserStrategy only stores what its setters
 * get.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for the Bugly crash reporter: nothing is reported anywhere. testJavaCrash throws, as
 * the real one does, so the crash can be seen.
 */
public final class CrashReport {

    public static void testJavaCrash() {
        throw new RuntimeException("test crash for the crash report");
    }

    public static final class UserStrategy {
        public String appChannel;
        public String appVersion;
        public String appPackageName;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }
    }
}
