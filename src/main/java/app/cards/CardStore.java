/*
 * Declares the contract for card storage. It covers sync timing and settings, card insert, update,
 * lookup and removal by id or category, pinning, deletion tracking, category names, and access to
 * sync state, stats, user and device ids. Only signatures are defined here; how data is persisted
 * is left to implementations. Nullability annotations mark which results callers must null-check.
 */
package app.cards;

import app.device.CardsController;

import nullness.NonNull;
import annotation.Nullable;

import cards.model.CardEntity;
import cards.model.SyncInterval;

import app.sdk.CardsSettings;

import cards.model.CampaignState;

import stats.CardStats;

import network.BaseRequest2;

import java.util.List;
import java.util.Map;
import java.util.Set;

import nullness.MaybeNull;

import org.json.JSONArray;
import org.json.JSONException;

public interface CardStore {
    boolean isSyncEnabled();

    boolean isEnabled();

    void setLastSyncTime(long milliSeconds);

    long getLastSyncTime();

    @NonNull
    Set<String> getCardIdSet();

    @NonNull
    SyncInterval getCardAttributes();

    int getCategoryCount(@NonNull String category);

    void deleteCategory(@NonNull String category);

    void resetCards();

    @NonNull
    List<CardEntity> getVisibleCards();

    @NonNull
    List<CardEntity> getActiveCards();

    void clearAllCards();

    @NonNull
    Set<String> getAllCategoryNames();

    void saveCategories(@NonNull JSONArray categories);

    long insertCard(@NonNull CardEntity card);

    /**
     * Takes the new campaign state, a visibility flag and the update time for one card id, and
     * returns an int count.
     */
    int updateCard(@NonNull String cardId, @NonNull CampaignState state, boolean alsoVisible, long lastUpdatedTime);

    @NonNull
    List<CardEntity> getUserCards();

    void removeCards(@NonNull Set<String> cardIds);

    void setDeletedIds(@NonNull Set<String> idsToRemove);

    /**
     * May return null, so callers must handle the case where no card matches the id.
     */
    @Nullable
    @MaybeNull
    CardEntity findCard(@NonNull String cardId);

    /**
     * Declares JSONException, so malformed sync data surfaces to the caller.
     */
    void handleSyncResponse(@NonNull SyncInterval syncTime) throws JSONException;

    /**
     * Receives the existing and incoming card lists separately; neither may be null.
     */
    void mergeCards(@NonNull List<CardEntity> oldCards, @NonNull List<CardEntity> newCards);

    @NonNull
    List<CardEntity> getAllCards2();

    void refreshCards();

    @NonNull
    Map<String, CardEntity> getAllCards();

    @NonNull
    List<CardEntity> getCardsForCategory(@NonNull String category);

    @NonNull
    BaseRequest2 getCardSyncState();

    int setPinned(@NonNull String cardId, boolean isPinned);

    @NonNull
    CardsSettings getCardPreferences();

    /**
     * Declares JSONException, so building the id list can fail on bad JSON.
     */
    @NonNull
    List<String> getCardIds() throws JSONException;

    /**
     * Nullable, so callers must handle a missing user id.
     */
    @Nullable
    String getUserId();

    void clearCache();

    void setLastStatsSync(long value);

    @NonNull
    Set<String> getDeletedCandidates(long timestamp);

    void setShowAllTab(boolean value);

    @NonNull
    CardsController getCardStats();

    int getCardCountSince(long timestamp);

    boolean isReachable();

    /**
     * Nullable, so callers must handle a missing device id.
     */
    @Nullable
    String getDeviceId();

    /**
     * Nullable, unlike the stats accessor above, which is non-null.
     */
    @Nullable
    CardStats getCardFilter();

    long getStatsTimestamp();

    @NonNull
    List<CardEntity> getPinnedCards(@NonNull String category);

    @NonNull
    List<CardEntity> getAllCardsList();

    @NonNull
    List<String> getCategoryNames();
}
