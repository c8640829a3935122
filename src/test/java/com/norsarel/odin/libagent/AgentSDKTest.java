/*
 * Exercises AgentSDK as AgentSDKBinder delivers it, against a fake device agent configured per
 * test from JSON. bind registers that agent, routes its output lines into agentLines, and creates
 * the binder. It then runs the main looper so the availability callback has fired before the SDK
 * is returned. Tests check the SDK's answers and the lines the agent printed for each request.
 */
package com.norsarel.odin.libagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.agent.DeviceAgent;

/** AgentSDK as the app gets it from AgentSDKBinder, against the agent stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AgentSDKTest {
    /**
     * Shared by every bind in one test, so lines accumulate. A concurrent list, because forwarded
     * log lines land after the logging call returns while the test reads the list.
     */
    private final List<String> agentLines = new CopyOnWriteArrayList<>();

    /** Binds an agent described by the JSON (org.json syntax), or none when null. */
    private AgentSDK bind(String agent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // org.json accepts unquoted keys and single quotes, so the agent JSON can be written
        // inline; a null agent gives an empty object.
        DeviceAgent stand = DeviceAgent.register(app, new JSONObject(agent == null ? "{}" : "{agent: " + agent + "}"));
        // register may return null, and then there is no output to route.
        if (stand != null) {
            stand.out = agentLines::add;
        }
        AgentSDK[] sdk = new AgentSDK[1];
        AgentSDKBinder binder = AgentSDKBinder.create(app, new AgentSDKBinder.Callbacks() {
            @Override
            public void onAgentAvailable(AgentSDK agentSdk) {
                sdk[0] = agentSdk;
            }

            @Override
            public void onAgentLost() {
            }
        });
        // A null binder means there is no agent to bind, which noAgentGivesNoBinder relies on.
        if (binder == null) {
            return null;
        }
        // Runs the pending main-looper tasks that deliver onAgentAvailable; without this, sdk[0]
        // would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return sdk[0];
    }

    @Test
    public void noAgentGivesNoBinder() throws Exception {
        assertNull(bind(null));
    }

    @Test
    public void deviceCallsAnswerFromTheAgent() throws Exception {
        AgentSDK sdk = bind("{deviceId: 'ODN-1', deviceName: 'Till', maintenanceMode: 'TRUE',"
                + " printer: {mac: 'AA:BB', model: 'Kitchen', vendor: 'Panasonic'},"
                + " scn: {enrolled: true, siteId: 'S1', siteName: 'Cafe'}}");
        assertEquals("ODN-1", sdk.getDeviceID());
        assertEquals("Till", sdk.getDeviceName());
        assertEquals("AA:BB", sdk.getPairedPrinter());
        PairedPrinter printer = sdk.getPairedPrinter2();
        assertEquals(new PairedPrinter("AA:BB", "Kitchen", PairedPrinter.Protocol.Panasonic), printer);
        assertEquals("Kitchen", printer.getName());
        assertEquals("SCNEnrollStatus{enrolled=true, siteId='S1', siteName='Cafe'}", sdk.getSCNEnrollStatus().toString());
        // 'TRUE' counts as active, as does 'true' in scnJsonAndMaintenanceText, while 'on' does
        // not.
        assertTrue(sdk.isMaintenanceModeActive());
    }

    @Test
    public void silentAgentGivesEmptyOrNull() throws Exception {
        // An agent with no fields answers empty strings for the identifiers and null for the
        // structured values.
        AgentSDK sdk = bind("{}");
        assertEquals("", sdk.getDeviceID());
        assertEquals("", sdk.getDeviceName());
        assertNull(sdk.getPairedPrinter2());
        assertNull(sdk.getSCNEnrollStatus());
        assertNull(sdk.isMaintenanceModeActive());
        assertNull(sdk.getAppConfig().getValue("host_address"));
    }

    @Test
    public void printerFallsBackToLegacyMacAndMapsEveryVendor() throws Exception {
        // With only a MAC, the printer uses the MAC as its name and falls back to one fixed
        // protocol.
        PairedPrinter legacy = bind("{printer: {mac: 'AA:BB'}}").getPairedPrinter2();
        assertEquals(new PairedPrinter("AA:BB", "AA:BB", PairedPrinter.Protocol.Bixolon), legacy);
        assertEquals("AA:BB", legacy.getName());
        for (PairedPrinter.Protocol protocol : PairedPrinter.Protocol.values()) {
            // Each Protocol constant's name works as the vendor text.
            assertEquals(protocol, bind("{printer: {mac: 'M', model: 'P', vendor: '" + protocol + "'}}")
                    .getPairedPrinter2().getProtocol());
        }
    }

    @Test
    public void scnJsonAndMaintenanceText() throws Exception {
        // Not enrolled, whether stated or missing, drops the site fields. Enrolled without a site
        // name gives null, and text that is not JSON gives null.
        String[][] cases = {
                {"{enrolled: false, siteId: 'S1'}", "SCNEnrollStatus{enrolled=false, siteId='null', siteName='null'}"},
                {"{siteId: 'S1', siteName: 'Cafe'}", "SCNEnrollStatus{enrolled=false, siteId='null', siteName='null'}"},
                {"{enrolled: true, siteId: 'S1'}", "null"},
                {"'not json'", "null"},
        };
        for (String[] c : cases) {
            // The case's input doubles as the failure message.
            assertEquals(c[0], c[1], String.valueOf(bind("{scn: " + c[0] + "}").getSCNEnrollStatus()));
        }
        assertTrue(bind("{maintenanceMode: 'true'}").isMaintenanceModeActive());
        assertFalse(bind("{maintenanceMode: 'on'}").isMaintenanceModeActive());
    }

    @Test
    public void appConfigParsesAndWrites() throws Exception {
        String uri = "content://com.norsarel.odin.agent.files/config/ab12cd/";
        AppConfig config = bind("{config: {'com.pelnedor.kiosk': {flag: 'TRUE', other: 'yes', port: '5123',"
                + " logo: '" + uri + "', host: 'orderman.local', empty: ''}}, files: {'" + uri + "': 'logo bytes'}}")
                .getAppConfig();
        assertTrue(config.getBoolean("flag"));
        assertFalse(config.getBoolean("other"));
        assertNull(config.getBoolean("missing"));
        assertEquals(Integer.valueOf(5123), config.getInteger("port"));
        assertNull(config.getInteger("missing"));
        assertEquals("logo bytes", new String(config.getFile("logo").readAllBytes(), StandardCharsets.UTF_8));
        // The hash is the last path segment of the file URI, here ab12cd from .../config/ab12cd/.
        assertEquals("ab12cd", config.getFileHash("logo"));
        // An empty value names no file, so getFile gives null instead of failing.
        assertNull(config.getFile("empty"));
        assertNull(config.getFileHash("missing"));
        try {
            config.getFileHash("host");
            fail();
        } catch (Exception e) {
            assertEquals("The value of key (host) is not a file", e.getMessage());
        }
        // Values of any type are stored as their text, so 80 reads back as "80" and false as
        // "false".
        config.setValue("host", "till-7");
        config.setValue("port", 80);
        config.setValue("flag", false);
        assertEquals("till-7", config.getValue("host"));
        assertEquals("80", config.getValue("port"));
        assertEquals("false", config.getValue("flag"));
    }

    @Test
    public void sleepLockAcquiresAndReleases() throws Exception {
        AutoSleepLock lock = bind("{}").createAutoSleepLock();
        lock.acquire(5000);
        lock.release();
        // Lock number, timeout and earlier state come from the agent's own record of the two
        // calls.
        assertEquals(List.of("agent: sleep lock 1 acquire 5000 (was free)", "agent: sleep lock 1 release (was held)"),
                agentLines);
    }

    @Test
    public void loggingOffKeepsLogLinesAndOnForwardsThem() throws Exception {
        bind("{logging: false}");
        Log.i("Till", "paid");
        // Gives forwarding time to happen, so the empty list shows that nothing was forwarded.
        Thread.sleep(300);
        assertEquals(List.of(), agentLines);

        bind("{logging: true}");
        // The trailing newlines collapse to one in the forwarded line. The loop below waits up to
        // 200 × 10 ms = 2 s for it.
        Log.i("Till", "paid\n\n");
        String line = "agent: log I/Till(0): paid\n";
        for (int i = 0; i < 200 && !agentLines.contains(line); i++) {
            Thread.sleep(10);
        }
        assertEquals(List.of(line), agentLines);
    }

    @Test
    public void selfUpdateSwitchAndAgentRefusal() throws Exception {
        // Any existing file will do as the package to send.
        File apk = new File("pom.xml");
        try {
            // Refused before the agent is asked, so no agent line appears.
            bind("{config: {'com.pelnedor.kiosk': {self_update_disabled: 'true'}}}").updateMyApplication(apk, false);
            fail();
        } catch (Exception e) {
            assertEquals("Self-update of this application is disabled", e.getMessage());
        }
        assertEquals(List.of(), agentLines);

        // With the flag written as 'TRUE' and secure set to true, the request does reach the
        // agent.
        bind("{config: {'com.pelnedor.kiosk': {self_update_disabled: 'TRUE'}}}").updateMyApplication(apk, true);
        assertEquals(List.of("agent: update requested with a file (secure=true)"), agentLines);

        try {
            // The agent's refusal text becomes the exception message.
            bind("{updateRefusal: 'bad signature'}").updateMyApplication(apk, false);
            fail();
        } catch (Exception e) {
            assertEquals("bad signature", e.getMessage());
        }
    }
}
