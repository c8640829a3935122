/*
 * Connects Flutter code to the device's lamps and scanner. Method calls on the x3000/sunmi_plugin
 * channel are routed to LampService, ScannerConnection or build information, and decoded barcodes
 * reach Dart through the x3000/sunmi_scanner_events stream. onAttachedToEngine sets every field
 * before any call can arrive, including the scanner bind, and onDetachedFromEngine removes the
 * handlers and releases both services. The broadcast receiver exists only between onListen and
 * onCancel, and it pushes each received code string into the sink stored by onListen.
 */
package com.talrelio.sunmi_plugin;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class SunmiPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    private EventChannel eventChannel;
    /**
     * Set in onListen and cleared in onCancel. The receiver checks it, so codes that arrive
     * without a listener are dropped.
     */
    private EventChannel.EventSink scannerEventSink;
    private Context context;
    private LampService lampService;
    private ScannerConnection scannerService;
    /**
     * Non-null only while registered, so a second call to unregisterScannerReceiver does nothing.
     */
    private BroadcastReceiver scannerReceiver;

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void registerScannerReceiver() {
        scannerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is checked again even though the filter admits only this action. A
                // broadcast without a data string extra sends nothing.
                if ("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED".equals(intent.getAction())) {
                    String data = intent.getStringExtra("data");
                    if (data != null && scannerEventSink != null) {
                        scannerEventSink.success(data);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED");
        // From API 33 the export flag is passed explicitly. Exporting lets broadcasts sent by the
        // scanner app, which is a different package, reach this receiver.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(scannerReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(scannerReceiver, filter);
        }
    }

    private void unregisterScannerReceiver() {
        if (scannerReceiver != null) {
            try {
                context.unregisterReceiver(scannerReceiver);
            } catch (Exception e) {
                Log.e("SunmiPlugin", "Error unregistering scanner receiver", e);
            }
            scannerReceiver = null;
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Using the application context means the service binding and receiver are not tied to any
        // single activity.
        context = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "x3000/sunmi_plugin");
        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "x3000/sunmi_scanner_events");
        channel.setMethodCallHandler(this);
        lampService = new LampService();
        lampService.init(context);
        scannerService = new ScannerConnection(context);
        // Binding is asynchronous, so scanner calls made right after attach do nothing, and
        // getModel returns 0 until the connection callback runs.
        scannerService.bind();

        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            @SuppressLint("UnspecifiedRegisterReceiverFlag")
            public void onListen(Object arguments, EventChannel.EventSink events) {
                // The sink is stored before the receiver is registered, so the very first
                // broadcast can already be forwarded.
                scannerEventSink = events;
                registerScannerReceiver();
            }

            @Override
            public void onCancel(Object arguments) {
                unregisterScannerReceiver();
                scannerEventSink = null;
            }
        });
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);
        lampService.release(binding.getApplicationContext());
        scannerService.unbind();
        // Also unregisters the receiver, in case the stream was never cancelled before detach.
        unregisterScannerReceiver();
    }

    @SuppressLint("HardwareIds")
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Any exception is sent back as an ERROR result with its message. This includes the
        // IllegalArgumentException for a missing argument and a ClassCastException when status is
        // not an int.
        try {
            String method = call.method;
            if (method == null) {
                result.notImplemented();
                return;
            }
            switch (method) {
                case "startForSingle":
                    // Both lamp cases require lamp as a string and status as an int, and they pass
                    // them to LampService in status, lamp order.
                    String lamp = call.argument("lamp");
                    if (lamp == null) {
                        throw new IllegalArgumentException("lamp is required");
                    }
                    Integer status = call.argument("status");
                    if (status == null) {
                        throw new IllegalArgumentException("status is required");
                    }
                    result.success(lampService.startForSingle(status.intValue(), lamp));
                    break;

                case "startForLoop":
                    String lampType = call.argument("lamp");
                    if (lampType == null) {
                        throw new IllegalArgumentException("lamp is required");
                    }
                    Integer lampStatus = call.argument("status");
                    if (lampStatus == null) {
                        throw new IllegalArgumentException("status is required");
                    }
                    result.success(lampService.startForLoop(lampStatus.intValue(), lampType));
                    break;

                case "closeAllLamp":
                    result.success(lampService.closeAllLamp());
                    break;

                case "scan":
                    scannerService.scan();
                    // Success is reported even when the scanner is not connected, because
                    // ScannerConnection ignores the call in that case.
                    result.success(null);
                    break;

                case "stop":
                    scannerService.stop();
                    result.success(null);
                    break;

                case "getPlatformInfo":
                    // mapOf with TuplesKt pairs builds the Kotlin map that goes to the codec.
                    // sdkVersion is an int and the other values are strings.
                    result.success(MapsKt.mapOf(
                            TuplesKt.to("androidVersion", android.os.Build.VERSION.RELEASE),
                            TuplesKt.to("sdkVersion", android.os.Build.VERSION.SDK_INT),
                            TuplesKt.to("deviceModel", android.os.Build.MODEL),
                            TuplesKt.to("manufacturer", android.os.Build.MANUFACTURER),
                            TuplesKt.to("brand", android.os.Build.BRAND),
                            TuplesKt.to("product", android.os.Build.PRODUCT)
                    ));
                    break;

                case "isScannerAvailable":
                    // A model of 0 gives false; getModel returns 0 when unbound, not yet connected
                    // or after a failed call. A model of 101 gives true, while 100 gives false.
                    result.success(scannerService.getModel() > 100);
                    break;

                case "getScannerModel":
                    result.success(scannerService.getModel());
                    break;
                default:
                    result.notImplemented();
            }
        } catch (Exception e) {
            result.error("ERROR", e.getMessage(), null);
        }
    }
}
