// Stand-in for the payment terminal's service app (package com.worldline.smartposapi.service):
// registers its six services with Robolectric for the intents WorldlineSmartposPlugin binds, each a
// Binder working on the device file's "smartpos" object. Without that object the actions are
// unbindable, as on a device without the service app.
package stubs.terminal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowApplication;

public final class TerminalServices {
    private static final String PACKAGE = "com.worldline.smartposapi.service";

    private TerminalServices() {
    }

    public static void register(Application app, JSONObject device) {
        ShadowApplication shadow = shadowOf(app);
        JSONObject terminal = device.optJSONObject("smartpos");
        Binder[] services = terminal == null ? new Binder[6] : new Binder[] {new ZentaLinBinder(terminal),
                new SecurityBinder(terminal), new PrinterBinder(terminal), new NfcBinder(terminal),
                new ChipCardBinder(terminal), new FeatureCheckBinder(terminal)};
        String[] actions = {"zentaLin", "security", "printer", "nfc", "chipCardReader", "featureCheck"};
        for (int i = 0; i < actions.length; i++) {
            if (services[i] == null) {
                shadow.declareActionUnbindable(actions[i]);
            } else {
                Intent intent = new Intent(actions[i]).putExtra("version", "v1").setPackage(PACKAGE);
                shadow.setComponentNameAndServiceForBindServiceForIntent(intent,
                        new ComponentName(PACKAGE, PACKAGE + "." + actions[i]), services[i]);
            }
        }
    }

    /** Writes a result as the Proxies read it: 0 for null, else 1 and the object's fields. */
    static void reply(Parcel reply, Parcelable value) {
        reply.writeNoException();
        if (value == null) {
            reply.writeInt(0);
        } else {
            reply.writeInt(1);
            value.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        }
    }

    /** A string member, null when absent or JSON null. */
    static String str(JSONObject object, String key) {
        return object == null || object.isNull(key) ? null : object.optString(key);
    }

    static byte[] bytes(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
