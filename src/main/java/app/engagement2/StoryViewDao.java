/*
 * Room DAO for per-story viewing progress keyed by storyId: it inserts new rows, looks them up
 * singly or in bulk, and updates the slide index and timestamp of an existing row.
 */
package app.engagement2;

import java.util.List;

import androidx.room.Query;
import androidx.room.Dao;
import androidx.room.Insert;

@Dao
public interface StoryViewDao {
    @Insert
    void insertStoryViews(StoryView... storyViews);

    @Query("SELECT * FROM storyview where storyId = :storyId LIMIT 1")
    StoryView getStoryView(String storyId);

    @Query("SELECT * FROM storyview where storyId IN (:storyIdList)")
    List<StoryView> getStoryViews(List<String> storyIdList);

    @Query("UPDATE storyview SET last_viewed_slide_index = :lastViewedSlideIndex, lastUpdated = :lastUpdated  WHERE storyId = :storyId")
    void updateLastViewed(String storyId, Integer lastViewedSlideIndex, Long lastUpdated);
}
