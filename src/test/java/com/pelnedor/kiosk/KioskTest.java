/*
 * Checks three channel handlers that KioskHost.play drives under Robolectric. The first is a
 * migration channel that answers getMigrationConfig with JSON handed in by a launch intent. The
 * second is an updater channel that reports the platform version, and the third is a device-info
 * channel whose NFC fields follow the device's nfcAdapter setting. Each test passes a device
 * description and a script of lines, then compares the answer lines collected in order.
 * MigrationDataManager.INSTANCE is shared across tests, so it is cleared before each one.
 */
package com.pelnedor.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KioskTest {
    /**
     * Script line asking the migration channel for its config; both migration tests end with it so
     * the stored state shows up in the output.
     */
    private static final String GET = "call com.pelnedor.kiosk/migration getMigrationConfig";

    @Before
    public void clearMigration() {
        // The singleton outlives a test, so without this, data stored by the first migration test
        // would make the hasData checks of the other fail, depending on run order.
        MigrationDataManager.INSTANCE.clear();
    }

    /**
     * Collects one string per answer or event, in the order play emits them.
     */
    private static List<String> play(String device, String... script) throws Exception {
        List<String> out = new ArrayList<>();
        KioskHost.play(new JSONObject(device), Arrays.asList(script), out::add);
        return out;
    }

    @Test
    public void migrationIntentIsAnsweredToDart() throws Exception {
        // migrationData is a JSON string inside the launch extras; getMigrationConfig answers with
        // that same string, still quoted, and any other method gets notImplemented.
        assertEquals(Arrays.asList(
                        "com.pelnedor.kiosk/migration getMigrationConfig -> success \"{\\\"store\\\":\\\"7\\\"}\"",
                        "com.pelnedor.kiosk/migration other -> notImplemented"),
                play("{}", "launch com.pelnedor.kiosk.migration {\"migrationData\": \"{\\\"store\\\":\\\"7\\\"}\"}",
                        GET, "call com.pelnedor.kiosk/migration other"));
        assertEquals("7", MigrationDataManager.INSTANCE.getValue("store"));
        // Once data is stored, an absent key reads as "", unlike the null returned when nothing is
        // stored at all.
        assertEquals("", MigrationDataManager.INSTANCE.getValue("missing"));
    }

    @Test
    public void malformedMigrationAndPlainLaunchStoreNothing() throws Exception {
        // Unparseable migrationData stores nothing, so the config answer is null.
        assertEquals(Arrays.asList("com.pelnedor.kiosk/migration getMigrationConfig -> success null"),
                play("{}", "launch com.pelnedor.kiosk.migration {\"migrationData\": \"{not json\"}", GET));
        assertFalse(MigrationDataManager.INSTANCE.hasData());
        assertNull(MigrationDataManager.INSTANCE.getValue("store"));
        // A launch with another action is ignored even though it carries migrationData.
        assertEquals(Arrays.asList("com.pelnedor.kiosk/migration getMigrationConfig -> success null"),
                play("{}", "launch android.intent.action.VIEW {\"migrationData\": \"{}\"}", GET));
        // An empty string also leaves no data.
        MigrationDataManager.INSTANCE.setMigrationJsonString("");
        assertFalse(MigrationDataManager.INSTANCE.hasData());
    }

    @Test
    public void platformVersion() throws Exception {
        assertEquals(Arrays.asList("x3000_apk_updater getPlatformVersion -> success \"Android 15\"",
                        "x3000_apk_updater other -> notImplemented"),
                play("{}", "call x3000_apk_updater getPlatformVersion", "call x3000_apk_updater other"));
    }

    @Test
    public void deviceInfoFollowsTheNfcAdapter() throws Exception {
        // The three nfcAdapter values map as asserted: none gives hasNfc false and not_available,
        // off gives hasNfc true and disabled, and on gives enabled with nfcEnabled true.
        String none = play("{\"nfcAdapter\": \"none\"}", "call talrelio/device_info_plugin getDeviceInfo").get(0);
        assertTrue(none, none.contains("\"hasNfc\":false,\"nfcStatus\":\"not_available\",\"nfcEnabled\":false"));
        assertTrue(none, none.endsWith("\"platform\":\"android\",\"osVersion\":\"15\"}"));
        String off = play("{\"nfcAdapter\": \"off\"}", "call talrelio/device_info_plugin getDeviceInfo").get(0);
        assertTrue(off, off.contains("\"hasNfc\":true,\"nfcStatus\":\"disabled\",\"nfcEnabled\":false"));
        String on = play("{\"nfcAdapter\": \"on\"}", "call talrelio/device_info_plugin getDeviceInfo").get(0);
        assertTrue(on, on.contains("\"hasNfc\":true,\"nfcStatus\":\"enabled\",\"nfcEnabled\":true"));
    }
}
