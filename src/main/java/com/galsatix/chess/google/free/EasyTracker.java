/*
 * Provides a lazily created single instance and a set of tracking methods with empty bodies, so
 * exception, event and activity start or stop calls report nothing.
 */
package com.galsatix.chess.google.free;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
    /**
     * Instance
     */
    public static EasyTracker instance;

    /**
     * Get instance of singleton
     */
    public static EasyTracker getInstance() {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public static EasyTracker getTracker() {
        return getInstance();
    }

    /**
     * Every call returns immediately and ignores its arguments.
     */
    public static void trackException(String title, boolean fatal) {
    }

    public static void setContext(Context activityContext) {

    }

    public static void sendEvent(String param, String click, String s, long lData) {
    }

    public static void activityStart(Activity activity) {
    }

    public static void activityStop(Activity activity) {
    }
}
