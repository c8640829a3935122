// Stand-in for the Sunmi status lamp service (com.sunmi.statuslampmanager.IStateLamp), as LampService's
// Proxy calls it. Device file "sunmiLamps": the lamps the device has, e.g. ["Led-1", "Led-2"], all out
// at start. Keeps each lamp's state (off, on, or blinking with its times), prints each change;
// closeAllLamp puts all out. A command for a lamp the device lacks is dropped with a line saying so.
package stubs.sunmi;

import android.os.Binder;
import android.os.Parcel;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;

final class SunmiLamps extends Binder {
    private static final String DESCRIPTOR = "com.sunmi.statuslampmanager.IStateLamp";
    private final Map<String, String> lamps = new LinkedHashMap<>();

    SunmiLamps(JSONArray names) {
        for (int i = 0; names != null && i < names.length(); i++) {
            lamps.put(names.optString(i), "off");
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1: { // controlLamp: status 0 lights, 1 puts out
                int status = data.readInt();
                set(data.readString(), status == 0 ? "on" : "off");
                break;
            }
            case 2: { // controlLampForLoop: status 0 starts blinking, 1 stops
                int status = data.readInt();
                long light = data.readLong();
                long putout = data.readLong();
                set(data.readString(), status == 0 ? "blinking " + light + "/" + putout + " ms" : "off");
                break;
            }
            case 3: // closeAllLamp
                for (String lamp : lamps.keySet()) {
                    set(lamp, "off");
                }
                break;
            default:
                return false;
        }
        reply.writeNoException();
        return true;
    }

    private void set(String lamp, String state) {
        if (!lamps.containsKey(lamp)) {
            System.out.println("sunmi lamp " + lamp + ": no such lamp");
        } else if (!state.equals(lamps.put(lamp, state))) {
            System.out.println("sunmi lamp " + lamp + " " + state);
        }
    }
}
