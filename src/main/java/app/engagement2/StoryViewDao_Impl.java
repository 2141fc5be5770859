/*
 * Implements StoryViewDao over the storyview table, where each story has at most one row, keyed by
 * storyId. Inserts go through an insertion adapter in one transaction, updates through a shared
 * compiled UPDATE, and lookups through pooled queries whose cursors are mapped field by field into
 * StoryView objects.
 */
package app.engagement2;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;
import androidx.room.util.StringUtil;

public final class StoryViewDao_Impl implements StoryViewDao {
    public final RoomDatabase database;
    /**
     * A prepared INSERT that binds storyId, slide index and lastUpdated in column order.
     */
    public final EntityInsertionAdapter insertionAdapter;
    public final SharedSQLiteStatement updateStatement;

    public StoryViewDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<StoryView>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, StoryView storyView) {
                String str = storyView.storyId;
                if (str == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, str);
                }
                Integer num = storyView.lastViewedSlideIndex;
                if (num == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, num.intValue());
                }
                Long l = storyView.lastUpdated;
                if (l == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, l.longValue());
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `storyview`(`storyId`,`last_viewed_slide_index`,`lastUpdated`) VALUES (?,?,?)";
            }
        };
        // A shared UPDATE reused across updateLastViewed calls; its placeholders take the slide
        // index, then lastUpdated, then storyId.
        this.updateStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE storyview SET last_viewed_slide_index = ?, lastUpdated = ?  WHERE storyId = ?";
            }
        };
    }

    @Override
    public void insertStoryViews(StoryView... storyViews) {
        // All rows go in one transaction, so a single duplicate storyId rolls back the whole call.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(storyViews);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public StoryView getStoryView(String str) {
        // A null id binds NULL, and storyId = NULL matches nothing, so the method returns null,
        // just as it does when no row has that id.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM storyview where storyId = ? LIMIT 1", 1);
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int storyIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "storyId");
            int slideIndexColumn = CursorUtil.getColumnIndexOrThrow(cursor, "last_viewed_slide_index");
            int lastUpdatedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "lastUpdated");
            StoryView storyView = null;
            if (cursor.moveToFirst()) {
                storyView = new StoryView();
                storyView.storyId = cursor.getString(storyIdColumn);
                // The isNull checks keep SQL NULL as a null Integer or Long instead of 0.
                storyView.lastViewedSlideIndex = cursor.isNull(slideIndexColumn) ? null : Integer.valueOf(cursor.getInt(slideIndexColumn));
                storyView.lastUpdated = cursor.isNull(lastUpdatedColumn) ? null : Long.valueOf(cursor.getLong(lastUpdatedColumn));
            }
            return storyView;
        } finally {
            // The cursor and the pooled query are freed in finally, so an exception while mapping
            // still releases them.
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<StoryView> getStoryViews(List<String> list) {
        // Builds the IN list with one ? per element and acquires a query with that many arguments.
        // Example: ["a", "b"] gives storyId IN (?,?), with "a" bound at 1 and "b" at 2.
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("SELECT * FROM storyview where storyId IN (");
        int size = list.size();
        StringUtil.appendPlaceholders(builder, size);
        builder.append(")");
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), size);
        int i = 1;
        for (String str : list) {
            // A null entry binds NULL, which matches no row, so it adds nothing to the result.
            if (str == null) {
                query.bindNull(i);
            } else {
                query.bindString(i, str);
            }
            i++;
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int storyIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "storyId");
            int slideIndexColumn = CursorUtil.getColumnIndexOrThrow(cursor, "last_viewed_slide_index");
            int lastUpdatedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "lastUpdated");
            // Rows come back in the order SQLite returns them, not the input order; ids with no
            // row are absent, and an id repeated in the list still yields its row once.
            ArrayList<StoryView> storyViews = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                StoryView storyView = new StoryView();
                storyView.storyId = cursor.getString(storyIdColumn);
                storyView.lastViewedSlideIndex = cursor.isNull(slideIndexColumn) ? null : Integer.valueOf(cursor.getInt(slideIndexColumn));
                storyView.lastUpdated = cursor.isNull(lastUpdatedColumn) ? null : Long.valueOf(cursor.getLong(lastUpdatedColumn));
                storyViews.add(storyView);
            }
            return storyViews;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void updateLastViewed(String str, Integer num, Long l) {
        // Binds in placeholder order, slide index first, lastUpdated second and storyId third for
        // the WHERE clause; swapping them would write the wrong columns.
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.updateStatement.acquire();
        if (num == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, num.intValue());
        }
        if (l == null) {
            statement.bindNull(2);
        } else {
            statement.bindLong(2, l.longValue());
        }
        if (str == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, str);
        }
        // An unknown storyId updates zero rows without an error, so this never creates a row; new
        // stories need insertStoryViews.
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Runs in finally after endTransaction(), on failure as well as on success.
            this.updateStatement.release(statement);
        }
    }
}
