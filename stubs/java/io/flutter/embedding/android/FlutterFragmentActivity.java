// Stand-in for the Flutter engine: an Activity that hosts one engine. It creates the engine,
// lets the subclass configure it and attaches it; no Dart UI is drawn. A plain View stands for
// the Flutter view: the sensitive-content channel acts on it, and the keys held down on it are
// the state that the keyboard channel reports (scan code to key code).
package io.flutter.embedding.android;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import app.renrerio.ViewContentSensitivity;
import io.flutter.embedding.engine.FlutterEngine;
import java.util.HashMap;
import java.util.Map;

public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterEngine flutterEngine;
    private ViewContentSensitivity contentSensitivity;
    private final Map<Long, Long> pressedKeys = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        View flutterView = new View(this);
        flutterView.setId(View.generateViewId());
        setContentView(flutterView);
        contentSensitivity = new ViewContentSensitivity(flutterView.getId(), this, flutterEngine.getSensitiveContentChannel());
        flutterEngine.getKeyboardChannel().setStateProvider(() -> new HashMap<>(pressedKeys));
        configureFlutterEngine(flutterEngine);
        flutterEngine.attachToActivity(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            pressedKeys.put((long) event.getScanCode(), (long) event.getKeyCode());
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            pressedKeys.remove((long) event.getScanCode());
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        contentSensitivity.detach();
        flutterEngine.destroy();
        super.onDestroy();
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    protected FlutterActivityLaunchConfigs.BackgroundMode getBackgroundMode() {
        return FlutterActivityLaunchConfigs.BackgroundMode.opaque;
    }
}
