/*
 * Room entity for one storyview row: a story's id as the non-null primary key, the last slide
 * index viewed, and when the row was last updated.
 */
package app.engagement2;

import androidx.room.PrimaryKey;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.ColumnInfo;

@Entity(tableName = "storyview")
public class StoryView {
    @NonNull
    @PrimaryKey
    public String storyId;
    @ColumnInfo(name = "last_viewed_slide_index")
    public Integer lastViewedSlideIndex;
    public Long lastUpdated;
}
