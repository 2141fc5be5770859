package app.engagement2;

import java.util.List;

import l4.T_2;

@l4.k_2
public interface StoryViewDao {
    @l4.F_2
    void insertStoryViews(StoryView... storyViews);

    @T_2("SELECT * FROM storyview where storyId = :storyId LIMIT 1")
    StoryView getStoryView(String str);

    @T_2("SELECT * FROM storyview where storyId IN (:storyIdList)")
    List<StoryView> getStoryViews(List<String> list);

    /**
     * Changes only an existing row, so a storyId with no row changes nothing. The arguments are
     * storyId, index and lastUpdated, while the SQL binds index, lastUpdated and then storyId.
     */
    @T_2("UPDATE storyview SET last_viewed_slide_index = :lastViewedSlideIndex, lastUpdated = :lastUpdated  WHERE storyId = :storyId")
    void updateLastViewed(String str, Integer num, Long l);
}
