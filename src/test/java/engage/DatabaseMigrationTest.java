package engage;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.trigger2.PlotlineSdk;

/** A version 1 database keeps its rows and gains the version 7 tables and columns. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseMigrationTest {
    static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(`" + table + "`)", null)) {
            while (cursor.moveToNext()) names.add(cursor.getString(1));
        }
        return names;
    }

    @Test
    public void version1MigratesToVersion7() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The SDK opens the same path below and reads this version 1 file instead of creating a
        // new one; the later checks read that path back.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("event-db-4"), null);
        old.execSQL("CREATE TABLE `events` (`eventName` TEXT NOT NULL, `count` INTEGER, `first_used` INTEGER, `last_used` INTEGER, PRIMARY KEY(`eventName`))");
        old.execSQL("CREATE TABLE `attributes` (`attributeName` TEXT NOT NULL, `attribute_value` TEXT, PRIMARY KEY(`attributeName`))");
        old.execSQL("INSERT INTO events VALUES ('Login', 4, 1, 2)");
        old.setVersion(1);
        old.close();

        // Clearing the singleton forces a fresh SDK object, so openDatabase runs the upgrade on
        // this file.
        PlotlineSdk.instance = null;
        PlotlineSdk.getInstance().openDatabase(context);
        // The DAO query runs off the main thread, and the count of 4 inserted above must come back
        // unchanged.
        assertEquals(Integer.valueOf(4), EngageHarness.onBackground(() -> PlotlineSdk.getInstance().getDatabase().eventDao().findEventByName("Login")).count);

        SQLiteDatabase migrated = SQLiteDatabase.openDatabase(context.getDatabasePath("event-db-4").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(7, migrated.getVersion());
        // The two new columns, timestamps and properties, follow the four original ones.
        assertEquals("[eventName, count, first_used, last_used, timestamps, properties]", columns(migrated, "events").toString());
        assertEquals("[id, initData, ttl, lastInitTime]", columns(migrated, "init_data").toString());
        assertEquals("[clientElementId, widgetData, lastUpdated]", columns(migrated, "widget_data").toString());
        assertEquals("[storyId, last_viewed_slide_index, lastUpdated]", columns(migrated, "storyview").toString());
        assertEquals("[eventId, eventName, eventProperties, timestamp]", columns(migrated, "stored_events").toString());
        assertEquals("[featureFlagId, key, inTargetGroup, experimentType, variantId, payload]", columns(migrated, "feature_flags").toString());
        migrated.close();
    }
}
