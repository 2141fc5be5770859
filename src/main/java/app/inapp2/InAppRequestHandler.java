/*
 * Declares the in-app network calls, each of which takes a request object and returns a non-null
 * ApiTask: sending events, user data, campaign stats and sync requests, and fetching campaigns and
 * templates.
 */
package app.inapp2;

import org.json.JSONException;

import annotation.NonNull;
import app.sdk.ApiTask;
import campaign2.AppStateRequest;
import campaign2.CampaignRequest;
import campaign2.MultiCampaignRequest;
import campaign2.StatRequest;
import campaign2.EventRequest;
import exceptions.NudgeValidationException;

public interface InAppRequestHandler {

    @NonNull
    ApiTask sendEventRequest(@NonNull AppStateRequest request) throws JSONException;

    /**
     * The only call that also declares NudgeValidationException; sendStatsRequest, sendSyncRequest
     * and fetchTemplates declare no checked exceptions.
     */
    @NonNull
    ApiTask fetchCampaigns(@NonNull CampaignRequest request) throws NudgeValidationException, JSONException;

    // Send campaign statistics
    @NonNull
    ApiTask sendStatsRequest(@NonNull MultiCampaignRequest request);

    @NonNull
    ApiTask sendSyncRequest(@NonNull StatRequest request);

    @NonNull
    ApiTask sendUserRequest(@NonNull EventRequest request) throws JSONException;

    @NonNull
    ApiTask fetchTemplates(@NonNull CampaignRequest request);
}
