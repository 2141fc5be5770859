/*
 * Reads and writes rows of the attributes table through Room, each row pairing an attributeName
 * with an attribute_value, both bound as text or SQL NULL. Inserts and updates each run in their
 * own transaction. Both reads go through the one query helper, which binds the arguments, turns
 * cursor rows into Attribute objects and always closes the cursor. The constructor builds the
 * insert adapter and the update statement once, and every call on this DAO reuses them.
 */
package app.engagement2;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Data access for the attributes table, in the shape of the other DAO implementations.
 */
public final class AttributeDao_Impl implements AttributeDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<Attribute> insertionAdapter;
    public final SharedSQLiteStatement updateStatement;

    public AttributeDao_Impl(RoomDatabase database) {
        this.database = database;
        // The adapter binds the two fields in the column order of its INSERT text: the name to
        // placeholder 1 and the value to placeholder 2.
        this.insertionAdapter = new EntityInsertionAdapter<Attribute>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Attribute attribute) {
                bindNullable(statement, 1, attribute.attributeName);
                bindNullable(statement, 2, attribute.attributeValue);
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict fail the insert, so callers upsert by
                // looking the name up first, as JsonEvent does.
                return "INSERT OR ABORT INTO `attributes`(`attributeName`,`attribute_value`) VALUES (?,?)";
            }
        };
        // One compiled UPDATE is shared across calls; acquire and release hand it out in turn.
        this.updateStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE attributes SET attribute_value = ? WHERE attributeName = ?";
            }
        };
    }

    /**
     * Maps a Java null to SQL NULL and any other value to text, at a 1-based parameter index.
     */
    public static void bindNullable(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    @Override
    public void insertAttributes(Attribute... attributes) {
        this.database.assertNotSuspendingTransaction();
        // All the given attributes insert in one transaction; if any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the rows already
        // written.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(attributes);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Attribute getAttribute(String str) {
        // Returns null when no row matches; LIMIT 1 keeps only the first row if several share the
        // name.
        List<Attribute> list = query("SELECT * FROM attributes where attributeName = ? LIMIT 1", java.util.Collections.singletonList(str));
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<Attribute> getAttributes(List<String> list) {
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("SELECT * FROM attributes where attributeName IN (");
        // One placeholder per name, so three names give IN (?,?,?), bound in list order by the
        // query helper.
        StringUtil.appendPlaceholders(builder, list.size());
        builder.append(")");
        return query(builder.toString(), list);
    }

    public List<Attribute> query(String sql, List<String> args) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, args.size());
        // SQL parameters are 1-based, hence i + 1; a null argument binds as NULL, which matches no
        // row under = or IN.
        for (int i = 0; i < args.size(); i++) {
            if (args.get(i) == null) {
                query.bindNull(i + 1);
            } else {
                query.bindString(i + 1, args.get(i));
            }
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Columns are looked up by name, so a result without these columns throws here instead
            // of being misread.
            int nameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "attributeName");
            int valueColumn = CursorUtil.getColumnIndexOrThrow(cursor, "attribute_value");
            List<Attribute> attributes = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Attribute attribute = new Attribute();
                attribute.attributeName = cursor.getString(nameColumn);
                attribute.attributeValue = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
                attributes.add(attribute);
            }
            return attributes;
        } finally {
            // The cursor closes and the query goes back to Room even when a column is missing or
            // reading fails.
            cursor.close();
            query.release();
        }
    }

    @Override
    public void updateAttributeValue(String str, String str2) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.updateStatement.acquire();
        // The value fills placeholder 1 and the name placeholder 2, matching the SET then WHERE
        // order: updateAttributeValue("plan", "pro") sets plan's value to pro. An unknown name
        // updates no row and inserts none.
        bindNullable(statement, 1, str2);
        bindNullable(statement, 2, str);
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // The shared statement is released after the transaction ends, whether or not the
            // update succeeded.
            this.updateStatement.release(statement);
        }
    }
}
