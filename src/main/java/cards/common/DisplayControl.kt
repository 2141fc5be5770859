package cards.common

import cards.model.ShowTimeRange

/** How often (-1: without limit) and when a card may be shown. */
class DisplayControl(val maxShowCount: Long, val showTime: ShowTimeRange)
