package app.flutter2;

import app.loader.FlutterLoader;

import app.flutter.FlutterJniBridge;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.support.FallbackMarker;
import annotation.Keep2;
import annotation.Nullable;

/** Manages Flutter internal state and acts as a single access point for Flutter resources. */
public final class FlutterInjector {
    /**
     * Becomes true on the first getInstance and stays true until resetInstance. While it is true,
     * setInstance throws.
     */
    public static boolean instanceRetrieved = false;
    public static FlutterInjector instance;

    public ExecutorService executorService;

    public FlutterLoader flutterLoader;

    public FlutterJNI.Factory flutterJniFactory;

    public FlutterJniBridge platformConfig;

    public FlutterInjector(
        @Keep2 FlutterLoader flutterLoader,
        @Nullable FlutterJniBridge platformConfig,
        @Keep2 FlutterJNI.Factory flutterJniFactory,
        @Keep2 ExecutorService executorService
    ) {
        this.flutterLoader = flutterLoader;
        // May be null; getPlatformConfig then returns null.
        this.platformConfig = platformConfig;
        this.flutterJniFactory = flutterJniFactory;
        this.executorService = executorService;
    }

    /**
     * Returns the global instance, building a default one if none is set.
     *
     * <p>Once called, the instance can no longer be replaced.
     */
    public static FlutterInjector getInstance() {
        // Set before the null check, so setInstance is refused even if this call builds the
        // default.
        instanceRetrieved = true;
        if(instance == null) {
            // The default is built lazily on first read, with every Builder default filled in.
            instance = new Builder().build();
        }
        return instance;
    }

    /**
     * Reset the global instance so that a new instance can be re-created.
     */
    @FallbackMarker
    public static void resetInstance() {
        instanceRetrieved = false;
        // Clears both, so setInstance works again and the next getInstance builds a fresh default.
        instance = null;
    }

    /**
     * Set the global instance to the given custom instance.
     *
     * <p>This must be called before {@code getInstance()}.
     */
    public static void setInstance(@Keep2 FlutterInjector flutterInjector) {
        if(instanceRetrieved) {
            throw new IllegalStateException(
                "Cannot change the FlutterInjector instance once it's been read. If you're trying to dependency inject, be sure to do so at the beginning of the program");
        }
        // Null is accepted. The next getInstance then builds a default.
        instance = flutterInjector;
    }

    @Nullable
    public FlutterJniBridge getPlatformConfig() {
        return platformConfig;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    @Keep2
    public FlutterLoader getFlutterLoader() {
        return flutterLoader;
    }

    @Keep2
    public FlutterJNI.Factory getFlutterJniFactory() {
        return flutterJniFactory;
    }

    /** Builds {@link FlutterInjector} instances, filling in defaults. */
    public static final class Builder {
        public ExecutorService executorService;
        public FlutterLoader flutterLoader;
        public FlutterJNI.Factory flutterJniFactory;
        /**
         * Gets no default and stays null unless set.
         */
        public FlutterJniBridge platformConfig;

        /**
         * Builds a new {@link FlutterInjector} instance, filling in any unspecified values with
         * defaults.
         */
        public FlutterInjector build() {
            fillDefaults();
            return new FlutterInjector(
                flutterLoader, platformConfig, flutterJniFactory, executorService);
        }

        /**
         * Order matters. The factory and executor are filled first because the default loader is
         * built from both. A caller-set loader is kept even when the factory or executor were
         * defaulted.
         */
        public final void fillDefaults() {
            // Set the default factory if one hasn't been set.
            if(flutterJniFactory == null) {
                flutterJniFactory = new FlutterJNI.Factory();
            }
            // Set the default executor service
            if(executorService == null) {
                // Cached pool: creates threads on demand, reuses idle ones and has no upper bound.
                executorService = Executors.newCachedThreadPool(new WorkerThreadFactory());
            }
            // Use the default loader if one hasn't been set.
            if(flutterLoader == null) {
                flutterLoader = new FlutterLoader(flutterJniFactory.provideFlutterJNI(), executorService);
            }
        }

        /**
         * Set the {@link FlutterJniBridge}.
         *
         * <p>Can also be null.
         */
        public Builder setPlatformConfig(@Nullable FlutterJniBridge platformConfig) {
            this.platformConfig = platformConfig;
            return this;
        }

        /**
         * Set the {@link ExecutorService} to be used to run the worker threads.
         */
        public Builder setExecutorService(@Keep2 ExecutorService executorService) {
            this.executorService = executorService;
            return this;
        }

        /**
         * Set the {@link FlutterJNI.Factory} to provide {@link FlutterJNI}
         * instances.
         */
        public Builder setFlutterJniFactory(@Keep2 FlutterJNI.Factory jniFactory) {
            flutterJniFactory = jniFactory;
            return this;
        }

        /** Set the {@link FlutterLoader}. */
        public Builder setFlutterLoader(@Keep2 FlutterLoader flutterLoader) {
            this.flutterLoader = flutterLoader;
            return this;
        }

        /**
         * Inner (non-static) class, so each instance holds a reference to its Builder.
         */
        public class WorkerThreadFactory implements ThreadFactory {
            public int threadCount = 0;

            @Override
            public Thread newThread(Runnable r) {
                Thread worker = new Thread(r);
                // Names run flutter-worker-0, flutter-worker-1, and so on, counted per factory
                // instance.
                worker.setName("flutter-worker-" + threadCount++);
                return worker;
            }
        }
    }
}
