/*
 * Static helpers over one private SharedPreferences file: generic string get and put, plus a
 * notification-id history stored newest first as a Gson JSON array of strings. Each method
 * tolerates a null context and swallows exceptions, falling back to a default, an empty list or a
 * no-op.
 */
package app.engagement2;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public
class SdkPrefs {
    /**
     * A Gson type token for List<String>, needed because a generic element type is erased at
     * runtime.
     */
    public static final Type notificationIdsType = new TypeToken<List<String>>() {
    }.getType();
    public static final com.google.gson.Gson gson = new com.google.gson.Gson();

    public static
    String getString2(Context context, String str, String str2) {
        if (context != null && str != null) {
            try {
                return context.getSharedPreferences("PlotlineSharedPrefs", 0).getString(str, str2);
            } catch (Exception ignored) {
                return str2;
            }
        }
        return str2;
    }

    public static
    List<String> getNotificationIds(Context context) {
        if (context == null) {
            return new ArrayList();
        }
        try {
            String string =
                context.getSharedPreferences("PlotlineSharedPrefs", 0).getString("notificationIds", null);
            // A missing key yields a new empty list, and a value Gson cannot parse also ends in an
            // empty list through the catch.
            return string != null ? (List) gson.fromJson(string,notificationIdsType) : new ArrayList();
        } catch (Exception ignored) {
            return new ArrayList();
        }
    }

    public static
    void addNotificationId(Context context, String str) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences sharedPreferences =
                context.getSharedPreferences("PlotlineSharedPrefs", 0);
            // Reloads the list, puts the new id at index 0 and trims the oldest entries from the
            // tail. Example: 15 stored ids plus one new id make 16, so index 15 is removed.
            List<String> notificationIds = getNotificationIds(context);
            notificationIds.add(0, str);
            // keep only the 15 most recent ids
            for (int size = notificationIds.size() - 1; notificationIds.size() > 15; size--) {
                notificationIds.remove(size);
            }
            sharedPreferences.edit().putString("notificationIds", gson.toJson(notificationIds)).apply();
        } catch (Exception ignored) {
        }
    }

    public static
    void putString2(Context context, String str, String str2) {
        // Null keys and values are skipped instead of stored, so this method never removes a key.
        if (context == null || str == null || str2 == null) {
            return;
        }
        try {
            context.getSharedPreferences("PlotlineSharedPrefs", 0).edit().putString(str, str2).apply();
        } catch (Exception ignored) {
        }
    }
}
