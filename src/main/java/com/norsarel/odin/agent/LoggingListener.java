package com.norsarel.odin.agent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback through which the agent switches log collection on or off. The agent calls into the
 * app, so the app's side is the receiving Stub.
 */
public interface LoggingListener extends IInterface {

  void onLoggingToggled(boolean enabled) throws RemoteException;

  public static abstract class LoggingListenerStub extends Binder implements LoggingListener {

    /** The token the agent writes before each callback. */
    public static final String DESCRIPTOR = "com.norsarel.odin.agent.LoggingListener";

    public LoggingListenerStub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    /** Code 1 is onLoggingToggled, its switch written as an int (0 = off). */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code == 1) {
        data.enforceInterface(DESCRIPTOR);
        onLoggingToggled(data.readInt() != 0);
        if (reply != null) {
          reply.writeNoException();
        }
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }
  }
}
