package cards.model

/** The least time (seconds) between card syncs, by what triggers the sync. */
class SyncInterval(val appOpen: Long, val appInbox: Long, val pullToRefresh: Long, val userActivity: Long, val immediate: Long)

/** The daily slot a card may be shown in, "HH:mm"; empty for all day. */
class ShowTimeRange(val startTime: String, val endTime: String)
