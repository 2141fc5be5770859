package app.engagement2;

import android.database.Cursor;

import l4.A0_2;
import l4.G0_2;
import l4.x0_2;

/**
 * Field names differ from column names: createdAt is stored in lastInitTime and updatedAt in ttl.
 * Insert and read use the same mapping, so a change to one side must be made to the other.
 */
public final class InitDataDao_Impl implements InitDataDao {
    public final G0_2 clearStatement;
    public final x0_2 database;
    public final l4.v_2 insertionAdapter;

    public InitDataDao_Impl(x0_2 database) {
        this.database = database;
        this.insertionAdapter = new l4.v_2<InitData>(database) {
            @Override
            public void i(A4.i_2 statement, InitData initData) {
                statement.a3(1, initData.rowId);
                String str = initData.data;
                if (str == null) {
                    statement.S3(2);
                } else {
                    statement.p2(2, str);
                }
                Long l = initData.createdAt;
                if (l == null) {
                    statement.S3(3);
                } else {
                    statement.a3(3, l.longValue());
                }
                Long l2 = initData.updatedAt;
                if (l2 == null) {
                    statement.S3(4);
                } else {
                    statement.a3(4, l2.longValue());
                }
            }

            @Override
            public String e() {
                // nullif(?, 0) writes a rowId left at 0 as NULL instead of 0. OR ABORT makes any
                // constraint conflict fail the insert, and the error propagates out of insertAll.
                return "INSERT OR ABORT INTO `init_data`(`id`,`initData`,`lastInitTime`,`ttl`) VALUES (nullif(?, 0),?,?,?)";
            }
        };
        this.clearStatement = new G0_2(database) {
            @Override
            public String e() {
                return "DELETE FROM init_data";
            }
        };
    }

    @Override
    public void insertAll(InitData... items) {
        this.database.d();
        this.database.e();
        try {
            this.insertionAdapter.l(items);
            this.database.Q();
        } finally {
            this.database.k();
        }
    }

    @Override
    public InitData getInitData() {
        // Reads at most one row. With an empty table the method returns null.
        A0_2 query = A0_2.f("SELECT * FROM init_data LIMIT 1", 0);
        this.database.d();
        Cursor cursor = p4.b_2.e(this.database, query, false);
        try {
            int idColumn = p4.a_2.e(cursor, "id");
            int initDataColumn = p4.a_2.e(cursor, "initData");
            int lastInitTimeColumn = p4.a_2.e(cursor, "lastInitTime");
            int ttlColumn = p4.a_2.e(cursor, "ttl");
            InitData initData = null;
            if (cursor.moveToFirst()) {
                InitData row = new InitData();
                row.rowId = cursor.getInt(idColumn);
                row.data = cursor.getString(initDataColumn);
                row.createdAt = cursor.isNull(lastInitTimeColumn) ? null : Long.valueOf(cursor.getLong(lastInitTimeColumn));
                row.updatedAt = cursor.isNull(ttlColumn) ? null : Long.valueOf(cursor.getLong(ttlColumn));
                initData = row;
            }
            return initData;
        } finally {
            // The cursor and the query are released on every path, including when reading a column
            // throws.
            cursor.close();
            query.release();
        }
    }

    @Override
    public void deleteAll() {
        this.database.d();
        // This is obtained before the try block, so a failure here skips both finally steps.
        A4.i_2 statement = this.clearStatement.b();
        this.database.e();
        try {
            statement.g0();
            this.database.Q();
        } finally {
            this.database.k();
            // Runs in finally after k(), so it runs on failure as well as on success.
            this.clearStatement.h(statement);
        }
    }
}
