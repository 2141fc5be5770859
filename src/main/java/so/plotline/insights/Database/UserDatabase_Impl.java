/*
 * Backs UserDatabase with its own open helper and DAOs made on demand. createOpenHelper gives Room
 * a delegate at VERSION that creates the seven tables in a new file, drops them by the TABLES
 * list, starts the invalidation tracker on open and accepts any schema on validation. TABLES also
 * feeds the invalidation tracker and clearAllTables, so a table left out of it is neither dropped,
 * cleared nor tracked. Each DAO accessor is synchronized and builds its implementation once,
 * keeping it in a volatile field for later calls.
 */
package so.plotline.insights.Database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import app.engagement2.AttributeDao;
import app.engagement2.AttributeDao_Impl;
import app.engagement2.EventDao;
import app.engagement2.EventDaoImpl;
import app.engagement2.FeatureFlagDao;
import app.engagement2.FeatureFlagDaoImpl;
import app.engagement2.InitDataDao;
import app.engagement2.InitDataDao_Impl;
import app.engagement2.StoredEventDao;
import app.engagement2.StoredEventDao_Impl;
import app.engagement2.StoryViewDao;
import app.engagement2.StoryViewDao_Impl;
import app.engagement2.WidgetDao;
import app.engagement2.WidgetDaoImpl;

/**
 * Room loads this class by name for UserDatabase. A new database gets the version 7 tables in the
 * shape the migrations in PlotlineSdk.openDatabase give an old one.
 */
public final class UserDatabase_Impl extends UserDatabase {
    /**
     * Names must match the create statements exactly, since dropping, clearing and tracking all
     * use these strings as they are.
     */
    public static final String[] TABLES = {"events", "attributes", "widget_data", "init_data", "storyview", "stored_events", "feature_flags"};

    /**
     * Each field stays null until its accessor first runs, and is written only inside that
     * synchronized accessor.
     */
    public volatile EventDao eventDao;
    public volatile AttributeDao attributeDao;
    public volatile WidgetDao widgetDao;
    public volatile InitDataDao initDataDao;
    public volatile StoryViewDao storyViewDao;
    public volatile FeatureFlagDao featureFlagDao;
    public volatile StoredEventDao storedEventDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Room compares this delegate's version, 7, with the file's stored version to choose
        // between creating tables, migrating or opening as is.
        RoomOpenHelper helper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(VERSION) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The primary key on eventName allows at most one row per event name, so count,
                // first_used and last_used are kept per name.
                db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`eventName` TEXT NOT NULL, `count` INTEGER, `first_used` INTEGER, `last_used` INTEGER, `timestamps` TEXT, `properties` TEXT, PRIMARY KEY(`eventName`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `attributes` (`attributeName` TEXT NOT NULL, `attribute_value` TEXT, PRIMARY KEY(`attributeName`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `widget_data` (`clientElementId` TEXT NOT NULL, `widgetData` TEXT, `lastUpdated` INTEGER, PRIMARY KEY(`clientElementId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `init_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `initData` TEXT, `ttl` INTEGER, `lastInitTime` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `storyview` (`storyId` TEXT NOT NULL PRIMARY KEY, `last_viewed_slide_index` INTEGER, `lastUpdated` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `stored_events` (`eventId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventName` TEXT, `eventProperties` TEXT, `timestamp` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `feature_flags` (`featureFlagId` TEXT PRIMARY KEY NOT NULL, `key` TEXT, `inTargetGroup` INTEGER, `experimentType` TEXT, `variantId` TEXT, `payload` TEXT)");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // IF EXISTS keeps the loop from failing on a file where some table was never
                // created.
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Hands the open connection to the invalidation tracker so writes to tracked
                // tables can be observed.
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Every schema passes, so a file whose tables differ from the create statements
                // above is opened without complaint here.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "user-database-7", "user-database-7");
        // The factory's helper takes the RoomOpenHelper as its callback under the configured file
        // name, so creation, migration and opening all go through the delegate.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(helper).build());
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Empty shadow-table and view maps: the tracker watches only the tables listed in TABLES,
        // by name.
        return new InvalidationTracker(this, new HashMap<>(), new HashMap<>(), TABLES);
    }

    @Override
    public void clearAllTables() {
        // Deletes rows but keeps the tables and their schema; the writable database is opened
        // first if it is not open yet.
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        for (String table : TABLES) {
            db.execSQL("DELETE FROM `" + table + "`");
        }
    }

    @Override
    public synchronized EventDao eventDao() {
        // Built on the first call and reused after that; the synchronized accessor keeps two
        // threads from building two instances.
        if (eventDao == null) eventDao = new EventDaoImpl(this);
        return eventDao;
    }

    @Override
    public synchronized AttributeDao attributeDao() {
        if (attributeDao == null) attributeDao = new AttributeDao_Impl(this);
        return attributeDao;
    }

    @Override
    public synchronized WidgetDao widgetDataDao() {
        if (widgetDao == null) widgetDao = new WidgetDaoImpl(this);
        return widgetDao;
    }

    @Override
    public synchronized InitDataDao getSessionTimings() {
        if (initDataDao == null) initDataDao = new InitDataDao_Impl(this);
        return initDataDao;
    }

    @Override
    public synchronized StoryViewDao getPushMode() {
        if (storyViewDao == null) storyViewDao = new StoryViewDao_Impl(this);
        return storyViewDao;
    }

    @Override
    public synchronized FeatureFlagDao featureFlagDao() {
        if (featureFlagDao == null) featureFlagDao = new FeatureFlagDaoImpl(this);
        return featureFlagDao;
    }

    @Override
    public synchronized StoredEventDao storedEventDao() {
        if (storedEventDao == null) storedEventDao = new StoredEventDao_Impl(this);
        return storedEventDao;
    }
}
