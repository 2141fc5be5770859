// Stand-in for the Flutter engine: where plugins register their platform view factories.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    /** Returns false when a factory is already registered under the type. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
