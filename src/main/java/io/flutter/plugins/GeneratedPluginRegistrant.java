/*
 * Adds one new instance of each of the app's plugins to the engine's plugin registry, in the
 * listed order.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/** Registers every plugin of the app with the engine, as Flutter's generated registrant does. */
public final class GeneratedPluginRegistrant {
    /**
     * Each call creates new plugin objects and hands them to the engine's registry.
     */
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new com.example.x3000_apk_updater.X3000ApkUpdaterPlugin());
        flutterEngine.getPlugins().add(new com.talrelio.device_info_plugin.DeviceInfoPlugin());
        flutterEngine.getPlugins().add(new com.talrelio.orderman_plugin.OrdermanPlugin());
        flutterEngine.getPlugins().add(new com.talrelio.sunmi_plugin.SunmiPlugin());
        flutterEngine.getPlugins().add(new x3000.online.worldline_smartpos_plugin.WorldlineSmartposPlugin());
    }
}
