/*
 * Contract for an ad source: requesting ads for a list of flows through ItemsCallback, registering
 * a JSON callback, showing an interstitial and creating an ad view.
 */
package app.video;

import android.app.Activity;
import android.view.View;

import app.engagement.ElementSelector;

import java.util.List;

public interface AdProvider {
    void requestAds(Activity activity, List<FlowInfo> flows, ItemsCallback callback);

    void registerJsonCallback(Activity activity, JsonCallback jsonCallback);
    void showInterstitial(Activity activity, String resourceId, String pageId, ElementSelector elementSelector, ResponseCallback responseCallback);

    View createAdView(Activity _activity, String resourceId, String pageId, ElementSelector elementSelector);
}
