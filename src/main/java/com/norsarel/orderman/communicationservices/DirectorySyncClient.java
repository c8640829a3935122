package com.norsarel.orderman.communicationservices;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Keeps a local directory synchronized with a directory provided by a remote peer.
 */
public class DirectorySyncClient {

    /**
     * Represents the synchronization state of a {@link DirectorySyncClient} instance
     */
    public enum SynchronizationState {
        /**
         * The actual state of the mapped directory is unknown, or no state change has occurred
         */
        Unknown,

        /**
         * The local directory is synchronized with the remote one
         */
        Synchronized,

        /**
         * The local directory is not synchronized with the remote one
         */
        NotSynchronized,

        /**
         * The directory specified in {@link CommSession#mapDirectory(int, String, DirectorySyncClient)}
         * could not be mapped.
         */
        DirectoryUnavailable
    }

    /**
     * State callbacks. The state field is updated before each call, so getSynchronizationState
     * inside a callback already returns the new value.
     */
    public interface Listener {
        /**
         * This callback method is called when the mapped directory has been synchronized.
         */
        void onSynchronized();

        /**
         * This callback method is called when the mapped directory is not synchronized.
         */
        void onNotSynchronized();

        /**
         * This method is called when the directory specified in
         * {@link CommSession#mapDirectory(int, String, DirectorySyncClient)} could not be mapped.
         * @param ex the exception which triggered the failure
         */
        void onDirectoryUnavailable(Exception ex);
    }

    /**
     * The class implementing this interface must be provided to {@link #synchronize(ProgressListener)}
     * in order to be notified about its synchronization progress.
     */
    public interface ProgressListener {
        /**
         * The directory sync operation has successfully finished
         */
        void onCompleted();

        /**
         * The directory sync operation has failed
         * @param ex the exception whose raising caused operation failure
         */
        void onFailed(Exception ex);

        /**
         * Progress report
         * @param amount the ratio of the data which has already been transferred
         */
        void onProgress(float amount);
    }

    private Listener listener;

    /**
     * Cached so that a value set before the mapping completes can be applied in onMappingSuccess.
     */
    private boolean strictMode;

    /**
     * Zero before the mapping succeeds and after invalidate. synchronize and abortSynchronization
     * reject zero.
     */
    private long nativeObject;

    private final CommSession commSession;

    // Read lock is held when interacting with nativeObject; the write lock is held
    // when the native object is destroyed on invalidation.
    private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();

    /**
     * Remains Unknown until the first mapping or sync outcome arrives.
     */
    private SynchronizationState state = SynchronizationState.Unknown;

    /**
     * Handles registering a mapped directory
     */
    public void onMappingSuccess(long nativeHandle, boolean synced) {
        // Must run before setStrictModeInternal so there is a native object to receive the cached
        // flag.
        initNative(nativeHandle);
        // Maybe strict mode was set before native handle was created... apply if that's the case
        setStrictModeInternal(strictMode);

        if (synced) {
            state = SynchronizationState.Synchronized;
            listener.onSynchronized();
        } else {
            state = SynchronizationState.NotSynchronized;
            listener.onNotSynchronized();
        }
    }

    @SuppressWarnings("unused")
    private void onMappingFailure(Exception ex) {
        // The listener is not asked to retry. The instance stays unmapped, so synchronize keeps
        // throwing.
        state = SynchronizationState.DirectoryUnavailable;
        listener.onDirectoryUnavailable(ex);
    }

    @SuppressWarnings("unused")
    private void onSyncSuccess() {
        state = SynchronizationState.Synchronized;
        listener.onSynchronized();
    }

    @SuppressWarnings("unused")
    private void onChangeInternal() {
        // Change the state and notify
        state = SynchronizationState.NotSynchronized;
        listener.onNotSynchronized();
    }

    /**
     * Initializes a new sync handler and maps the remote directory through the given session.
     * @param commSession the peer which will act as the source of new directory contents
     * @param mappedId the id with which the remote directory is written
     * @param localDir the local directory where to write the remote contents
     * @param listener the listener for all important changes in the state of this instance
     * @throws IOException if the session is stale
     */
    public DirectorySyncClient(CommSession commSession, int mappedId, String localDir,
                               Listener listener) throws IOException {

        // Only client-side sessions can pull directories. Server sessions expose them through
        // DirectorySyncServer.provide.
        if (!commSession.isClientSide()) {
            throw new IllegalArgumentException("You cannot pass a server-side CommSession into DirectorySyncClient");
        }

        if (localDir == null) {
            throw new IllegalArgumentException("localPath is null");
        }

        // Ids start at 1, matching DirectorySyncServer.provide, which also rejects ids below 1.
        if (mappedId <= 0) {
            throw new IllegalArgumentException("id value is invalid");
        }

        if (listener  == null) {
            throw new IllegalArgumentException("listener is null");
        }

        // Absoluteness is judged only by a leading slash.
        if (!localDir.startsWith("/")) {
            throw new IllegalArgumentException("localPath must be an absolute path");
        }

        // Existence, type and writability are checked only at construction time.
        File dir = new File(localDir);
        if (!dir.exists()) {
            throw new IllegalArgumentException("Specified localPath does not exist");
        } else if (!dir.isDirectory()) {
            throw new IllegalArgumentException("Specified localPath is not a directory");
        } else if (!dir.canWrite()) {
            throw new IllegalArgumentException("Specified localPath is not writable");
        }

        // Both fields are assigned before mapDirectory, because the mapping outcome is delivered
        // back to this instance and its listener.
        this.listener = listener;
        this.commSession = commSession;
        // Throws IOException on a stale session, in which case no mapping is requested.
        commSession.mapDirectory(mappedId, localDir, this);
    }

    /**
     * Sets or changes the listener of events triggered by this instance
     * @param listener listener to notify of {@link DirectorySyncClient} related events
     */
    public void setListener(Listener listener) {
        // Unlike the constructor, this does not reject null, and every state callback dereferences
        // the listener.
        this.listener = listener;
    }

    /**
     * Enables/Disables strict mode for this mapped directory
     * @param strict the value of the strict mode flag
     */
    public void setStrictMode(boolean strict) {
        // The read lock excludes invalidate, which takes the write lock, so the native object
        // cannot be destroyed during the call.
        readWriteLock.readLock().lock();
        try {
            this.strictMode = strict;
            // Before the mapping succeeds, the value is only cached and then applied in
            // onMappingSuccess.
            if (nativeObject != 0) {
                setStrictModeInternal(strict);
            }
        } finally {
            readWriteLock.readLock().unlock();
        }
    }

    /**
     *
     * @return the state of synchronization, as reported by this handler
     */
    public SynchronizationState getSynchronizationState() {
        return state;
    }

    /**
     * Asks to synchronize the local directory with the remote peer. The progress is reported
     * to the given receiver, which must not be null.
     * @throws IOException if this instance is stale or in unknown state
     */
    public void synchronize(ProgressListener receiver) throws IOException {
        readWriteLock.readLock().lock();
        try {
            if (nativeObject == 0) {
                throw new IOException("This PulledDirectory instance is stale (old session)" +
                        " or in unknown state");
            }
            // Checked after staleness, so a stale instance reports IOException even for a null
            // receiver.
            if (receiver == null) {
                throw new IllegalArgumentException("receiver");
            }
            synchronizeInternal(receiver);
        } finally {
            readWriteLock.readLock().unlock();
        }
    }

    /**
     * Aborts the synchronization operation
     * @throws IOException if this instance is stale or in unknown state
     */
    public void abortSynchronization() throws IOException {
        readWriteLock.readLock().lock();
        try {
            if (nativeObject == 0) {
                throw new IOException("This PulledDirectory instance is stale (old session)" +
                        " or in unknown state");
            }
            abortSynchronizationInternal();
        } finally {
            readWriteLock.readLock().unlock();
        }
    }

    /**
     * Marks this instance as invalidated. Subsequent calls to synchronize or abort will throw
     * exceptions.
     */
    public void invalidate() {
        // Waits for in-flight synchronize, abort and setStrictMode calls to release their read
        // locks before destroying the native object.
        readWriteLock.writeLock().lock();
        destroyNative();
        nativeObject = 0;
        readWriteLock.writeLock().unlock();
    }

    /**
     * initializes the native part of this sync client. Takes the native pointer provided as
     * arg
     * @param nativeEntity arg
     */
    private native void initNative(long nativeEntity);

    /**
     * destroys the native part of this sync client
     */
    private native void destroyNative();

    /**
     * persists the new strict mode inside the native object
     * @param value this value to persist
     */
    private native void setStrictModeInternal(boolean value);


    private native void synchronizeInternal(ProgressListener receiver);

    /**
     * aborts the synchronization operation internally
     */
    private native void abortSynchronizationInternal();

    @Override
    public void finalize() {
        destroyNative();
    }

}
