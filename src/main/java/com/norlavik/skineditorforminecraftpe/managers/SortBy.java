/*
 * Reads and writes the community sort mode as an int in the app's shared preferences, and returns
 * 0 when nothing has been saved yet.
 */
package com.norlavik.skineditorforminecraftpe.managers;

import com.norlavik.skineditorforminecraftpe.MyApp;

/** The community skins sort mode: 0 up, 1 most, 2 down. */
public class SortBy {

    private static final String KEY = "sort_mode";

    public static int getCurrentMode() {
        return MyApp.getSharedPreferences().getInt(KEY, 0);
    }

    public static void setCurrentMode(int mode) {
        MyApp.getSharedPreferences().edit().putInt(KEY, mode).apply();
    }
}
