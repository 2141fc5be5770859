/*
 * Key strings for card responses: the data wrapper, the card list, categories, sync intervals,
 * deleted card ids and the show-all-tab entry.
 */
package app.api;

import org.jetbrains.annotations.NotNull;

public final class ResponseKeys {
  @NotNull public static final String DATA = "data";

  @NotNull public static final String CARD_CATEGORIES = "card_categories";

  @NotNull public static final String SYNC_INTERVALS = "sync_intervals";

  @NotNull public static final String DELETED_CARD_IDS = "deleted_card_ids";

  @NotNull public static final String SHOW_ALL_TAB = "show_all_tab";

  @NotNull public static final String CARDS = "cards";
}
