/*
 * Key strings for card sync payloads: platforms, last update time, card ids, unique ids and the
 * card ids from the previous sync.
 */
package app.api;

import org.jetbrains.annotations.NotNull;

public final class SyncKeys {
  @NotNull public static final String PLATFORMS = "platforms";

  @NotNull public static final String LAST_UPDATED_TIME = "last_updated_time";

  @NotNull public static final String CARD_IDS = "card_ids";

  @NotNull public static final String UNIQUE_IDS = "unique_ids";

  @NotNull public static final String PREV_SYNC_CARD_IDS = "prev_sync_card_ids";
}
