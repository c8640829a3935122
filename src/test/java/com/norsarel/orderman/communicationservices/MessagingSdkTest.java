/*
 * Runs a messaging server and clients over loopback TCP in one JVM and checks sessions,
 * rejections, request and reply conversations, and directory synchronization. Before each test, a
 * server named "host" with password "pw" starts on a freshly found port. Listener callbacks push
 * sessions, connection states and text events into two blocking queues, one per side. Tests pull
 * those events in order with next and until, waiting up to 10 seconds per event. pair connects a
 * client called "till" and waits until both sides report Ethernet.
 */
package com.norsarel.orderman.communicationservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.norsarel.orderman.communicationservices.CommSession.ConnectionState;
import com.norsarel.orderman.communicationservices.conversation.Conversation;
import com.norsarel.orderman.communicationservices.conversation.IncomingRequest;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The messaging SDK as the app joins it: a server and clients over the omchannel stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagingSdkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Server-side events in arrival order: sessions, ConnectionState changes, "msg ..." texts and
     * rejection texts.
     */
    private final BlockingQueue<Object> serverEvents = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object> clientEvents = new LinkedBlockingQueue<>();
    /** Held so that no service is finalized (and so closed) during a test. */
    private final List<MessagingBase> services = new ArrayList<>();
    /**
     * Set on the test thread and read in the server's listener on another thread. When it is
     * non-null, the listener rejects each new session with this text.
     */
    private volatile String rejectWith;
    private int port;

    @Before
    public void listen() throws Exception {
        // Port 0 lets the OS pick a free port. The socket is closed at once so the server can
        // listen on that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        MessagingServer server = new MessagingServer("host", new MessagingServer.Listener() {
            @Override
            public void onNewSession(CommSession session) {
                record(serverEvents, session);
                if (rejectWith != null) {
                    // onNewSession declares no checked exception, so sneaky throws the checked
                    // SessionRejectedException anyway to make the server reject the session.
                    MessagingSdkTest.<RuntimeException>sneaky(new SessionRejectedException(rejectWith));
                }
            }

            @Override
            public void onSessionRejected(String peerId, SessionRejectedException e) {
                serverEvents.add(peerId + " " + e.getReason() + " " + e.getMessage());
            }
        });
        services.add(server);
        server.setPassword("pw");
        server.listen("127.0.0.1", port);
        // Gives the listening socket time to come up before tests connect.
        Thread.sleep(100);
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void sneaky(Throwable e) throws E {
        // The cast to E is erased at runtime, so the compiler treats the throw as unchecked while
        // the exception keeps its real type.
        throw (E) e;
    }

    /**
     * Queues the session itself, then each incoming message as its text and each state change as
     * it happens.
     */
    private static void record(BlockingQueue<Object> events, CommSession session) {
        events.add(session);
        session.setMessageListener(message -> events.add("msg " + new String(message.getData())));
        session.addConnectionStateListener(events::add);
    }

    private MessagingClient client(String id, String password) {
        MessagingClient client = new MessagingClient(id, new MessagingClient.Listener() {
            @Override
            public void onNewSession(CommSession session) {
                record(clientEvents, session);
            }

            @Override
            public void onSessionRejected(String peerId, SessionRejectedException e) {
                clientEvents.add(peerId + " " + e.getReason() + " " + e.getMessage());
            }
        });
        services.add(client);
        client.setPassword(password);
        return client;
    }

    private MessagingClient connect(String id, String password) {
        MessagingClient client = client(id, password);
        client.connectWithAddress("127.0.0.1", port);
        return client;
    }

    private static <T> T next(BlockingQueue<Object> events, Class<T> type) throws InterruptedException {
        Object event = events.poll(10, TimeUnit.SECONDS);
        // A timeout yields null, which fails the type check and names what arrived instead.
        assertTrue("got " + event, type.isInstance(event));
        return type.cast(event);
    }

    /** The events up to the given one. */
    private static List<Object> until(BlockingQueue<Object> events, Object last) throws InterruptedException {
        List<Object> seen = new ArrayList<>();
        // Fails when 10 seconds pass with no event before last arrives.
        for (Object event; !last.equals(event = events.poll(10, TimeUnit.SECONDS)); seen.add(event)) {
            assertTrue("no " + last + " after " + seen, event != null);
        }
        return seen;
    }

    /** A connected pair: {client session, server session}. */
    private CommSession[] pair() throws InterruptedException {
        connect("till", "pw");
        CommSession[] sessions = {next(clientEvents, CommSession.class), next(serverEvents, CommSession.class)};
        assertEquals(ConnectionState.Ethernet, next(clientEvents, ConnectionState.class));
        assertEquals(ConnectionState.Ethernet, next(serverEvents, ConnectionState.class));
        return sessions;
    }

    @Test
    public void sessionsCarryMessagesBothWaysUntilTheClientCloses() throws Exception {
        MessagingClient client = connect("till", "pw");
        CommSession clientSide = next(clientEvents, CommSession.class);
        CommSession serverSide = next(serverEvents, CommSession.class);
        assertEquals(ConnectionState.Ethernet, next(clientEvents, ConnectionState.class));
        assertEquals(ConnectionState.Ethernet, next(serverEvents, ConnectionState.class));
        assertEquals("host", clientSide.getRemoteID());
        assertEquals("till", serverSide.getRemoteID());
        assertTrue(clientSide.isClientSide());
        assertFalse(serverSide.isClientSide());

        clientSide.send("ping".getBytes());
        assertEquals("msg ping", next(serverEvents, String.class));
        // Offset 1 and length 4 of "xpongx" send just "pong".
        serverSide.send(new Message("xpongx".getBytes(), 1, 4));
        assertEquals("msg pong", next(clientEvents, String.class));
        // Offset 8 plus length 4 reaches 12, past the end of the 10-byte array.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> clientSide.send(new byte[10], 8, 4));

        client.close();
        assertEquals(ConnectionState.None, next(serverEvents, ConnectionState.class));
        assertEquals(ConnectionState.None, serverSide.getConnectionState());
        // After close, the client's session is gone, so even reading its state throws, while the
        // server side answers None.
        assertThrows(IOException.class, clientSide::getConnectionState);
        assertThrows(IOException.class, () -> clientSide.send("late".getBytes()));
    }

    @Test
    public void wrongPasswordAndListenerRejectionReachBothSides() throws Exception {
        connect("till", "guess");
        // The server reports this rejection without reporting a session first.
        assertEquals("host INCORRECT_PASSWORD Incorrect password", next(clientEvents, String.class));
        assertEquals("till INCORRECT_PASSWORD Incorrect password", next(serverEvents, String.class));

        rejectWith = "closed for the night";
        connect("till", "pw");
        assertEquals("host APPLICATION_SPECIFIC closed for the night", next(clientEvents, String.class));
        // A listener rejection comes after the session was reported, and that session is closed
        // shortly afterwards.
        CommSession rejected = next(serverEvents, CommSession.class);
        Thread.sleep(200);
        assertThrows(IOException.class, () -> rejected.send(new byte[1]));
        // The client heard only the rejection text.
        assertTrue("the client got no session: " + clientEvents, clientEvents.isEmpty());
    }

    @Test
    public void aNewSessionWithTheSamePeerMakesTheEarlierOneStale() throws Exception {
        CommSession first = pair()[1];
        // A second connection from the same peer id replaces the first server-side session.
        connect("till", "pw");
        CommSession second = next(serverEvents, CommSession.class);
        assertThrows(IOException.class, () -> first.send(new byte[1]));
        assertThrows(IOException.class, first::getConnectionState);
        second.send("still here".getBytes());
        // until skips the client's new session and state events that come before the message.
        until(clientEvents, "msg still here");
    }

    @Test
    public void failedAttemptsGiveASessionInStateNone() throws Exception {
        // With no agent SDK there is no host address to use, yet the attempt still yields a
        // session that ends in state None.
        MessagingClient.setAgentSDK(null);
        MessagingClient noAgent = client("till", "pw");
        noAgent.connectToOrdermanHost(RuntimeEnvironment.getApplication());
        CommSession session = next(clientEvents, CommSession.class);
        assertEquals(ConnectionState.None, next(clientEvents, ConnectionState.class));
        assertEquals(ConnectionState.None, session.getConnectionState());

        MessagingClient blocked = client("till", "pw");
        // With Ethernet disabled, the loopback address is out of reach and the session ends in
        // None.
        blocked.disableMedia(EnumSet.of(ConnectionState.Ethernet));
        blocked.connectWithAddress("127.0.0.1", port);
        next(clientEvents, CommSession.class);
        assertEquals(ConnectionState.None, next(clientEvents, ConnectionState.class));
        // The new set replaces the earlier one, so Ethernet is allowed again and the connection
        // succeeds.
        blocked.disableMedia(EnumSet.of(ConnectionState.OSR, ConnectionState.WiFi, ConnectionState.None));
        blocked.connectWithAddress("127.0.0.1", port);
        next(clientEvents, CommSession.class);
        assertEquals(ConnectionState.Ethernet, next(clientEvents, ConnectionState.class));
    }

    @Test
    public void conversationsKeepIdRangesRoutesRepliesAndLimitRequests() throws Exception {
        CommSession[] sessions = pair();
        // The first byte of each message carries the conversation ID; & 0xFF reads it unsigned.
        sessions[1].setMessageListener(message -> serverEvents.add(message.getData()[0] & 0xFF));
        Conversation client = new Conversation(sessions[0], new Conversation.Handler() {
            @Override
            public void onPlainMessageReceived(Message message) {
                clientEvents.add("plain " + new String(message.getData()));
            }

            @Override
            public void onRequestReceived(IncomingRequest request) {
                try {
                    // The second reply to the same request throws, so the handler reports "Reply
                    // already sent!" and only "answer" reaches the server.
                    request.reply("answer".getBytes());
                    request.reply("again".getBytes());
                } catch (IllegalStateException | IOException e) {
                    clientEvents.add("request " + new String(request.getMessage().getData()) + " " + e.getMessage());
                }
            }
        });
        // 63 requests take the client's IDs 1 to 63 in order, so the next request fails with an
        // IOException for lack of a free ID.
        for (int i = 1; i <= 63; i++) {
            int n = i;
            client.createRequest(new byte[] {1}).send(m -> clientEvents.add("response " + n + " " + new String(m.getData())));
        }
        assertThrows(IOException.class, () -> client.createRequest(new byte[] {1}).send(m -> { }));
        client.sendPlainMessage("p".getBytes());
        for (int id = 1; id <= 63; id++) {
            assertEquals(id, (int) next(serverEvents, Integer.class));
        }
        // The plain message goes out with ID 0.
        assertEquals(0, (int) next(serverEvents, Integer.class));

        // A reply with ID 5 (highest bit set, which is ignored) answers the fifth request and frees its ID.
        sessions[1].send(new byte[] {(byte) 0x85, 'x'});
        assertEquals("response 5 x", next(clientEvents, String.class));
        client.createRequest(new byte[] {1}).send(m -> { });
        // The freed ID 5 is the one the next request gets.
        assertEquals(5, (int) next(serverEvents, Integer.class));

        // The server side asks with its own IDs (64..127); the client's reply comes back as a response.
        Conversation server = new Conversation(sessions[1], new Conversation.Handler() {
            @Override
            public void onPlainMessageReceived(Message message) {
            }

            @Override
            public void onRequestReceived(IncomingRequest request) {
                serverEvents.add("request");
            }
        });
        server.createRequest("q".getBytes()).send(m -> serverEvents.add("response " + new String(m.getData())));
        assertEquals("response answer", next(serverEvents, String.class));
        assertEquals("request q Reply already sent!", next(clientEvents, String.class));
        server.sendPlainMessage("hi".getBytes());
        assertEquals("plain hi", next(clientEvents, String.class));
    }

    @Test
    public void directorySyncMapsSynchronizesAndFollowsChanges() throws Exception {
        File served = tmp.newFolder("served");
        File local = tmp.newFolder("local");
        Files.write(new File(served, "a.txt").toPath(), "A".getBytes());
        new File(served, "d").mkdir();
        Files.write(new File(served, "d/b.txt").toPath(), "BBB".getBytes());
        Files.write(new File(local, "stale.txt").toPath(), "old".getBytes());
        DirectorySyncServer dir = new DirectorySyncServer(served.getPath());
        CommSession[] sessions = pair();
        CommSession client = sessions[0];
        // Only a server-side session can provide a directory, and ID 0 is refused.
        assertThrows(IllegalArgumentException.class, () -> dir.provide(client, 1));
        assertThrows(IllegalArgumentException.class, () -> dir.provide(sessions[1], 0));
        dir.provide(sessions[1], 1);

        BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        DirectorySyncClient.Listener listener = new DirectorySyncClient.Listener() {
            @Override
            public void onSynchronized() {
                events.add("synchronized");
            }

            @Override
            public void onNotSynchronized() {
                events.add("not synchronized");
            }

            @Override
            public void onDirectoryUnavailable(Exception ex) {
                events.add(ex.getMessage());
            }
        };
        String path = local.getPath();
        String file = new File(served, "a.txt").getPath();
        // Each row breaks one rule: a server-side session, a null path, ID 0, a null listener, a
        // relative path, a missing directory, or a file instead of a directory.
        for (Object[] bad : new Object[][] {{sessions[1], 1, path, listener}, {client, 1, null, listener},
                {client, 0, path, listener}, {client, 1, path, null}, {client, 1, "local", listener},
                {client, 1, path + "/missing", listener}, {client, 1, file, listener}}) {
            assertThrows(IllegalArgumentException.class, () -> new DirectorySyncClient((CommSession) bad[0],
                    (Integer) bad[1], (String) bad[2], (DirectorySyncClient.Listener) bad[3]));
        }

        // An ID the server does not provide leaves the client DirectoryUnavailable, reported
        // through the listener.
        DirectorySyncClient unknown = new DirectorySyncClient(client, 2, path, listener);
        assertEquals("Directory 2 is not provided", next(events, String.class));
        assertEquals(DirectorySyncClient.SynchronizationState.DirectoryUnavailable, unknown.getSynchronizationState());
        // The unavailable state throws IOException before the null progress listener is looked at,
        // unlike the IllegalArgumentException further down.
        assertThrows(IOException.class, () -> unknown.synchronize(null));

        DirectorySyncClient sync = new DirectorySyncClient(client, 1, path, listener);
        sync.setStrictMode(true);
        assertEquals("not synchronized", next(events, String.class));
        assertEquals(DirectorySyncClient.SynchronizationState.NotSynchronized, sync.getSynchronizationState());
        assertThrows(IllegalArgumentException.class, () -> sync.synchronize(null));
        sync.synchronize(new DirectorySyncClient.ProgressListener() {
            @Override
            public void onCompleted() {
                events.add("completed");
            }

            @Override
            public void onFailed(Exception ex) {
                events.add("failed " + ex);
            }

            @Override
            public void onProgress(float amount) {
                events.add(amount);
            }
        });
        // Progress reads 0.25 after a.txt, its 1 byte out of the 4 bytes served together with
        // d/b.txt's 3, then 1 when done.
        assertEquals(List.of(0.25f, 1f), until(events, "completed"));
        assertEquals("synchronized", next(events, String.class));
        assertEquals("A", new String(Files.readAllBytes(new File(local, "a.txt").toPath())));
        assertEquals("BBB", new String(Files.readAllBytes(new File(local, "d/b.txt").toPath())));
        // stale.txt, which the server does not have, is gone after the strict-mode run.
        assertFalse(new File(local, "stale.txt").exists());
        // A client attaching to an up-to-date local copy reports synchronized at once.
        new DirectorySyncClient(client, 1, path, listener);
        assertEquals("synchronized", next(events, String.class));

        dir.suspend();
        Files.write(new File(served, "a.txt").toPath(), "A2".getBytes());
        // While the server is suspended, the change to a.txt is not announced within 500 ms.
        assertEquals(null, events.poll(500, TimeUnit.MILLISECONDS));
        dir.resume();
        // After resume, the pending change marks the client not synchronized.
        assertEquals("not synchronized", next(events, String.class));
        assertEquals(DirectorySyncClient.SynchronizationState.NotSynchronized, sync.getSynchronizationState());

        dir.close();
        // A closed server refuses to provide directories.
        assertThrows(IOException.class, () -> dir.provide(sessions[1], 1));
        client.invalidate();
        // Once the session is invalidated, synchronize throws IOException even with a null
        // progress listener.
        assertThrows(IOException.class, () -> sync.synchronize(null));
    }
}
