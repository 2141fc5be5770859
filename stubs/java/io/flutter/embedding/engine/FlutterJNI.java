// Stand-in for the Flutter engine: the native engine interface. No native engine runs here, so
// it holds nothing.
package io.flutter.embedding.engine;

public class FlutterJNI {
    public static class Factory {
        public FlutterJNI provideFlutterJNI() {
            return new FlutterJNI();
        }
    }
}
