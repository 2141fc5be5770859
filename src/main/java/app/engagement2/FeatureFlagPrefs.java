/*
 * Static helpers that read, replace and wipe string flags kept in one private SharedPreferences
 * file; every method returns quietly on a null context and swallows any exception.
 */
package app.engagement2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class FeatureFlagPrefs {
    /**
     * Returns str2 as the fallback when the context or key is null, when the key is absent, or
     * when the read throws.
     */
    public static String getFFString(Context context, String str, String str2) {
        if (context != null && str != null) {
            try {
                return context.getSharedPreferences("PlotlineFFSharedPrefs", 0).getString(str, str2);
            } catch (Exception ignored) {
                return str2;
            }
        }
        return str2;
    }

    public static void clearFFPrefs(Context context) {
        if (context != null) {
            try {
                context.getSharedPreferences("PlotlineFFSharedPrefs", 0).edit().clear().apply();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Replaces the whole file rather than merging: clear() and the puts are committed together by
     * one apply(), so keys missing from map disappear. Example: stored {a, b} and map {b, c} leave
     * {b, c}.
     */
    public static void saveFFPrefs(Context context, Map<String, String> map) {
        if (context == null || map == null) {
            return;
        }
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("PlotlineFFSharedPrefs", 0).edit();
            editor.clear();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
            editor.apply();
        } catch (Exception ignored) {
        }
    }
}
