/*
 * Posts a LaunchEvent carrying a context, a key and a user id on EventBus for its subscribers.
 */
package app.trigger2;

import app.screenshot.EventBus;
import app.screenshot.LaunchEvent;

import android.content.Context;

public class EventLauncher {
    public static void launchEvent(Context context, String str, String str2) {
        EventBus.post(new LaunchEvent(context, str, str2));
    }
}
