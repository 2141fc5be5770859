/*
 * Holds an instance's preference store and database adapter side by side, so callers reach both
 * through one object. Both are set once in the constructor and never replaced.
 */
package database;

import constants.DbAdapter;
import core.storage.PreferenceStore;
import org.jetbrains.annotations.NotNull;

/**
 * An instance's two stores: its preferences and its database.
 */
public final class DataAccessor {

    @NotNull
    private final PreferenceStore preferences;

    @NotNull
    private final DbAdapter dbAdapter;

    public DataAccessor(@NotNull PreferenceStore preferences, @NotNull DbAdapter dbAdapter) {
        this.preferences = preferences;
        this.dbAdapter = dbAdapter;
    }

    @NotNull
    public PreferenceStore getPreferences() {
        return preferences;
    }

    @NotNull
    public DbAdapter getDbAdapter() {
        return dbAdapter;
    }
}
