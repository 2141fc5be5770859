package app.engagement2;

import l4.P_2;

import m.O_2;

/**
 * storyId is the key every storyview query filters on. The DAO SQL names the last field's column
 * lastUpdated.
 */
@l4.t_2(tableName = "storyview")
public class StoryView {
    @O_2
    @P_2
    public String storyId;
    @l4.i_2(name = "last_viewed_slide_index")
    public Integer lastViewedSlideIndex;
    public Long lastUpdated;
}
