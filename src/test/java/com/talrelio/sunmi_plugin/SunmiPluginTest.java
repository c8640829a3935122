/*
 * Checks the Sunmi plugin's lamp, scanner and platform calls on x3000/sunmi_plugin and its scan
 * event channel. Each test plays a script with KioskHost.play and compares everything printed to
 * stdout, both answer lines and the device's own lamp lines. The device JSON gives a scanner
 * model, the barcodes it hands out in order and lamp names. An empty device shows the answers the
 * plugin falls back to.
 */
package com.talrelio.sunmi_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pelnedor.kiosk.KioskHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SunmiPluginTest {
    /**
     * Model 103 is above the availability threshold; A1 goes to the first completed scan and B2 to
     * the next.
     */
    private static final String DEVICE = "{sunmiScanner: {model: 103, barcodes: [A1, B2], readMs: 50},"
            + " sunmiLamps: [Led-1, Led-2]}";
    private static final String CALL = "call x3000/sunmi_plugin ";

    /** Plays the script on the device; returns what the app and the stand-ins printed. */
    private static String run(String device, String... script) throws Exception {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(text, true));
        try {
            // System.out::println is evaluated after setOut, so it binds to the capturing stream
            // and answer lines interleave with printed device lines in true order.
            KioskHost.play(new JSONObject(device), Arrays.asList(script), System.out::println);
        } finally {
            System.setOut(out);
        }
        // With (?m), ^ matches at each line start, so every whole line starting with "Intent = "
        // and its newline is dropped, and expectations need not list them.
        return text.toString().replaceAll("(?m)^Intent = .*\n", "");
    }

    @Test
    public void lampsTakeCommandsAndAreUnboundOnDetach() throws Exception {
        String text = run(DEVICE,
                CALL + "startForSingle {status: 0, lamp: Led-1}",
                CALL + "startForLoop {status: 0, lamp: Led-2}",
                CALL + "closeAllLamp");
        // A single lamp is switched on; a looped lamp blinks 500/500 ms; closeAllLamp switches
        // both off in order before answering.
        assertEquals("sunmi lamp Led-1 on\n" + "x3000/sunmi_plugin startForSingle -> success true\n"
                + "sunmi lamp Led-2 blinking 500/500 ms\n" + "x3000/sunmi_plugin startForLoop -> success true\n"
                + "sunmi lamp Led-1 off\n" + "sunmi lamp Led-2 off\n"
                + "x3000/sunmi_plugin closeAllLamp -> success true\n", text);
        // Lamp and scanner connections both let go when the engine detaches the plugin.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void lampCallsNeedLampAndStatus() throws Exception {
        String text = run(DEVICE,
                CALL + "startForSingle {status: 0}", CALL + "startForSingle {lamp: Led-1}",
                CALL + "startForLoop {status: 0}", CALL + "startForLoop {lamp: Led-1}");
        // Lamp is checked before status, so a call missing only the lamp reports "lamp is
        // required".
        assertEquals("x3000/sunmi_plugin startForSingle -> error ERROR \"lamp is required\" null\n"
                + "x3000/sunmi_plugin startForSingle -> error ERROR \"status is required\" null\n"
                + "x3000/sunmi_plugin startForLoop -> error ERROR \"lamp is required\" null\n"
                + "x3000/sunmi_plugin startForLoop -> error ERROR \"status is required\" null\n", text);
    }

    @Test
    public void scannerIsAvailableAboveModel100() throws Exception {
        // Split into two script lines below.
        String script = CALL + "getScannerModel\n" + CALL + "isScannerAvailable";
        assertEquals("x3000/sunmi_plugin getScannerModel -> success 103\n"
                + "x3000/sunmi_plugin isScannerAvailable -> success true\n", run(DEVICE, script.split("\n")));
        // Model exactly 100 is unavailable, so the threshold is strictly above 100.
        assertEquals("x3000/sunmi_plugin getScannerModel -> success 100\n"
                + "x3000/sunmi_plugin isScannerAvailable -> success false\n",
                run("{sunmiScanner: {model: 100}}", script.split("\n")));
    }

    @Test
    public void scansArriveAsEventsAndStopEndsAPendingScan() throws Exception {
        // The first scan gets A1 during the wait. The second is stopped before its read ends, so
        // no event follows. The third gets B2, and the fourth finds no barcode left and sends
        // nothing.
        String text = run(DEVICE, "listen x3000/sunmi_scanner_events",
                CALL + "scan", "wait 300", CALL + "scan", CALL + "stop", "wait 300",
                CALL + "scan", "wait 300", CALL + "scan", "wait 300", "cancel x3000/sunmi_scanner_events");
        String scan = "x3000/sunmi_plugin scan -> success null\n";
        assertEquals(scan + "x3000/sunmi_scanner_events event \"A1\"\n" + scan
                + "x3000/sunmi_plugin stop -> success null\n" + scan
                + "x3000/sunmi_scanner_events event \"B2\"\n" + scan, text);
    }

    @Test
    public void scanBroadcastsReachDartOnlyWhileListening() throws Exception {
        // Scanner broadcasts carry the code in the data extra.
        String broadcast = "broadcast com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED {data: ";
        String text = run(DEVICE, broadcast + "before}", "listen x3000/sunmi_scanner_events",
                broadcast + "during}", "cancel x3000/sunmi_scanner_events", broadcast + "after}");
        // Only the broadcast sent between listen and cancel reaches Dart.
        assertEquals("x3000/sunmi_scanner_events event \"during\"\n", text);
    }

    @Test
    public void withoutSunmiServicesThePluginFallsBack() throws Exception {
        // With no Sunmi services, the model is 0 and unavailable, scan and stop succeed without
        // events, and lamp calls answer false.
        String text = run("{}", CALL + "getScannerModel", CALL + "isScannerAvailable", CALL + "scan",
                CALL + "stop", CALL + "startForSingle {status: 0, lamp: Led-1}", CALL + "closeAllLamp");
        assertEquals("x3000/sunmi_plugin getScannerModel -> success 0\n"
                + "x3000/sunmi_plugin isScannerAvailable -> success false\n"
                + "x3000/sunmi_plugin scan -> success null\n" + "x3000/sunmi_plugin stop -> success null\n"
                + "x3000/sunmi_plugin startForSingle -> success false\n"
                + "x3000/sunmi_plugin closeAllLamp -> success false\n", text);
    }

    @Test
    public void platformInfoAndUnknownMethods() throws Exception {
        String text = run("{}", CALL + "getPlatformInfo", CALL + "reboot");
        // Only the prefix is checked, since the deviceModel value is not fixed by the device JSON;
        // reboot is unknown and gets notImplemented rather than an error.
        assertTrue(text, text.startsWith("x3000/sunmi_plugin getPlatformInfo -> success {\"androidVersion\":\"15\","
                + "\"sdkVersion\":35,\"deviceModel\":"));
        assertTrue(text, text.endsWith("x3000/sunmi_plugin reboot -> notImplemented\n"));
        assertFalse(text, text.contains("error"));
    }
}
