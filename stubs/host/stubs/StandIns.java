// Stand-in registry: sets up, from the device file, what the device offers the app under
// Robolectric (its NFC adapter and the stand-ins of the outside programs in stubs/).
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

public final class StandIns {
    private StandIns() {
    }

    /** The device file: the path given, or stubs/device.json. */
    public static JSONObject load(String path) throws Exception {
        return new JSONObject(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get(path == null ? "stubs/device.json" : path)), "UTF-8"));
    }

    public static void register(JSONObject device) {
        Application app = RuntimeEnvironment.getApplication();
        // "nfcAdapter": none (no NFC hardware), off or on.
        String nfc = device.optString("nfcAdapter", "none");
        boolean hasNfc = !nfc.equals("none");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, hasNfc);
        ShadowNfcAdapter.setNfcHardwareExists(hasNfc);
        if (hasNfc) {
            ((ShadowNfcAdapter) org.robolectric.shadow.api.Shadow.extract(NfcAdapter.getDefaultAdapter(app)))
                    .setEnabled(nfc.equals("on"));
        }
        stubs.sunmi.SunmiServices.register(app, device);
        stubs.agent.DeviceAgent.register(app, device);
        stubs.terminal.TerminalServices.register(app, device);
        stubs.orderman.OrdermanHost.register(app, device);
    }
}
