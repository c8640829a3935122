package com.norsarel.odin.libagent;

import android.content.Context;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.norsarel.odin.agent.AgentSdk;
import com.norsarel.odin.agent.LoggingListener;
import com.norsarel.odin.agent.PrinterInfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client-side wrapper over the Agent's AgentSdk remote interface. Every call is a remote call, and
 * most methods turn a RemoteException into null or an empty string instead of throwing.
 */
public final class AgentSDK {
    private static final String TAG = "AgentSDK";

    public static final String ACTION_ENROLL_STATUS = "com.norsarel.odin.agent.ACTION_ENROLL_STATUS";
    public static final String ACTION_PRINTER_PAIRING_CHANGED = "com.norsarel.orderman.sdk.ACTION_PRINTER_PAIRING_CHANGED";

    private final AgentSdk mService;
    private final Context mContext;

    public AgentSDK(Context context, AgentSdk service) {
        mService = service;
        mContext = context;
        // Field initializers run before the constructor body, so both the listener and the
        // collector exist when the listener is registered.
        registerAutomaticLogging();
    }

    /**
     * The Agent switches log collection on or off through this callback. Each AgentSDK instance
     * registers its own listener.
     */
    private final LoggingListener mLoggingListener = new LoggingListener.LoggingListenerStub() {
        @Override
        public void onLoggingToggled(boolean enabled) {
            if(enabled) {
                mLogCollector.start();
            } else {
                mLogCollector.stop();
            }
        }
    };

    private final LogCollector mLogCollector = new LogCollector() {
        @Override
        public boolean processLogData(int priority, int pid, String tag, String msg) {
            try {
                // Only one trailing newline is removed, so "abc\n" is sent as "abc" and "abc\n\n"
                // as "abc\n".
                if (msg.endsWith("\n")) {
                    msg = msg.substring(0, msg.length() - 1);
                }
                mService.log(priority, pid, tag, msg);
            } catch (DeadObjectException e) {
                return false;
            } catch (Exception ignored) {/*NOP*/}
            return true;
        }
    };

    private void registerAutomaticLogging() {
        try {
            mService.registerLoggingListener(mLoggingListener);
        } catch (Exception e) {
            Log.e(TAG, "Error in registerAutomaticLogging()", e);
        }
    }

    /**
     * Create an {@link AutoSleepLock}
     *
     * @return the new {@link AutoSleepLock}, or null if the call to the Agent fails
     */
    public AutoSleepLock createAutoSleepLock() {
        try {
            // A new Binder per call gives the Agent a distinct token for each lock.
            Binder token = new Binder();
            return new AutoSleepLock(mService.acquireSleepLock(token));
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Get config helper for the current application
     *
     * @return {@link AppConfig} for the current application
     */
    public AppConfig getAppConfig() {
        String packageName = mContext.getPackageName();
        return new AppConfig(mService, mContext, packageName);
    }

    /**
     * Get device ID.
     *
     * @return device ID, otherwise an empty string.
     */
    public String getDeviceID() {
        // Never returns null: a null reply or a remote error both give "".
        String deviceID = null;
        try {
            deviceID = mService.getDeviceID();
        } catch (RemoteException ignored) {/*NOP*/}
        return deviceID == null ? "" : deviceID;
    }

    /**
     * Get device name.
     *
     * @return device name, otherwise an empty string.
     */
    public String getDeviceName() {
        String deviceName = null;
        try {
            deviceName = mService.getModelName();
        } catch (RemoteException ignored) {/*NOP*/}
        return deviceName == null ? "" : deviceName;
    }


    /**
     * Gets the name of the paired receipt printer.
     *
     * @deprecated use {@link #getPairedPrinter2} instead
     *
     * @return the printer name or null if not found
     */
    @Deprecated
    public String getPairedPrinter() {
        try {
            return mService.getPairedPrinter();
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Gets the paired printer settings.
     *
     * @return the printer info or null if not found
     */
    public PairedPrinter getPairedPrinter2() {
        try {
            PrinterInfo printerInfo = mService.getPrinterInfo();
            Log.d(TAG, "Got PairedPrinter " + printerInfo);
            // PrinterInfo is preferred. The deprecated string lookup is the fallback, and it
            // always yields a Bixolon printer named after its MAC.
            if (printerInfo != null) return new PairedPrinter(printerInfo);

            String mac = getPairedPrinter();
            if (mac != null) return new PairedPrinter(mac);
        } catch (RemoteException e) {
        }
        return null;
    }

    /**
     * Request the state of the SCN enrolment.
     *
     * @return {@link SCNEnrollStatus} or null if an error occurred
     *
     * @throws RemoteException if a remote error occurred
     */
    public SCNEnrollStatus getSCNEnrollStatus() throws RemoteException {
        // Unlike the other getters, a RemoteException here reaches the caller.
        String res = mService.getSCNEnrollStatus();
        if (res == null) return null;

        try {
            JSONObject json = new JSONObject(res);
            SCNEnrollStatus status = new SCNEnrollStatus();
            // A missing "enrolled" counts as not enrolled. When enrolled, a missing siteId or
            // siteName raises JSONException and the result is null.
            status.enrolled = json.optBoolean("enrolled", false);
            if (status.enrolled) {
                status.siteId = json.getString("siteId");
                status.siteName = json.getString("siteName");
            }
            return status;
        } catch (JSONException e) {
            Log.e(TAG, "JSONException in getSCNEnrollStatus()", e);
        }
        return null;
    }

    /**
     * Get maintenance mode state.
     *
     * @return true if maintenance mode is activated, false if not, null if unknown.
     */
    public Boolean isMaintenanceModeActive() {
        try {
            String maintenanceMode = mService.getMaintenanceMode();
            if (maintenanceMode != null) {
                // Boolean.valueOf is case-insensitive: "TRUE" gives true, and any other text gives
                // false. Null means only no reply or a remote error.
                return Boolean.valueOf(maintenanceMode);
            }
        } catch (RemoteException ignored) {/*NOP*/}
        return null;
    }

    /**
     * Install the specified APK as an update of your own application.
     *
     * @param file The APK to install
     *
     * @throws Exception If the operation fails (check message for more detail)
     */
    public void updateMyApplication(File file, boolean secure) throws Exception {
        String value = getAppConfig().getValue(AppConfig.KEY_SELF_UPDATE_DISABLED);
        // Only the exact string "true" blocks self-update, whereas getBoolean would also accept
        // "TRUE".
        if ("true".equals(value)) {
            throw new Exception("Self-update of this application is disabled");
        }

        ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            // A non-null reply is the Agent's error message.
            String error = mService.updateApplication(fd, secure);
            if (error != null) {
                throw new Exception(error);
            }
        } finally {
            fd.close();
        }
    }
}
