/*
 * Reads and writes string, boolean and int values in one private SharedPreferences file, which
 * every method looks up by name on each call. Getters return the caller's default when a key is
 * absent. Each setter opens an editor, puts one value and calls apply, which updates the in-memory
 * values at once and writes to disk in the background.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {
    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("xi_mo_config", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value){
        SharedPreferences.Editor e = context.getSharedPreferences("xi_mo_config", Context.MODE_PRIVATE).edit();
        e.putString(key, value);
        e.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences("xi_mo_config", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value){
        SharedPreferences.Editor e = context.getSharedPreferences("xi_mo_config", Context.MODE_PRIVATE).edit();
        e.putBoolean(key, value);
        e.apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences("xi_mo_config", Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value){
        SharedPreferences.Editor e = context.getSharedPreferences("xi_mo_config", Context.MODE_PRIVATE).edit();
        e.putInt(key, value);
        e.apply();
    }

}
