/*
 * Room data-access interface for the events table: inserts rows, loads one or several by event
 * name, and overwrites a row's counters.
 */
package app.engagement2;

import java.util.List;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

@Dao
public interface EventDao {
    @Insert
    void insertEvents(EventRecord... eventRecord);
    @Query("SELECT * FROM events where eventName = :eventName LIMIT 1")
    EventRecord findEventByName(String eventName);

    @Query("SELECT * FROM events where eventName IN (:eventNameValues)")
    List<EventRecord> findEventsByNames(List<String> eventNameValues);

    /**
     * Leaves first_used untouched and changes nothing when no row has that name.
     */
    @Query("UPDATE events SET count = :count, last_used = :lastUpdated, timestamps = :timestamps, properties = :properties WHERE eventName = :eventName")
    void updateEvent(String eventName, Integer count, Long lastUpdated, String timestamps, String properties);
}
