package app.sync;

import Mj.l_2;

import app.sdk.Event;

import java.util.Map;
import java.util.Set;

/**
 * Receives sync results. setCustomSegments pairs the segment names with a CampaignFailureReason.
 */
public interface SyncHandler {

  void setActions(@l_2 Map<String, CampaignPayload> actions);

  void setUserAttributes(@l_2 Map<String, Event> userAttributes);

  void setCustomSegments(@l_2 CampaignFailureReason reason, @l_2 Set<String> segmentNames);
}
