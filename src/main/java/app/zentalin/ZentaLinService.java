/*
 * Defines a binder interface for querying device information and for adding or updating an Apn on
 * a given slot. The information covers network, firmware, serial number, processor, storage,
 * battery, device details and available features. Stub.asInterface turns an IBinder into a usable
 * object, wrapping remote binders in Proxy. Each Proxy method that calls the service follows one
 * pattern: obtain request and reply Parcels, write the token and any arguments, transact with a
 * fixed code, and hand off to a process-wide default implementation when the transaction is not
 * handled. Otherwise it reads the exception status and the result, and it recycles both Parcels in
 * finally.
 */
package app.zentalin;

import app.model.Apn;
import app.model.ApnResult;
import app.model.BatteryStatus;
import app.model.CpuStats;
import app.model.DeviceInfo;
import app.model.NetworkInfo;
import app.model.NetworkInfo2;
import app.model.StorageInfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ZentaLinService extends IInterface {


  NetworkInfo getNetworkInfo() throws RemoteException;

  List<NetworkInfo2> getNetworkInfos() throws RemoteException;

  String getFirmwareVersion() throws RemoteException;

  String getSerialNumber() throws RemoteException;

  CpuStats getCpuStats() throws RemoteException;

  StorageInfo getStorageInfo() throws RemoteException;

  BatteryStatus getBatteryStatus() throws RemoteException;

  DeviceInfo getDeviceInfo() throws RemoteException;

  /**
   * The slot is sent as a string and the Apn as a flagged Parcelable. The result may be null when
   * the service sends none.
   */
  ApnResult addApn(String slotId, Apn apn) throws RemoteException;

  ApnResult updateApn(String slotId, Apn apn) throws RemoteException;

  List<String> getAvailableFeatures() throws RemoteException;

  /**
   * Stub supplies the static entry points, and its default-implementation lookup reads the same
   * static field that Proxy methods consult.
   */
  public static abstract class Stub extends Binder implements ZentaLinService{

    /**
     * Returns whatever was stored in Proxy.sDefaultImpl, or null if nothing has been assigned.
     */
    public static ZentaLinService getDefaultImpl() {
      return ZentaLinService.Stub.Proxy.sDefaultImpl;
    }

    /**
     * A null binder gives null. If the binder's local interface is a ZentaLinService, that
     * object is used directly with no marshalling. Otherwise the binder is wrapped in a new Proxy.
     */
    public static ZentaLinService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      } else {
        // This token string must be identical to the one every Proxy method writes with
        // writeInterfaceToken. A binder registered under a different descriptor yields no local
        // interface and is wrapped instead.
        IInterface iin = obj.queryLocalInterface("com.worldline.smartposapi.core.aidl.zentalin.IZentaLinService");
        return iin instanceof ZentaLinService ? (ZentaLinService)iin : new Proxy(obj);
      }
    }

    public static class Proxy implements ZentaLinService {
      /**
       * Shared by all proxies in the process. When a transaction returns false, each Proxy method
       * forwards the same call, with the same arguments, to this object if it is non-null.
       */
      public static ZentaLinService sDefaultImpl;

      /**
       * The binder that all transactions go through; asBinder returns it unchanged.
       */
      public IBinder remote;


      /**
       * Holds the binder without checking it; asInterface only constructs a Proxy for a non-null
       * binder.
       */
      public Proxy(IBinder remote){
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      @Override
      public String getSerialNumber() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        String _result;
        try {
          // The interface token goes first in every request so the receiving side can check that
          // the caller targets this interface.
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.zentalin.IZentaLinService");
          // Transaction code 1 selects this method; each method's code is fixed and must match the
          // receiver. When transact reports false and a default implementation is set, that
          // implementation serves the call instead. The early return still runs the finally block,
          // so both Parcels are recycled.
          if (!this.remote.transact(1, _data, _reply, 0) && ZentaLinService.Stub.getDefaultImpl() != null) {
            return ZentaLinService.Stub.getDefaultImpl().getSerialNumber();
          }

          // readException rethrows any exception the service wrote into the reply before the
          // result is read, so a failed remote call surfaces here rather than as a garbled value.
          _reply.readException();
          _result = _reply.readString();
        } finally {
          // Recycling returns both Parcels to the pool. Neither may be used after this point,
          // which is why the result is read inside try.
          _reply.recycle();
          _data.recycle();
        }

        return _result;
      }

      @Override
      public DeviceInfo getDeviceInfo() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        DeviceInfo _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.zentalin.IZentaLinService");
          if (!this.remote.transact(2, _data, _reply, 0) && ZentaLinService.Stub.getDefaultImpl() != null) {
            return ZentaLinService.Stub.getDefaultImpl().getDeviceInfo();
          }

          _reply.readException();
          // Parcelable results are preceded by an int flag: 0 means the service returned null, and
          // anything else means a DeviceInfo follows.
          if (_reply.readInt() != 0) {
            _result = DeviceInfo.CREATOR.createFromParcel(_reply);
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
      public String getFirmwareVersion() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        String _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.zentalin.IZentaLinService");
          if (!this.remote.transact(3, _data, _reply, 0) && ZentaLinService.Stub.getDefaultImpl() != null) {
            return ZentaLinService.Stub.getDefaultImpl().getFirmwareVersion();
          }

          _reply.readException();
          _result = _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }

        return _result;
      }

      @Override
      public BatteryStatus getBatteryStatus() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        BatteryStatus _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.zentalin.IZentaLinService");
          if (!this.remote.transact(4, _data, _reply, 0) && ZentaLinService.Stub.getDefaultImpl() != null) {
            return ZentaLinService.Stub.getDefaultImpl().getBatteryStatus();
          }

          _reply.readException();
          if (_reply.readInt() != 0) {
            _result = BatteryStatus.CREATOR.createFromParcel(_reply);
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
      public StorageInfo getStorageInfo() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        StorageInfo _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.zentalin.IZentaLinService");
          if (!this.remote.transact(5, _data, _reply, 0) && ZentaLinService.Stub.getDefaultImpl() != null) {
            return ZentaLinService.Stub.getDefaultImpl().getStorageInfo();
          }

          _reply.readException();
          if (_reply.readInt() != 0) {
            _result = StorageInfo.CREATOR.createFromParcel(_reply);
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
      public CpuStats getCpuStats() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        CpuStats _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.zentalin.IZentaLinService");
          if (!this.remote.transact(6, _data, _reply, 0) && ZentaLinService.Stub.getDefaultImpl() != null) {
            return ZentaLinService.Stub.getDefaultImpl().getCpuStats();
          }

          _reply.readException();
          if (_reply.readInt() != 0) {
            _result = CpuStats.CREATOR.createFromParcel(_reply);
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
      public NetworkInfo getNetworkInfo() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        NetworkInfo _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.zentalin.IZentaLinService");
          if (!this.remote.transact(7, _data, _reply, 0) && ZentaLinService.Stub.getDefaultImpl() != null) {
            return ZentaLinService.Stub.getDefaultImpl().getNetworkInfo();
          }

          _reply.readException();
          if (_reply.readInt() != 0) {
            _result = NetworkInfo.CREATOR.createFromParcel(_reply);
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
      public List<NetworkInfo2> getNetworkInfos() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        List<NetworkInfo2> _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.zentalin.IZentaLinService");
          if (!this.remote.transact(8, _data, _reply, 0) && ZentaLinService.Stub.getDefaultImpl() != null) {
            return ZentaLinService.Stub.getDefaultImpl().getNetworkInfos();
          }

          _reply.readException();
          // createTypedArrayList reads an element count and then each NetworkInfo2 through its
          // CREATOR. A negative count from the service gives null instead of a list.
          _result = _reply.createTypedArrayList(NetworkInfo2.CREATOR);
        } finally {
          _reply.recycle();
          _data.recycle();
        }

        return _result;
      }

      @Override
      public ApnResult addApn(String slotId, Apn apn) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        ApnResult _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.zentalin.IZentaLinService");
          // The slot string goes before the Apn. updateApn writes the same layout and differs only
          // in its transaction code.
          _data.writeString(slotId);
          // A null apn is sent as a single 0 flag, so the service receives null rather than an
          // empty Apn.
          if (apn != null) {
            _data.writeInt(1);
            // Apn.writeToParcel appends its nine strings directly after the flag.
            apn.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }

          if (!this.remote.transact(10, _data, _reply, 0) && ZentaLinService.Stub.getDefaultImpl() != null) {
            // The default implementation gets the original slotId and apn objects, not the Parcel,
            // so it sees a null apn as null.
            return ZentaLinService.Stub.getDefaultImpl().addApn(slotId, apn);
          }

          _reply.readException();
          if (_reply.readInt() != 0) {
            _result = ApnResult.CREATOR.createFromParcel(_reply);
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
      public ApnResult updateApn(String slotId, Apn apn) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        ApnResult _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.zentalin.IZentaLinService");
          _data.writeString(slotId);
          if (apn != null) {
            _data.writeInt(1);
            apn.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }

          // Code 11 distinguishes this call from addApn, whose request bytes are otherwise built
          // the same way.
          if (!this.remote.transact(11, _data, _reply, 0) && ZentaLinService.Stub.getDefaultImpl() != null) {
            return ZentaLinService.Stub.getDefaultImpl().updateApn(slotId, apn);
          }

          _reply.readException();
          if (_reply.readInt() != 0) {
            _result = ApnResult.CREATOR.createFromParcel(_reply);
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
      public List<String> getAvailableFeatures() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        List<String> _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.zentalin.IZentaLinService");
          if (!this.remote.transact(12, _data, _reply, 0) && ZentaLinService.Stub.getDefaultImpl() != null) {
            return ZentaLinService.Stub.getDefaultImpl().getAvailableFeatures();
          }

          _reply.readException();
          // Reads a count and then that many strings; as with typed lists, a negative count yields
          // null.
          _result = _reply.createStringArrayList();
        } finally {
          _reply.recycle();
          _data.recycle();
        }

        return _result;
      }
    }

  }
}
