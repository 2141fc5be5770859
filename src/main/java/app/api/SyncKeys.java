package app.api;

import Mj.l_2;

/**
 * Key names for card sync fields. Readers match the string values, not the constant names.
 */
public final class SyncKeys {
  @l_2 public static final String PLATFORMS = "platforms";

  @l_2 public static final String LAST_UPDATED_TIME = "last_updated_time";

  @l_2 public static final String CARD_IDS = "card_ids";

  @l_2 public static final String UNIQUE_IDS = "unique_ids";

  @l_2 public static final String PREV_SYNC_CARD_IDS = "prev_sync_card_ids";
}
