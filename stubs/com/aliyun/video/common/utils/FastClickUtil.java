/*
 * Stand-in for the Aliyun short-video demo's utilities (not served by any registry here).
 */
package com.aliyun.video.common.utils;

import android.os.SystemClock;

public class FastClickUtil {

    private static final long INTERVAL = 1000;
    private static String lastName;
    private static long lastTime;

    /** True when the same name was asked for again within a second. */
    public static synchronized boolean isFastClickActivity(String name) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = name.equals(lastName) && now - lastTime < INTERVAL;
        lastName = name;
        lastTime = now;
        return fast;
    }
}
