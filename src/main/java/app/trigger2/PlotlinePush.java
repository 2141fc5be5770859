/*
 * Turns a push payload into a posted Android notification and keeps the push permission flag,
 * permission-request count and push tokens reported to the backend. A payload goes from
 * displayNotification through a duplicate check on stored notification ids, builder setup, tap
 * intent and channel creation, then an optional asynchronous Glide load of the large icon, then
 * one of the big picture, and finally notifyAndLog, which posts and tracks a show event. Stored
 * state lives in SdkPrefs string entries (handled ids, small icon, permission flag and count),
 * while a lazily created singleton holds the data listener and the permission callback. Saving a
 * small icon or registering a token re-reads and reports the permission state.
 */
package app.trigger2;

import app.plotline.view.DebugLog;
import util.ViewUtils;

import app.engagement.IntHolder;
import app.engagement.PushMessage;

import plotline.api.PlotlineApi;

import callback.PushCallback;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import deeplink.JsonCallback;

import deeplink.PushRouterActivity;

import app.engagement2.SdkPrefs;

public class PlotlinePush {

    /**
     * Created on the first getInstance call and used by every static helper that needs listener,
     * callback or tracking; being public, assigning it directly replaces the object those helpers
     * see.
     */
    public static PlotlinePush instance;

    /**
     * Receives the parsed customData object from dispatchData; while it is null the parsed data is
     * discarded.
     */
    public JsonCallback pushListener;


    /**
     * Set through setPushCallback and returned by getPermissionCallback.
     */
    public PushCallback pushCallback = null;

    /**
     * Sends the count as an event before writing it as a string preference; if building or sending
     * the event throws, the exception is logged and the stored count stays as it was.
     */
    public static void savePermissionCount(Context context, int value) {
        try {
            JSONObject props = new JSONObject();
            props.put("pushPermissionCount", value);
            PlotlineSdk.sendJsonEvent(props);
            SdkPrefs.putString2(context, "pushPermissionCount", String.valueOf(value));
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public static void savePermissionGranted(Context context, boolean hasPermission) {
        try {
            // An absent entry reads as "" and Boolean.parseBoolean gives false, so a first call
            // with false stores and reports nothing, while a first call with true stores and
            // reports it; repeated calls with an unchanged state make no calls at all.
            boolean previous = Boolean.parseBoolean(
                    SdkPrefs.getString2(context, "isPushPermissionGranted", ""));
            if (previous != hasPermission) {
                // The preference is written before the event is built, so if props.put throws, the
                // new value is already stored but neither the event nor
                // updateNotificationPermission runs.
                SdkPrefs.putString2(context, "isPushPermissionGranted", String.valueOf(hasPermission));
                JSONObject props = new JSONObject();
                props.put("isPushPermissionGranted", hasPermission);
                PlotlineSdk.sendJsonEvent(props);
                PlotlineApi.updateNotificationPermission(hasPermission);
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    public static void showNotificationFromPayload(Context context, String payload) {
        // The payload text is parsed into a string map and then handled exactly like a map-based
        // payload.
        Map<String, String> map = ViewUtils.parseStringMap(payload);
        displayNotification(context, map);
    }

    public static void displayNotification(Context context, Map<String, String> data) {
        JSONObject json = ViewUtils.mapToJson(data);
        PushMessage msg = new PushMessage(json);

        // Skip notifications whose id was already handled.
        List<String> ids = SdkPrefs.getNotificationIds(context);
        if (!ids.isEmpty() && ids.contains(msg.notificationId)) {
            return;
        }
        // The id is recorded before anything is built, so a payload that later fails, for example
        // on a bad colour string, still counts as handled and a redelivery with the same id is
        // dropped.
        SdkPrefs.addNotificationId(context, msg.notificationId);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {

            // Returns null when the stored value is "0", which is also the default when nothing is
            // stored; a non-numeric stored value throws NumberFormatException, which the catch
            // below logs, and nothing is posted.
            IntHolder meta = getInstance().readSmallIconMeta(context);
            // Falls back to the bundled icon when no small icon was saved.
            int smallIcon = (meta != null && meta.value != 0)
                    ? meta.value
                    : AppResources.DrawableRes.drawableSlotC;

            if (meta == null) {
                 android.util.Log.e("Plotline", "Push Notification Meta Data not set.");
            }

            // Color.parseColor in this chain throws IllegalArgumentException for an unrecognised
            // colour string, which ends in the catch block with no notification posted.
            NotificationCompat.Builder nb =
                    new NotificationCompat.Builder(context, msg.channelId)
                            .setContentTitle(msg.title)
                            .setContentText(msg.message)
                            .setSubText(msg.subtitle)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(msg.summary))
                            .setSmallIcon(smallIcon)
                            .setColor(Color.parseColor(msg.smallIconBackgroundColour))
                            .setPriority(parsePriority(msg.androidNotificationPriority))
                            .setAutoCancel(true);

            attachContentIntent(context, nb, msg);
            // The channel is created before posting, since on Android O and later a notification
            // whose channel does not exist is not shown.
            createChannel(context, msg);


            // Posting can happen later inside Glide callbacks, so exceptions raised there occur
            // after this method has returned and are not caught by this try block.
            showLargeIconNotification(context, nb, msg, nm);

        } catch (Exception e) {
                DebugLog.logMessage("Error scheduling notification: " + e.toString());
        }
    }

    /**
     * Hashing a random UUID string gives an unrelated int on each call, negative values included;
     * separate calls supply the notification id and the PendingIntent request code, so new
     * notifications do not replace earlier ones.
     */
    public static int generateNotificationId() {
        return UUID.randomUUID().toString().hashCode();
    }


    /**
     * Example: the default "0" yields null, so the caller uses the bundled fallback icon; any
     * other integer is wrapped in an IntHolder.
     */
    public final IntHolder readSmallIconMeta(Context context) {
        String stored = SdkPrefs.getString2(context, "notificationSmallIcon", "0");
        int value = Integer.parseInt(stored);
        return (value != 0) ? new IntHolder(value) : null;
    }


    public final void logShown(String notificationId, String campaignId, Context context) {
        PlotlineApi.trackPushNotification(context, notificationId, campaignId, "show");
    }


    /**
     * Maps a priority name, regardless of case, onto NotificationCompat priority values: "high"
     * becomes "HIGH" and returns 1, while null, an empty string or an unknown name returns 0, the
     * default priority; Locale.ROOT keeps the upper-casing independent of the device language.
     */
    public static int parsePriority(String value) {
        if (value == null) return 0;

        switch (value.toUpperCase(Locale.ROOT)) {
            case "MAX":
                return 2;
            case "HIGH":
                return 1;
            case "LOW":
                return -1;
            case "MIN":
                return -2;
        }
        return 0;
    }


    /**
     * Posts the notification and records the show event.
     */
    public final void notifyAndLog(
            Context context,
            NotificationCompat.Builder builder,
            PushMessage data,
            NotificationManager notificationManager) {
        // The show event is tracked through getInstance() rather than this object, so it always
        // goes through the current singleton.
        notificationManager.notify(generateNotificationId(), builder.build());
        getInstance().logShown(data.notificationId, data.campaignId, context);
    }

    /**
     * Flattens every payload field into extras for the tap intent; customData is stored as its
     * JSON text so dispatchData can parse it back.
     */
    public static Bundle toBundle(PushMessage data) {
        Bundle extras = new Bundle();
        extras.putBoolean("isPlotline", data.isPlotline);
        extras.putString("notificationId", data.notificationId);
        extras.putString("campaignId", data.campaignId);
        extras.putString("title", data.title);
        extras.putString("message", data.message);
        extras.putString("subtitle", data.subtitle);
        extras.putString("summary", data.summary);
        extras.putString("channelId", data.channelId);
        extras.putString("channelName", data.channelName);
        extras.putString("channelDescription", data.channelDescription);
        extras.putString("image", data.image);
        extras.putString("iconImage", data.iconImage);
        extras.putString("smallIconBackgroundColour", data.smallIconBackgroundColour);
        extras.putString("deepLink", data.deepLink);
        extras.putString("androidNotificationPriority", data.androidNotificationPriority);
        extras.putString("customData", data.customData.toString());
        return extras;
    }

    /** Create (or update) the notification channel declared by the payload. */
    public static void createChannel(Context context, PushMessage data) {
        // Below Android O channels do not exist and the builder's channel id is ignored; calling
        // createNotificationChannel again with an existing id updates its name and description but
        // keeps the importance set when it was first created.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager nm =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel =
                    new NotificationChannel(
                            data.channelId, data.channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(data.channelDescription);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            nm.createNotificationChannel(channel);
        }
    }

    /**
     * Taps open PushRouterActivity with the payload passed as the "bundle" extra.
     */
    public static void attachContentIntent(
            Context context, NotificationCompat.Builder builder, PushMessage data) {
        Intent router = new Intent(context, PushRouterActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a PushRouterActivity already running in the task is
        // brought to the top and receives the intent through onNewIntent instead of a second copy
        // being started.
        router.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        router.putExtra("bundle", toBundle(data));

        // FLAG_UPDATE_CURRENT would overwrite the extras of a matching pending intent, but the
        // fresh request code keeps each notification's payload separate; Android 12 and later
        // require a mutability flag, hence FLAG_IMMUTABLE there.
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }

        builder.setContentIntent(
                PendingIntent.getActivity(context, generateNotificationId(), router, pendingFlags));
    }


    public static void notifyAfterIconLoad(
            Context context,
            NotificationCompat.Builder builder,
            PushMessage data,
            NotificationManager notificationManager) {

        // Runs after the large icon step whether the icon loaded or failed, continuing to the big
        // picture step.
        showBigPictureNotification(context, builder, data, notificationManager);
    }

    public static void notifyOnInstance(
            PlotlinePush inst, Context context, NotificationCompat.Builder builder, PushMessage data, NotificationManager nm) {
        inst.notifyAndLog(context, builder, data, nm);
    }

    public static void showLargeIconNotification(
            Context context,
            NotificationCompat.Builder builder,
            PushMessage data,
            NotificationManager notificationManager) {
        // An empty iconImage goes straight to the big picture step; otherwise the bitmap loads
        // asynchronously and both success and failure continue the chain, so a failed icon load
        // only leaves out the large icon, and onLoadCleared neither posts nor continues.
        if (!data.iconImage.isEmpty()) {
            Glide.with(context)
                    .asBitmap()
                    .load(data.iconImage)
                    .into(
                            new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(
                                        Bitmap resource, Transition<? super Bitmap> transition) {
                                    builder.setLargeIcon(resource);
                                    notifyAfterIconLoad(context, builder, data, notificationManager);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {}

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    notifyAfterIconLoad(context, builder, data, notificationManager);
                                }
                            });
        } else {
            showBigPictureNotification(context, builder, data, notificationManager);
        }
    }

    public static void showBigPictureNotification(
            Context context,
            NotificationCompat.Builder builder,
            PushMessage data,
            NotificationManager notificationManager) {
        // A loaded image replaces the BigTextStyle set in displayNotification with a
        // BigPictureStyle carrying the summary as its text; on failure, or with an empty image,
        // the notification is posted with the big-text style.
        if (!data.image.isEmpty()) {
            Glide.with(context)
                    .asBitmap()
                    .load(data.image)
                    .into(
                            new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(
                                        Bitmap resource, Transition<? super Bitmap> transition) {
                                    builder.setStyle(
                                            new NotificationCompat.BigPictureStyle()
                                                    .bigPicture(resource)
                                                    .setSummaryText(data.summary));
                                    notifyOnInstance(getInstance(), context, builder, data, notificationManager);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {}

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    notifyOnInstance(getInstance(), context, builder, data, notificationManager);
                                }
                            });
        } else {
            getInstance().notifyAndLog(context, builder, data, notificationManager);
        }
    }

    public static void refreshPermissionStatus(Context context) {

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Goes through savePermissionGranted, so an unchanged permission state produces no event
        // or API call.
        savePermissionGranted(context, manager.areNotificationsEnabled());
        return;
    }

    public static PlotlinePush getInstance() {
        if (instance == null) {
            instance = new PlotlinePush();
        }
        return instance;
    }
    public static int getPermissionCount(Context context) {
        // Reads "0" when nothing is stored; a non-numeric stored value throws
        // NumberFormatException to the caller, since this method catches nothing.
        return Integer.parseInt(SdkPrefs.getString2(context, "pushPermissionCount", "0"));
    }

    public static void incrementPermissionCount(Context context) {
        try {
            // Example: a stored "2" gives 3, which is sent as the event and then stored as "3"; if
            // the event fails the stored count stays "2".
            int currentValue =
                    Integer.parseInt(SdkPrefs.getString2(context, "pushPermissionCount", "0"));
            JSONObject props = new JSONObject();
            props.put("pushPermissionCount", currentValue + 1);
            PlotlineSdk.sendJsonEvent(props);
            SdkPrefs.putString2(context, "pushPermissionCount", String.valueOf(currentValue + 1));
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public static boolean isPlotlineNotification(Map<String, String> data) {
        // Builds a full PushMessage only to read its isPlotline flag, letting a caller check a
        // payload before handing it to displayNotification.
        JSONObject json = ViewUtils.mapToJson(data);
        PushMessage msg = new PushMessage(json);
        return msg.isPlotline;
    }

    public static void openNotificationSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();

        // Both branches open the same settings action; Android O and later take the package
        // through EXTRA_APP_PACKAGE, while older releases read the "app_package" and "app_uid"
        // extras.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        }

        activity.startActivity(intent);
    }

    public static void launchPermissionRequest(Activity activity) {
        if (activity == null) {
            return;
        }
        // Uses the same "bundle" extra key as the tap intent, but with only requestPermission set
        // to true; overridePendingTransition(0, 0) removes the switch animation.
        Intent intent = new Intent(activity, PushRouterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("requestPermission", true);
        intent.putExtra("bundle", bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void registerFcmToken(Context context, String token) {
        // The FCM token is also stored in the SDK preference store before reporting, while
        // registerHuaweiToken only reports its token.
        PlotlineSdk.getInstance().getPreferenceStore().setFcmToken(token);
        getInstance().recordEvent(context, token, "fcm");
    }

    public static void registerHuaweiToken(Context context, String token) {
        getInstance().recordEvent(context, token, "huawei");
    }

    public static void setPushListener(JsonCallback listener) {
        getInstance().pushListener = listener;
    }

    public static void saveSmallIcon(Context context, IntHolder smallIconResId) {
        // Storing 0 makes readSmallIconMeta return null, so displayNotification falls back to
        // DrawableRes.drawableSlotC.
        SdkPrefs.putString2(context, "notificationSmallIcon", String.valueOf(smallIconResId.value));
        refreshPermissionStatus(context);
    }

    public static void setPushCallback(PushCallback callback) {
        getInstance().pushCallback = callback;
    }

    public PushCallback getPermissionCallback() {
        // Reads the singleton's callback, not this object's, so it returns the same value from any
        // PlotlinePush object.
        return getInstance().pushCallback;
    }

    public void dispatchData(Bundle bundle) {
        try {
            // customData is the JSON text written by toBundle; it is parsed even when no listener
            // is set, and invalid JSON is logged instead of reaching the listener.
            JSONObject custom = new JSONObject(bundle.getString("customData"));
            if (pushListener != null) {
                pushListener.onResult(custom);
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }



    public void recordEvent(
            Context context,
            String token,
            String type) {
        // Registers the token tagged with its type, then re-reads the permission state, so each
        // token registration also reports any permission change since the last check.
        PlotlineApi.registerPushToken(context, token, type);
        refreshPermissionStatus(context);
    }
}
