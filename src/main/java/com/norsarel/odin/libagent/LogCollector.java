/*
 * Forwards this process's log output to processLogData through a native hook, which is only
 * installed on API level 30 or later. start and stop are synchronized and guarded by mHooked, so
 * repeated toggles never hook or unhook twice.
 */
package com.norsarel.odin.libagent;

import android.os.Build;
import android.util.Log;

import annotation.UsedByNative;

abstract class LogCollector {
    private static final String TAG = "AgentSDK-LogCollect";

    static {
        // Runs at class initialisation, so the native hook and unhook are available before any
        // instance exists.
        System.loadLibrary("agentsdk");
    }

    private boolean mHooked;

    private native void hook();
    private native void unhook();

    @UsedByNative
    public abstract boolean processLogData(int priority, int pid, String tag, String msg);

    synchronized public void start() {
        if (mHooked) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hook();
            mHooked = true;
        } else {
            Log.w(TAG, "Not collecting logs for this process, running on API level <30");
        }
    }

    synchronized public void stop() {
        if (!mHooked) return;
        unhook();
        mHooked = false;
    }

}
