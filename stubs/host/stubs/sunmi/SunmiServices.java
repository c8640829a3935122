// Sets up, from the device file, the Sunmi services the Sunmi plugin binds: the scanner
// ("sunmiScanner") and the status lamps ("sunmiLamps"). A device without one cannot bind it.
package stubs.sunmi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.json.JSONObject;

public final class SunmiServices {
    private SunmiServices() {
    }

    public static void register(Application app, JSONObject device) {
        JSONObject scanner = device.optJSONObject("sunmiScanner");
        offer(app, "com.sunmi.scanner", "com.sunmi.scanner.IScanInterface",
                scanner == null ? null : new SunmiScanner(app, scanner));
        offer(app, "com.sunmi.statuslampmanager", "com.sunmi.statuslamp.service",
                device.has("sunmiLamps") ? new SunmiLamps(device.optJSONArray("sunmiLamps")) : null);
    }

    private static void offer(Application app, String pkg, String action, IBinder service) {
        if (service == null) {
            shadowOf(app).declareActionUnbindable(action);
            return;
        }
        Intent intent = new Intent().setPackage(pkg).setAction(action);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(pkg, service.getClass().getName()), service);
    }
}
