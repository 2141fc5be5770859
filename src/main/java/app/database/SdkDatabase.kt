/*
 * Opens one SDK instance's database file through SQLiteOpenHelper. On first creation it runs every
 * statement in TABLES, in list order. An upgrade runs the same list again, with no steps that
 * depend on the old or new version. A table must be listed in TABLES to be created in new files
 * and upgraded ones.
 */
package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.db.tables.AttributeCacheTable
import app.db.tables.BatchDataTable
import app.db.tables.CardTable
import app.db.tables.CrashDataTable
import app.db.tables.CustomDeviceAttributesTable
import app.db.tables.DataPointsTable
import app.db.tables.KeyValueStoreTable
import app.db.tables.MessagesTable
import app.db.tables.NortaVanBatchDataTable
import app.db.tables.NortaVanDatapointsTable
import app.db.tables.PushRepostCampaignsTable
import app.db.tables.SyncedCrashesTable
import app.db.tables.TriggeredCampaignPathsTable
import app.db.tables.UserAttributesTable
import inapp.InAppCampaignsTable

/**
 * One SDK instance's database file with the SDK's tables.
 */
internal class SdkDatabase(context: Context, name: String) :
    SQLiteOpenHelper(context, name, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        TABLES.forEach { db.execSQL(it) }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // oldVersion and newVersion are not read; each upgrade runs the full create list again.
        TABLES.forEach { db.execSQL(it) }
    }

    companion object {
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade the next time an existing file with a
         * lower version is opened.
         */
        private const val DATABASE_VERSION = 1

        /**
         * The create statements of every table kept in an instance's database.
         */
        val TABLES = listOf(
            DataPointsTable.CREATE_TABLE_SQL,
            BatchDataTable.CREATE_TABLE_SQL,
            UserAttributesTable.CREATE_TABLE_SQL,
            AttributeCacheTable.CREATE_TABLE_SQL,
            CustomDeviceAttributesTable.CREATE_TABLE_SQL,
            KeyValueStoreTable.CREATE_TABLE_SQL,
            CrashDataTable.CREATE_TABLE_SQL,
            SyncedCrashesTable.CREATE_TABLE_SQL,
            TriggeredCampaignPathsTable.CREATE_TABLE_SQL,
            InAppCampaignsTable.CREATE_TABLE_SQL,
            NortaVanBatchDataTable.CREATE_TABLE_SQL,
            NortaVanDatapointsTable.CREATE_TABLE_SQL,
            PushRepostCampaignsTable.CREATE_TABLE_SQL,
            MessagesTable.CREATE_TABLE_SQL,
            CardTable.CREATE_TABLE_SQL
        )
    }
}
