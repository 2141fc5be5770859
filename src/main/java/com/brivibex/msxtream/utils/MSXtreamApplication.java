/*
 * Hooks the StreamingManager singleton into the process-wide lifecycle, adding it as an observer
 * when the application is created and removing it again on termination.
 */
package com.brivibex.msxtream.utils;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.brivibex.msxtream.stream.StreamingManager;

public class MSXtreamApplication extends Application {

    @Override
    public void onCreate() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(StreamingManager.Companion.getInstance());
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(StreamingManager.Companion.getInstance());
        super.onTerminate();
    }
}
