/*
 * Converts sync-interval settings and per-card campaign state to and from JSONObject. Both
 * directions use the same key names, so toJson output reads back through the matching fromJson.
 * Missing sync data has defaults below, and campaign state has its own defaults for an absent
 * object.
 */
package cards2

import app.log.Logger
import cards.model.CampaignState
import cards.model.SyncInterval
import org.json.JSONObject

private const val LOG_TAG = "CardsCore_3.1.3_ParsingUtils"

//Sync Interval
private const val APP_OPEN_SYNC_KEY = "app_open"
private const val APP_INBOX_SYNC_KEY = "app_inbox"
private const val PULL_TO_REFRESH_SYNC_KEY = "pull_to_refresh"
private const val USER_ACTIVITY_SYNC_KEY = "user_activity"
private const val IMMEDIATE_SYNC_KEY = "immediate"

/**
 * 45 * 60 gives 2700 for app open and 5 * 60 gives 300 for the app inbox; user activity and
 * immediate default to 0.
 */
private const val DEFAULT_APP_OPEN_INTERVAL = 45 * 60L
private const val DEFAULT_APP_INBOX_INTERVAL = 5 * 60L
private const val DEFAULT_PULL_TO_REFRESH_INTERVAL = 5L
private const val DEFAULT_USER_ACTIVITY_INTERVAL = 0L
private const val DEFAULT_IMMEDIATE_INTERVAL = 0L


//Sync interval
fun defaultSyncInterval(): SyncInterval {
	return SyncInterval(
		DEFAULT_APP_OPEN_INTERVAL,
		DEFAULT_APP_INBOX_INTERVAL,
		DEFAULT_PULL_TO_REFRESH_INTERVAL,
		DEFAULT_USER_ACTIVITY_INTERVAL,
		DEFAULT_IMMEDIATE_INTERVAL
	)
}

/**
 * The four core keys are required, and any missing or non-numeric one makes the whole result null
 * after logging; only immediate is optional and defaults to 0.
 */
fun syncIntervalFromJson(syncJson: JSONObject): SyncInterval? {
	try {
		return SyncInterval(
			syncJson.getLong(APP_OPEN_SYNC_KEY),
			syncJson.getLong(APP_INBOX_SYNC_KEY),
			syncJson.getLong(PULL_TO_REFRESH_SYNC_KEY),
			syncJson.getLong(USER_ACTIVITY_SYNC_KEY),
			syncJson.optLong(IMMEDIATE_SYNC_KEY, DEFAULT_IMMEDIATE_INTERVAL)
		)
	} catch (throwable: Throwable) {
		Logger.log(
			1,
			throwable
		) { "$LOG_TAG syncIntervalFromJson() : " }
		return null
	}
}

fun syncIntervalToJson(syncInterval: SyncInterval): JSONObject {
	return JSONObject()
		.put(APP_OPEN_SYNC_KEY, syncInterval.appOpen)
		.put(APP_INBOX_SYNC_KEY, syncInterval.appInbox)
		.put(PULL_TO_REFRESH_SYNC_KEY, syncInterval.pullToRefresh)
		.put(USER_ACTIVITY_SYNC_KEY, syncInterval.userActivity)
		.put(IMMEDIATE_SYNC_KEY, syncInterval.immediate)
}

//Campaign state
private const val LOCAL_SHOW_COUNT_KEY = "localShowCount"
private const val IS_CLICKED_KEY = "isClicked"
private const val FIRST_SEEN_KEY = "firstSeen"
private const val FIRST_RECEIVED_KEY = "firstReceived"
private const val TOTAL_SHOW_COUNT_KEY = "totalShowCount"

fun campaignStateFromJson(jsonObject: JSONObject?): CampaignState {
	if (jsonObject == null) {
		// Defaults for an absent object are no shows, not clicked, and -1 for firstReceived and
		// firstSeen, which onCardShown reads as not yet seen.
		return CampaignState(0, false, -1, -1, 0)
	}

	// Every key is required here, and a missing one throws JSONException to the caller, unlike the
	// sync parser, which returns null.
	val localShowCount = jsonObject.getLong(LOCAL_SHOW_COUNT_KEY)
	val isClicked = jsonObject.getBoolean(IS_CLICKED_KEY)
	val firstReceived = jsonObject.getLong(FIRST_RECEIVED_KEY)
	val firstSeen = jsonObject.getLong(FIRST_SEEN_KEY)
	val totalShowCount = jsonObject.getLong(TOTAL_SHOW_COUNT_KEY)

	return CampaignState(
		localShowCount,
		isClicked,
		firstReceived,
		firstSeen,
		totalShowCount
	)
}

fun campaignStateToJson(campaignState: CampaignState): JSONObject {
	return JSONObject()
		.put(LOCAL_SHOW_COUNT_KEY, campaignState.localShowCount)
		.put(IS_CLICKED_KEY, campaignState.isClicked)
		.put(FIRST_RECEIVED_KEY, campaignState.firstReceived)
		.put(FIRST_SEEN_KEY, campaignState.firstSeen)
		.put(TOTAL_SHOW_COUNT_KEY, campaignState.totalShowCount)
}
