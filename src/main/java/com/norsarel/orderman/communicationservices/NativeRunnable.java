package com.norsarel.orderman.communicationservices;

/**
 * A Runnable backed by a native callback.
 */
final class NativeRunnable implements Runnable {

    /**
     * Fixed for the object's lifetime and used by the native run and finalize.
     */
    private final long nativeObject;

    public NativeRunnable(long nativeObject) {
        this.nativeObject = nativeObject;
    }

    @Override
    public native void finalize();

    /**
     * Executes the native callback
     */
    @Override
    public native void run();
}
