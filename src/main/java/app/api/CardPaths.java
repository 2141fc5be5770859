/*
 * Relative endpoint path strings for the card fetch, user and user-delete calls; none begins with
 * a slash.
 */
package app.api;

import org.jetbrains.annotations.NotNull;

public final class CardPaths {
  @NotNull public static final String CARDS_GET_PATH = "v1/cards/get";
  @NotNull public static final String CARDS_USER_PATH = "v1/cards/user";
  @NotNull public static final String CARDS_USER_DELETE_PATH = "v1/cards/user/delete";
}
