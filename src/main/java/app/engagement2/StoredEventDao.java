/*
 * Room DAO for the stored_events table: it inserts events, reads the oldest batch by timestamp and
 * deletes rows by id.
 */
package app.engagement2;

import java.util.List;

import androidx.room.Query;
import androidx.room.Dao;
import androidx.room.Insert;

@Dao
public interface StoredEventDao {
    @Insert
    void insertEvents(StoredEvent... events);

    @Query("SELECT * FROM stored_events ORDER BY timestamp LIMIT :batchSize")
    List<StoredEvent> getEventBatch(int batchSize);

    @Query("DELETE FROM stored_events WHERE eventId IN (:eventsIdsToDelete)")
    void deleteEvents(List<Integer> eventsIdsToDelete);
}
