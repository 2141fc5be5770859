/*
 * Callback that receives a RectPair; its tag marks it for interstitials.
 */
package app.video;

import app.engagement.RectPair;

//interstitial
public interface ResponseCallback {
    void onResponse(RectPair rect);
}
