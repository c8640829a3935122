/*
 * Bridges a Flutter app to a MessagingService and an AgentUpdateHandler: onAttachedToEngine
 * creates a method channel and three event channels, onAttachedToActivity gives each event channel
 * a stream handler that keeps its sink, and onMethodCall creates, drives and queries the service
 * and the agent handler from Dart. The plugin's fields are the shared state: each sink is stored
 * in a field and also pushed to whatever service exists, so a service created later can receive
 * it. Teardown comes in two strengths: a configuration change keeps the service, while a full
 * activity or engine detach disposes it.
 */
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

    /**
     * The current activity; set on attach and reattach, set to null on either activity detach, and
     * required by initializeMessaging.
     */
    private Activity context;
    /**
     * Null until initializeMessaging or a reattach creates one; most calls below skip their action
     * when it is null yet still answer success.
     */
    private MessagingService messagingService;
    private MethodChannel channel;
    private EventChannel messageEventChannel;
    private EventChannel sessionEventChannel;
    private EventChannel connectionEventChannel;
    private AgentUpdateHandler agentUpdateHandler;
    /**
     * Each sink is null until Dart listens on its event channel and again after it cancels; the
     * sinks outlive any single service so each new one can be given them.
     */
    private EventChannel.EventSink messageEventSink;
    private EventChannel.EventSink sessionEventSink;
    private EventChannel.EventSink connectionEventSink;

    /**
     * Expects onAttachedToEngine to have run, since the three event channels configured here are
     * created there.
     */
    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        context = binding.getActivity();
        // A sink is kept here and handed to the service that exists when Dart subscribes, or to
        // the one initializeMessaging creates later.
        messageEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                messageEventSink = events;
                if (messagingService != null) {
                    messagingService.setMessageEventSink(events);
                }
            }
            @Override
            public void onCancel(Object arguments) {
                // Clearing the field too means a service created later by initializeMessaging is
                // given null rather than the cancelled sink.
                messageEventSink = null;
                if (messagingService != null) {
                    messagingService.setMessageEventSink(null);
                }
            }
        });
        // Same pattern as the message stream: the session sink is stored and forwarded to the
        // current service.
        sessionEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                sessionEventSink = events;
                if (messagingService != null) {
                    messagingService.setSessionEventSink(events);
                }
            }
            @Override
            public void onCancel(Object arguments) {
                sessionEventSink = null;
                if (messagingService != null) {
                    messagingService.setSessionEventSink(null);
                }
            }
        });
        // Connection events follow the same store-and-forward pattern.
        connectionEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                connectionEventSink = events;
                if (messagingService != null) {
                    messagingService.setConnectionEventSink(events);
                }
            }
            @Override
            public void onCancel(Object arguments) {
                connectionEventSink = null;
                if (messagingService != null) {
                    messagingService.setConnectionEventSink(null);
                }
            }
        });
    }

    /**
     * The service, with its session and sinks, is kept for the activity that comes back in
     * onReattachedToActivityForConfigChanges.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
        Log.d("OrdermanPlugin", "onDetachedFromActivityForConfigChanges");
        // Closing and dropping the agent handler means updateApkWithAgent answers
        // AGENT_NOT_INITIALIZED after the activity returns, until initAgent runs again.
        if (agentUpdateHandler != null) {
            agentUpdateHandler.close();
        }
        agentUpdateHandler = null;
        context = null;
    }


    @Override
    public void onDetachedFromActivity() {
        Log.d("OrdermanPlugin", "onDetachedFromActivity");
        // Unlike the configuration-change path, this disposes the service, so isConnected then
        // answers false and getConnectionState SERVICE_NOT_INITIALIZED until initializeMessaging
        // runs; the stored sinks are left in place.
        if (messagingService != null) {
            messagingService.dispose();
        }
        messagingService = null;
        if (agentUpdateHandler != null) {
            agentUpdateHandler.close();
        }
        agentUpdateHandler = null;
        context = null;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // These channel names must match the names the Dart side opens; the event channels get
        // their stream handlers only later, in onAttachedToActivity.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "talrelio/orderman_plugin");
        channel.setMethodCallHandler(this);
        messageEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "talrelio/orderman_plugin/messages");
        sessionEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "talrelio/orderman_plugin/session");
        connectionEventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "talrelio/orderman_plugin/connection");
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String method = call.method;
        // A call with no method name falls through to notImplemented at the end.
        if (method != null) {
            switch (method) {
                case "initializeMessaging":
                    // Requires an attached activity. Each call creates a new service that replaces
                    // and disposes the current one, and gets the sinks Dart listens with.
                    String serialNumber = call.argument("serialNumber");
                    // For example, calling this after onDetachedFromActivity, when context is
                    // null, is answered with INVALID_ARGUMENT even if a serial number was passed.
                    if (serialNumber == null || context == null) {
                        result.error("INVALID_ARGUMENT", "Serial number or context missing", null);
                        return;
                    }
                    // The old service is disposed before the field is overwritten, so at most one
                    // service is held at a time.
                    if (messagingService != null) {
                        messagingService.dispose();
                    }
                    messagingService = new MessagingService(context);
                    // A sink may still be null here when Dart has not yet listened; onListen hands
                    // it over later.
                    messagingService.setMessageEventSink(messageEventSink);
                    messagingService.setSessionEventSink(sessionEventSink);
                    messagingService.setConnectionEventSink(connectionEventSink);
                    messagingService.initialize(serialNumber);
                    result.success(null);
                    break;
                case "connectToServer":
                    // ip must be a String and port an Integer; either one missing gives
                    // INVALID_ARGUMENT before the service is touched.
                    String ip = call.argument("ip");
                    Integer port = call.argument("port");
                    if (ip == null || port == null) {
                        result.error("INVALID_ARGUMENT", "IP or port missing", null);
                        return;
                    }
                    // Without a service the connect is skipped, yet Dart still receives success.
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
                    // The message goes to the service as a String; sendBinaryData below takes raw
                    // bytes instead.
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
                    // Dart passes a Uint8List, which the standard message codec delivers as
                    // byte[].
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

                case "isConnected":
                    // Without a service this reports false instead of an error, unlike the two
                    // state queries below.
                    if (messagingService != null) {
                        result.success(messagingService.isConnected());
                    } else {
                        result.success(false);
                    }
                    break;

                case "getConnectionState":
                    if (messagingService != null) {
                        result.success(messagingService.getConnectionState());
                    } else {
                        // Both state queries need a service and answer SERVICE_NOT_INITIALIZED
                        // otherwise.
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
                    // Each call replaces the previous handler, whose agent binding is closed. The
                    // result is the OK or E returned by initialize.
                    if (agentUpdateHandler != null) {
                        agentUpdateHandler.close();
                    }
                    agentUpdateHandler = new AgentUpdateHandler();
                   // OK here only means the binder was created; selfUpdate needs the agent SDK,
                   // which arrives later through onAgentAvailable, so an immediate
                   // updateApkWithAgent can still fail with UPDATE_FAILED.
                   result.success(agentUpdateHandler.initialize(context));
                   break;

                case "updateApkWithAgent":
                    String path = call.argument("path");
                    if (path == null) {
                        result.error("INVALID_ARGUMENT", "File path was not provided", null);
                        return;
                    }
                    // Requires initAgent first. A failed update is answered with its message.
                    if (agentUpdateHandler == null) {
                        result.error("AGENT_NOT_INITIALIZED", "initAgent was not called", null);
                        return;
                    }
                    try {
                        agentUpdateHandler.selfUpdate(path);
                    } catch (Exception e) {
                        // The exception message becomes the error text, for example No agent SDK
                        // connection when the agent is not yet available or was lost.
                        result.error("UPDATE_FAILED", e.getMessage(), null);
                        return;
                    }
                    // Success carries the method name as its value.
                    result.success("updateApkWithAgent");
                    break;

                case "getPlatformVersion":
                    // The reply is Android followed by the release string, so a RELEASE of 13
                    // gives Android 13.
                    result.success("Android " + android.os.Build.VERSION.RELEASE);
                    break;

                default:
                    result.notImplemented();
                    break;
            }
            return;
        }
        result.notImplemented();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        Log.d("OrdermanPlugin", "onReattachedToActivityForConfigChanges");
        // The new activity replaces the one cleared in onDetachedFromActivityForConfigChanges;
        // initAgent must be called again because that detach closed the agent handler.
        context = binding.getActivity();
        // A service kept through the configuration change stays. Otherwise only the constructor
        // runs here; initialize(serialNumber) is called only from initializeMessaging.
        if (messagingService == null)
            messagingService = new MessagingService(context);
    }

    /**
     * Clears the method handler first so no further calls reach this plugin, then disposes the
     * service and closes any agent binding; the event channels keep the stream handlers set on
     * attach.
     */
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        if (messagingService != null){
            messagingService.dispose();
        }
        messagingService = null;
        if (agentUpdateHandler != null) {
            agentUpdateHandler.close();
        }
        agentUpdateHandler = null;
    }
}
