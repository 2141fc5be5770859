package app.engagement2;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import l4.A0_2;
import l4.x0_2;

public final class StoredEventDao_Impl implements StoredEventDao {
    public final x0_2 database;
    public final l4.v_2 insertionAdapter;

    public StoredEventDao_Impl(x0_2 database) {
        this.database = database;
        this.insertionAdapter = new l4.v_2<StoredEvent>(database) {
            @Override
            public void i(A4.i_2 statement, StoredEvent storedEvent) {
                statement.a3(1, storedEvent.eventId);
                String str = storedEvent.eventName;
                if (str == null) {
                    statement.S3(2);
                } else {
                    statement.p2(2, str);
                }
                String str2 = storedEvent.eventProperties;
                if (str2 == null) {
                    statement.S3(3);
                } else {
                    statement.p2(3, str2);
                }
                Long l = storedEvent.timestamp;
                if (l == null) {
                    statement.S3(4);
                } else {
                    statement.a3(4, l.longValue());
                }
            }

            @Override
            public String e() {
                // nullif(?, 0) writes an eventId of 0 as NULL. OR ABORT fails the whole call on
                // any constraint conflict.
                return "INSERT OR ABORT INTO `stored_events`(`eventId`,`eventName`,`eventProperties`,`timestamp`) VALUES (nullif(?, 0),?,?,?)";
            }
        };
    }

    @Override
    public void insertEvents(StoredEvent... events) {
        this.database.d();
        this.database.e();
        try {
            this.insertionAdapter.l(events);
            this.database.Q();
        } finally {
            this.database.k();
        }
    }

    @Override
    public List<StoredEvent> getEventBatch(int batchSize) {
        // Ascending timestamp with NULLs first in SQLite, so the batch holds the oldest events. In
        // SQLite a negative batchSize means no limit.
        A0_2 query = A0_2.f("SELECT * FROM stored_events ORDER BY timestamp LIMIT ?", 1);
        query.a3(1, batchSize);
        this.database.d();
        Cursor cursor = p4.b_2.e(this.database, query, false);
        try {
            int eventIdColumn = p4.a_2.e(cursor, "eventId");
            int eventNameColumn = p4.a_2.e(cursor, "eventName");
            int eventPropertiesColumn = p4.a_2.e(cursor, "eventProperties");
            int timestampColumn = p4.a_2.e(cursor, "timestamp");
            ArrayList<StoredEvent> events = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                StoredEvent storedEvent = new StoredEvent();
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
        this.database.d();
        StringBuilder builder = p4.f_2.d();
        builder.append("DELETE FROM stored_events WHERE eventId IN (");
        // The IN list must hold exactly eventIds.size() placeholders, because ids are bound below
        // at positions 1..n in list order. A null list throws here.
        p4.f_2.a(builder, eventIds.size());
        builder.append(")");
        // The statement is compiled per call because the IN list length varies. Very long lists
        // can exceed SQLite's host-parameter limit.
        A4.i_2 statement = this.database.h(builder.toString());
        int i = 1;
        for (Integer num : eventIds) {
            // A null id binds NULL, which matches no row in an IN list.
            if (num == null) {
                statement.S3(i);
            } else {
                statement.a3(i, num.intValue());
            }
            i++;
        }
        // All binding happens before e(), and only execution runs inside the try whose finally
        // calls k().
        this.database.e();
        try {
            statement.g0();
            this.database.Q();
        } finally {
            this.database.k();
        }
    }
}
