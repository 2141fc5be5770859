/*
 * Carries the page text that ViewHandler loads into a WebView, and its type is fixed to HTML.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import campaign.CampaignContext;
import types.InAppType;

/**
 * A campaign shown as an HTML page in a web view.
 */
public class HtmlCampaignPayload extends CampaignPayload {

    private final String html;

    public HtmlCampaignPayload(@NonNull String campaignId, @NonNull String campaignName, @NonNull String templateType,
            long dismissInterval, @Nullable CampaignContext campaignContext, @NonNull String html) {
        // Whatever its template type, ViewHandler adds an HTML view that fills the content.
        super(campaignId, campaignName, templateType, dismissInterval, campaignContext, InAppType.HTML);
        this.html = html;
    }

    @NonNull
    public String getHtml() {
        return html;
    }
}
