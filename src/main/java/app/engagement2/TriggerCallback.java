package app.engagement2;

import java.util.List;

import app.engagement.CampaignConfig2;

/**
 * Receives the campaigns that passed their user filters and those that did not.
 */
public interface TriggerCallback {
    void onEligibilityChecked(List<CampaignConfig2> eligible, List<CampaignConfig2> ineligible);
}
