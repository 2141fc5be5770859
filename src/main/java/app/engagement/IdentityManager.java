/*
 * Keeps the user id and device id in memory and in SdkPrefs, restores them on load, and registers
 * a changed FCM token through PlotlinePush. getUserIdOrDeviceId prefers the user id and falls back
 * to the device id.
 */
package app.engagement;

import android.content.Context;

import app.engagement2.SdkPrefs;
import util.ViewUtils;
import app.trigger2.PlotlinePush;
import app.trigger2.PlotlineSdk;

public class IdentityManager {
    public String userId = "";
    public String deviceId = "";

    public String fcmToken = "";

    /**
     * Passing an empty id makes setUserId restore the saved ids instead of replacing them.
     */
    public void load(Context context) {
        this.setUserId(context, "");
    }

    /**
     * Sets the user ID.
     *
     * @param userId A unique ID representing your user, such as a UUID. Avoid using identifiable details like their email address.
     */

    public void setUserId(Context context, String userId) {
        // The saved id is read before it is overwritten, so a switch between two non-empty ids
        // gets a fresh device id; a first login from an empty saved id keeps the device id.
        String existingUserId = SdkPrefs.getString2(context, "userId", "");
        if (userId.isEmpty()) {
            this.userId = existingUserId;
        } else {
            this.userId = userId;
            SdkPrefs.putString2(context, "userId", userId);
            if (!existingUserId.isEmpty() && !existingUserId.equals(userId)) {
                this.regenerateDeviceId(context);
            }
        }

        this.deviceId = SdkPrefs.getString2(context, "deviceId", "");
        // A missing device id, for instance after clearIdentity, is replaced by a new random id
        // from generateRandomId(12) and saved.
        if (this.deviceId.isEmpty()) {
            this.deviceId = ViewUtils.generateRandomId(12);
            SdkPrefs.putString2(context, "deviceId", this.deviceId);
        }

        // Restore the saved locale, if any.
        String existingLocale = SdkPrefs.getString2(context, "locale", "");
        if (!existingLocale.isEmpty()) {
            PlotlineSdk.setLocaleWithContext(context, existingLocale);
        }
    }

    public boolean isCurrentUser(String id) {
        return id != null && (id.equals(this.userId) || id.equals(this.deviceId));
    }

    public String getUserId() {
        return this.userId;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void regenerateDeviceId(Context context) {
        this.deviceId = ViewUtils.generateRandomId(12);
        SdkPrefs.putString2(context, "deviceId", this.deviceId);
    }

    public String getUserIdOrDeviceId() {
        if (!this.getUserId().isEmpty()) {
            return this.getUserId();
        } else {
            return this.getDeviceId();
        }
    }

    /**
     * With both ids empty, the next setUserId call generates and saves a new device id.
     */
    public void clearIdentity(Context context) {
        this.userId = "";
        SdkPrefs.putString2(context, "userId", "");

        this.deviceId = "";
        SdkPrefs.putString2(context, "deviceId", "");
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void syncFcmToken(Context context) {
        String prevToken = SdkPrefs.getString2(context, "fcmToken", "");
        if (!this.fcmToken.isEmpty()) {
            // Registers only a non-empty token that differs from the saved one; the saved token is
            // not updated here.
            if (prevToken.isEmpty() || !prevToken.equals(this.fcmToken)) {
                PlotlinePush.registerFcmToken(context, this.fcmToken);
            }
        }
    }
}
