/*
 * Wraps the agent's remote sleep lock. acquire and release log and swallow RemoteException, so
 * callers get no signal when the remote call fails.
 */
package com.norsarel.odin.libagent;

import android.os.RemoteException;
import android.util.Log;

import com.norsarel.odin.agent.AutomaticSleepLock;

public class AutoSleepLock {
    private static final String TAG = "AutoSleepLock";

    private final AutomaticSleepLock mLock;

    public AutoSleepLock(AutomaticSleepLock lock) {
        mLock = lock;
    }

    public void acquire(int alarm) {
        try {
            mLock.acquire(alarm);
        } catch (RemoteException e) {
            Log.e(TAG, "Error calling IAutomaticSleepLock.acquire()", e);
        }
    }

    public void release() {
        try {
            mLock.release();
        } catch (RemoteException e) {
            Log.e(TAG, "Error calling IAutomaticSleepLock.release()", e);
        }
    }
}
