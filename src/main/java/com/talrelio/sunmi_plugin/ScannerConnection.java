/*
 * Binds to the scanner service in the com.sunmi.scanner package and forwards scan, stop and model
 * queries to it over Binder. bind must run before the other calls can do anything: it starts an
 * asynchronous bind, and the connection callback later stores a ScanInterface from
 * StubCompanion.asInterface. That interface is either the in-process object or a Proxy that writes
 * the interface token and sends a numbered transaction. The bound flag and scanner field are
 * shared between the callbacks and the public methods, and each public call checks both. A
 * RemoteException is only logged, and getModel then returns 0.
 */
package com.talrelio.sunmi_plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

public final class ScannerConnection {
    public final Context context;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or unbind, so every
     * call checks it even while bound is true.
     */
    public ScanInterface scanner;
    /**
     * Becomes true as soon as bindService accepts the request, before the service is actually
     * connected; only unbind clears it.
     */
    public boolean bound = false;
    
    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder so that calls go either straight to a same-process
            // implementation or through the Proxy.
            scanner = ScanInterface.Stub.companion.asInterface(service);
            bound = true;
            Log.d("SunmiScannerMethod", "Scanner service connected");
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays until unbind; the system reconnects when the service is back.
            scanner = null;
            Log.d("SunmiScannerMethod", "Scanner service disconnected");
        }
    };
    
    static public final Companion companion = new Companion();

    public ScannerConnection(Context context) {
        this.context = context;
    }

    public final void bind() {
        // Once a bind request has succeeded, repeated calls do nothing, so the connection is never
        // registered twice.
        if (bound) return;
        
        try {
            Intent intent = new Intent();
            // Setting the package points the intent at a single app, which bindService needs for
            // an intent that has no component name.
            intent.setPackage("com.sunmi.scanner");
            intent.setAction("com.sunmi.scanner.IScanInterface");
            
            // bindService returns false when nothing matches the intent, which leaves bound false
            // so a later bind can try again. A thrown exception is only logged and also leaves
            // bound false. BIND_AUTO_CREATE starts the service if it is not running.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            Log.d("SunmiScannerMethod", "Binding scanner service");
        } catch (Exception e) {
            Log.e("SunmiScannerMethod", "Error connecting scanner service", e);
        }
    }

    public final void unbind() {
        if (bound) {
            try {
                // If unbindService throws, bound and scanner keep their old values.
                context.unbindService(connection);
                scanner = null;
                bound = false;
                Log.d("SunmiScannerMethod", "Scanner service disconnected");
            } catch (Exception e) {
                Log.e("SunmiScannerMethod", "Error disconnecting scanner service", e);
            }
        }
    }

    final public int getModel() {
        // Returns 0 when not bound, when the service has not connected yet and when the remote
        // call fails, so callers cannot tell these cases apart.
        if (!bound) return 0;
        try {
            return scanner != null ? scanner.getModel() : 0;
        } catch (RemoteException e) {
            Log.e("SunmiScannerMethod", "Error getting scanner model", e);
            return 0;
        }
    }

    /**
     * scan and stop follow the same pattern: they silently do nothing until the service is
     * connected.
     */
    public final void scan() {
        if (!bound) return;
        try {
            if (scanner != null) {
                scanner.scan();
            }
        } catch (RemoteException e) {
            Log.e("SunmiScannerMethod", "Error scanning", e);
        }
    }

    public final void stop() {
        if (!bound) return;
        try {
            if (scanner != null) {
                scanner.stop();
            }
        } catch (RemoteException e) {
            Log.e("SunmiScannerMethod", "Error stopping scanner", e);
        }
    }

    public static final class Companion {
    }

    public interface ScanInterface extends IInterface {
        abstract class Stub extends Binder implements ScanInterface {
            public static final StubCompanion companion = new StubCompanion();

            // Client-side proxy that marshals calls to the remote scanner service
            public static final class Proxy implements ScanInterface {
                public final IBinder remote;

                public Proxy(IBinder remote) {
                    this.remote = remote;
                }

                @Override
                public IBinder asBinder() {
                    return remote;
                }

                @Override
                public void scan() throws RemoteException {
                    Parcel data = Parcel.obtain();
                    try {
                        // The token must equal the descriptor that the service checks, which is
                        // the same string asInterface queries.
                        data.writeInterfaceToken("com.sunmi.scanner.IScanInterface");
                        // FLAG_ONEWAY sends the transaction without waiting for the service, so no
                        // reply parcel is passed.
                        remote.transact(2, data, null, FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                }

                @Override
                public void stop() throws RemoteException {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.sunmi.scanner.IScanInterface");
                        remote.transact(3, data, null, FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                }

                @Override
                public int getModel() throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.sunmi.scanner.IScanInterface");
                        // Flag 0 makes this a blocking call that fills reply. readException
                        // rethrows any exception the service wrote, before the int is read.
                        remote.transact(4, data, reply, 0);
                        reply.readException();
                        return reply.readInt();
                    } finally {
                        // Both parcels go back to the pool even when transact or readException
                        // throws.
                        reply.recycle();
                        data.recycle();
                    }
                }
            }

            public static final class StubCompanion {
                public final ScanInterface asInterface(IBinder obj) {
                    if (obj == null) return null;

                    // queryLocalInterface returns an object only when the implementation lives in
                    // this process; otherwise a new Proxy wraps the binder.
                    IInterface iin = obj.queryLocalInterface("com.sunmi.scanner.IScanInterface");
                    if (iin != null && iin instanceof ScanInterface) {
                        return (ScanInterface) iin;
                    }
                    return new Proxy(obj);
                }
            }
        }

        void scan() throws RemoteException;
        void stop() throws RemoteException;
        int getModel() throws RemoteException;
    }
}
