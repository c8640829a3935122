/*
 * Client half of the device agent's Binder interface. AgentSdkStub.asInterface turns an IBinder
 * into an AgentSdk, either the same-process object or a Proxy. Each Proxy call takes two pooled
 * Parcels, writes DESCRIPTOR and then its arguments in a fixed order, and transacts under its own
 * code from 1 to 12. It then calls readException before reading any result, and recycles both
 * parcels in finally. The codes, argument order and reply layout must match what the agent reads
 * and writes, so reordering any write changes the wire format.
 */
package com.norsarel.odin.agent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder contract of the device agent, client half.
 */
public interface AgentSdk extends IInterface {

  /**
   * Code 1: two ints, then two strings, in this order; the reply carries only the exception
   * status.
   */
  void log(int priority, int pid, String tag, String msg) throws RemoteException;

  /**
   * Code 2: only the listener's binder travels, and the agent later calls onLoggingToggled back
   * through it.
   */
  void registerLoggingListener(LoggingListener listener) throws RemoteException;

  /**
   * Code 3: the caller's token goes out as a strong binder, and the answer is a binder for the
   * lock.
   */
  AutomaticSleepLock acquireSleepLock(IBinder token) throws RemoteException;

  String getDeviceID() throws RemoteException;

  String getModelName() throws RemoteException;

  String getPairedPrinter() throws RemoteException;

  PrinterInfo getPrinterInfo() throws RemoteException;

  String getSCNEnrollStatus() throws RemoteException;

  String getMaintenanceMode() throws RemoteException;

  /**
   * Code 10: a 0/1 presence flag and the descriptor, then the flag, and a string comes back.
   */
  String updateApplication(ParcelFileDescriptor fd, boolean secure) throws RemoteException;

  /**
   * Raw Map, because Parcel.readHashMap returns an untyped HashMap.
   */
  Map getProperties(String packageName) throws RemoteException;

  void updateConfig(String packageName, String key, String value) throws RemoteException;

  public static abstract class AgentSdkStub extends Binder implements AgentSdk {

    /** The token each proxy call writes first; the agent checks it. */
    public static final String DESCRIPTOR = "com.norsarel.odin.agent.AgentSdk";

    /**
     * A null binder gives null, a local AgentSdk is used directly, anything else is wrapped in a
     * new Proxy.
     */
    public static AgentSdk asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      } else {
        // queryLocalInterface finds an object attached under DESCRIPTOR only when it lives in this
        // process; then calls skip parceling altogether.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return iin instanceof AgentSdk ? (AgentSdk)iin : new Proxy(obj);
      }
    }

    /**
     * Each method writes the token and its arguments, transacts under its own code and reads the
     * reply after readException, in the order the agent writes it.
     */
    public static class Proxy implements AgentSdk {
      /**
       * Every transaction goes through this binder, and asBinder hands it out so callers can
       * identify or link to the agent.
       */
      public IBinder remote;

      public Proxy(IBinder remote){
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      @Override
      public void log(int priority, int pid, String tag, String msg) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        // The finally block returns both parcels to the pool even when transact or readException
        // throws.
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(priority);
          _data.writeInt(pid);
          _data.writeString(tag);
          _data.writeString(msg);
          // Flag 0 makes a blocking two-way call, so a reply parcel is always filled before
          // readException runs.
          this.remote.transact(1, _data, _reply, 0);
          // If the agent wrote an exception into the reply, it is rethrown here, so no result is
          // read after a failure.
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void registerLoggingListener(LoggingListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null listener is written as a null binder.
          _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.remote.transact(2, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public AutomaticSleepLock acquireSleepLock(IBinder token) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        AutomaticSleepLock _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder(token);
          this.remote.transact(3, _data, _reply, 0);
          _reply.readException();
          // A null binder from the agent gives a null lock; any other binder is wrapped by
          // AutomaticSleepLock's own asInterface.
          _result = AutomaticSleepLock.AutomaticSleepLockStub.asInterface(_reply.readStrongBinder());
        } finally {
          _reply.recycle();
          _data.recycle();
        }

        return _result;
      }

      @Override
      public String getDeviceID() throws RemoteException {
        // Codes 4, 5, 6, 8 and 9 all go through readString; 7 is getPrinterInfo and 10 to 12 take
        // arguments, which is why the sequence has gaps here.
        return readString(4);
      }

      @Override
      public String getModelName() throws RemoteException {
        return readString(5);
      }

      @Override
      public String getPairedPrinter() throws RemoteException {
        return readString(6);
      }

      @Override
      public PrinterInfo getPrinterInfo() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        PrinterInfo _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          this.remote.transact(7, _data, _reply, 0);
          _reply.readException();
          // 0 for no paired printer, or 1 followed by the PrinterInfo fields.
          if (_reply.readInt() != 0) {
            // The fields are read in PrinterInfo's own write order: name, model, vendor.
            _result = PrinterInfo.CREATOR.createFromParcel(_reply);
          } else {
            _result = null;
          }
        } finally {
          _reply.recycle();
          _data.recycle();
        }

        return _result;
      }

      @Override
      public String getSCNEnrollStatus() throws RemoteException {
        return readString(8);
      }

      @Override
      public String getMaintenanceMode() throws RemoteException {
        return readString(9);
      }

      @Override
      public String updateApplication(ParcelFileDescriptor fd, boolean secure) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Same presence flag as PrinterInfo replies: 1 followed by the descriptor, or a lone 0
          // for null.
          if (fd != null) {
            _data.writeInt(1);
            // With flags 0, ParcelFileDescriptor.writeToParcel leaves the local descriptor open,
            // so the caller still owns and must close fd.
            fd.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          // A boolean is sent as an int, 1 for true and 0 for false.
          _data.writeInt(secure ? 1 : 0);
          this.remote.transact(10, _data, _reply, 0);
          _reply.readException();
          // The reply string may be null if the agent wrote null.
          _result = _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }

        return _result;
      }

      @Override
      public Map getProperties(String packageName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        Map _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(packageName);
          this.remote.transact(11, _data, _reply, 0);
          // The map is rebuilt with the Proxy's class loader, so any Parcelable values in it must
          // be classes that loader can find.
          _reply.readException();
          // Null when the agent wrote a null map.
          _result = _reply.readHashMap(getClass().getClassLoader());
        } finally {
          _reply.recycle();
          _data.recycle();
        }

        return _result;
      }

      @Override
      public void updateConfig(String packageName, String key, String value) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Three strings in a fixed order: packageName, key, value; a null one is written as a
          // null string.
          _data.writeString(packageName);
          _data.writeString(key);
          _data.writeString(value);
          this.remote.transact(12, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      /** The calls that send only the token and answer one string. */
      private String readString(int code) throws RemoteException {
        // For example, getModelName calls readString(5): it writes the token, transacts code 5,
        // checks for an exception and reads one string.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          this.remote.transact(code, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }

        return _result;
      }
    }
  }
}
