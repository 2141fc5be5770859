/*
 * Contract for a database module that extends ModuleHandler. Each call gets an Android Context,
 * and most also get an SdkInstance, to set up, configure or clear that instance's data; the
 * foreground hook takes only a Context.
 */
package app.database2;

import constants.DbAdapter;

import annotation.NonNull;

import app.sdk.SdkInstance;

import android.content.Context;

import annotation.PublicApi;

import core.device.ModuleHandler;

/**
 * Pluggable database module: set-up, migration between SDK instances and data clearing.
 *
 * @see DbAdapter
 */
public interface DatabasePlugin extends ModuleHandler {
    void initialise(@NonNull Context context, @NonNull SdkInstance sdkInstance);

    void setupOnAppForeground(@NonNull Context context);

    void configure(@NonNull Context context, @NonNull SdkInstance sdkInstance);

    /**
     * Receives both the source and the target SdkInstance and one DbAdapter for each, so an
     * implementation has an adapter for each side of the move.
     */
    void onDatabaseMigration(@NonNull Context context, @NonNull SdkInstance fromSdkInstance, @NonNull SdkInstance toSdkInstance, @NonNull DbAdapter fromDbAdapter, @NonNull DbAdapter toDbAdapter);

    @PublicApi
    void clearData(@NonNull Context context, @NonNull SdkInstance sdkInstance);
}
