/*
 * Binds to the agent's API service by explicit action and package, and hands the caller an
 * AgentSDK wrapping the bound interface once the connection arrives. Binding starts in the
 * constructor, so callbacks arrive asynchronously after create returns. Callers must call close to
 * release the binding.
 */
package com.norsarel.odin.libagent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.norsarel.odin.agent.AgentSdk;

import java.io.Closeable;

/**
 * Helper to obtain an {@link AgentSDK} by binding to the Agent service.
 */
public final class AgentSDKBinder implements Closeable {
    private static final String    AGENT_PACKAGE = "com.norsarel.odin.agent";
    private static final String    ACTION_AGENT_API_SERVICE = "com.norsarel.odin.agent.AGENT_API_SERVICE";

    private final Context mContext;
    private final Callbacks mCallbacks;
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            AgentSdk service = AgentSdk.AgentSdkStub.asInterface(binder);
            // Each call builds a fresh AgentSDK, and each one registers its logging listener in
            // its constructor, so a reconnect gives the caller a new instance.
            mCallbacks.onAgentAvailable(new AgentSDK(mContext, service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {}

        @Override
        public void onBindingDied(ComponentName name) {
            // A dead binding does not reconnect by itself, so this is the only signal that the
            // agent must be bound anew.
            mCallbacks.onAgentLost();
        }
    };

    private AgentSDKBinder(Context context, Callbacks callbacks) {
        mContext = context;
        mCallbacks = callbacks;

        Intent bindIntent = new Intent(ACTION_AGENT_API_SERVICE);
        bindIntent.setPackage(AGENT_PACKAGE);

        // A false result means no matching service could be bound. bindService may also throw
        // SecurityException itself, so create treats both cases alike.
        if (!context.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
            throw new SecurityException("Agent not installed or not accessible");
        }
    }

    @Override
    public void close() {
        mContext.unbindService(mServiceConnection);
    }

    public interface Callbacks {
        void onAgentAvailable(AgentSDK agentSdk);
        void onAgentLost();
    }

    /**
     * Returns null instead of throwing when the agent cannot be bound.
     */
    public static AgentSDKBinder create(Context context, Callbacks callbacks) {
        try {
            return new AgentSDKBinder(context, callbacks);
        } catch (SecurityException ignored) {
            // Agent not installed or not accessible
            return null;
        }
    }
}
