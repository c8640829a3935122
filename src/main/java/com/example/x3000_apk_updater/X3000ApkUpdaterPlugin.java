/*
 * Registers a method channel named "x3000_apk_updater" when the plugin is attached to a Flutter
 * engine, and answers calls that arrive on it. Only "getPlatformVersion" gets a reply: the string
 * "Android " followed by the device's release, such as "Android 13". Every other method name is
 * reported as not implemented. Detaching removes the handler, so onAttachedToEngine must have run
 * first.
 */
package com.example.x3000_apk_updater;

import android.os.Build;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

/** X3000ApkUpdaterPlugin */
public final class X3000ApkUpdaterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Set in onAttachedToEngine and null until then.
     */
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Intrinsics.checkNotNullParameter(flutterPluginBinding, "flutterPluginBinding");
        this.channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "x3000_apk_updater");
        this.channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(result, "result");
        if (Intrinsics.areEqual(call.method, "getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel methodChannel = this.channel;
        if (methodChannel == null) {
            // Throws when detach runs before attach, so the null assignment below is never
            // reached.
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            methodChannel = null;
        }
        methodChannel.setMethodCallHandler(null);
    }
}
