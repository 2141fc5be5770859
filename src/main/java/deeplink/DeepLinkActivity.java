/*
 * Handles a deep-link launch by reading the "token" query parameter from the incoming URI. With no
 * token it simply closes. Otherwise it grants the SDK permission, stores the token as the session
 * user id, opens the app's launcher activity and closes itself.
 */
package deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import sdk.R;
import app.trigger2.PlotlineSdk;

public class DeepLinkActivity extends Activity {
    /**
     * Returns null both for a null URI and for a URI that has no "token" parameter, so the caller
     * needs only one null check.
     */
    public String extractToken(Uri uri) {
        if (uri != null) {
            return uri.getQueryParameter("token");
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);
        Uri data = getIntent().getData();
        String extractToken = extractToken(data);
        if (extractToken == null) {
            finish();
            return;
        }
        PlotlineSdk.getInstance().setHasPermission(true);
        PlotlineSdk.getInstance().setSessionUserId(extractToken);
        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
        startActivity(launchIntentForPackage);
        finish();
    }
}
