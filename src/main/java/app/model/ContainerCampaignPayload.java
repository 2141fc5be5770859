/*
 * A payload shown in an app container: it adds the container's id and an optional position, which
 * is null when none is given.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import campaign.CampaignContext;
import nudge.InAppPosition;
import types.InAppType;

/**
 * A campaign shown inside a container view of the app.
 */
public class ContainerCampaignPayload extends CampaignPayload {

    private final int containerId;
    private final InAppPosition position;

    public ContainerCampaignPayload(@NonNull String campaignId, @NonNull String campaignName, @NonNull String templateType,
            long dismissInterval, @Nullable CampaignContext campaignContext, int containerId, @Nullable InAppPosition position) {
        // The type is fixed to NATIVE. It is not a NativeCampaignPayload, so ViewHandler's o0
        // returns null for it.
        super(campaignId, campaignName, templateType, dismissInterval, campaignContext, InAppType.NATIVE);
        this.containerId = containerId;
        this.position = position;
    }

    public int getContainerId() {
        return containerId;
    }

    public InAppPosition getPosition() {
        return position;
    }
}
