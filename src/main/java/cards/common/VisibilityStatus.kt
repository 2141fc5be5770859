package cards.common

/** Whether a stored card is listed (SHOW, as the card queries filter) or kept hidden. */
enum class VisibilityStatus { SHOW, HIDE }
