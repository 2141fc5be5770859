/*
 * Implements StoredEventDao by working the stored_events table as a queue. Events are inserted in
 * one transaction, read back in timestamp order up to a batch size, and removed by their ids.
 */
package app.engagement2;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import androidx.room.RoomSQLiteQuery;
import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;
import androidx.room.util.StringUtil;

public final class StoredEventDao_Impl implements StoredEventDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter insertionAdapter;

    public StoredEventDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<StoredEvent>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, StoredEvent storedEvent) {
                // A new StoredEvent has eventId 0, which nullif in the insert SQL turns into NULL
                // so SQLite assigns the next id; a nonzero id is inserted as given and aborts if
                // it already exists.
                statement.bindLong(1, storedEvent.eventId);
                String str = storedEvent.eventName;
                if (str == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, str);
                }
                String str2 = storedEvent.eventProperties;
                if (str2 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, str2);
                }
                Long l = storedEvent.timestamp;
                if (l == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, l.longValue());
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `stored_events`(`eventId`,`eventName`,`eventProperties`,`timestamp`) VALUES (nullif(?, 0),?,?,?)";
            }
        };
    }

    @Override
    public void insertEvents(StoredEvent... events) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(events);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<StoredEvent> getEventBatch(int batchSize) {
        // The batch size is bound as the only LIMIT argument, and rows come back oldest timestamp
        // first, with SQLite sorting NULL timestamps ahead of all others. Example: a batch size of
        // 3 over 5 rows returns the 3 smallest timestamps.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM stored_events ORDER BY timestamp LIMIT ?", 1);
        query.bindLong(1, batchSize);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int eventIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "eventId");
            int eventNameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "eventName");
            int eventPropertiesColumn = CursorUtil.getColumnIndexOrThrow(cursor, "eventProperties");
            int timestampColumn = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            // getCount only presizes the list; the rows are then read one by one in cursor order.
            ArrayList<StoredEvent> events = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                StoredEvent storedEvent = new StoredEvent();
                // eventId is copied back, so each returned event carries the id that deleteEvents
                // expects.
                storedEvent.eventId = cursor.getInt(eventIdColumn);
                storedEvent.eventName = cursor.getString(eventNameColumn);
                storedEvent.eventProperties = cursor.getString(eventPropertiesColumn);
                storedEvent.timestamp = cursor.isNull(timestampColumn) ? null : Long.valueOf(cursor.getLong(timestampColumn));
                events.add(storedEvent);
            }
            return events;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void deleteEvents(List<Integer> eventIds) {
        this.database.assertNotSuspendingTransaction();
        // The IN list gets one ? per id, so the SQL varies with list size and is compiled fresh on
        // each call instead of shared. Example: ids [4, 9] give DELETE FROM stored_events WHERE
        // eventId IN (?,?).
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("DELETE FROM stored_events WHERE eventId IN (");
        StringUtil.appendPlaceholders(builder, eventIds.size());
        builder.append(")");
        SupportSQLiteStatement statement = this.database.compileStatement(builder.toString());
        int i = 1;
        for (Integer num : eventIds) {
            // A null id binds NULL, which matches no row because eventId = NULL is never true in
            // SQL.
            if (num == null) {
                statement.bindNull(i);
            } else {
                statement.bindLong(i, num.intValue());
            }
            i++;
        }
        // All binding happens before beginTransaction(), and only execution runs inside the try whose finally
        // calls endTransaction().
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
