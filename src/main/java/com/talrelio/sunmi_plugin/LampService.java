/*
 * Binds to the device's status lamp service through an explicit intent and drives its lamps over
 * Binder. init only starts the bind, and the ServiceConnection callback fills lamp later. Until
 * then, and after release or a disconnect, the control methods answer false. Each control method
 * forwards to LampInterface, whose Proxy packs the arguments into a Parcel behind the interface
 * token and a fixed transaction code, then reads back any exception the service raised. Call init
 * before controlling lamps and release with a Context when done.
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

/** Client of the device's status lamp service: bound in init, unbound in release. */
public final class LampService {
    // Lit and dark time of one blink when a lamp loops, in milliseconds.
    static final long LOOP_LIGHT_MS = 500;
    static final long LOOP_PUTOUT_MS = 500;

    /**
     * Null until onServiceConnected runs, and null again after a disconnect or release; every
     * control method checks it along with bound.
     */
    public LampInterface lamp;
    public boolean bound = false;

    /**
     * The same instance goes to both bindService and unbindService, which need one object to pair
     * the bind with its release.
     */
    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface gives a Proxy for a binder from another process, or null for a null
            // binder, which leaves the control methods answering false.
            lamp = LampInterface.Stub.companion.asInterface(service);
            bound = true;
            Log.d("SunmiLampMethod", "Lamp service connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays until release; the system reconnects when the service is back.
            lamp = null;
            Log.d("SunmiLampMethod", "Lamp service disconnected");
        }
    };

    /**
     * Does nothing while bound, so repeated calls make no second binding.
     */
    public final void init(Context context) {
        if (bound) return;

        try {
            Intent intent = new Intent();
            // Current Android only binds services through explicit intents; setting the package
            // makes this one explicit.
            intent.setPackage("com.sunmi.statuslampmanager");
            intent.setAction("com.sunmi.statuslamp.service");

            // bindService only starts the bind and returns whether it began. lamp stays null until
            // the connection callback arrives on the main thread, so a control call made right
            // after init answers false.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            Log.d("SunmiLampMethod", "Binding lamp service");
        } catch (Exception e) {
            Log.e("SunmiLampMethod", "Error connecting lamp service", e);
        }
    }

    public final void release(Context context) {
        if (bound) {
            try {
                // unbindService does not trigger onServiceDisconnected, so lamp and bound are
                // cleared here.
                context.unbindService(connection);
                lamp = null;
                bound = false;
                Log.d("SunmiLampMethod", "Lamp service disconnected");
            } catch (Exception e) {
                Log.e("SunmiLampMethod", "Error disconnecting lamp service", e);
            }
        }
    }

    /** status 0 lights the lamp, 1 puts it out; answers whether the lamp service took the command. */
    public final boolean startForSingle(int status, String lampName) {
        // Only RemoteException is caught below, so any other exception that readException rethrows
        // from the service reaches the caller.
        if (!bound || lamp == null) return false;
        try {
            lamp.controlLamp(status, lampName);
            return true;
        } catch (RemoteException e) {
            Log.e("SunmiLampMethod", "Error controlling lamp", e);
            return false;
        }
    }

    /** status 0 starts the lamp blinking, 1 stops it; answers whether the lamp service took the command. */
    public final boolean startForLoop(int status, String lampName) {
        if (!bound || lamp == null) return false;
        try {
            // Passes the fixed 500 ms lit and 500 ms dark times, so one blink cycle lasts 1000 ms.
            lamp.controlLampForLoop(status, LOOP_LIGHT_MS, LOOP_PUTOUT_MS, lampName);
            return true;
        } catch (RemoteException e) {
            Log.e("SunmiLampMethod", "Error looping lamp", e);
            return false;
        }
    }

    public final boolean closeAllLamp() {
        if (!bound || lamp == null) return false;
        try {
            lamp.closeAllLamp();
            return true;
        } catch (RemoteException e) {
            Log.e("SunmiLampMethod", "Error closing lamps", e);
            return false;
        }
    }

    public interface LampInterface extends IInterface {
        abstract class Stub extends Binder implements LampInterface {
            public static final StubCompanion companion = new StubCompanion();

            // Client-side proxy that marshals calls to the remote lamp service
            public static final class Proxy implements LampInterface {
                public final IBinder remote;

                public Proxy(IBinder remote) {
                    this.remote = remote;
                }

                @Override
                public IBinder asBinder() {
                    return remote;
                }

                @Override
                public void controlLamp(int status, String lamp) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        // The token must match the descriptor the service enforces. The writes
                        // after it must keep the order and types the service reads.
                        data.writeInterfaceToken("com.sunmi.statuslampmanager.IStateLamp");
                        data.writeInt(status);
                        data.writeString(lamp);
                        // Code 1 selects controlLamp on the service side, as 2 and 3 select the
                        // other two calls. Flags 0 make the call wait for the reply.
                        remote.transact(1, data, reply, 0);
                        // Rethrows an exception that the service wrote into the reply; returns
                        // quietly when the service reported none.
                        reply.readException();
                    } finally {
                        // Both parcels go back to the pool even when transact or readException
                        // throws.
                        reply.recycle();
                        data.recycle();
                    }
                }

                @Override
                public void controlLampForLoop(int status, long lightTime, long putoutTime, String lamp)
                        throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.sunmi.statuslampmanager.IStateLamp");
                        data.writeInt(status);
                        data.writeLong(lightTime);
                        data.writeLong(putoutTime);
                        data.writeString(lamp);
                        remote.transact(2, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }

                @Override
                public void closeAllLamp() throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.sunmi.statuslampmanager.IStateLamp");
                        remote.transact(3, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }
            }

            public static final class StubCompanion {
                public final LampInterface asInterface(IBinder obj) {
                    if (obj == null) return null;

                    // A binder living in this process can hand back its own implementation, which
                    // is then used directly without marshalling.
                    IInterface iin = obj.queryLocalInterface("com.sunmi.statuslampmanager.IStateLamp");
                    if (iin != null && iin instanceof LampInterface) {
                        return (LampInterface) iin;
                    }
                    // Any other binder gets wrapped, so calls travel through transact.
                    return new Proxy(obj);
                }
            }
        }

        void controlLamp(int status, String lamp) throws RemoteException;
        void controlLampForLoop(int status, long lightTime, long putoutTime, String lamp) throws RemoteException;
        void closeAllLamp() throws RemoteException;
    }
}
