package app.engagement2;

import java.util.List;

import l4.T_2;

@l4.k_2
public interface StoredEventDao {
    @l4.F_2
    void insertEvents(StoredEvent... events);

    /**
     * Oldest timestamps come first. SQLite sorts NULL timestamps before all others.
     */
    @T_2("SELECT * FROM stored_events ORDER BY timestamp LIMIT :batchSize")
    List<StoredEvent> getEventBatch(int batchSize);

    @T_2("DELETE FROM stored_events WHERE eventId IN (:eventsIdsToDelete)")
    void deleteEvents(List<Integer> eventIds);
}
