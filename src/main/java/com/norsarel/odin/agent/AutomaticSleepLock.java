package com.norsarel.odin.agent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of a sleep lock the agent hands out from acquireSleepLock, client half.
 */
public interface AutomaticSleepLock extends IInterface {

  void acquire(int alarm) throws RemoteException;

  void release() throws RemoteException;

  public static abstract class AutomaticSleepLockStub extends Binder implements AutomaticSleepLock {

    /** The token each proxy call writes first; the agent's lock checks it. */
    public static final String DESCRIPTOR = "com.norsarel.odin.agent.AutomaticSleepLock";

    /** A null binder gives null, a local lock is used directly, anything else gets a Proxy. */
    public static AutomaticSleepLock asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      } else {
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return iin instanceof AutomaticSleepLock ? (AutomaticSleepLock)iin : new Proxy(obj);
      }
    }

    /** Code 1 is acquire with its int argument, code 2 release. */
    public static class Proxy implements AutomaticSleepLock {
      public IBinder remote;

      public Proxy(IBinder remote){
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      @Override
      public void acquire(int alarm) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(alarm);
          this.remote.transact(1, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void release() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          this.remote.transact(2, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
}
