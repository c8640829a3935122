package com.example.x3000_apk_updater;

import android.os.Build;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import k1.l_2;

/** X3000ApkUpdaterPlugin */
public final class X3000ApkUpdaterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        l_2.e(flutterPluginBinding, "flutterPluginBinding");
        // This channel name must match the one the Dart side opens, or its calls never reach this
        // handler.
        this.channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "x3000_apk_updater");
        this.channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        l_2.e(call, "call");
        l_2.e(result, "result");
        // Only getPlatformVersion is answered, and any other method reports not implemented back
        // to Dart.
        if (l_2.a(call.method, "getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        l_2.e(binding, "binding");
        MethodChannel methodChannel = this.channel;
        if (methodChannel == null) {
            l_2.o("channel");
            methodChannel = null;
        }
        // Clearing the handler stops calls reaching this instance after the engine detaches.
        methodChannel.setMethodCallHandler(null);
    }
}
