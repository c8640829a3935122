/*
 * Drives the plugin's method channel through KioskHost.play: each test loads a device file, sends
 * a list of calls, and compares the answer lines with the expected ones in order. Each answer
 * reads "METHOD -> success JSON", "-> error CODE message details" or "-> notImplemented", one per
 * call. Calls within one play share state, so later answers depend on earlier ones, such as APNs
 * added, NFC data written, or the card reader opened and closed. The printer tests also capture
 * what is written to System.out, and one test attaches the plugin to activities directly to count
 * its service bindings.
 */
package x3000.online.worldline_smartpos_plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ServiceConnection;

import com.pelnedor.kiosk.KioskHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIns;

/** The plugin's jobs as KioskHost joins it, against the stand-in terminal of the example device files. */
@RunWith(RobolectricTestRunner.class)
public class WorldlineSmartposPluginTest {
    /**
     * The device file most tests play against; the idle and absent tests name their own.
     */
    private static final String TERMINAL = "examples/smartpos-device.json";
    /**
     * The trailing space matters: replacing it strips both the channel name and the blank after
     * it, so each answer line starts with the method name.
     */
    private static final String CHANNEL = "worldline_smartpos_plugin ";

    /** Plays "METHOD [ARGS]" calls on the plugin's channel; answers without the channel name or an ERROR's text. */
    private static List<String> play(String device, String... calls) throws Exception {
        // Each call becomes one script line "call <channel> METHOD [ARGS]", where ARGS is the JSON
        // the test writes after the method name.
        List<String> script = new ArrayList<>();
        for (String call : calls) {
            script.add("call " + CHANNEL + call);
        }
        List<String> out = new ArrayList<>();
        // Everything after "error ERROR" is cut, so ERROR answers are compared by code alone,
        // while other codes such as INVALID_ARGUMENTS keep their message and details in the
        // expected text.
        KioskHost.play(StandIns.load(device), script, line -> out.add(line.replace(CHANNEL, "").replaceAll("error ERROR .*", "error ERROR")));
        return out;
    }

    @Test
    public void deviceInformation() throws Exception {
        // Memory rows keep used = total - free: 2048 - 912 = 1136 MB of RAM, and 16 - 9 = 7 GB
        // internal. The disconnected ethernet interface answers ipv4 null, and getScreenInfo
        // answers notImplemented.
        assertEquals(Arrays.asList(
                "getPlatformVersion -> success \"Android 15\"",
                "getFirmwareVersion -> success \"3.12.4-r7\"",
                "getSerialNumber -> success \"SPX-2024-000381\"",
                "getDeviceMode -> success {\"mode\":\"PRODUCTION\",\"isProduction\":true}",
                "getBatteryStatus -> success {\"level\":76.5,\"isCharging\":true}",
                "getMemoryStats -> success {\"storages\":[{\"name\":\"RAM\",\"total\":2048,\"free\":912,\"used\":1136,\"buffer\":64,\"cache\":310,\"unit\":\"MB\"},"
                        + "{\"name\":\"internal\",\"total\":16,\"free\":9,\"used\":7,\"buffer\":0,\"cache\":1,\"unit\":\"GB\"}]}",
                "getCPUStats -> success {\"usage\":23.5,\"upTime\":86400,\"processes\":214}",
                "getNetworkInfo -> success {\"wifi\":[{\"name\":\"wlan0\",\"macAddress\":\"A4:5E:60:12:34:56\",\"connected\":true,\"ipv4\":\"192.0.2.57\"}],"
                        + "\"ethernet\":[{\"name\":\"eth0\",\"macAddress\":\"A4:5E:60:12:34:57\",\"connected\":false,\"ipv4\":null}],"
                        + "\"activeNetwork\":{\"ssid\":\"Shop-WiFi\",\"interfaceName\":\"wlan0\",\"ipv4\":\"192.0.2.57\",\"subnetMask\":\"255.255.255.0\","
                        + "\"gateway\":\"192.0.2.1\",\"macAddress\":\"A4:5E:60:12:34:56\"}}",
                "requestSupportedCiphers -> success [\"AES-256-GCM\",\"TDES-CBC\",\"RSA-2048\"]",
                "getScreenInfo -> notImplemented"),
                play(TERMINAL, "getPlatformVersion", "getFirmwareVersion", "getSerialNumber", "getDeviceMode",
                        "getBatteryStatus", "getMemoryStats", "getCPUStats", "getNetworkInfo", "requestSupportedCiphers",
                        "getScreenInfo"));
    }

    @Test
    public void features() throws Exception {
        // CHIP_CARD_READER is a known name that the device lacks, so it answers false. Lowercase
        // "printer" is not accepted as a name at all, so names are matched by case.
        assertEquals(Arrays.asList(
                "getAvailableFeatures -> success [\"ZENTALIN\",\"SECURITY\",\"PRINTER\",\"NFC\",\"FEATURE_CHECK\"]",
                "isFeatureAvailable -> success true",
                "isFeatureAvailable -> success false",
                "isFeatureAvailable -> error INVALID_FEATURE \"Invalid feature name: printer\" null",
                "isFeatureAvailable -> error INVALID_ARGUMENTS \"Feature name is required\" null"),
                play(TERMINAL, "getAvailableFeatures", "isFeatureAvailable {\"feature\": \"PRINTER\"}",
                        "isFeatureAvailable {\"feature\": \"CHIP_CARD_READER\"}", "isFeatureAvailable {\"feature\": \"printer\"}",
                        "isFeatureAvailable"));
    }

    /** selectSimApn replaces the carrier's APN, deleteSimApn adds one (absent fields as ""), slot ids are the SIM slots'. */
    @Test
    public void simApns() throws Exception {
        // The seven APN fields that the calls leave out, each answered as an empty string in
        // getSimData.
        String empty = "\"apnUsername\":\"\",\"apnPassword\":\"\",\"serverAddress\":\"\",\"authenticationType\":\"\",\"apnType\":\"\",\"countryCodes\":\"\",\"mobileNetworkCodes\":\"\"";
        // Traced: slot 1 holds no APN for the carrier named, so selectSimApn answers
        // NO_SUCH_CARRIER. deleteSimApn then adds that APN with apnName "" and the rest empty. The
        // second delete finds it already there and keeps apnName "" rather than taking "x". A call
        // without slotId gets UNKNOWN_SLOT, and one without apn fails with INVALID_ARGUMENTS.
        // getSimData shows the resulting state.
        assertEquals(Arrays.asList(
                "selectSimApn -> success {\"status\":\"UPDATED\"}",
                "selectSimApn -> success {\"status\":\"NO_SUCH_CARRIER\"}",
                "deleteSimApn -> success {\"status\":\"ADDED\"}",
                "deleteSimApn -> success {\"status\":\"ALREADY_EXISTS\"}",
                "deleteSimApn -> success {\"status\":\"UNKNOWN_SLOT\"}",
                "selectSimApn -> error INVALID_ARGUMENTS \"APN data is required\" null",
                "getSimData -> success [{\"slotId\":\"0\",\"imei\":\"356938035643809\",\"apns\":[{\"carrierName\":\"Proximus\",\"apnName\":\"b.be\"," + empty + "}]},"
                        + "{\"slotId\":\"1\",\"imei\":\"356938035643817\",\"apns\":[{\"carrierName\":\"Orange\",\"apnName\":\"\"," + empty + "}]}]",
                "getSimSlotIds -> success [\"0\",\"1\"]"),
                play(TERMINAL, "selectSimApn {\"slotId\": \"0\", \"apn\": {\"carrierName\": \"Proximus\", \"apnName\": \"b.be\"}}",
                        "selectSimApn {\"slotId\": \"1\", \"apn\": {\"carrierName\": \"Orange\"}}",
                        "deleteSimApn {\"slotId\": \"1\", \"apn\": {\"carrierName\": \"Orange\"}}",
                        "deleteSimApn {\"slotId\": \"1\", \"apn\": {\"carrierName\": \"Orange\", \"apnName\": \"x\"}}",
                        "deleteSimApn {\"apn\": {}}", "selectSimApn {\"slotId\": \"0\"}", "getSimData", "getSimSlotIds"));
    }

    /** All six object types and an unknown one, with the plugin's defaults for absent values. */
    @Test
    public void printer() throws Exception {
        // Receipts are written to System.out, so it is swapped for an autoflushing UTF-8 buffer
        // while the calls run.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        List<String> answers;
        try {
            // Eight objects go in: the left-only LEFT_RIGHT and the SIGNATURE print nothing, which
            // leaves six. LIST_OF_LINES gives two lines and each other object gives one, hence "6
            // objects in 7 lines".
            answers = play(TERMINAL, "printDocument {\"document\": [{\"type\": \"LINE\", \"data\": \"SHOP\", "
                            + "\"printLineProperties\": {\"fontSize\": 48, \"textAlignment\": \"CENTER\"}}, "
                            + "{\"type\": \"LIST_OF_LINES\", \"listOfLines\": [{\"data\": \"a\"}, {\"printLineProperties\": {\"textAlignment\": \"RIGHT\"}, \"data\": \"b\"}]}, "
                            + "{\"type\": \"LEFT_RIGHT\", \"printLineObjectLeft\": {\"data\": \"Tea\"}, \"printLineObjectRight\": {\"data\": \"2.50\"}}, "
                            + "{\"type\": \"LEFT_RIGHT\", \"printLineObjectLeft\": {\"data\": \"dropped\"}}, "
                            + "{\"type\": \"EMPTY_LINES\"}, {\"type\": \"SIGNATURE\"}, "
                            + "{\"type\": \"IMAGE\", \"imageSource\": {\"imagePath\": \"/logo.png\"}, \"imageProperties\": {}}, "
                            + "{\"type\": \"BARCODE\", \"contents\": \"42\", \"printBarcodeProperties\": {}}]}",
                    "printDocument {\"document\": [{\"type\": \"IMAGE\", \"imageSource\": {\"imageByteArray\": [1, \"x\"]}}]}",
                    "printDocument",
                    "getMaxCharactersPerLine {\"printLineObject\": {\"printLineProperties\": {\"fontSize\": 16}}}",
                    "getMaxCharactersPerLine {\"printLineObject\": {\"data\": \"x\"}}",
                    "getMaxCharactersPerLine", "getExtendedStatusOfPrinter");
        } finally {
            // Restored in finally, so a failing play still gives System.out back to later tests.
            System.setOut(stdout);
        }
        // The second document's byte array holds a string among its bytes and ends in ERROR. Font
        // size 16 gives 48 characters per line, and a line object without properties gives 32.
        assertEquals(Arrays.asList(
                "printDocument -> success {\"status\":\"OK\",\"message\":\"Printed 6 objects in 7 lines\"}",
                "printDocument -> error ERROR",
                "printDocument -> error INVALID_ARGUMENTS \"Document data is required\" null",
                "getMaxCharactersPerLine -> success 48",
                "getMaxCharactersPerLine -> success 32",
                "getMaxCharactersPerLine -> error INVALID_ARGUMENTS \"PrintLineObject is required\" null",
                "getExtendedStatusOfPrinter -> success {\"status\":\"OK\",\"statusCode\":0}"), answers);
        // Only one receipt appears, 32 columns between the bars, because the failed second
        // document prints nothing. SHOP is centred (14 + 4 + 14), and Tea and 2.50 sit at both
        // edges with 25 spaces between them. EMPTY_LINES gives one blank line, and the empty image
        // and barcode properties fall back to 200x200 and QR_CODE 200x80.
        assertEquals(String.join("\n",
                "+--------------------------------+ receipt 1",
                "|              SHOP              |",
                "|a                               |",
                "|                               b|",
                "|Tea                         2.50|",
                "|                                |",
                "|   [image 200x200: /logo.png]   |",
                "|      [QR_CODE 200x80: 42]      |",
                "+--------------------------------+", ""), printed.toString("UTF-8"));
    }

    @Test
    public void nfcReader() throws Exception {
        String card = "\"uid\":\"04A23B7C9D5E80\"";
        // Traced: a wrong key and a missing key both give AUTHENTICATION_FAILED. The write with a
        // lowercase key succeeds, and the read with the same key in uppercase returns points=150,
        // so keys match regardless of case and written data stays for later calls.
        assertEquals(Arrays.asList(
                "readNfcUID -> success {\"status\":\"SUCCESS\"," + card + ",\"nfcData\":null}",
                "readNfcData -> success {\"status\":\"AUTHENTICATION_FAILED\"," + card + ",\"nfcData\":null}",
                "writeNfcData -> success {\"status\":\"AUTHENTICATION_FAILED\"," + card + ",\"nfcData\":null}",
                "writeNfcData -> success {\"status\":\"SUCCESS\"," + card + ",\"nfcData\":\"points=150\"}",
                "readNfcData -> success {\"status\":\"SUCCESS\"," + card + ",\"nfcData\":\"points=150\"}",
                "readMifareSectors -> success {\"status\":\"SUCCESS\"," + card + ",\"data\":[]}",
                "writeMifareSectors -> success {\"status\":\"SUCCESS\"," + card + ",\"nfcData\":null}",
                "writeMifareSectors -> error INVALID_ARGUMENTS \"MifareSectorRequest is required\" null"),
                play(TERMINAL, "readNfcUID", "readNfcData {\"auth\": \"000000000000\"}",
                        "writeNfcData {\"data\": \"points=0\"}", "writeNfcData {\"auth\": \"ffffffffffff\", \"data\": \"points=150\"}",
                        "readNfcData {\"auth\": \"FFFFFFFFFFFF\"}", "readMifareSectors {\"mifareSectorRequest\": {}}",
                        "writeMifareSectors {\"mifareSectorRequest\": {\"sectors\": [1]}}", "writeMifareSectors"));
    }

    /** APDUs need an open card; the defaults (5000 ms, 255 bytes, stay open, "BE") and the reader's close. */
    @Test
    public void chipCardReader() throws Exception {
        // Reused with or without closeAfterResponse by appending the rest of the JSON object after
        // it.
        String select = "sendAPDU {\"apdu\": \"hex:00A4040C0CA000000177504B43532D3135\"";
        // Traced: the select before openCardReader gets CARD_NOT_OPEN. With bufferSize 12 instead
        // of the default 255, the APDU that answered above gets BUFFER_TOO_SMALL.
        // closeAfterResponse true answers and then closes, so the next select is CARD_NOT_OPEN
        // again. readEidData defaults to country BE and answers NOT_SUPPORTED for NL, and a
        // timeout of 5000000000, above Integer.MAX_VALUE (2147483647), ends in ERROR.
        assertEquals(Arrays.asList(
                "sendAPDU -> success {\"status\":\"CARD_NOT_OPEN\",\"responseData\":null}",
                "openCardReader -> success {\"status\":\"SUCCESS\",\"atr\":\"hex:3B9813400AA503010101AD1311\"}",
                "sendAPDU -> success {\"status\":\"SUCCESS\",\"responseData\":\"hex:9F7F2A40826300900000009000\"}",
                "sendAPDU -> success {\"status\":\"SUCCESS\",\"responseData\":\"hex:6D00\"}",
                "sendAPDU -> success {\"status\":\"BUFFER_TOO_SMALL\",\"responseData\":null}",
                "sendAPDU -> success {\"status\":\"SUCCESS\",\"responseData\":\"hex:9000\"}",
                "sendAPDU -> success {\"status\":\"CARD_NOT_OPEN\",\"responseData\":null}",
                "sendAPDU -> error INVALID_ARGUMENTS \"APDU data is required\" null",
                "readChipCardUID -> success {\"status\":\"SUCCESS\",\"uid\":\"53C41A22\",\"nfcData\":null}",
                "readEidData -> success {\"status\":\"SUCCESS\",\"uid\":\"53C41A22\",\"nfcData\":null}",
                "readEidData -> success {\"status\":\"NOT_SUPPORTED\",\"uid\":\"53C41A22\",\"nfcData\":null}",
                "openCardReader -> error ERROR",
                "closeCardReader -> success true"),
                play(TERMINAL, select + "}", "openCardReader", "sendAPDU {\"apdu\": \"hex:80CA9F7F00\"}",
                        "sendAPDU {\"apdu\": \"hex:00B0000010\"}", "sendAPDU {\"apdu\": \"hex:80CA9F7F00\", \"bufferSize\": 12}",
                        select + ", \"closeAfterResponse\": true}", select + "}", "sendAPDU {}", "readChipCardUID",
                        "readEidData", "readEidData {\"isoCountryCode\": \"NL\"}", "openCardReader {\"timeout\": 5000000000}",
                        "closeCardReader"));
    }

    /** A terminal without cards and out of paper: nothing printed, no card answers. */
    @Test
    public void idleTerminal() throws Exception {
        // Stdout is captured as in printer(), so the test can prove that nothing reached the
        // receipt output.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        List<String> answers;
        try {
            answers = play("examples/smartpos-idle-device.json", "getDeviceMode",
                    "printDocument {\"document\": [{\"type\": \"LINE\", \"data\": \"x\"}]}", "getExtendedStatusOfPrinter",
                    "readNfcUID", "readMifareSectors {\"mifareSectorRequest\": {}}", "openCardReader", "readEidData");
        } finally {
            System.setOut(stdout);
        }
        // The printer status comes back as OUT_OF_PAPER with statusCode 2, and printDocument
        // reports it as a success answer instead of an error. Each card call answers NO_CARD with
        // a null uid, data or atr.
        assertEquals(Arrays.asList(
                "getDeviceMode -> success {\"mode\":\"DEVELOPMENT\",\"isProduction\":false}",
                "printDocument -> success {\"status\":\"OUT_OF_PAPER\",\"message\":\"Not printed: printer is OUT_OF_PAPER\"}",
                "getExtendedStatusOfPrinter -> success {\"status\":\"OUT_OF_PAPER\",\"statusCode\":2}",
                "readNfcUID -> success {\"status\":\"NO_CARD\",\"uid\":null,\"nfcData\":null}",
                "readMifareSectors -> success {\"status\":\"NO_CARD\",\"uid\":null,\"data\":null}",
                "openCardReader -> success {\"status\":\"NO_CARD\",\"atr\":null}",
                "readEidData -> success {\"status\":\"NO_CARD\",\"uid\":null,\"nfcData\":null}"), answers);
        assertEquals("", printed.toString("UTF-8"));
    }

    /** A configuration change releases the old activity's six bindings and binds them again from the new one. */
    @Test
    public void aConfigurationChangeBindsAgainFromTheNewActivity() throws Exception {
        // The device's services are registered before the plugin starts, so its bindings resolve
        // to them.
        StandIns.register(StandIns.load(TERMINAL));
        // The shadow's list of bound connections; the asserts below read its size again after each
        // lifecycle step without fetching it anew.
        List<ServiceConnection> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        WorldlineSmartposPlugin plugin = new WorldlineSmartposPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), new BinaryMessenger()));
        plugin.onAttachedToActivity(new ActivityPluginBinding(Robolectric.setupActivity(Activity.class)));
        assertEquals(6, bound.size());
        // Detaching for a configuration change must release all six bindings before the new
        // activity binds them again.
        plugin.onDetachedFromActivityForConfigChanges();
        assertEquals(0, bound.size());
        plugin.onReattachedToActivityForConfigChanges(new ActivityPluginBinding(Robolectric.setupActivity(Activity.class)));
        assertEquals(6, bound.size());
        // A final detach must also leave no binding behind.
        plugin.onDetachedFromActivity();
        assertEquals(0, bound.size());
    }

    @Test
    public void withoutTerminalServicesEveryServiceIsNotConnected() throws Exception {
        // The absent device file offers no terminal services, so every call, closeCardReader
        // included, must fail.
        List<String> answers = play("examples/smartpos-absent-device.json", "getSerialNumber",
                "isFeatureAvailable {\"feature\": \"NFC\"}", "requestSupportedCiphers", "printDocument",
                "getExtendedStatusOfPrinter", "readNfcUID", "closeCardReader");
        // Seven calls and seven answers: each call gets exactly one.
        assertEquals(7, answers.size());
        for (String answer : answers) {
            // The answer itself is the failure message, so a wrong line shows in the report.
            assertEquals(answer, true, answer.contains(" -> error SERVICE_NOT_CONNECTED "));
        }
    }
}
