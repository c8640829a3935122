package com.talrelio.orderman_plugin;

import android.app.Activity;
import android.util.Log;

import com.norsarel.odin.libagent.AgentSDK;
import com.norsarel.odin.libagent.AgentSDKBinder;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Binds to the agent and asks it to update this application from a file.
 */
public final class AgentUpdateHandler {
    private AgentSDKBinder binder;
    private AgentSDK agentSdk;
    private String tag;
    private final AgentSDKBinder.Callbacks callbacks;

    /**
     * Returns E, logged as agent not installed, when AgentSDKBinder.create gives null, and OK
     * otherwise. The SDK itself arrives later through onAgentAvailable.
     */
    @NotNull
    public final String initialize(@NotNull Activity context) {
        this.binder = AgentSDKBinder.create(context, this.callbacks);
        if (this.binder == null) {
            Log.e(this.tag, "Error: Agent is not installed!");
            return "E";
        }
        return "OK";
    }

    public final void selfUpdate(@NotNull String path) throws Exception {
        Log.d(this.tag, "Trying to self-update");
        try {
            // agentSdk is null until onAgentAvailable and after onAgentLost. In that case the
            // update fails.
            if (this.agentSdk != null) {
                File file = new File(path);
                Log.d(this.tag, "Will update from " + file);
                this.agentSdk.updateMyApplication(file, false);
            } else {
                Log.w(this.tag, "No agent SDK connection");
                throw new IllegalStateException("No agent SDK connection");
            }
        }
        catch (Exception e) {
            // Failures are logged and passed on to the caller.
            Log.e(this.tag, "Cannot self-update", e);
            throw e;
        }
    }

    /** Closes the agent binding, once; selfUpdate fails afterwards. */
    public final void close() {
        if (this.binder != null) {
            this.binder.close();
            this.binder = null;
        }
        this.agentSdk = null;
    }

    public AgentUpdateHandler() {
        this.tag = "OM-AgentUpdateHandler";
        this.callbacks = new AgentSDKBinder.Callbacks() {

            @Override
            public void onAgentAvailable(@NotNull AgentSDK agentSDK) {
                Log.d(AgentUpdateHandler.this.tag, "onAgentAvailable");
                AgentUpdateHandler.this.agentSdk = agentSDK;
            }

            // Closes the binder and drops the SDK. selfUpdate fails until onAgentAvailable sets
            // the SDK again.
            @Override
            public void onAgentLost() {
                Log.d(AgentUpdateHandler.this.tag, "onAgentLost");
                AgentUpdateHandler.this.close();
            }
        };
    }

}
