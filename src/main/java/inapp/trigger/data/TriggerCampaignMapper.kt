/*
 * Maps trigger campaign entities to and from rows of a database table, passing the path and the
 * last primary event through encryptIfEnabled and decryptIfEnabled with the given context and SDK
 * instance. toContentValues builds a row for insertion, and the read methods walk a cursor from
 * its first row to rebuild campaign ids, a single path JSON or whole entities. No method here
 * closes the cursor, so the caller owns it.
 */
package inapp.trigger.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import app.sdk.SdkInstance
import app.sync.CampaignModule
import campaign.trigger.TriggerCampaignEntity
import org.json.JSONObject
import storage.decryptIfEnabled
import storage.encryptIfEnabled

internal class TriggerCampaignMapper(private val context: Context, private val sdkInstance: SdkInstance) {

	fun toContentValues(campaignEntity: TriggerCampaignEntity): ContentValues {
		return ContentValues().apply {
			put("campaign_id", campaignEntity.campaignIdentifier)
			put("module", campaignEntity.module.name)
			put(
				"trigger_campaign_path", encryptIfEnabled(context, sdkInstance, campaignEntity.path.toString())
			)
			put("primary_event_time", campaignEntity.eventTime)
			put("campaign_expiry_time", campaignEntity.expiryTime)
			put("time_for_secondary_event", campaignEntity.duration)
			put(
				"last_primary_event", encryptIfEnabled(
					context, sdkInstance, EnrichedEventJson.toJson(campaignEntity.performedEvent).toString()
				)
			)
		}
	}

	fun readCampaignIds(cursor: Cursor?): List<String> {
		// A null or empty cursor gives an empty list, and the id is taken from column 0 of each
		// row.
		if (cursor != null && cursor.moveToFirst()) {
			val campaignIds = mutableListOf<String>()
			do {
				campaignIds.add(cursor.getString(0))
			} while (cursor.moveToNext())

			return campaignIds
		}
		return emptyList()
	}

	fun readJson(cursor: Cursor?): JSONObject? {
		if (cursor != null && cursor.moveToFirst()) {
			// Only the first row is read, and a null value in column 0 returns null before any
			// decryption.
			val campaignPath = cursor.getString(0) ?: return null
			sdkInstance.logger.print {
				"cursorToCampaignPath(): Campaign Path: $campaignPath"
			}
			return JSONObject(decryptIfEnabled(context, sdkInstance, campaignPath))
		}
		return null
	}

	fun readCampaigns(cursor: Cursor?): List<TriggerCampaignEntity> {
		if (cursor != null && cursor.moveToFirst()) {
			val campaigns = mutableListOf<TriggerCampaignEntity>()
			do {
				campaigns.add(readCampaign(cursor))
			}while (cursor.moveToNext())

			return campaigns
		}
		return emptyList()
	}

	/**
	 * Expects the columns in a fixed order: id at index 1, module name at 2, encrypted path at 3,
	 * event time, expiry time and duration at 4 to 6, and the encrypted event at 7.
	 * CampaignModule.valueOf throws if the stored name matches no constant.
	 */
	fun readCampaign(cursor: Cursor): TriggerCampaignEntity {

		return TriggerCampaignEntity(
			campaignIdentifier = cursor.getString(1),
			module = CampaignModule.valueOf(cursor.getString(2)),
			path = JSONObject(
				decryptIfEnabled(
					context,
					sdkInstance,
					cursor.getString(3)
				)
			),
			eventTime = cursor.getLong(4),
			expiryTime = cursor.getLong(5),
			duration = cursor.getLong(6),
			performedEvent = EnrichedEventJson.fromJson(
				JSONObject(
					decryptIfEnabled(
						context,
						sdkInstance,
						cursor.getString(7)
					)
				)
			)
		)
	}
}
