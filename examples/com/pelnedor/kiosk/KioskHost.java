/*
 * Runs MainActivity under Robolectric and drives its Flutter engine's messenger from a text
 * script, standing in for the Dart side. play registers the device JSON and turns an optional
 * leading launch line into the starting intent. It then runs every remaining line as call, listen,
 * cancel, broadcast or wait, and finally pauses, stops and destroys the activity. parse converts
 * script JSON into the values that are passed in, and json turns results and events back into
 * one-line JSON text. idle keeps the main looper moving so replies and events posted to it get
 * delivered.
 */
package com.pelnedor.kiosk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Array;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StandIns;

/**
 * The start: launches MainActivity under Robolectric with the stand-ins of the device file and
 * plays the Dart side from a calls file, printing one line per result and per event.
 * mvn -q test -Dtest=KioskHost -Dcalls=FILE [-Ddevice=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class KioskHost {
    /**
     * The longest time a call line waits for its reply before the script moves on. A call that
     * gets no reply in that time prints nothing.
     */
    private static final long REPLY_WAIT_MS = 10000;

    @Test
    public void run() throws Exception {
        play(StandIns.load(System.getProperty("device")),
                Files.readAllLines(Paths.get(System.getProperty("calls"))), System.out::println);
    }

    /** Plays the script's lines against a freshly launched MainActivity, sending each printed line to out. */
    public static void play(JSONObject device, List<String> script, Consumer<String> out) throws Exception {
        Consumer<String> printer = line -> {
            // All output goes through this lock on out, so lines from different threads never
            // interleave.
            synchronized (out) {
                out.accept(line);
            }
        };
        StandIns.register(device);
        List<String> lines = new ArrayList<>();
        for (String line : script) {
            // Blank lines and lines starting with '#' are dropped, and the lines that remain are
            // trimmed.
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                lines.add(line.trim());
            }
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Only the first kept line can be a launch line. "launch ACTION {extras}" builds the
        // intent, while a bare "launch" keeps ACTION_MAIN. A launch line later in the script
        // reaches default and throws.
        if (!lines.isEmpty() && lines.get(0).startsWith("launch")) {
            String[] parts = lines.remove(0).split("\\s+", 3);
            intent = parts.length > 1 ? intentFor(parts[1], parts.length > 2 ? parts[2] : null) : intent;
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Idling after setup lets work posted during activity start-up run before the engine's
        // messenger is fetched.
        idle(0);
        BinaryMessenger messenger = controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger();
        for (String line : lines) {
            String[] parts = line.split("\\s+", 2);
            String rest = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                case "call": {
                    // The limit of 3 keeps argument JSON that contains spaces in one piece. For
                    // example, "call CH m {"a": 1}" gives channel CH, method m and arguments {"a":
                    // 1}.
                    String[] call = rest.split("\\s+", 3);
                    String prefix = call[0] + " " + call[1] + " -> ";
                    // A one-element array lets the anonymous Result set the flag. The flag has its
                    // own lock because the reply may arrive on another thread.
                    boolean[] replied = new boolean[1];
                    messenger.invokeMethod(call[0], call[1], call.length > 2 ? parse(call[2]) : null,
                            new MethodChannel.Result() {
                                @Override
                                public void success(Object result) {
                                    reply("success " + json(result));
                                }

                                @Override
                                public void error(String code, String message, Object details) {
                                    reply("error " + code + " " + json(message) + " " + json(details));
                                }

                                @Override
                                public void notImplemented() {
                                    reply("notImplemented");
                                }

                                private void reply(String text) {
                                    // Each reply prints as the prefix plus the outcome, such as
                                    // "CH m -> success {...}".
                                    printer.accept(prefix + text);
                                    synchronized (replied) {
                                        replied[0] = true;
                                    }
                                }
                            });
                    // Polls about every 5 ms and idles the main looper on each pass so replies
                    // posted there can run. The loop ends at the first reply or after
                    // REPLY_WAIT_MS.
                    long end = System.currentTimeMillis() + REPLY_WAIT_MS;
                    while (System.currentTimeMillis() < end) {
                        idle(0);
                        synchronized (replied) {
                            if (replied[0]) {
                                break;
                            }
                        }
                        Thread.sleep(5);
                    }
                    break;
                }
                case "listen": {
                    String[] listen = rest.split("\\s+", 2);
                    String channel = listen[0];
                    // The sink prints every event, error and end of stream prefixed by the channel
                    // name for as long as the listen is active. A later cancel line names the
                    // channel.
                    messenger.listen(channel, listen.length > 1 ? parse(listen[1]) : null, new EventChannel.EventSink() {
                        @Override
                        public void success(Object event) {
                            printer.accept(channel + " event " + json(event));
                        }

                        @Override
                        public void error(String code, String message, Object details) {
                            printer.accept(channel + " error " + code + " " + json(message) + " " + json(details));
                        }

                        @Override
                        public void endOfStream() {
                            printer.accept(channel + " end");
                        }
                    });
                    idle(0);
                    break;
                }
                case "cancel":
                    messenger.cancel(rest.trim(), null);
                    idle(0);
                    break;
                case "broadcast": {
                    String[] broadcast = rest.split("\\s+", 2);
                    // A broadcast line is "broadcast ACTION [extras JSON]" and is sent through the
                    // launched activity.
                    controller.get().sendBroadcast(intentFor(broadcast[0], broadcast.length > 1 ? broadcast[1] : null));
                    idle(0);
                    break;
                }
                case "wait":
                    // "wait MS" keeps the main looper and the other threads running for MS
                    // milliseconds.
                    idle(Long.parseLong(rest.trim()));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown line: " + line);
            }
        }
        controller.pause().stop().destroy();
        // Idling after teardown lets work posted during pause, stop and destroy run before play
        // returns.
        idle(0);
    }

    /** Lets the main looper and the other threads run for ms milliseconds (at least one pass). */
    private static void idle(long ms) throws InterruptedException {
        // Even idle(0) makes one full pass over the main looper. After that, each 5 ms sleep is
        // followed by idleFor of 5 ms, so idle(20) makes about four more passes.
        long end = System.currentTimeMillis() + ms;
        shadowOf(Looper.getMainLooper()).idle();
        while (System.currentTimeMillis() < end) {
            Thread.sleep(5);
            // The main looper's clock moves on with the wait, so delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
    }

    private static Intent intentFor(String action, String extrasJson) throws Exception {
        Intent intent = new Intent(action);
        if (extrasJson != null) {
            // The extras JSON must be an object, since any other value fails the cast. Integer,
            // Long, Double, Boolean and byte[] values keep their type. Anything else, nested maps
            // and lists included, is put as its String.valueOf text, and null becomes a null
            // String extra.
            for (Map.Entry<?, ?> extra : ((Map<?, ?>) parse(extrasJson)).entrySet()) {
                String key = (String) extra.getKey();
                Object value = extra.getValue();
                if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else if (value instanceof Long) {
                    intent.putExtra(key, (Long) value);
                } else if (value instanceof Double) {
                    intent.putExtra(key, (Double) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                } else if (value instanceof byte[]) {
                    intent.putExtra(key, (byte[]) value);
                } else {
                    intent.putExtra(key, value == null ? null : String.valueOf(value));
                }
            }
        }
        return intent;
    }

    /** JSON text to the values Dart sends: Integer/Long/Double, List, Map, byte[] for "hex:..". */
    static Object parse(String text) throws Exception {
        // nextValue reads only the first JSON value in the text.
        return plain(new JSONTokener(text).nextValue());
    }

    /**
     * Converts recursively, so nested objects become maps and nested arrays become lists at every
     * depth. Map entries are added in the order keys() returns them.
     */
    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(plain(((JSONArray) value).get(i)));
            }
            return list;
        }
        if (value instanceof String && ((String) value).startsWith("hex:")) {
            String hex = ((String) value).substring(4);
            // Each pair of characters is parsed in base 16, so "hex:0AFF" gives the bytes 0x0A and
            // 0xFF. The length / 2 division drops an odd last character, so "hex:ABC" gives only
            // 0xAB. A non-hex pair throws NumberFormatException.
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return bytes;
        }
        // JSONObject.NULL maps to Java null, and every other value, numbers included, passes
        // through unchanged.
        return value == JSONObject.NULL ? null : value;
    }

    /** A value as JSON, byte[] as "hex:..". */
    static String json(Object value) {
        if (value == null || value instanceof Boolean || value instanceof Number) {
            return String.valueOf(value);
        }
        if (value instanceof byte[]) {
            StringBuilder hex = new StringBuilder("\"hex:");
            for (byte b : (byte[]) value) {
                // For a Byte argument, %02X prints the unsigned two-digit value, so -1 becomes FF
                // and {10, -1} becomes "hex:0AFF", which parse reads back as the same bytes.
                hex.append(String.format("%02X", b));
            }
            return hex.append('"').toString();
        }
        if (value instanceof Map) {
            StringBuilder text = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // A comma goes before every entry except the first, since the builder holds only
                // "{" until the first entry is added.
                text.append(text.length() > 1 ? "," : "").append(JSONObject.quote(String.valueOf(entry.getKey())))
                        .append(':').append(json(entry.getValue()));
            }
            return text.append('}').toString();
        }
        // Arrays of any element type, such as int[], are read through reflection. The earlier null
        // check means getClass here never sees null.
        if (value instanceof Iterable || value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            if (value instanceof Iterable) {
                ((Iterable<?>) value).forEach(items::add);
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    items.add(Array.get(value, i));
                }
            }
            StringBuilder text = new StringBuilder("[");
            for (Object item : items) {
                text.append(text.length() > 1 ? "," : "").append(json(item));
            }
            return text.append(']').toString();
        }
        // Strings and every other remaining type are written as quoted JSON strings of their
        // String.valueOf text.
        return JSONObject.quote(String.valueOf(value));
    }
}
