/*
 * Holds the application context and the private "app_config" preferences that AppConfig reads and
 * writes. init must run before any AppConfig access, because both getters return null until it
 * does.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the app keeps the settings that no other code observes (see AppConfig). Its own file, so
 * the data store's migration of the default preferences leaves it alone.
 */
public final class SharedPrefs {
    static final String NAME = "app_config";

    private static Context context;
    private static SharedPreferences prefs;

    public static void init(Context context) {
        // Uses the application context, so the static field keeps no Activity alive.
        SharedPrefs.context = context.getApplicationContext();
        prefs = SharedPrefs.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    static Context context() {
        return context;
    }

    static SharedPreferences prefs() {
        return prefs;
    }
}
