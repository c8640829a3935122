// Stand-in for the Sunmi scanner service (com.sunmi.scanner.IScanInterface), as ScannerConnection's
// Proxy calls it. Device file "sunmiScanner": {"model": N, "barcodes": [...], "readMs": N}:
// getModel answers the model; scan reads the next listed barcode after readMs (default 100) and sends
// it as the ACTION_DATA_CODE_RECEIVED broadcast with extra "data" (nothing when none is left);
// stop ends a pending scan.
package stubs.sunmi;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONObject;

final class SunmiScanner extends Binder {
    private static final String DESCRIPTOR = "com.sunmi.scanner.IScanInterface";
    private final Context context;
    private final JSONObject scanner;
    private final JSONArray barcodes;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int next;
    private Thread pending;

    SunmiScanner(Context context, JSONObject scanner) {
        this.context = context;
        this.scanner = scanner;
        this.barcodes = scanner.optJSONArray("barcodes") == null ? new JSONArray() : scanner.optJSONArray("barcodes");
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 2: // scan
                if (pending == null) {
                    Thread[] scan = new Thread[1];
                    scan[0] = new Thread(() -> {
                        try {
                            Thread.sleep(scanner.optLong("readMs", 100));
                        } catch (InterruptedException e) {
                            return;
                        }
                        main.post(() -> read(scan[0]));
                    });
                    pending = scan[0];
                    scan[0].setDaemon(true);
                    scan[0].start();
                }
                return true;
            case 3: // stop
                if (pending != null) {
                    pending.interrupt();
                    pending = null;
                }
                return true;
            case 4: // getModel
                reply.writeNoException();
                reply.writeInt(scanner.optInt("model"));
                return true;
            default:
                return false;
        }
    }

    /** On the main looper: the scan ends, unless stopped meanwhile, with the next barcode if any is left. */
    private void read(Thread scan) {
        if (pending != scan) {
            return;
        }
        pending = null;
        if (next < barcodes.length()) {
            context.sendBroadcast(new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED")
                    .putExtra("data", barcodes.optString(next++)));
        }
    }
}
