package app.api;

import Mj.l_2;

/**
 * Field names read from card responses. Each value must match the response key exactly, including
 * case.
 */
public final class ResponseKeys {
  @l_2 public static final String DATA = "data";

  @l_2 public static final String CARD_CATEGORIES = "card_categories";

  @l_2 public static final String SYNC_INTERVALS = "sync_intervals";

  @l_2 public static final String DELETED_CARD_IDS = "deleted_card_ids";

  @l_2 public static final String SHOW_ALL_TAB = "show_all_tab";

  @l_2 public static final String CARDS = "cards";
}
