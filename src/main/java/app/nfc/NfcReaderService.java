/*
 * Client side of a Binder interface for reading and writing NFC cards, including sector access
 * through MifareSectorRequest. asInterface hands callers either the in-process implementation or a
 * Proxy. Every Proxy method runs the same cycle: obtain two Parcels, write the interface token and
 * the arguments, transact with a fixed code, rethrow any service exception, read a presence flag
 * and the result, then recycle both Parcels in finally. The codes 1 to 5 and the argument order
 * must match what the service reads.
 */
package app.nfc;

import eid.model.CardReadResult;
import eid.model.CardReadResultMifareSector;
import eid.model.MifareSectorRequest;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for the terminal's contactless (NFC) reader.
 * Clients go through Stub.Proxy, which packs each call into a Parcel under the descriptor string
 * and a fixed transaction code.
 */
public interface NfcReaderService extends IInterface {

  /**
   * Sent as transaction 1 with auth as a string; a null auth travels as a null string.
   */
  CardReadResult readNfcData(String auth) throws RemoteException;

  /**
   * Transaction 2, with no arguments after the token.
   */
  CardReadResult readNfcUid() throws RemoteException;

  /**
   * Transaction 3; auth is written before data, and the service must read them in that order.
   */
  CardReadResult writeNfcData(String auth, String data) throws RemoteException;

  /**
   * Transaction 4, the only call whose reply is a CardReadResultMifareSector rather than a
   * CardReadResult.
   */
  CardReadResultMifareSector readMifareSectors(MifareSectorRequest request) throws RemoteException;

  /**
   * Transaction 5 takes the same request type as readMifareSectors but replies with a plain
   * CardReadResult.
   */
  CardReadResult writeMifareSectors(MifareSectorRequest request) throws RemoteException;


  public static abstract class Stub extends Binder implements NfcReaderService {

    /**
     * A null binder gives null. A local NfcReaderService is used directly; any other binder is
     * wrapped in a new Proxy.
     */
    public static NfcReaderService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      } else {
        // The descriptor passed here is the same string each Proxy method writes as its interface
        // token, so the two must change together.
        IInterface iin = obj.queryLocalInterface("com.worldline.smartposapi.core.aidl.nfc.INfcReaderService");
        return iin instanceof NfcReaderService ? (NfcReaderService)iin : new Proxy(obj);
      }
    }

    /**
     * Client side of the contract. Each method writes the interface token and its arguments, calls
     * transact with its own code, and reads the reply in the order the service wrote it.
     */
    public static class Proxy implements NfcReaderService {
      /**
       * Every transact goes through this binder, and asBinder returns it unchanged.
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
      public CardReadResult readNfcData(String auth) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        CardReadResult _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.nfc.INfcReaderService");
          _data.writeString(auth);
          // Flags 0 makes this a blocking call that returns once the service has filled _reply. A
          // dead remote makes transact throw RemoteException, and the finally block still recycles
          // both parcels.
          this.remote.transact(1, _data, _reply, 0);

          // readException must come first: if the service wrote an exception, it is rethrown here
          // and no result is read.
          _reply.readException();
          // A 0 flag means the service returned null; any other value means a CardReadResult
          // follows in the reply.
          if (_reply.readInt() != 0) {
            _result = CardReadResult.CREATOR.createFromParcel(_reply);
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
      public CardReadResult readNfcUid() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        CardReadResult _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.nfc.INfcReaderService");
          this.remote.transact(2, _data, _reply, 0);

          _reply.readException();
          if (_reply.readInt() != 0) {
            _result = CardReadResult.CREATOR.createFromParcel(_reply);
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
      public CardReadResult writeNfcData(String auth, String data) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        CardReadResult _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.nfc.INfcReaderService");
          _data.writeString(auth);
          _data.writeString(data);
          this.remote.transact(3, _data, _reply, 0);

          _reply.readException();
          if (_reply.readInt() != 0) {
            _result = CardReadResult.CREATOR.createFromParcel(_reply);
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
      public CardReadResultMifareSector readMifareSectors(MifareSectorRequest request) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        CardReadResultMifareSector _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.nfc.INfcReaderService");
          // A null request is sent as a single 0 flag, so the service receives null.
          if (request != null) {
            _data.writeInt(1);
            request.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          this.remote.transact(4, _data, _reply, 0);

          _reply.readException();
          if (_reply.readInt() != 0) {
            // Parsing happens inside try, so the result is fully built before finally recycles
            // _reply.
            _result = CardReadResultMifareSector.CREATOR.createFromParcel(_reply);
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
      public CardReadResult writeMifareSectors(MifareSectorRequest request) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        CardReadResult _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.nfc.INfcReaderService");
          // A null request is sent as a single 0 flag, so the service receives null.
          if (request != null) {
            _data.writeInt(1);
            request.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          this.remote.transact(5, _data, _reply, 0);

          _reply.readException();
          if (_reply.readInt() != 0) {
            _result = CardReadResult.CREATOR.createFromParcel(_reply);
          } else {
            _result = null;
          }
        } finally {
          _reply.recycle();
          _data.recycle();
        }

        return _result;
      }
    }

  }
}
