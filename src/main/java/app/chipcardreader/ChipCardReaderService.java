/*
 * Declares the five reader calls: open with a timeout, send an APDU, read the UID, read eID data
 * for a country code, and close. Stub.asInterface hands back the in-process object when one is
 * registered under the descriptor, and otherwise a Proxy over the remote binder. Proxy sends each
 * call under transaction codes 1 to 5, taken in declaration order. Those codes and the order of
 * the values written and read form the wire format, which the service must use in the same way.
 */
package app.chipcardreader;

import eid.model.ApduResponse;
import eid.model.CardOpenResult;
import eid.model.CardReadResult;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for the terminal's contact chip card reader.
 * Clients go through Stub.Proxy, which packs each call into a Parcel under the descriptor string
 * and a fixed transaction code.
 */
public interface ChipCardReaderService extends IInterface {

  CardOpenResult open(long timeout) throws RemoteException;

  void close() throws RemoteException;

  ApduResponse sendApdu(byte[] apdu, int bufferSize, boolean closeAfterResponse) throws RemoteException;

  CardReadResult readUid() throws RemoteException;

  CardReadResult readEidData(String isoCountryCode) throws RemoteException;


  /**
   * Stub supplies only asInterface here. An implementation extends it and provides the five calls.
   */
  public static abstract class Stub extends Binder implements ChipCardReaderService {

    /**
     * A null binder gives null. A local ChipCardReaderService is used directly; any other binder is
     * wrapped in a new Proxy.
     */
    public static ChipCardReaderService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      } else {
        // queryLocalInterface returns an object only when a binder in this process registered
        // itself under this descriptor, so a cross-process binder falls through to a new Proxy.
        IInterface iin = obj.queryLocalInterface("com.worldline.smartposapi.core.aidl.chipcardreader.IChipCardReaderService");
        return iin instanceof ChipCardReaderService ? (ChipCardReaderService)iin : new Proxy(obj);
      }
    }

    /**
     * Client side of the contract. Each method writes the interface token and its arguments, calls
     * transact with its own code, and reads the reply in the order the service wrote it.
     */
    public static class Proxy implements ChipCardReaderService {
      /**
       * The remote binder that every call is sent through, and also what asBinder returns.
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
      public CardOpenResult open(long timeout) throws RemoteException {
        // Both parcels come from Parcel's pool and are recycled in the finally block, so they go
        // back to the pool whether the call returns or throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        CardOpenResult _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.chipcardreader.IChipCardReaderService");
          _data.writeLong(timeout);
          // Code 1 selects open. Flags of 0 make this a two-way call, so transact returns only
          // after the reply parcel is filled.
          this.remote.transact(1, _data, _reply, 0);

          // readException must come first: it rethrows an exception the service wrote into the
          // reply before any result is read.
          _reply.readException();
          // The int is a presence flag: non-zero means a CardOpenResult follows in the reply, and
          // zero stands for a null result.
          if (_reply.readInt() != 0) {
            _result = CardOpenResult.CREATOR.createFromParcel(_reply);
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
      public void close() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.chipcardreader.IChipCardReaderService");
          this.remote.transact(2, _data, _reply, 0);

          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public ApduResponse sendApdu(byte[] apdu, int bufferSize, boolean closeAfterResponse) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        ApduResponse _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.chipcardreader.IChipCardReaderService");
          // The arguments go out in a fixed order: the APDU bytes, then bufferSize, then the flag.
          // writeByteArray writes the length ahead of the bytes, and Parcel has no boolean write,
          // so closeAfterResponse is sent as 1 or 0.
          _data.writeByteArray(apdu);
          _data.writeInt(bufferSize);
          _data.writeInt(closeAfterResponse ? 1 : 0);
          this.remote.transact(3, _data, _reply, 0);

          _reply.readException();
          if (_reply.readInt() != 0) {
            _result = ApduResponse.CREATOR.createFromParcel(_reply);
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
      public CardReadResult readUid() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        CardReadResult _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.chipcardreader.IChipCardReaderService");
          // readUid sends only the interface token, with no arguments.
          this.remote.transact(4, _data, _reply, 0);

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
      public CardReadResult readEidData(String isoCountryCode) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        CardReadResult _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.chipcardreader.IChipCardReaderService");
          // writeString writes the country code as the only argument, and a null string is also
          // written and read back as null.
          _data.writeString(isoCountryCode);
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
