package app.engagement2;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import l4.A0_2;
import l4.G0_2;
import l4.x0_2;

public final class StoryViewDao_Impl implements StoryViewDao {
    public final x0_2 database;
    public final l4.v_2 insertionAdapter;
    public final G0_2 updateStatement;

    public StoryViewDao_Impl(x0_2 database) {
        this.database = database;
        this.insertionAdapter = new l4.v_2<StoryView>(database) {
            @Override
            public void i(A4.i_2 statement, StoryView storyView) {
                String str = storyView.storyId;
                if (str == null) {
                    statement.S3(1);
                } else {
                    statement.p2(1, str);
                }
                Integer num = storyView.lastViewedSlideIndex;
                if (num == null) {
                    statement.S3(2);
                } else {
                    statement.a3(2, num.intValue());
                }
                Long l = storyView.lastUpdated;
                if (l == null) {
                    statement.S3(3);
                } else {
                    statement.a3(3, l.longValue());
                }
            }

            @Override
            public String e() {
                // storyId is bound as given, with no nullif. OR ABORT fails the call on any
                // constraint conflict.
                return "INSERT OR ABORT INTO `storyview`(`storyId`,`last_viewed_slide_index`,`lastUpdated`) VALUES (?,?,?)";
            }
        };
        this.updateStatement = new G0_2(database) {
            @Override
            public String e() {
                return "UPDATE storyview SET last_viewed_slide_index = ?, lastUpdated = ?  WHERE storyId = ?";
            }
        };
    }

    @Override
    public void insertStoryViews(StoryView... storyViews) {
        this.database.d();
        this.database.e();
        try {
            this.insertionAdapter.l(storyViews);
            this.database.Q();
        } finally {
            this.database.k();
        }
    }

    @Override
    public StoryView getStoryView(String str) {
        A0_2 query = A0_2.f("SELECT * FROM storyview where storyId = ? LIMIT 1", 1);
        // A null id binds NULL, and storyId = NULL is never true in SQL, so the method returns
        // null.
        if (str == null) {
            query.S3(1);
        } else {
            query.p2(1, str);
        }
        this.database.d();
        Cursor cursor = p4.b_2.e(this.database, query, false);
        try {
            int storyIdColumn = p4.a_2.e(cursor, "storyId");
            int slideIndexColumn = p4.a_2.e(cursor, "last_viewed_slide_index");
            int lastUpdatedColumn = p4.a_2.e(cursor, "lastUpdated");
            StoryView storyView = null;
            // With no matching row the method returns null.
            if (cursor.moveToFirst()) {
                storyView = new StoryView();
                storyView.storyId = cursor.getString(storyIdColumn);
                storyView.lastViewedSlideIndex = cursor.isNull(slideIndexColumn) ? null : Integer.valueOf(cursor.getInt(slideIndexColumn));
                storyView.lastUpdated = cursor.isNull(lastUpdatedColumn) ? null : Long.valueOf(cursor.getLong(lastUpdatedColumn));
            }
            return storyView;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<StoryView> getStoryViews(List<String> list) {
        StringBuilder builder = p4.f_2.d();
        builder.append("SELECT * FROM storyview where storyId IN (");
        // size is used for both the IN list and the query's argument count, so the two stay equal.
        // Example: 3 ids bind positions 1, 2 and 3.
        int size = list.size();
        p4.f_2.a(builder, size);
        builder.append(")");
        A0_2 query = A0_2.f(builder.toString(), size);
        int i = 1;
        for (String str : list) {
            // A null id binds NULL and matches no row.
            if (str == null) {
                query.S3(i);
            } else {
                query.p2(i, str);
            }
            i++;
        }
        this.database.d();
        Cursor cursor = p4.b_2.e(this.database, query, false);
        try {
            int storyIdColumn = p4.a_2.e(cursor, "storyId");
            int slideIndexColumn = p4.a_2.e(cursor, "last_viewed_slide_index");
            int lastUpdatedColumn = p4.a_2.e(cursor, "lastUpdated");
            // Without ORDER BY, rows come back in no fixed order, and ids with no stored view are
            // absent, so callers must match by storyId.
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
        this.database.d();
        A4.i_2 statement = this.updateStatement.b();
        // Binding follows the SQL placeholder order (index, lastUpdated, storyId), not the
        // method's argument order.
        if (num == null) {
            statement.S3(1);
        } else {
            statement.a3(1, num.intValue());
        }
        if (l == null) {
            statement.S3(2);
        } else {
            statement.a3(2, l.longValue());
        }
        if (str == null) {
            statement.S3(3);
        } else {
            statement.p2(3, str);
        }
        this.database.e();
        try {
            statement.g0();
            this.database.Q();
        } finally {
            this.database.k();
            // Runs in finally after k(), on failure as well as on success.
            this.updateStatement.h(statement);
        }
    }
}
