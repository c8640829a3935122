package com.norsarel.orderman.communicationservices;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * A messaging client. Use this instance to connect to one or more {@link MessagingServer}
 * instances. This instance can only be used to send/receive data through the {@link com.norsarel.orderman.communicationservices.CommSession}
 * instances passed to its associated {@link com.norsarel.orderman.communicationservices.MessagingBase.Listener} instance
 */
public class MessagingClient extends MessagingBase {

    private final Set<DirectorySyncClient> directorySyncClients = new HashSet<>();

    /**
     * Client listener for messaging related events
     */
    public static abstract class Listener extends MessagingBase.Listener {

    }

    /**
     * Initializes the service. This method does not start connecting yet, but merely
     * sets up the service.
     *
     * @param localId  the local id to register internally with the native library
     * @param listener a listener to be internally notified by the channel service of important
     *                 events.
     */
    public MessagingClient(String localId, Listener listener) {
        super(localId, listener);
    }


    /**
     * Called from native code; every client is accepted.
     * @param remoteID the id of the remote peer
     * @return always true
     */
    private boolean onAcceptClientInternal(String remoteID) {
        // No remote id is ever refused on the client side.
        return true;
    }

    /**
     * Adds a directory sync client to the set of directories synced with a remote
     * {@link MessagingServer}
     * @param handler the {@link DirectorySyncClient} instance to add
     */
    public void addSyncedDirectory(DirectorySyncClient handler) {
        synchronized (directorySyncClients) {
            directorySyncClients.add(handler);
        }
    }

    /**
     * Connects to the default Orderman host. The resulting session is provided through
     * the listener once established.
     * @param context the application context
     */
    public native void connectToOrdermanHost(Context context);

    /**
     * Connects to a remote {@link MessagingServer} instance at the given address. The resulting
     * session is provided through the listener once established.
     * @param address the server's address
     * @param port the server port on which listening takes place
     */
    public native void connectWithAddress(String address, int port);

    @Override
    public boolean isClientSide() {
        return true;
    }

    /**
     * Static method for setting the agent sdk instance to channel.
     * @param agentSdk the agent sdk instance
     */
    public static native void setAgentSDK(Object agentSdk);

    /**
     * Disables the medias specified in the blocked media set.
     * @param blocked the set of channel types that is to be disabled
     */
    public void disableMedia(Set<CommSession.ConnectionState> blocked) {
        // Bit mask: OSR 0x01, WiFi 0x02, Ethernet 0x04. For example, {OSR, Ethernet} gives 0x05.
        // None and Unknown add no bits, and a null or empty set passes 0.
        long media = 0;
        if (blocked != null) {
            for (CommSession.ConnectionState state : blocked) {
                switch (state) {
                    case OSR:
                        media |= 0x01;
                        break;
                    case WiFi:
                        media |= 0x02;
                        break;
                    case Ethernet:
                        media |= 0x04;
                        break;
                }
            }
        }
        disableMedia(media);
    }

    private native void disableMedia(long mask);
}
