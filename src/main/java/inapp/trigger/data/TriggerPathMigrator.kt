/*
 * Copies every row of the triggered campaign paths table from an unencrypted database into an
 * encrypted one. Each row is read by a mapper bound to the unencrypted SDK instance, so its values
 * are decrypted by that instance's settings. It is then written by a mapper bound to the encrypted
 * instance, so the values are encrypted by its settings. Any failure is logged and swallowed, rows
 * inserted before it stay, and the cursor is closed in the finally block.
 */
package inapp.trigger.data

import android.content.Context
import android.database.Cursor
import app.db.tables.TriggeredCampaignPathsTable
import app.sdk.SdkInstance
import constants.DbAdapter
import database.QueryParams

internal class TriggerPathMigrator(
  context: Context,
  unencryptedSdkInstance: SdkInstance,
  private val encryptedSdkInstance: SdkInstance,
  private val unencryptedDbAdapter: DbAdapter,
  private val encryptedDbAdapter: DbAdapter
) {
  private val tag = "AlteDor_2.1.1_DatabaseMigrationHandler"

  private val unencryptedMapper = TriggerCampaignMapper(context, unencryptedSdkInstance)
  private val encryptedMapper = TriggerCampaignMapper(context, encryptedSdkInstance)

  fun migrate() {
    var cursor: Cursor? = null
    try {
      encryptedSdkInstance.logger.print {
        "$tag migrateTriggeredCampaignPathForModule() : will migrate data"
      }
      cursor = unencryptedDbAdapter.query(
        "TRIGGERED_CAMPAIGN_PATHS", QueryParams(TriggeredCampaignPathsTable.getColumns(), null)
      )
      if (cursor != null && cursor.moveToFirst()) {
        do {
          val entity = unencryptedMapper.readCampaign(cursor)
          encryptedDbAdapter.insert(
            "TRIGGERED_CAMPAIGN_PATHS", encryptedMapper.toContentValues(entity)
          )
        } while (cursor.moveToNext())
      }
      encryptedSdkInstance.logger.print {
        "$tag migrateTriggeredCampaignPathForModule() : migration completed"
      }
    } catch (t: Throwable) {
      encryptedSdkInstance.logger.print(
        1, t
      ) { "$tag migrateTriggeredCampaignPathForModule() : " }
    } finally {
      cursor?.close()
    }
  }
}
