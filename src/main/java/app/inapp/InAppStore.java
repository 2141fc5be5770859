/*
 * Declares the storage contract for in-app campaigns. It covers saving, inserting, counting and
 * listing campaigns, whether all of them, by state or by type. It also stores element-selector
 * events and trigger-path results, and keeps the session token, sync time and interval, expiry,
 * job id and event timing. The annotations mark which results and parameters may be null.
 */
package app.inapp;

import triggers.ElementSelector;
import triggers.RegistrationResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.sdk.CardsSettings;

import network.BaseRequest2;

import java.util.List;

import org.json.JSONException;

import campaigns.CampaignData;
import campaigns.Campaign;
import campaigns.Datapoints;

import state.DisplayState;

public interface InAppStore {

     void close();

    /**
     * May return null, so callers must check the result. The setter's parameter is marked
     * non-null.
     */
    @Nullable
    String getSessionToken();

    void setSessionToken(@NotNull String token);

    /**
     * Declares JSONException, so building the request can fail and callers must catch the
     * exception or pass it on.
     */
    @NotNull
    BaseRequest2 getInAppConfig() throws JSONException;

    void saveCampaigns(@NotNull List<CampaignData> campaigns);

    long insertCampaign(@NotNull Campaign campaign);

    @NotNull
    List<CampaignData> getActiveCampaigns();

    boolean hasPendingEvents();

    long insertEvent(@NotNull ElementSelector elementSelector);

    @NotNull
    List<ElementSelector> getPendingEvents(int limit);

    @NotNull
    List<RegistrationResult> getTriggerPaths(int limit);

    /**
     * Nullable result: callers must handle a null return for a given campaign id.
     */
    @Nullable
    CampaignData findCampaignById(@NotNull String campaignId);

    int updateCampaignState(@NotNull DisplayState displayState, @NotNull String campaignId);

    void setLastSyncTime(long time);

    long getLastSyncTime();

    void setSyncInterval(long interval);

    @NotNull
    CardsSettings getEventSummary();

    long getTotalEventCount();

    @NotNull
    List<CampaignData> getAllCampaigns();

    @NotNull
    List<CampaignData> getExpiredCampaigns();

    @NotNull
    List<CampaignData> getSentCampaigns();

    @NotNull
    List<CampaignData> getDismissedCampaigns();

    @NotNull
    List<CampaignData> getPendingCampaigns();

    @NotNull
    List<CampaignData> getScheduledCampaigns();

    @NotNull
    List<Campaign> getCampaignsByType(int type);

    int getCampaignCount();

    void setExpiryTime(long time);

    void clearExpiredCampaigns();

    long insertTrigger(@NotNull RegistrationResult triggerCampaignPathItem);

    /**
     * Takes a whole list of trigger path results but returns a single long, unlike insertTrigger,
     * which takes one item.
     */
    long insertTriggerPaths(@NotNull List<RegistrationResult> triggerCampaignPathItem);


    long getNextJobId();

    void setJobId(long jobId);

    void setLastEventTime(long time);

    int updateEvent(@NotNull ElementSelector event);

    void deleteExpired();

    int countMatching(@NotNull Campaign dpCampaign);

    @NotNull
    Datapoints getDatapoints();

    void clearAllEvents();
}
