/*
 * Walks a MessagingServer and MessagingClient through a scripted session on the loopback address,
 * and checks for each expected event before it moves on. A client with a wrong password is
 * rejected first, and then a client with the right password connects. The two sides exchange raw
 * messages, then a request with its reply and a plain message through Conversation. Finally,
 * DirectorySyncClient maps the server's served folder into the mapped folder and follows it
 * through suspend, resume and changes. Listener callbacks record lines through event while the
 * test thread blocks in awaitAny until the expected line is recorded or ten seconds pass.
 */
package com.norsarel.orderman.communicationservices;

import com.norsarel.orderman.communicationservices.conversation.Conversation;
import com.norsarel.orderman.communicationservices.conversation.IncomingRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The messaging SDK's example: a MessagingServer with a DirectorySyncServer over a folder, and a
 * MessagingClient that connects to it, printing what each call returns and each event.
 * mvn -q test -Dtest=MessagingExample -Dserved=DIR -Dmapped=DIR [-Dport=47810] [-Dpassword=..]
 * [-DserverId=..] [-DclientId=..] [-Dmessage=..]
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingExample {
    /**
     * Holds event lines recorded but not yet awaited. The list is also the single lock for all
     * output and for waiting, so the listener threads and the test thread serialize on it.
     */
    private final List<String> events = new ArrayList<>();
    private Consumer<String> out;
    /**
     * These fields are assigned from the listeners when a session starts. The test thread reads
     * them only after awaiting later events of the same connection.
     */
    private CommSession serverSession;
    private CommSession clientSession;

    @Test
    public void run() throws Exception {
        out = System.out::println;
        String address = "127.0.0.1";
        // Integer.getInteger reads the port property as an int, and uses 47810 when the property
        // is absent or not a number.
        int port = Integer.getInteger("port", 47810);
        String password = System.getProperty("password", "secret");
        String serverId = System.getProperty("serverId", "host-1");
        String clientId = System.getProperty("clientId", "till-7");
        String text = System.getProperty("message", "hello");
        // The served and mapped properties are required, since new File(null) throws
        // NullPointerException when either one is missing.
        String served = new File(System.getProperty("served")).getAbsolutePath();
        String mapped = new File(System.getProperty("mapped")).getAbsolutePath();

        DirectorySyncServer dirServer = new DirectorySyncServer(served);
        print("new DirectorySyncServer(" + served + ")");
        MessagingServer server = new MessagingServer(serverId, new MessagingServer.Listener() {
            @Override
            public void onNewSession(CommSession session) {
                // Each new server session is watched and then offered the served folder under
                // directory id 1. The client later maps id 1 successfully, while id 2 is never
                // provided.
                serverSession = watch("server", session);
                try {
                    dirServer.provide(session, 1);
                    print("dirServer.provide(session, 1)");
                } catch (Exception e) {
                    // A failing provide is printed rather than thrown, so the listener callback
                    // returns normally.
                    print("dirServer.provide(session, 1) -> " + e);
                }
            }

            @Override
            public void onSessionRejected(String peerId, SessionRejectedException e) {
                event("server onSessionRejected " + peerId + " " + e.getReason() + " " + e.getMessage());
            }
        });
        server.setPassword(password);
        print("server.setPassword(" + password + ")");
        server.listen(address, port);
        print("server.listen(" + address + ", " + port + ")");
        // The 200 ms pause gives listen time to start before the first connect.
        Thread.sleep(200);

        // Both clients share this listener, so the rejected client and the accepted client report
        // under the same "client" prefix.
        MessagingClient.Listener clientListener = new MessagingClient.Listener() {
            @Override
            public void onNewSession(CommSession session) {
                clientSession = watch("client", session);
            }

            @Override
            public void onSessionRejected(String peerId, SessionRejectedException e) {
                event("client onSessionRejected " + peerId + " " + e.getReason() + " " + e.getMessage());
            }
        };
        MessagingClient intruder = new MessagingClient(clientId, clientListener);
        intruder.setPassword(password + "-wrong");
        print("intruder.setPassword(" + password + "-wrong)");
        intruder.connectWithAddress(address, port);
        print("intruder.connectWithAddress(" + address + ", " + port + ")");
        // The awaited texts are exactly what event builds from the peer id, the reason and the
        // message. With the default ids, for example, the server side must record "server
        // onSessionRejected till-7 INCORRECT_PASSWORD Incorrect password".
        await("client onSessionRejected " + serverId + " INCORRECT_PASSWORD Incorrect password");
        await("server onSessionRejected " + clientId + " INCORRECT_PASSWORD Incorrect password");
        intruder.close();
        print("intruder.close()");

        MessagingClient client = new MessagingClient(clientId, clientListener);
        client.setPassword(password);
        print("client.setPassword(" + password + ")");
        client.connectWithAddress(address, port);
        print("client.connectWithAddress(" + address + ", " + port + ")");
        // Waiting for the Ethernet state line on both sides is the cue that the connection is up
        // before either session is used.
        await("client state Ethernet");
        await("server state Ethernet");
        print("clientSession.getRemoteID() -> " + clientSession.getRemoteID());
        print("clientSession.isClientSide() -> " + clientSession.isClientSide());
        print("clientSession.getConnectionState() -> " + clientSession.getConnectionState());
        print("serverSession.getRemoteID() -> " + serverSession.getRemoteID());
        print("serverSession.isClientSide() -> " + serverSession.isClientSide());

        // The client sends raw bytes, and the server answers with a Message object. Each arrives
        // on the other side as a "message" event line, which is what the next await matches.
        clientSession.send(text.getBytes(StandardCharsets.UTF_8));
        print("clientSession.send(" + text + ")");
        await("server message " + text);
        serverSession.send(new Message(("re: " + text).getBytes(StandardCharsets.UTF_8)));
        print("serverSession.send(re: " + text + ")");
        await("client message re: " + text);

        // The server handler answers every request with "answer to " followed by the request text.
        // A request of "hello" thus gets "answer to hello", which is the response awaited below.
        Conversation serverConversation = new Conversation(serverSession, new Conversation.Handler() {
            @Override
            public void onPlainMessageReceived(Message message) {
                event("server plain message " + string(message));
            }

            @Override
            public void onRequestReceived(IncomingRequest request) {
                event("server request " + string(request.getMessage()));
                try {
                    request.reply(("answer to " + string(request.getMessage())).getBytes(StandardCharsets.UTF_8));
                    print("request.reply(answer to " + string(request.getMessage()) + ")");
                } catch (Exception e) {
                    print("request.reply -> " + e);
                }
            }
        });
        print("new Conversation(serverSession)");
        Conversation clientConversation = new Conversation(clientSession, new Conversation.Handler() {
            @Override
            public void onPlainMessageReceived(Message message) {
                event("client plain message " + string(message));
            }

            @Override
            public void onRequestReceived(IncomingRequest request) {
                event("client request " + string(request.getMessage()));
            }
        });
        print("new Conversation(clientSession)");
        // The handler passed to send receives the response to this one request and records it as
        // "client response" followed by the text.
        clientConversation.createRequest(text.getBytes(StandardCharsets.UTF_8))
                .send(message -> event("client response " + string(message)));
        print("clientConversation.createRequest(" + text + ").send(handler)");
        await("client response answer to " + text);
        serverConversation.sendPlainMessage(("plain " + text).getBytes(StandardCharsets.UTF_8));
        print("serverConversation.sendPlainMessage(plain " + text + ")");
        await("client plain message plain " + text);

        DirectorySyncClient.Listener syncListener = new DirectorySyncClient.Listener() {
            @Override
            public void onSynchronized() {
                event("sync onSynchronized");
            }

            @Override
            public void onNotSynchronized() {
                event("sync onNotSynchronized");
            }

            @Override
            public void onDirectoryUnavailable(Exception ex) {
                event("sync onDirectoryUnavailable " + ex.getMessage());
            }
        };
        // Directory id 2 was never provided, so the listener's onDirectoryUnavailable message must
        // match the awaited text exactly, including the id.
        DirectorySyncClient unknown = new DirectorySyncClient(clientSession, 2, mapped, syncListener);
        print("new DirectorySyncClient(clientSession, 2, " + mapped + ")");
        await("sync onDirectoryUnavailable Directory 2 is not provided");
        print("unknown.getSynchronizationState() -> " + unknown.getSynchronizationState());
        DirectorySyncClient sync = new DirectorySyncClient(clientSession, 1, mapped, syncListener);
        print("new DirectorySyncClient(clientSession, 1, " + mapped + ")");
        sync.setStrictMode(true);
        print("sync.setStrictMode(true)");
        // awaitAny accepts whichever of the two state reports comes first.
        awaitAny("sync onNotSynchronized", "sync onSynchronized");
        print("sync.getSynchronizationState() -> " + sync.getSynchronizationState());
        DirectorySyncClient.ProgressListener progress = new DirectorySyncClient.ProgressListener() {
            @Override
            public void onCompleted() {
                event("sync onCompleted");
            }

            @Override
            public void onFailed(Exception ex) {
                event("sync onFailed " + ex.getMessage());
            }

            @Override
            public void onProgress(float amount) {
                event("sync onProgress " + amount);
            }
        };
        // Progress events are printed but never awaited. Because recorded events stay until they
        // are awaited, the two awaits below pass whatever order onCompleted and onSynchronized
        // arrive in.
        sync.synchronize(progress);
        print("sync.synchronize(progress)");
        await("sync onCompleted");
        await("sync onSynchronized");
        print("sync.getSynchronizationState() -> " + sync.getSynchronizationState());
        print("mapped files -> " + list(new File(mapped)));

        // A change is written while the server is suspended, and the state is printed before
        // resume. The onNotSynchronized report is only awaited after resume.
        dirServer.suspend();
        print("dirServer.suspend()");
        Files.write(new File(served, "change.txt").toPath(), ("changed " + System.currentTimeMillis()).getBytes());
        print("wrote " + served + "/change.txt");
        Thread.sleep(500);
        print("sync.getSynchronizationState() -> " + sync.getSynchronizationState());
        dirServer.resume();
        print("dirServer.resume()");
        await("sync onNotSynchronized");
        print("sync.getSynchronizationState() -> " + sync.getSynchronizationState());
        sync.synchronize(progress);
        print("sync.synchronize(progress)");
        await("sync onCompleted");
        await("sync onSynchronized");
        print("mapped files -> " + list(new File(mapped)));
        // The timestamp makes each write's content differ from the previous one. This second
        // change, made without suspending, is expected to report onNotSynchronized directly.
        Files.write(new File(served, "change.txt").toPath(), ("changed " + System.currentTimeMillis()).getBytes());
        print("wrote " + served + "/change.txt");
        await("sync onNotSynchronized");
        print("sync.getSynchronizationState() -> " + sync.getSynchronizationState());

        client.close();
        print("client.close()");
        // Closing the client is expected to drop the server session to state None.
        await("server state None");
        // Once the client is closed, reading the client session's state is expected to throw, and
        // the exception is printed. If nothing is thrown, nothing is printed.
        try {
            clientSession.getConnectionState();
        } catch (Exception e) {
            print("clientSession.getConnectionState() -> " + e);
        }
        dirServer.close();
        print("dirServer.close()");
        server.close();
        print("server.close()");
    }

    /**
     * Tags every line with the side. For example, a server-side message "hello" is recorded as
     * "server message hello", and a state change as "server state" followed by the state.
     */
    private CommSession watch(String side, CommSession session) {
        event(side + " onNewSession " + session.getRemoteID());
        session.setMessageListener(message -> event(side + " message " + string(message)));
        session.addConnectionStateListener(state -> event(side + " state " + state));
        return session;
    }

    private static String string(Message message) {
        return new String(message.getData(), StandardCharsets.UTF_8);
    }

    /**
     * Returns the names in natural order, with each subdirectory written as its name, "/" and the
     * list of its own contents. For example, folder a holding b.txt shows as "a/[b.txt]". A
     * missing or unreadable directory gives listFiles null and thus an empty list.
     */
    private static List<String> list(File dir) {
        List<String> names = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                names.add(file.getName() + (file.isDirectory() ? "/" + list(file) : ""));
            }
        }
        names.sort(null);
        return names;
    }

    /**
     * Takes the events lock so a printed line cannot interleave with event lines from listener
     * threads. The line is not stored, so it can never satisfy an await.
     */
    private void print(String line) {
        synchronized (events) {
            out.accept(line);
        }
    }

    private void event(String line) {
        synchronized (events) {
            out.accept(line);
            events.add(line);
            // notifyAll wakes a test thread blocked in awaitAny so it can re-check the list.
            events.notifyAll();
        }
    }

    /** Waits for an event line not waited for yet. */
    private void await(String line) throws InterruptedException {
        awaitAny(line);
    }

    /**
     * One deadline of 10 seconds covers the whole wait, and events.wait(left) releases the lock
     * while it sleeps. Wakeups for other events just loop back and recompute the remaining time.
     * The lines are checked in the order given, and only one matching event is removed, so each
     * recorded event satisfies at most one await. When time runs out, an AssertionError names all
     * the lines joined with " or ".
     */
    private void awaitAny(String... lines) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        synchronized (events) {
            while (true) {
                for (String line : lines) {
                    if (events.remove(line)) {
                        return;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("No event " + String.join(" or ", lines));
                }
                events.wait(left);
            }
        }
    }
}
