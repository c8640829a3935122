package app.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder contract for the terminal's security module.
 * Clients go through Stub.Proxy, which packs each call into a Parcel under the descriptor string
 * and a fixed transaction code.
 */
public interface SecurityService extends IInterface {

  List<String> getSupportedCiphers() throws RemoteException;


  public static abstract class Stub extends Binder implements SecurityService {

    /**
     * A null binder gives null. A local SecurityService is used directly; any other binder is
     * wrapped in a new Proxy.
     */
    public static SecurityService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      } else {
        IInterface iin = obj.queryLocalInterface("com.worldline.smartposapi.core.aidl.security.ISecurityService");
        return iin instanceof SecurityService ? (SecurityService)iin : new Proxy(obj);
      }
    }

    /**
     * Client side of the contract. Each method writes the interface token and its arguments, calls
     * transact with its own code, and reads the reply in the order the service wrote it.
     */
    public static class Proxy implements SecurityService {
      public IBinder remote;

      public Proxy(IBinder remote){
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      @Override
      public List<String> getSupportedCiphers() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        List<String> _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.security.ISecurityService");
          this.remote.transact(1, _data, _reply, 0);

          _reply.readException();
          // Returns null when the service wrote a null list.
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
