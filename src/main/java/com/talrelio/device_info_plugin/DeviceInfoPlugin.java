/*
 * Registers a Flutter method channel for device info when attached to an engine. Calls on it are
 * answered by a DeviceInfoMethodCallHandler built with the application context, and the handler is
 * removed again on detach.
 */
package com.talrelio.device_info_plugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

/** Opens the device info channel, answered by a DeviceInfoMethodCallHandler. */
public final class DeviceInfoPlugin implements FlutterPlugin {
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "talrelio/device_info_plugin");
        channel.setMethodCallHandler(new DeviceInfoMethodCallHandler(binding.getApplicationContext()));
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing the handler stops the channel from calling into the detached handler.
        channel.setMethodCallHandler(null);
    }
}
