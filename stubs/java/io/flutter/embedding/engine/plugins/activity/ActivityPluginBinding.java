// Stand-in for the Flutter engine: what an ActivityAware plugin is handed.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
