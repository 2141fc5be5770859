package so.plotline.insights.Database;

import androidx.room.RoomDatabase;

import app.engagement2.AttributeDao;
import app.engagement2.EventDao;
import app.engagement2.FeatureFlagDao;
import app.engagement2.InitDataDao;
import app.engagement2.StoredEventDao;
import app.engagement2.StoryViewDao;
import app.engagement2.WidgetDao;

/**
 * The engagement SDK's database, schema version 7. Room builds UserDatabase_Impl, which wires the
 * DAO implementations; the accessor names are the ones the callers use.
 */
public abstract class UserDatabase extends RoomDatabase {
    public static final int VERSION = 7;

    public abstract EventDao eventDao();

    public abstract AttributeDao attributeDao();

    public abstract WidgetDao widgetDataDao();

    public abstract InitDataDao getSessionTimings();

    public abstract StoryViewDao getPushMode();

    public abstract FeatureFlagDao featureFlagDao();

    public abstract StoredEventDao storedEventDao();
}
