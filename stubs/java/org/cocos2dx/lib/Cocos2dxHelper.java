package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos2d-x engine's helper: the engine's values are kept in its shared
 * preferences file.
 */
public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static Activity sActivity;

    static void init(Activity activity) {
        sActivity = activity;
    }

    public static void setBoolForKey(String key, boolean value) {
        sActivity.getSharedPreferences(PREFS_NAME, 0).edit().putBoolean(key, value).apply();
    }
}
