package app.engagement;

import java.util.ArrayList;
import java.util.List;

import app.plotline.view.DebugLog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content of a STORIES widget. stories and settings are never null after either constructor.
 */
public class StoriesContent
{
    // List of stories that belong to this widget
    public List<Story> stories;
    // Settings parsed from JSON
    public StoryWidgetConfig settings;

    // If the widget that has this content has stories to show
    public boolean hasStories = false;

    public StoriesContent()
    {
        this.stories = new ArrayList<Story>();
        this.settings = new StoryWidgetConfig();
    }

     public StoriesContent(JSONObject json)
     {
         this.stories = new ArrayList<Story>();
         this.settings = new StoryWidgetConfig();
         try
         {
             // Stories collection data and settings
             if (json.has("storiesData") && json.has("storySettings")) {
                 this.stories = Story.parseStories(json.getJSONArray("storiesData"));
                 this.settings = new StoryWidgetConfig(json.getJSONObject("storySettings"));

                 // Only mark as having stories when the list is not empty
                 if (this.stories.size() > 0) {
                     this.hasStories = true;
                 }
             }
         }
         catch (JSONException e)
         {
             DebugLog.logException(e);
         }
     }
}
