package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import campaign.CampaignContext;
import types.InAppType;

/**
 * A campaign the app shows itself: its content is handed to the app's listener as is.
 */
public class SelfHandledCampaignPayload extends CampaignPayload {

    private final String content;

    public SelfHandledCampaignPayload(@NonNull String campaignId, @NonNull String campaignName, long dismissInterval,
            @Nullable CampaignContext campaignContext, @NonNull String content) {
        super(campaignId, campaignName, "SELF_HANDLED", dismissInterval, campaignContext, InAppType.NATIVE);
        this.content = content;
    }

    @NonNull
    public String getContent() {
        return content;
    }
}
