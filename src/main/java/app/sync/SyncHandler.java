/*
 * Callbacks that take synced actions and user attributes as maps, and custom segment names paired
 * with a CampaignFailureReason.
 */
package app.sync;

import androidx.annotation.NonNull;

import app.sdk.Event;

import java.util.Map;
import java.util.Set;

public interface SyncHandler {

  void setActions(@NonNull Map<String, CampaignPayload> actions);

  void setUserAttributes(@NonNull Map<String, Event> userAttributes);

  void setCustomSegments(@NonNull CampaignFailureReason reason, @NonNull Set<String> segmentNames);
}
