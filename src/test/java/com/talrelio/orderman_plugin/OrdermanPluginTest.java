/*
 * Exercises the Orderman plugin's method channel and its session, connection and messages event
 * channels, mostly through KioskHost.play. The device JSON places an Orderman host on a free local
 * port and optionally adds an agent config. Scripts first initialize messaging and listen on all
 * three streams, then connect, query, send and disconnect. Their wait lines give the host time to
 * answer, so the expected lists show answers and events interleaved in arrival order. One test
 * drives the plugin directly through a messenger to show that an activity configuration change
 * keeps the session. Others cover argument checks, agent updates and password rejection.
 */
package com.talrelio.orderman_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pelnedor.kiosk.KioskHost;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIns;

/** The Orderman plugin as the start joins it, against the Orderman host and agent stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OrdermanPluginTest {
    /**
     * Method channel name; the three event channels reuse it with /session, /connection and
     * /messages appended.
     */
    private static final String P = "talrelio/orderman_plugin";
    /**
     * The serial number is required: the same call with {} answers INVALID_ARGUMENT.
     */
    private static final String INIT = "call " + P + " initializeMessaging {\"serialNumber\": \"SN-1\"}";
    /**
     * INIT comes first so that play's subList drops exactly its answer; listen lines add no output
     * of their own, as every expected list shows.
     */
    private static final String[] LISTEN = {INIT, "listen " + P + "/session", "listen " + P + "/connection",
            "listen " + P + "/messages"};
    /**
     * Its answer depends on whether initAgent ran and on the agent config, as the last two tests
     * trace.
     */
    private static final String UPDATE = "call " + P + " updateApkWithAgent {\"path\": \"pom.xml\"}";
    /**
     * Set fresh before each test; the host in the device JSON listens here and connectToServer
     * scripts dial it.
     */
    private int port;

    @Before
    public void freePort() throws Exception {
        // Binding port 0 makes the OS pick a free port; try-with-resources closes the socket at
        // once so the host can take the port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
    }

    /** A device with an Orderman host on the free port and an agent whose config is given. */
    private String device(String password, String config) {
        // Builds lenient JSON (unquoted keys, single quotes) that org.json accepts. The id HOST is
        // what session events report as remoteId, and a non-empty password leads to a rejection. A
        // null config leaves out the agent entirely, while "{}" gives an agent with an empty
        // config; the two cases differ in initAgent's answer.
        return "{ordermanHost: {address: '127.0.0.1', port: " + port + ", id: 'HOST', password: '" + password + "'}"
                + (config == null ? "" : ", agent: {config: {'com.pelnedor.kiosk': " + config + "}}") + "}";
    }

    /**
     * Callers must pass a script that starts with INIT, since the first output line is dropped.
     */
    private static List<String> play(String device, String... script) throws Exception {
        List<String> out = new ArrayList<>();
        KioskHost.play(new JSONObject(device), Arrays.asList(script), out::add);
        // From after initializeMessaging's answer.
        return out.subList(1, out.size());
    }

    /**
     * Prepends LISTEN, so each script runs initialized and listening on all three streams.
     */
    private static String[] with(String... lines) {
        List<String> script = new ArrayList<>(Arrays.asList(LISTEN));
        script.addAll(Arrays.asList(lines));
        return script.toArray(new String[0]);
    }

    @Test
    public void messagesAreEchoedOverTheSessionUntilDisconnect() throws Exception {
        // connectToServer answers at once, and the session and connection events follow during the
        // wait. The message é comes back as its UTF-8 bytes C3 A9. After disconnect, sendMessage
        // still answers success, but the failure arrives as a SEND_FAILED error on the messages
        // stream.
        assertEquals(Arrays.asList(
                        P + " connectToServer -> success null",
                        P + "/session event {\"event\":\"newSession\",\"remoteId\":\"HOST\"}",
                        P + "/connection event \"Ethernet\"",
                        P + " isConnected -> success true",
                        P + " getConnectionState -> success \"Ethernet\"",
                        P + " getConnectionDetails -> success {\"remoteId\":\"HOST\",\"state\":\"Ethernet\",\"clientSide\":true}",
                        P + " sendMessage -> success null",
                        P + "/messages event \"hex:C3A9\"",
                        P + " sendBinaryData -> success null",
                        P + "/messages event \"hex:00FF\"",
                        P + " disconnect -> success null",
                        P + "/connection event \"None\"",
                        P + " isConnected -> success false",
                        P + " getConnectionState -> success \"None\"",
                        P + " sendMessage -> success null",
                        P + "/messages error SEND_FAILED \"Not connected: None\" null"),
                play(device("", null), with(
                        "call " + P + " connectToServer {\"ip\": \"127.0.0.1\", \"port\": " + port + "}", "wait 1000",
                        "call " + P + " isConnected", "call " + P + " getConnectionState",
                        "call " + P + " getConnectionDetails", "call " + P + " sendMessage {\"message\": \"\u00e9\"}",
                        "wait 1000", "call " + P + " sendBinaryData {\"data\": \"hex:00FF\"}", "wait 1000",
                        "call " + P + " disconnect", "call " + P + " isConnected",
                        "call " + P + " getConnectionState", "call " + P + " sendMessage {\"message\": \"late\"}")));
    }

    @Test
    public void theDefaultHostComesFromTheAgentConfig() throws Exception {
        // The same script is played on three devices, and only the agent config differs.
        String[] script = with("call " + P + " connectToOrdermanHost", "wait 1000", "call " + P + " getConnectionState");
        // host_address and host_port in the agent config under the app's package choose the host;
        // host_port is a string here.
        assertEquals(Arrays.asList(
                        P + " connectToOrdermanHost -> success null",
                        P + "/session event {\"event\":\"newSession\",\"remoteId\":\"HOST\"}",
                        P + "/connection event \"Ethernet\"",
                        P + " getConnectionState -> success \"Ethernet\""),
                play(device("", "{host_address: '127.0.0.1', host_port: '" + port + "'}"), script));
        // With an empty agent config or no agent, the call still succeeds, but the session reports
        // a null remoteId and the connection stays None.
        List<String> failed = Arrays.asList(
                P + " connectToOrdermanHost -> success null",
                P + "/session event {\"event\":\"newSession\",\"remoteId\":null}",
                P + "/connection event \"None\"",
                P + " getConnectionState -> success \"None\"");
        assertEquals(failed, play(device("", "{}"), script));
        assertEquals(failed, play(device("", null), script));
    }

    /** Streams listened to before initializeMessaging get the events of the service it creates. */
    @Test
    public void streamsListenedBeforeInitializeGetTheEvents() throws Exception {
        // The output is not trimmed here, since INIT is not first; its answer is still the first
        // line because listen lines print nothing.
        List<String> out = new ArrayList<>();
        KioskHost.play(new JSONObject(device("", null)), Arrays.asList("listen " + P + "/session",
                "listen " + P + "/connection", INIT, "call " + P + " connectToServer {\"ip\": \"127.0.0.1\", \"port\": " + port + "}",
                "wait 1000"), out::add);
        assertEquals(Arrays.asList(P + " initializeMessaging -> success null", P + " connectToServer -> success null",
                P + "/session event {\"event\":\"newSession\",\"remoteId\":\"HOST\"}",
                P + "/connection event \"Ethernet\""), out);
    }

    /** The Dart side of a plugin driven directly: answers and events in one list, bytes as text. */
    private static final class Dart extends ArrayList<Object> implements MethodChannel.Result, EventChannel.EventSink {
        @Override
        public void success(Object value) {
            // Byte payloads become UTF-8 text, so the final list can compare against strings such
            // as "turned".
            add(value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value);
        }

        @Override
        public void error(String code, String message, Object details) {
            // Only the error code is kept.
            add(code);
        }

        @Override
        public void notImplemented() {
        }

        @Override
        public void endOfStream() {
        }

        /**
         * Polls up to 400 times, about two seconds of sleep plus looper work. It returns quietly
         * if the item never arrives, leaving the final assertEquals to report the difference.
         */
        void waitFor(Object item) throws InterruptedException {
            for (int i = 0; i < 400 && !contains(item); i++) {
                // Runs tasks posted to the main looper, which Robolectric holds until idled, so
                // answers and events posted there reach the list.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        }
    }

    /** A configuration change keeps the service: the activity that comes back sends over its session. */
    @Test
    public void aConfigurationChangeKeepsTheSession() throws Exception {
        // This test bypasses play, so the device must be set up from the same JSON here.
        StandIns.register(new JSONObject(device("", null)));
        // One messenger serves both the plugin's channels and the test's calls and listens.
        BinaryMessenger messenger = new BinaryMessenger();
        FlutterPlugin.FlutterPluginBinding engine = new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger);
        OrdermanPlugin plugin = new OrdermanPlugin();
        plugin.onAttachedToEngine(engine);
        // An activity is attached before messaging starts, as in a real launch.
        plugin.onAttachedToActivity(new ActivityPluginBinding(Robolectric.setupActivity(Activity.class)));
        Dart dart = new Dart();
        // Each answer and event lands in dart; a success(null) adds a null entry.
        messenger.invokeMethod(P, "initializeMessaging", Collections.singletonMap("serialNumber", "SN-1"), dart);
        messenger.listen(P + "/connection", null, dart);
        messenger.listen(P + "/messages", null, dart);
        Map<String, Object> server = new HashMap<>();
        server.put("ip", "127.0.0.1");
        server.put("port", port);
        messenger.invokeMethod(P, "connectToServer", server, dart);
        // Blocks until the connection stream reports Ethernet, so the detach below happens on a
        // live session.
        dart.waitFor("Ethernet");
        // Detaching and reattaching with a new activity mimics a rotation; the messaging service
        // must survive it.
        plugin.onDetachedFromActivityForConfigChanges();
        plugin.onReattachedToActivityForConfigChanges(new ActivityPluginBinding(Robolectric.setupActivity(Activity.class)));
        messenger.invokeMethod(P, "getConnectionState", null, dart);
        messenger.invokeMethod(P, "sendMessage", Collections.singletonMap("message", "turned"), dart);
        dart.waitFor("turned");
        plugin.onDetachedFromActivity();
        plugin.onDetachedFromEngine(engine);
        // The expected list traces as follows: null from initializeMessaging, null from
        // connectToServer, the Ethernet event, Ethernet from getConnectionState after reattach,
        // null from sendMessage, then the echoed bytes read as "turned".
        assertEquals(Arrays.asList(null, null, "Ethernet", "Ethernet", null, "turned"), dart);
    }

    @Test
    public void aWrongPasswordIsReportedAsARejection() throws Exception {
        // A host password of kitchen makes the session stream report sessionRejected with
        // INCORRECT_PASSWORD, and the connection is never made.
        assertEquals(Arrays.asList(
                        P + " connectToServer -> success null",
                        P + "/session event {\"event\":\"sessionRejected\",\"peerId\":\"HOST\","
                                + "\"reason\":\"INCORRECT_PASSWORD\",\"message\":\"Incorrect password\"}",
                        P + " isConnected -> success false"),
                play(device("kitchen", null), with(
                        "call " + P + " connectToServer {\"ip\": \"127.0.0.1\", \"port\": " + port + "}", "wait 1000",
                        "call " + P + " isConnected")));
    }

    @Test
    public void missingArgumentsServiceAndAgent() throws Exception {
        List<String> out = new ArrayList<>();
        // Order matters on this device with no host or agent. State calls before INIT fail with
        // SERVICE_NOT_INITIALIZED, though isConnected just answers false. The update fails with
        // AGENT_NOT_INITIALIZED before initAgent, and initAgent without an agent answers "E".
        // After that, a missing path gives INVALID_ARGUMENT and a given path gives UPDATE_FAILED.
        KioskHost.play(new JSONObject("{}"), Arrays.asList(
                "call " + P + " getConnectionState", "call " + P + " getConnectionDetails", "call " + P + " isConnected",
                "call " + P + " initializeMessaging {}", INIT, "call " + P + " getConnectionState",
                "call " + P + " connectToServer {\"ip\": \"127.0.0.1\"}", "call " + P + " sendMessage {}",
                "call " + P + " sendBinaryData {}", UPDATE, "call " + P + " initAgent", "call " + P + " updateApkWithAgent {}",
                UPDATE, "call " + P + " getPlatformVersion"), out::add);
        assertEquals(Arrays.asList(
                P + " getConnectionState -> error SERVICE_NOT_INITIALIZED \"Messaging service not initialized\" null",
                P + " getConnectionDetails -> error SERVICE_NOT_INITIALIZED \"Messaging service not initialized\" null",
                P + " isConnected -> success false",
                P + " initializeMessaging -> error INVALID_ARGUMENT \"Serial number or context missing\" null",
                P + " initializeMessaging -> success null",
                P + " getConnectionState -> success \"None\"",
                P + " connectToServer -> error INVALID_ARGUMENT \"IP or port missing\" null",
                P + " sendMessage -> error INVALID_ARGUMENT \"Message is null\" null",
                P + " sendBinaryData -> error INVALID_ARGUMENT \"Data is null\" null",
                P + " updateApkWithAgent -> error AGENT_NOT_INITIALIZED \"initAgent was not called\" null",
                P + " initAgent -> success \"E\"",
                P + " updateApkWithAgent -> error INVALID_ARGUMENT \"File path was not provided\" null",
                P + " updateApkWithAgent -> error UPDATE_FAILED \"No agent SDK connection\" null",
                P + " getPlatformVersion -> success \"Android 15\""), out);
    }

    @Test
    public void initAgentWithAnAgentAndSelfUpdate() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The agent reports the update on stdout, so it is captured for the final check.
        System.setOut(new PrintStream(printed, true));
        try {
            // With an agent config of {}, initAgent answers OK and the update answers with its
            // method name; with an updateRefusal set, its text becomes the UPDATE_FAILED message.
            assertEquals(Arrays.asList(P + " initAgent -> success \"OK\"",
                            P + " updateApkWithAgent -> success \"updateApkWithAgent\""),
                    play(device("", "{}"), with("call " + P + " initAgent", "wait 100", UPDATE)));
            // The agent's refusal reaches Dart.
            assertEquals(Arrays.asList(P + " initAgent -> success \"OK\"",
                            P + " updateApkWithAgent -> error UPDATE_FAILED \"version too old\" null"),
                    play("{agent: {updateRefusal: 'version too old'}}", with("call " + P + " initAgent", "wait 100", UPDATE)));
        } finally {
            // Restored even when an assertion fails, so later tests print normally.
            System.setOut(stdout);
        }
        assertTrue(printed.toString(), printed.toString().contains("agent: update requested with a file (secure=false)"));
    }
}
