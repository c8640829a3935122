/*
 * Drives an AgentSDK inside Robolectric and prints one line per call. It loads and registers the
 * device file, binds the agent, queries device and printer details, reads and writes app config
 * keys, takes and releases an auto-sleep lock, logs a line, requests an update, and then closes
 * the binder. The agent arrives through the binder's onAgentAvailable callback, and the main
 * looper is idled before the agent is read. The helpers show and done wrap each call, so a call
 * that throws prints an error line and the run goes on to the next call.
 */
package com.norsarel.odin.libagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIns;

/**
 * The libagent example: binds the agent of the device file through AgentSDKBinder and prints what
 * each public call answers.
 * mvn -q test -Dtest=AgentExample -Ddevice=FILE [-Dkeys=K1,K2,..] [-Dset=KEY=VALUE] [-Dalarm=MS]
 * [-Dlog=TEXT] [-Dupdate=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class AgentExample {

    @Test
    public void run() throws Exception {
        // Registration comes first so the loaded device is in place before AgentSDKBinder.create
        // runs.
        StandIns.register(StandIns.load(System.getProperty("device")));
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous callback hand the agent back to run. A captured
        // local variable would have to be effectively final and could not be assigned from inside
        // the callback.
        AgentSDK[] agent = new AgentSDK[1];
        AgentSDKBinder binder = AgentSDKBinder.create(app, new AgentSDKBinder.Callbacks() {
            @Override
            public void onAgentAvailable(AgentSDK agentSdk) {
                agent[0] = agentSdk;
            }

            @Override
            public void onAgentLost() {
                System.out.println("onAgentLost");
            }
        });
        System.out.println("AgentSDKBinder.create -> " + (binder == null ? "null" : "binder"));
        // A null binder means nothing was bound, so the run ends after printing that.
        if (binder == null) {
            return;
        }
        // Idling the main looper runs the work queued on it, which is how the onAgentAvailable
        // callback gets to fill agent[0] before it is read on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        AgentSDK sdk = agent[0];
        show("getDeviceID", sdk::getDeviceID);
        show("getDeviceName", sdk::getDeviceName);
        show("getPairedPrinter", sdk::getPairedPrinter);
        show("getPairedPrinter2", () -> {
            PairedPrinter printer = sdk.getPairedPrinter2();
            // A null printer prints as null instead of failing on its getters.
            return printer == null ? null : "mac=" + printer.getMac() + " name=" + printer.getName()
                    + " protocol=" + printer.getProtocol();
        });
        show("getSCNEnrollStatus", sdk::getSCNEnrollStatus);
        show("isMaintenanceModeActive", sdk::isMaintenanceModeActive);

        AppConfig config = sdk.getAppConfig();
        // Every key in the comma-separated keys property, or in the default list, goes through all
        // five getters, so their answers for the same key sit side by side. A getter that throws
        // prints an error line and the loop continues.
        for (String key : System.getProperty("keys", "host_address,host_port,self_update_disabled,logo,missing").split(",")) {
            show("getValue(" + key + ")", () -> config.getValue(key));
            show("getBoolean(" + key + ")", () -> config.getBoolean(key));
            show("getInteger(" + key + ")", () -> config.getInteger(key));
            show("getFile(" + key + ")", () -> {
                InputStream in = config.getFile(key);
                // The whole stream is read and decoded as UTF-8 text, and a null stream prints as
                // null.
                return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            });
            show("getFileHash(" + key + ")", () -> config.getFileHash(key));
        }
        // Splitting with a limit of 2 keeps any later '=' in the value. For example, "a=b=c" gives
        // key "a" and value "b=c".
        String[] set = System.getProperty("set", "host_port=9100").split("=", 2);
        done("setValue(" + set[0] + ", " + set[1] + ")", () -> config.setValue(set[0], set[1]));
        // Reading the key back right after setValue shows whether the write took effect.
        show("getValue(" + set[0] + ")", () -> config.getValue(set[0]));

        AutoSleepLock lock = sdk.createAutoSleepLock();
        System.out.println("createAutoSleepLock -> " + (lock == null ? "null" : "lock"));
        if (lock != null) {
            // The alarm is given in milliseconds and defaults to 60000. A non-numeric property
            // throws NumberFormatException here, outside done, and ends the run.
            int alarm = Integer.parseInt(System.getProperty("alarm", "60000"));
            done("acquire(" + alarm + ")", () -> lock.acquire(alarm));
            done("release", lock::release);
        }

        String line = System.getProperty("log", "hello agent");
        System.out.println("Log.i(AgentExample, \"" + line + "\")");
        Log.i("AgentExample", line);
        Thread.sleep(300);

        // A relative path such as the default pom.xml resolves against the working directory.
        File update = new File(System.getProperty("update", "pom.xml"));
        done("updateMyApplication(" + update + ", false)", () -> sdk.updateMyApplication(update, false));
        binder.close();
        // Idling after close lets any callback that close queued on the main looper run before the
        // last line prints.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("close -> done");
    }

    /** Prints name -> the call's answer (strings quoted), or -> error and the exception. */
    private static void show(String name, Callable<Object> call) {
        String answer;
        try {
            Object value = call.call();
            // Only strings are quoted, so a String answer can be told apart from null or a value
            // whose text looks the same. String.valueOf prints a null answer as null.
            answer = value instanceof String ? "\"" + value + "\"" : String.valueOf(value);
        } catch (Exception e) {
            answer = "error " + e;
        }
        System.out.println(name + " -> " + answer);
    }

    /**
     * Step is a Runnable that may throw checked exceptions. It serves the void calls, which have
     * no value to hand back through a Callable.
     */
    private interface Step {
        void run() throws Exception;
    }

    /** Prints name -> done, or -> error and the exception. */
    private static void done(String name, Step step) {
        try {
            step.run();
            System.out.println(name + " -> done");
        } catch (Exception e) {
            System.out.println(name + " -> error " + e);
        }
    }
}
