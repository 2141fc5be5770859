/*
 * Declares a callback that receives one campaign event, possibly null, on the main thread.
 */
package app.callback;

import androidx.annotation.MainThread;
import org.jetbrains.annotations.Nullable;

import model.CampaignEvent;

public interface CampaignEventListener {
    @MainThread
    void onEvent(@Nullable @androidx.annotation.Nullable final CampaignEvent campaignEvent);
}
