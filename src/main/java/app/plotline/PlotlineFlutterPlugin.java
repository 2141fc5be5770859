package app.plotline;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * The engagement SDK's Flutter plugin: registers the embedded widget platform view with the
 * engine. The Dart side calls the SDK's public static methods directly.
 */
public class PlotlineFlutterPlugin implements FlutterPlugin {
    public static final String VIEW_TYPE = "plotlineView";

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        binding.getPlatformViewRegistry().registerViewFactory(VIEW_TYPE, new PlotlineViewFactory(binding.getBinaryMessenger()));
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }
}
