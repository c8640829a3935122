// Stand-in for the native library `agentsdk` behind com.norsarel.odin.libagent.LogCollector: while
// hooked, it passes every android.util.Log entry the process writes (Robolectric's ShadowLog) to
// processLogData(priority, pid, tag, msg), from a reader thread, until that answers false or
// unhook is called.
package stubs.agent;

import android.app.Application;
import android.os.Process;

import java.lang.reflect.Method;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;

@Implements(className = "com.norsarel.odin.libagent.LogCollector", isInAndroidSdk = false)
public class ShadowLogCollector {
    @RealObject
    private Object collector;
    private volatile Thread reader;

    @Implementation
    protected void hook() throws Exception {
        Method process = collector.getClass().getMethod("processLogData", int.class, int.class, String.class, String.class);
        process.setAccessible(true);
        Application app = RuntimeEnvironment.getApplication();
        int from = ShadowLog.getLogs().size();
        Thread thread = new Thread(() -> {
            int next = from;
            // The reader ends with unhook, a false answer, or the end of this app's run.
            while (reader == Thread.currentThread() && RuntimeEnvironment.getApplication() == app) {
                List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
                for (; next < logs.size() && reader == Thread.currentThread(); next++) {
                    ShadowLog.LogItem item = logs.get(next);
                    try {
                        if (!(Boolean) process.invoke(collector, item.type, Process.myPid(), item.tag, item.msg)) {
                            reader = null;
                        }
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "agentsdk-log");
        thread.setDaemon(true);
        reader = thread;
        thread.start();
    }

    @Implementation
    protected void unhook() {
        reader = null;
    }
}
