package com.norsarel.orderman.communicationservices;

import android.util.Log;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Represents a communication session between two peers.
 */
public class CommSession {

    /**
     * The listener of received messages.
     */
    public interface MessageListener {
        /**
         * This method is called every time a new message has been received in this communication
         * session.
         * @param msg the message that has been received
         */
        void onMessageReceived(Message msg);
    }

    /**
     * Represents the possible states of the connection between peers.
     */
    public enum ConnectionState {
        /**
         * The session is invalidated or not usable.
         */
        None(-1),

        /**
         * The state of connection is unknown.
         */
        Unknown(0),

        /**
         * The peers are connected via an OSR
         */
        OSR(1),

        /**
         * The peers are connected over Wi-Fi
         */
        WiFi(2),

        /**
         * The peers are connected via Ethernet
         */
        Ethernet(3)
        ;

        /**
         * Numeric codes exchanged with native code. connectionStateForValue maps them back, so
         * each value must stay unique.
         */
        private final int value;

        ConnectionState(int value) {
            this.value = value;
        }

        /**
         *
         * @return underlying state value
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * The listener of changes in the connection state between this device and the remote one.
     */
    public interface ConnectionStateListener {
        /**
         * This method is called every time the connection state changes
         * @param state the new state
         */
        void onConnectionStateChanged(ConnectionState state);
    }

    private static final String TAG = "CommChannel";
    /**
     * Zero marks this session as invalidated. checkInvalidated tests it before every send,
     * directory mapping and state query.
     */
    private long nativeObject;
    private final boolean clientSide;
    private MessageListener messageListener;
    private final Set<ConnectionStateListener> connectionStateListeners = new HashSet<>();
    /**
     * Holds only handlers whose mapping succeeded. invalidate() invalidates them together with
     * this session.
     */
    private final Set<DirectorySyncClient> mappedDirectories = new HashSet<>();

    @SuppressWarnings("unused")
    private void mapDirectoryDone(DirectorySyncClient handler, long directory, boolean synced) {
        synchronized (mappedDirectories) {
            mappedDirectories.add(handler);
        }
        handler.onMappingSuccess(directory, synced);
    }

    /**
     * Codes without a matching constant, such as 7, yield Unknown rather than None. Only -1 maps
     * to None.
     */
    private static ConnectionState connectionStateForValue(int val) {
        for (ConnectionState state : ConnectionState.values()) {
            if (state.getValue() == val) {
                return state;
            }
        }
        return ConnectionState.Unknown;
    }

    @SuppressWarnings("unused")
    private void onMessageReceivedInternal(byte[] data, int channel) {
        // Reads the field once, so a concurrent setMessageListener(null) cannot clear it between
        // the check and the call.
        MessageListener listener = this.messageListener;
        if (listener != null) {
            // A throwing listener is logged and not propagated back into the caller.
            try {
                listener.onMessageReceived(new Message(data));
            } catch (Exception e) {
                Log.e(TAG,"Error in onMessageReceived callback", e);
            }
        }
    }

    @SuppressWarnings("unused")
    private void onConnectionStatusChangedInternal(int state) {
        final ConnectionState stateVal = connectionStateForValue(state);
        // The try surrounds the whole loop, so one throwing listener stops the rest from hearing
        // about this change.
        try {
            final Set<ConnectionStateListener> listeners;
            synchronized (connectionStateListeners) {
                // Iterates over a copy, so listeners can add or remove themselves inside the
                // callback without holding the lock or causing a ConcurrentModificationException.
                listeners = new HashSet<>(connectionStateListeners);
            }
            for (ConnectionStateListener listener : listeners) {
                listener.onConnectionStateChanged(stateVal);
            }
        } catch (Exception e) {
            Log.e(TAG,"Error in onConnectionStateChanged callback", e);
        }
    }

    /**
     * This constructor is meant to be called internally, by the {@link MessagingBase} implementation
     * @param handle handle to the native comm channel
     * @param sessionHandle handle to the native session
     * @param clientSide the flag specifying the channel is generated on client side
     */
    public CommSession(long handle, long sessionHandle, boolean clientSide) {
        this.clientSide = clientSide;
        initNative(handle, sessionHandle);
    }

    private void checkInvalidated() throws IOException {
        if (nativeObject == 0) {
            throw new IOException("This CommChannel instance is stale (old session)");
        }
    }

    /**
     *
     * @return the ID with which the remote peer was registered
     */
    public native String getRemoteID();

    /**
     * Sends data over this communication channel
     * @param data the data to be sent
     * @throws IOException if this session is stale
     */
    public void send(byte[] data) throws IOException {
        // A null array throws NullPointerException here, before any staleness check.
        send(data, 0, data.length);
    }

    /**
     * Sends the data of the given {@link Message} over this communication channel
     * @param msg the message to be sent
     * @throws IOException if this session is stale
     */
    public void send(Message msg) throws IOException {
        // Sends the message's own backing array, without copying it.
        send(msg.getData());
    }

    /**
     * Sends data over this communication channel
     * @param data the data to be sent
     * @param start the start position of data to be sent within data
     * @param length the number of bytes to be sent from data starting from start
     * @throws IOException if this session is stale
     */
    public void send(byte[] data, int start, int length) throws IOException {
        // The range is checked before staleness, so an out-of-range request throws even on a stale
        // session. For example, start 8 with length 4 on a 10-byte array throws.
        if (start + length > data.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        checkInvalidated();
        sendNative(data, start, length);
    }

    /**
     * Invalidates this instance. All mapped directory sync clients are invalidated
     * as well. Subsequent sends, mappings and state queries will throw an exception.
     */
    public void invalidate() {
        // Only clears the handle. The native side is released by finalize through destroyNative.
        nativeObject = 0;
        // Each mapped directory client destroys its own native object when invalidated.
        synchronized (mappedDirectories) {
            for (DirectorySyncClient client : mappedDirectories) {
                client.invalidate();
            }
        }
    }

    /**
     * Maps a peer directory such that its contents can be synchronized locally. This method is
     * asynchronous (it returns immediately); the outcome is reported through the
     * {@link com.norsarel.orderman.communicationservices.DirectorySyncClient.Listener} of the handler.
     *
     * @param id ID with which to map the remote directory locally
     * @param localDirectory full path to a writable directory on the local filesystem
     * @param handler a handler to be used for processing communications relating to this directory
     * @throws IOException if this session is stale
     */
    public void mapDirectory(int id, String localDirectory, DirectorySyncClient handler)
            throws IOException {

        checkInvalidated();
        mapDirectoryNative(id, localDirectory, handler);
    }

    /**
     *
     * @return true if this instance has been created within the app having the client role,
     *         false otherwise
     */
    public boolean isClientSide() {
        return clientSide;
    }

    /**
     * Sets the listener which is notified of every incoming message
     * @param listener a listener which would be notified of every incoming message
     */
    public void setMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }

    /**
     * Adds a listener for changes in this channel's connection state
     * @param listener the listener to be notified if the connection state changes
     */
    public void addConnectionStateListener(ConnectionStateListener listener) {
        synchronized (connectionStateListeners) {
            connectionStateListeners.add(listener);
        }
    }

    /**
     * Removes the provided listener from the listeners which are notified of connection state
     * changes for this channel
     * @param listener the listener to be removed
     */
    public void removeConnectionStateListener(ConnectionStateListener listener) {
        synchronized (connectionStateListeners) {
            connectionStateListeners.remove(listener);
        }
    }

    /**
     *
     * @return the connection state of this channel
     * @throws IOException if this session is stale
     */
    public ConnectionState getConnectionState() throws IOException {
        checkInvalidated();
        // Unrecognized native codes are reported as Unknown.
        return connectionStateForValue(getConnectionStateNative());
    }

    private native void sendNative(byte[] data, int start, int length);

    private native void initNative(long channel, long sessionHandle);

    private native void destroyNative();

    private native void mapDirectoryNative(int id, String path, DirectorySyncClient handler);

    private native int getConnectionStateNative();

    public native void provideDirectoryPush(long dir, int dirId);

    public native void rejectSession(String reason);

    @Override
    public void finalize() {
        destroyNative();
    }
}
