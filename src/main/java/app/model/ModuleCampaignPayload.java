/*
 * Holds only the common payload fields and is typed NATIVE. ViewHandler's o0 builds no view for it
 * and returns null.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import campaign.CampaignContext;
import types.InAppType;

/**
 * A campaign rendered by another module of the SDK.
 */
public class ModuleCampaignPayload extends CampaignPayload {

    public ModuleCampaignPayload(@NonNull String campaignId, @NonNull String campaignName, @NonNull String templateType,
            long dismissInterval, @Nullable CampaignContext campaignContext) {
        // It keeps no content of its own.
        super(campaignId, campaignName, templateType, dismissInterval, campaignContext, InAppType.NATIVE);
    }
}
