package com.talrelio.orderman_plugin;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;

/** OrdermanPlugin */
public final class OrdermanPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {

    private Activity context;
    private MessagingService messagingService;
    private MethodChannel channel;
    private EventChannel messageEventChannel;
    private EventChannel sessionEventChannel;
    private EventChannel connectionEventChannel;
    private AgentUpdateHandler agentUpdateHandler;

    /**
     * Uses the event channels created in onAttachedToEngine, which the engine calls before any
     * activity attach.
     */
    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        context = binding.getActivity();
        // A sink is handed over only if a service exists when Dart subscribes. A service created
        // later by initializeMessaging gets no sinks from earlier subscriptions.
        messageEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                if (messagingService != null) {
                    messagingService.setMessageEventSink(events);
                }
            }
            @Override
            public void onCancel(Object arguments) {
                if (messagingService != null) {
                    messagingService.setMessageEventSink(null);
                }
            }
        });
        sessionEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                if (messagingService != null) {
                    messagingService.setSessionEventSink(events);
                }
            }
            @Override
            public void onCancel(Object arguments) {
                if (messagingService != null) {
                    messagingService.setSessionEventSink(null);
                }
            }
        });
        connectionEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                if (messagingService != null) {
                    messagingService.setConnectionEventSink(events);
                }
            }
            @Override
            public void onCancel(Object arguments) {
                if (messagingService != null) {
                    messagingService.setConnectionEventSink(null);
                }
            }
        });
    }

    /**
     * The service is disposed even though the activity comes back.
     * onReattachedToActivityForConfigChanges creates a new one.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
        Log.d("OrdermanPlugin", "onDetachedFromActivityForConfigChanges");
        if (messagingService != null) {
            messagingService.dispose();
        }
        messagingService = null;
        agentUpdateHandler = null;
        context = null;
    }


    @Override
    public void onDetachedFromActivity() {
        Log.d("OrdermanPlugin", "onDetachedFromActivity");
        if (messagingService != null) {
            messagingService.dispose();
        }
        messagingService = null;
        agentUpdateHandler = null;
        context = null;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // These channel names must match the ones used on the Dart side.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "talrelio/orderman_plugin");
        channel.setMethodCallHandler(this);
        messageEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "talrelio/orderman_plugin/messages");
        sessionEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "talrelio/orderman_plugin/session");
        connectionEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "talrelio/orderman_plugin/connection");
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String method = call.method;
        // A call with a null method name is answered as not implemented.
        if (method != null) {
            switch (method) {
                case "initializeMessaging":
                    // Requires an attached activity. Each call creates a new service that replaces
                    // the current one.
                    String serverSerialNumber = call.argument("serialNumber");
                    if (serverSerialNumber == null || context == null) {
                        result.error("INVALID_ARGUMENT", "Serial number or context missing", null);
                        return;
                    }
                    messagingService = new MessagingService(context);
                    messagingService.initialize(serverSerialNumber);
                    result.success(null);
                    break;
                case "connectToServer":
                    String ip = call.argument("ip");
                    Integer port = call.argument("port");
                    if (ip == null || port == null) {
                        result.error("INVALID_ARGUMENT", "IP or port missing", null);
                        return;
                    }
                    // Without a service, this command and the send and disconnect commands below
                    // do nothing, yet still report success.
                    if (messagingService != null) {
                        messagingService.connectToServer(ip, port);
                    }
                    result.success(null);
                    break;
                case "connectToOrdermanHost":
                    if (messagingService != null) {
                        messagingService.connectToOrdermanHost();
                    }
                    result.success(null);
                    break;
                case "disconnect":
                    if (messagingService != null) {
                        messagingService.disconnect();
                    }
                    result.success(null);
                    break;
                case "sendMessage":
                    String message = call.argument("message");
                    if (message == null) {
                        result.error("INVALID_ARGUMENT", "Message is null", null);
                        return;
                    }
                    if (messagingService != null) {
                        messagingService.sendMessage(message);
                    }
                    result.success(null);
                    break;

                case "sendBinaryData":
                    byte[] data = call.argument("data");
                    if (data == null) {
                        result.error("INVALID_ARGUMENT", "Data is null", null);
                        return;
                    }
                    if (messagingService != null) {
                        messagingService.sendBinaryData(data);
                    }
                    result.success(null);
                    break;

                // Reports false rather than an error when no service exists.
                case "isConnected":
                    if (messagingService != null) {
                        result.success(messagingService.isConnected());
                    } else {
                        result.success(false);
                    }
                    break;

                // Unlike isConnected, the state and details queries fail with
                // SERVICE_NOT_INITIALIZED when no service exists.
                case "getConnectionState":
                    if (messagingService != null) {
                        result.success(messagingService.getConnectionState());
                    } else {
                        result.error("SERVICE_NOT_INITIALIZED", "Messaging service not initialized", null);
                    }
                    break;

                case "getConnectionDetails":
                    if (messagingService != null) {
                        result.success(messagingService.getConnectionDetails());
                    } else {
                        result.error("SERVICE_NOT_INITIALIZED", "Messaging service not initialized", null);
                    }
                    break;

                case "initAgent":
                    Log.d("OrdermanPlugin", "initAgent");
                    // Each call replaces the previous handler. The result is the OK or E returned
                    // by initialize.
                    agentUpdateHandler = new AgentUpdateHandler();
                   result.success(agentUpdateHandler.initialize(context));
                   break;

                case "updateApkWithAgent":
                    String path = call.argument("path");
                    if (path == null) {
                        result.error("INVALID_ARGUMENT", "File path was not provided", null);
                        return;
                    }
                    // Requires initAgent first. selfUpdate logs failures instead of throwing, so
                    // success is returned even when no update started.
                    agentUpdateHandler.selfUpdate(path);
                    result.success("updateApkWithAgent");
                    break;

                case "getPlatformVersion":
                    result.success("Android " + android.os.Build.VERSION.RELEASE);
                    break;

                default:
                    result.notImplemented();
                    break;
            }
            // Returns here so that the fallback below answers only a null method name.
            return;
        }
        result.notImplemented();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        Log.d("OrdermanPlugin", "onReattachedToActivityForConfigChanges");
        context = binding.getActivity();
        // Only the constructor runs here. initialize(serialNumber) is called only from
        // initializeMessaging.
        if (messagingService == null)
            messagingService = new MessagingService(context);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        if (messagingService != null){
            messagingService.dispose();
        }
        messagingService = null;
        agentUpdateHandler = null;
    }
}
