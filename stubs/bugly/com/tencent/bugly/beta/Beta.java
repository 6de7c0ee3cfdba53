/*
 * Only the flag is kept, and no upgrade or hotfix ever runs.
 */
package com.tencent.bugly.beta;

/**
 * Stand-in for the Bugly SDK's upgrade and hotfix switchboard: just the hotfix flag.
 */
public final class Beta {
    public static boolean enableHotfix = true;
}
