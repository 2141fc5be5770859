/*
 * Routes push-notification taps and notification-permission prompts through a short-lived activity
 * that has no transition animation. Its launch intent carries a "bundle" extra. A non-null
 * "deepLink" entry sends control to handleDeepLink. Otherwise a true "requestPermission" entry
 * sends it to the permission request, whose outcome arrives in onRequestPermissionsResult and is
 * saved and passed to the SDK's callback.
 */
package deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import plotline.api.PlotlineApi;
import callback.PushCallback;
import app.plotline.view.DebugLog;
import app.trigger2.PlotlinePush;
import sdk.R;

public class PushRouterActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Below API 33, and when the permission is already held, no prompt is shown, so it refreshes
     * the stored status and closes. Otherwise -1 (denied) triggers a request with code 1, and the
     * activity stays open for the result.
     */
    public final void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == -1) {
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
                PlotlinePush.incrementPermissionCount(this);
            } else {
                PlotlinePush.refreshPermissionStatus(this);
                finish();
            }
        } else {
            PlotlinePush.refreshPermissionStatus(this);
            finish();
        }
    }

    /**
     * Bundles flagged "isPlotline" are dispatched to the SDK and recorded as a "click" before
     * navigating. An empty link opens the app's launcher activity, and any other link is opened as
     * a VIEW intent.
     */
    public final void handleDeepLink(String deepLink, Bundle data) {
        if (data.getBoolean("isPlotline")) {
            String notificationId = data.getString("notificationId");
            String campaignId = data.getString("campaignId");
            PlotlinePush.getInstance().dispatchData(data);
            PlotlineApi.trackPushNotification(this, notificationId, campaignId, "click");
        }
        if (deepLink.isEmpty()) {
            Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
            startActivity(launchIntentForPackage);
        } else {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(deepLink));
            // FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(268435456);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the open and close transitions, so every exit path
        // closes without animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the window is created.
        setTheme(R.style.push_router_theme);
        super.onCreate(savedInstanceState);
        Bundle bundleExtra = getIntent().getBundleExtra("bundle");
        if (bundleExtra == null) {
            finish();
            return;
        }
        String deepLink = bundleExtra.getString("deepLink");
        boolean requestPermission = bundleExtra.getBoolean("requestPermission");
        // A deep link takes precedence, so "requestPermission" is read only when no link is
        // present.
        if (deepLink != null) {
            handleDeepLink(deepLink, bundleExtra);
        } else if (requestPermission) {
            requestNotificationPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request made in requestNotificationPermission. An empty result array,
        // as when the prompt is dismissed, counts as not granted, and 0 means granted.
        if (requestCode == 1) {
            boolean granted = grantResults.length > 0 && grantResults[0] == 0;
            PlotlinePush.savePermissionGranted(this, granted);
            PushCallback callback = PlotlinePush.getInstance().getPermissionCallback();
            if (callback != null) {
                // Exceptions from the callback are logged so that finish still runs.
                try {
                    callback.onPermissionResult(granted);
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
            }
        }
        finish();
    }
}
