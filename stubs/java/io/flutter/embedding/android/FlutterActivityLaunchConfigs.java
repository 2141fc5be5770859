// Stand-in for the Flutter engine: how the Flutter UI is shown.
package io.flutter.embedding.android;

public final class FlutterActivityLaunchConfigs {
    public enum BackgroundMode { opaque, transparent }
}
