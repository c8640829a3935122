package app.printer;

import app.model.ExtendedPrinterStatus;
import app.model.PrintLineObject;
import app.model.PrintObject;
import app.model.PrintResult;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder contract for the terminal's receipt printer.
 * Clients go through Stub.Proxy, which packs each call into a Parcel under the descriptor string
 * and a fixed transaction code.
 */
public interface PrinterService extends IInterface {

  PrintResult print(List<PrintObject> printObjects) throws RemoteException;

  int getMaxCharactersPerLine(PrintLineObject printLineObject) throws RemoteException;

  ExtendedPrinterStatus getExtendedStatus() throws RemoteException;


  public static abstract class Stub extends Binder implements PrinterService {

    /**
     * A null binder gives null. A local PrinterService is used directly; any other binder is
     * wrapped in a new Proxy.
     */
    public static PrinterService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      } else {
        IInterface iin = obj.queryLocalInterface("com.worldline.smartposapi.core.aidl.printer.IPrinterService");
        return iin instanceof PrinterService ? (PrinterService)iin : new Proxy(obj);
      }
    }

    /**
     * Client side of the contract. Each method writes the interface token and its arguments, calls
     * transact with its own code, and reads the reply in the order the service wrote it.
     */
    public static class Proxy implements PrinterService {
      public IBinder remote;

      public Proxy(IBinder remote){
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      @Override
      public PrintResult print(List<PrintObject> printObjects) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        PrintResult _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.printer.IPrinterService");
          // Count, then a 0/1 flag and the object (type tag first) for each element.
          _data.writeTypedList(printObjects);
          this.remote.transact(1, _data, _reply, 0);

          _reply.readException();
          if (_reply.readInt() != 0) {
            _result = PrintResult.CREATOR.createFromParcel(_reply);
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
      public int getMaxCharactersPerLine(PrintLineObject printLineObject) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        int _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.printer.IPrinterService");
          // A null printLineObject is sent as a single 0 flag, so the service receives null.
          if (printLineObject != null) {
            _data.writeInt(1);
            printLineObject.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          this.remote.transact(2, _data, _reply, 0);

          _reply.readException();
          _result = _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }

        return _result;
      }

      @Override
      public ExtendedPrinterStatus getExtendedStatus() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        ExtendedPrinterStatus _result;
        try {
          _data.writeInterfaceToken("com.worldline.smartposapi.core.aidl.printer.IPrinterService");
          this.remote.transact(3, _data, _reply, 0);

          _reply.readException();
          if (_reply.readInt() != 0) {
            _result = ExtendedPrinterStatus.CREATOR.createFromParcel(_reply);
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
