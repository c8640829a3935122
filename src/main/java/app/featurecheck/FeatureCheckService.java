package app.featurecheck;

import app.model.Feature;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder contract telling which features the terminal has.
 * Clients go through Stub.Proxy, which packs each call into a Parcel under the descriptor string
 * and a fixed transaction code.
 */
public interface FeatureCheckService extends IInterface {

  List<Feature> getFeatures() throws RemoteException;

  boolean isFeatureAvailable(Feature feature) throws RemoteException;


  public static abstract class Stub extends Binder implements FeatureCheckService {

    /**
     * A null binder gives null. A local FeatureCheckService is used directly; any other binder is
     * wrapped in a new Proxy.
     */
    public static FeatureCheckService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      } else {
        IInterface iin = obj.queryLocalInterface("com.worldline.smartposapi.core.aidl.featurecheck.IFeatureCheckService");
        return iin instanceof FeatureCheckService ? (FeatureCheckService)iin : new Proxy(obj);
      }
    }

    /**
     * Client side of the contract. Each method writes the interface token and its arguments, calls
     * transact with its own code, and reads the reply in the order the service wrote it.
     */
    public static class Proxy implements FeatureCheckService {
      public IBinder remote;

      public Proxy(IBinder remote){
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      @Override
      public List<Feature> getFeatures() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        List<Feature> _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.featurecheck.IFeatureCheckService");
          this.remote.transact(1, _data, _reply, 0);

          _reply.readException();
          // Returns null when the service wrote a null list.
          _result = _reply.createTypedArrayList(Feature.CREATOR);
        } finally {
          _reply.recycle();
          _data.recycle();
        }

        return _result;
      }

      @Override
      public boolean isFeatureAvailable(Feature feature) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        boolean _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.featurecheck.IFeatureCheckService");
          // A null feature is sent as a single 0 flag, so the service receives null.
          if (feature != null) {
            _data.writeInt(1);
            feature.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          this.remote.transact(2, _data, _reply, 0);

          _reply.readException();
          _result = _reply.readInt() != 0;
        } finally {
          _reply.recycle();
          _data.recycle();
        }

        return _result;
      }
    }

  }
}
