// Stand-in for the Flutter engine's BinaryMessenger: keeps the method and event channels by name,
// and lets the Dart side (the start) invoke a method, or listen to and cancel an event channel.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private final Map<String, EventChannel.EventSink> activeSinks = new HashMap<>();

    synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodHandlers.remove(channel);
        } else {
            methodHandlers.put(channel, handler);
        }
    }

    synchronized void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(channel);
        } else {
            streamHandlers.put(channel, handler);
        }
    }

    /** Dart's invokeMethod: no handler answers notImplemented, a thrown exception answers error. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = methodHandlers.get(channel);
        }
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            // Details are null here; Flutter also sends the stack trace.
            result.error("error", e.getMessage(), null);
        }
    }

    /** Dart's receiveBroadcastStream().listen: events reach the sink until cancel. */
    public void listen(String channel, Object arguments, EventChannel.EventSink sink) {
        EventChannel.StreamHandler handler;
        EventChannel.EventSink active = new EventChannel.EventSink() {
            private boolean live() {
                synchronized (BinaryMessenger.this) {
                    return activeSinks.get(channel) == this;
                }
            }

            @Override
            public void success(Object event) {
                if (live()) {
                    sink.success(event);
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                if (live()) {
                    sink.error(errorCode, errorMessage, errorDetails);
                }
            }

            @Override
            public void endOfStream() {
                // Flutter drops events after endOfStream; this sink forwards them while live.
                if (live()) {
                    sink.endOfStream();
                }
            }
        };
        synchronized (this) {
            handler = streamHandlers.get(channel);
            if (handler == null) {
                return;
            }
            if (activeSinks.put(channel, active) != null) {
                handler.onCancel(null);
            }
        }
        // Flutter catches an onListen exception and answers with an error; here it propagates.
        handler.onListen(arguments, active);
    }

    public void cancel(String channel, Object arguments) {
        EventChannel.StreamHandler handler;
        synchronized (this) {
            handler = streamHandlers.get(channel);
            // Without an active stream this returns silently; Flutter answers with an error.
            if (handler == null || activeSinks.remove(channel) == null) {
                return;
            }
        }
        handler.onCancel(arguments);
    }
}
