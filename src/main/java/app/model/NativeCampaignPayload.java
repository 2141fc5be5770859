/*
 * The payload ViewHandler builds a layout from. Its widgets go, in list order, into a vertical
 * column inside the primary container, and a non-null position makes it a nudge pinned to the top
 * or bottom edge.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import campaign.CampaignContext;
import model.Widget;
import nudge.InAppPosition;
import types.InAppType;

/**
 * A campaign the SDK renders from its widgets, in its primary container; a nudge has a position.
 */
public class NativeCampaignPayload extends CampaignPayload {

    private final Container primaryContainer;
    /**
     * Each entry becomes one child of the column, so an empty list gives an in-app with only the
     * white container.
     */
    private final List<Widget> widgets;
    /**
     * Null for a non-nudge. ViewHandler treats TOP as the top edge and any other value as the
     * bottom edge.
     */
    private final InAppPosition position;
    private final String viewCategory;
    private final boolean isTest;
    private final boolean isRtlSupported;

    public NativeCampaignPayload(@NonNull String campaignId, @NonNull String campaignName, @NonNull String templateType,
            long dismissInterval, @Nullable CampaignContext campaignContext, @NonNull Container primaryContainer,
            @NonNull List<Widget> widgets, @Nullable InAppPosition position, @NonNull String viewCategory,
            boolean isTest, boolean isRtlSupported) {
        // The type is always NATIVE, and the widget list and container are kept as the same
        // objects that were passed in.
        super(campaignId, campaignName, templateType, dismissInterval, campaignContext, InAppType.NATIVE);
        this.primaryContainer = primaryContainer;
        this.widgets = widgets;
        this.position = position;
        this.viewCategory = viewCategory;
        this.isTest = isTest;
        this.isRtlSupported = isRtlSupported;
    }

    @NonNull
    public Container getPrimaryContainer() {
        return primaryContainer;
    }

    @NonNull
    public List<Widget> getWidgets() {
        return widgets;
    }

    public InAppPosition getPosition() {
        return position;
    }

    @NonNull
    public String getViewCategory() {
        return viewCategory;
    }

    public boolean isTest() {
        return isTest;
    }

    public boolean isRtlSupported() {
        return isRtlSupported;
    }

    /**
     * The container the widgets are laid out in; its view id is offset to make the in-app's id.
     */
    public static final class Container {
        private final int viewId;

        public Container(int viewId) {
            this.viewId = viewId;
        }

        public int getViewId() {
            return viewId;
        }
    }
}
