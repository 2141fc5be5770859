package app.engagement2;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of widget_data: the widgets of one client element as a JSON array text, and when they
 * were stored.
 */
@Entity(tableName = "widget_data")
public class WidgetData {
    @NonNull
    @PrimaryKey
    public String clientElementId;

    public String widgetData;

    public Long lastUpdated;
}
