package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import campaign.CampaignContext;
import types.InAppType;

/**
 * What the server gives to show one campaign. The template type is the campaign's
 * (POP_UP, FULL_SCREEN, NON_INTRUSIVE, SELF_HANDLED...); the type tells how it renders.
 */
public abstract class CampaignPayload {

    private final String campaignId;
    private final String campaignName;
    private final String templateType;
    private final long dismissInterval;
    private final CampaignContext campaignContext;
    private final InAppType type;

    protected CampaignPayload(@NonNull String campaignId, @NonNull String campaignName, @NonNull String templateType,
            long dismissInterval, @Nullable CampaignContext campaignContext, @NonNull InAppType type) {
        this.campaignId = campaignId;
        this.campaignName = campaignName;
        this.templateType = templateType;
        this.dismissInterval = dismissInterval;
        this.campaignContext = campaignContext;
        this.type = type;
    }

    @NonNull
    public String getCampaignId() {
        return campaignId;
    }

    @NonNull
    public String getCampaignName() {
        return campaignName;
    }

    @NonNull
    public String getTemplateType() {
        return templateType;
    }

    /**
     * Seconds after which the in-app closes by itself, 0 for never.
     */
    public long getDismissInterval() {
        return dismissInterval;
    }

    @Nullable
    public CampaignContext getCampaignContext() {
        return campaignContext;
    }

    @NonNull
    public InAppType getType() {
        return type;
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + "(campaignId=" + campaignId + ", templateType=" + templateType + ", type=" + type + ")";
    }
}
