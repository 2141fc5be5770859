/*
 * Room data-access interface for widget_data rows looked up by clientElementId: batch insert,
 * clear all, list and single lookup.
 */
package app.engagement2;

import java.util.List;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

@Dao
public interface WidgetDao {
    @Insert
    void insertWidgets(WidgetData... widgetDatum);

    @Query("DELETE FROM widget_data")
    void clearAll();

    /**
     * GROUP BY collapses rows sharing an id into one each.
     */
    @Query("SELECT * FROM widget_data GROUP BY clientElementId")
    List<WidgetData> listWidgets();

    @Query("SELECT * FROM widget_data where clientElementId = :clientElementId LIMIT 1")
    WidgetData findWidgetData(String clientElementId);

}
