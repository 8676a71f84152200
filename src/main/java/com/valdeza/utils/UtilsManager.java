/*
 * Holds the app's single SharedPreferences file, opened by Init; Store() returns null until Init
 * has run.
 */
package com.valdeza.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public final class UtilsManager {
    private static SharedPreferences store;

    public static void Init(Application application) {
        store = application.getSharedPreferences("valdeza", Context.MODE_PRIVATE);
    }

    /** The app's persistent store. */
    public static SharedPreferences Store() {
        return store;
    }
}
