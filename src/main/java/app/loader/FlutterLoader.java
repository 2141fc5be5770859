package app.loader;

import android.content.Context;

import annotation.Keep2;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.concurrent.ExecutorService;

/**
 * Readies the Flutter engine for the application. The engine here is a stand-in with no native
 * library or asset bundle to load, so initializing takes the application context once and later
 * calls return at once.
 */
public class FlutterLoader {
    public final FlutterJNI flutterJNI;
    public final ExecutorService executorService;
    public Context applicationContext;

    public FlutterLoader(@Keep2 FlutterJNI flutterJNI, @Keep2 ExecutorService executorService) {
        this.flutterJNI = flutterJNI;
        this.executorService = executorService;
    }

    public void initialize(@Keep2 Context context) {
        if (applicationContext != null) {
            return;
        }
        applicationContext = context.getApplicationContext();
    }
}
