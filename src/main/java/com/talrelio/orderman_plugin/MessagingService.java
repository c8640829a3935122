/*
 * Bridges a MessagingClient to three Flutter event sinks. initialize must run first; it creates
 * the client and binds the agent. Connect calls then lead to sessions, and each new session
 * replaces the previous one, with the message and connection listeners moved over to it. Send,
 * state and detail calls copy the volatile session into a local once, so a session swapped
 * mid-call is never half-used. Events reach sinks only through post and postError, which look the
 * sink up when the main-thread task runs. dispose closes the client and the agent binding and
 * drops all sinks.
 */
package com.talrelio.orderman_plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norsarel.odin.libagent.AgentSDK;
import com.norsarel.odin.libagent.AgentSDKBinder;
import com.norsarel.orderman.communicationservices.CommSession;
import com.norsarel.orderman.communicationservices.MessagingClient;
import com.norsarel.orderman.communicationservices.SessionRejectedException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import io.flutter.plugin.common.EventChannel;

/**
 * Messaging with an Orderman host for OrdermanPlugin: a MessagingClient registered under the
 * device's serial number, and the newest session it got. The plugin calls this without try, so
 * failures are logged and reported on a sink, never thrown. Sinks are called on the main thread.
 */
public final class MessagingService {
    private static final String TAG = "OM-MessagingService";

    /** The activity's application, which outlives the activity's configuration changes. */
    private final Context context;
    /**
     * Bound to the main looper, so every sink call made from post runs on the main thread, as
     * Flutter event sinks require.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MessagingClient client;
    private AgentSDKBinder agentBinder;
    /**
     * Volatile because onSession may run on another thread than the callers; each reader copies it
     * to a local first.
     */
    private volatile CommSession session;
    private EventChannel.EventSink messageEventSink;
    private EventChannel.EventSink sessionEventSink;
    private EventChannel.EventSink connectionEventSink;

    /**
     * One listener instance is kept in a field so onSession can remove it from the old session by
     * identity; a fresh lambda each time could not be removed.
     */
    private final CommSession.ConnectionStateListener connectionStateListener =
            state -> post(() -> connectionEventSink, state.name());

    public MessagingService(Activity context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Registers the client under the serial number and binds the agent, whose AgentSDK tells the
     * client where the default Orderman host is.
     */
    public void initialize(String serialNumber) {
        try {
            // If this constructor throws, client stays null and agentBinder is never created, so
            // later connect calls report NOT_INITIALIZED.
            client = new MessagingClient(serialNumber, new MessagingClient.Listener() {
                @Override
                public void onNewSession(CommSession channel) {
                    onSession(channel);
                }

                @Override
                public void onSessionRejected(String peerId, SessionRejectedException rejectException) {
                    Log.w(TAG, "Session rejected by " + peerId, rejectException);
                    Map<String, Object> event = new LinkedHashMap<>();
                    event.put("event", "sessionRejected");
                    event.put("peerId", peerId);
                    SessionRejectedException.RejectionReason reason = rejectException.getReason();
                    // A missing reason is put into the event as null rather than left out.
                    event.put("reason", reason == null ? null : reason.name());
                    event.put("message", rejectException.getMessage());
                    post(() -> sessionEventSink, event);
                }
            });
            // The callbacks set a static on MessagingClient, so agent availability is shared by
            // every client, not just this one.
            agentBinder = AgentSDKBinder.create(context, new AgentSDKBinder.Callbacks() {
                @Override
                public void onAgentAvailable(AgentSDK agentSdk) {
                    MessagingClient.setAgentSDK(agentSdk);
                }

                @Override
                public void onAgentLost() {
                    MessagingClient.setAgentSDK(null);
                }
            });
            // A null binder is only logged; initialize goes on, and no event is sent.
            if (agentBinder == null) {
                Log.w(TAG, "Agent is not installed: the default Orderman host is unknown");
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot initialize messaging", e);
            // Initialization failures go to the session sink, since no connection exists yet.
            postError(() -> sessionEventSink, "INITIALIZE_FAILED", e);
        }
    }

    private void onSession(CommSession channel) {
        // The old session is detached first so its late messages and state changes no longer reach
        // the sinks.
        CommSession previous = session;
        if (previous != null) {
            previous.setMessageListener(null);
            previous.removeConnectionStateListener(connectionStateListener);
        }
        session = channel;
        channel.setMessageListener(message -> post(() -> messageEventSink, message.getData()));
        channel.addConnectionStateListener(connectionStateListener);
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("event", "newSession");
        // Example event: {event: newSession, remoteId: <the peer's id>}, sent in insertion order
        // because the map is a LinkedHashMap.
        event.put("remoteId", channel.getRemoteID());
        post(() -> sessionEventSink, event);
    }

    public void connectToServer(String ip, int port) {
        // Without a client, the error goes to the connection sink instead of throwing.
        if (client == null) {
            notInitialized();
            return;
        }
        try {
            client.connectWithAddress(ip, port);
        } catch (Exception e) {
            Log.e(TAG, "Cannot connect to " + ip + ":" + port, e);
            postError(() -> connectionEventSink, "CONNECT_FAILED", e);
        }
    }

    public void connectToOrdermanHost() {
        if (client == null) {
            notInitialized();
            return;
        }
        try {
            client.connectToOrdermanHost(context);
        } catch (Exception e) {
            Log.e(TAG, "Cannot connect to the Orderman host", e);
            postError(() -> connectionEventSink, "CONNECT_FAILED", e);
        }
    }

    private void notInitialized() {
        Log.e(TAG, "Messaging is not initialized");
        postError(() -> connectionEventSink, "NOT_INITIALIZED", new IllegalStateException("Messaging is not initialized"));
    }

    public void sendMessage(String message) {
        // Text is sent as UTF-8 bytes, so "hé" goes out as three bytes.
        send(message.getBytes(StandardCharsets.UTF_8));
    }

    public void sendBinaryData(byte[] data) {
        send(data);
    }

    private void send(byte[] data) {
        CommSession current = session;
        try {
            // With no session, or a state outside the connected ones, an IOException such as "Not
            // connected: None" becomes a SEND_FAILED event.
            if (current == null || !isConnected()) {
                throw new IOException("Not connected: " + getConnectionState());
            }
            current.send(data);
        } catch (Exception e) {
            Log.e(TAG, "Cannot send", e);
            postError(() -> messageEventSink, "SEND_FAILED", e);
        }
    }

    public boolean isConnected() {
        String state = getConnectionState();
        // Only OSR, WiFi and Ethernet count as connected; None and any other state give false.
        return state.equals(CommSession.ConnectionState.OSR.name())
                || state.equals(CommSession.ConnectionState.WiFi.name())
                || state.equals(CommSession.ConnectionState.Ethernet.name());
    }

    /** The newest session's state, None without one or when it is stale. */
    public String getConnectionState() {
        CommSession current = session;
        if (current == null) {
            return CommSession.ConnectionState.None.name();
        }
        try {
            // A session that throws IOException on query is reported as None.
            return current.getConnectionState().name();
        } catch (IOException e) {
            return CommSession.ConnectionState.None.name();
        }
    }

    public Map<String, Object> getConnectionDetails() {
        CommSession current = session;
        Map<String, Object> details = new LinkedHashMap<>();
        // With no session, this gives remoteId null, state "None" and clientSide null.
        details.put("remoteId", current == null ? null : current.getRemoteID());
        details.put("state", getConnectionState());
        details.put("clientSide", current == null ? null : current.isClientSide());
        return details;
    }

    /** Closes the client, which makes its sessions stale. */
    public void disconnect() {
        if (client != null) {
            try {
                // A failed close is only logged, and the client is still cleared below.
                client.close();
            } catch (Exception e) {
                Log.e(TAG, "Cannot close the client", e);
            }
            client = null;
            // The session field is kept, so later state queries still ask the old session; a None
            // event is queued only if a session ever existed.
            if (session != null) {
                post(() -> connectionEventSink, CommSession.ConnectionState.None.name());
            }
        }
    }

    public void dispose() {
        disconnect();
        if (agentBinder != null) {
            try {
                agentBinder.close();
            } catch (Exception e) {
                Log.e(TAG, "Cannot release the agent", e);
            }
            agentBinder = null;
            // The static is cleared only when a binding existed here.
            MessagingClient.setAgentSDK(null);
        }
        // Because post resolves the sink when its task runs, the None event queued by disconnect
        // above finds a null sink here and is dropped.
        messageEventSink = null;
        sessionEventSink = null;
        connectionEventSink = null;
    }

    /**
     * Passing null silences this stream; events queued but not yet run are dropped too.
     */
    public void setMessageEventSink(EventChannel.EventSink sink) {
        messageEventSink = sink;
    }

    public void setSessionEventSink(EventChannel.EventSink sink) {
        sessionEventSink = sink;
    }

    public void setConnectionEventSink(EventChannel.EventSink sink) {
        connectionEventSink = sink;
    }

    /**
     * Lets post read the sink field when the task runs rather than when it is queued.
     */
    private interface SinkRef {
        EventChannel.EventSink get();
    }

    /** Sends the event on the main thread to the sink set at that time, if any. */
    private void post(SinkRef sink, Object event) {
        mainHandler.post(() -> {
            EventChannel.EventSink target = sink.get();
            if (target != null) {
                target.success(event);
            }
        });
    }

    private void postError(SinkRef sink, String code, Exception e) {
        mainHandler.post(() -> {
            EventChannel.EventSink target = sink.get();
            if (target != null) {
                // Only the code and the exception's message, which may be null, are sent; details
                // are always null.
                target.error(code, e.getMessage(), null);
            }
        });
    }
}
