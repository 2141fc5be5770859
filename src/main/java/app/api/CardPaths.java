package app.api;

import Mj.l_2;

/**
 * Relative request paths for the card endpoints; none of them carries a leading slash.
 */
public final class CardPaths {
  @l_2 public static final String CARDS_GET_PATH = "v1/cards/get";
  @l_2 public static final String CARDS_USER_PATH = "v1/cards/user";
  @l_2 public static final String CARDS_USER_DELETE_PATH = "v1/cards/user/delete";
}
