// Stand-in for the device agent (package com.norsarel.odin.agent, action
// com.norsarel.odin.agent.AGENT_API_SERVICE), the server that commands the device: a Binder that
// reads what libagent's AgentSdk Proxy writes and answers from the device file's "agent" object.
// Config writes change the map for the rest of the run; file values are content:// URIs whose
// bytes it serves through Robolectric's content resolver. What the agent does (log lines, sleep
// locks, update requests, config changes) is printed as "agent: ...".
package stubs.agent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;

public final class DeviceAgent extends Binder {
    static final String PACKAGE = "com.norsarel.odin.agent";
    static final String ACTION = "com.norsarel.odin.agent.AGENT_API_SERVICE";

    private final JSONObject agent;
    /** package -> key -> value, from "config". */
    private final Map<String, Map<String, String>> config = new HashMap<>();
    private int locks;
    /** Where the agent's doings go. */
    public Consumer<String> out = System.out::println;

    private DeviceAgent(JSONObject agent) {
        this.agent = agent;
        JSONObject apps = agent.optJSONObject("config");
        for (Iterator<String> names = apps == null ? null : apps.keys(); names != null && names.hasNext(); ) {
            String name = names.next();
            JSONObject values = apps.optJSONObject(name);
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, values.optString(key));
            }
            config.put(name, map);
        }
    }

    /**
     * Binds the agent for its action from the device file's "agent" object, or declares the action
     * unbindable when the file has none (returning null).
     * "agent": {"deviceId", "deviceName", "printer": {"mac", "model", "vendor"} (no vendor: only
     * the legacy MAC is known), "scn" (the enrolment JSON), "maintenanceMode" (text), "logging"
     * (true/false), "config": {package: {key: value}}, "files": {content-URI: text},
     * "updateRefusal" (text)}.
     */
    public static DeviceAgent register(Application app, JSONObject device) {
        JSONObject agent = device.optJSONObject("agent");
        if (agent == null) {
            shadowOf(app).declareActionUnbindable(ACTION);
            return null;
        }
        DeviceAgent binder = new DeviceAgent(agent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage(PACKAGE),
                new ComponentName(PACKAGE, PACKAGE + ".AgentApiService"), binder);
        JSONObject files = agent.optJSONObject("files");
        for (Iterator<String> uris = files == null ? null : files.keys(); uris != null && uris.hasNext(); ) {
            String uri = uris.next();
            byte[] bytes = files.optString(uri).getBytes(StandardCharsets.UTF_8);
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(Uri.parse(uri),
                    () -> new ByteArrayInputStream(bytes));
        }
        return binder;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        data.enforceInterface("com.norsarel.odin.agent.AgentSdk");
        JSONObject printer = agent.optJSONObject("printer");
        switch (code) {
            case 1: // log: one forwarded log line
                int priority = data.readInt();
                int pid = data.readInt();
                String tag = data.readString();
                out.accept("agent: log " + "??VDIWEA".charAt(Math.min(priority, 7)) + "/" + tag + "(" + pid + "): "
                        + data.readString());
                reply.writeNoException();
                return true;
            case 2: { // registerLoggingListener: answer with the logging switch
                IBinder listener = data.readStrongBinder();
                Parcel call = Parcel.obtain();
                call.writeInterfaceToken("com.norsarel.odin.agent.LoggingListener");
                call.writeInt(agent.optBoolean("logging") ? 1 : 0);
                Parcel answer = Parcel.obtain();
                listener.transact(1, call, answer, 0);
                answer.readException();
                answer.recycle();
                call.recycle();
                reply.writeNoException();
                return true;
            }
            case 3: // acquireSleepLock
                data.readStrongBinder();
                reply.writeNoException();
                reply.writeStrongBinder(new SleepLock(++locks));
                return true;
            case 4: // getDeviceID: device id
                return answer(reply, agent.optString("deviceId", null));
            case 5: // getModelName: device name
                return answer(reply, agent.optString("deviceName", null));
            case 6: // getPairedPrinter: the paired printer's MAC
                return answer(reply, printer == null ? null : printer.optString("mac", null));
            case 7: // getPrinterInfo: only an agent that knows the vendor sends it
                reply.writeNoException();
                if (printer == null || !printer.has("vendor")) {
                    reply.writeInt(0);
                } else {
                    reply.writeInt(1);
                    reply.writeString(printer.optString("mac", null));
                    reply.writeString(printer.optString("model", null));
                    reply.writeString(printer.optString("vendor"));
                }
                return true;
            case 8: // getSCNEnrollStatus: the SCN enrolment JSON
                Object scn = agent.opt("scn");
                return answer(reply, scn == null ? null : scn.toString());
            case 9: // getMaintenanceMode: the maintenance-mode text
                return answer(reply, agent.optString("maintenanceMode", null));
            case 10: { // updateApplication: an update of the caller from the APK behind the descriptor
                ParcelFileDescriptor fd = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                boolean secure = data.readInt() != 0;
                String refusal = agent.optString("updateRefusal", null);
                // Under Robolectric this copy of the descriptor can't be read while the app's copy is
                // open (AgentSDK closes it only after this call), so the request is recorded, not installed.
                out.accept("agent: update requested " + (fd == null ? "without" : "with") + " a file (secure=" + secure + ")"
                        + (refusal == null ? "" : ", refused: " + refusal));
                try {
                    if (fd != null) {
                        fd.close();
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                return answer(reply, refusal);
            }
            case 11: // getProperties
                reply.writeNoException();
                reply.writeMap(config.get(data.readString()));
                return true;
            case 12: { // updateConfig
                String name = data.readString();
                String key = data.readString();
                String value = data.readString();
                config.computeIfAbsent(name, n -> new HashMap<>()).put(key, value);
                out.accept("agent: config " + name + " " + key + " = " + value);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    private static boolean answer(Parcel reply, String value) {
        reply.writeNoException();
        reply.writeString(value);
        return true;
    }

    /** A lock handed out by acquireSleepLock: code 1 acquire(int), code 2 release(). */
    private final class SleepLock extends Binder {
        private final int number;
        private boolean held;

        SleepLock(int number) {
            this.number = number;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.enforceInterface("com.norsarel.odin.agent.AutomaticSleepLock");
            if (code != 1 && code != 2) {
                return super.onTransact(code, data, reply, flags);
            }
            String was = held ? "held" : "free";
            held = code == 1;
            out.accept("agent: sleep lock " + number + (held ? " acquire " + data.readInt() : " release")
                    + " (was " + was + ")");
            reply.writeNoException();
            return true;
        }
    }
}
