// Stand-in for the native library omchannel, which carries the messaging SDK
// (com.norsarel.orderman.communicationservices): its handle table, its services, and the links
// between peers over TCP with length-prefixed frames (a 4-byte length, then a type byte and the
// fields). The shadows beside this file hand the SDK's native methods to it; like the JNI code,
// it sets the private handle fields and calls the private callbacks by reflection.
package stubs.omchannel;

import android.util.Log;

import com.norsarel.orderman.communicationservices.CommSession;
import com.norsarel.orderman.communicationservices.DirectorySyncClient;
import com.norsarel.orderman.communicationservices.MessagingBase;
import com.norsarel.orderman.communicationservices.MessagingClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

final class OmChannel {
    private static final String TAG = "omchannel";
    static final int NONE = -1;
    static final int ETHERNET = 3;
    static final int ETHERNET_BIT = 0x04;
    static final int INCORRECT_PASSWORD = 2;
    static final int APPLICATION_SPECIFIC = 100;

    // Frame types.
    static final int HELLO = 1, ACCEPT = 2, REJECT = 3, DATA = 4, MAP = 5, MAPPED = 6, UNMAPPED = 7,
            SYNC = 8, TREE = 9, CHANGE = 10;

    private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    private OmChannel() {
    }

    static long put(Object object) {
        long handle = NEXT.getAndIncrement();
        HANDLES.put(handle, object);
        return handle;
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long handle) {
        return (T) HANDLES.get(handle);
    }

    static void remove(long handle) {
        HANDLES.remove(handle);
    }

    /** Closes every live service and directory; the handles of a finished test are dropped. */
    static void reset() {
        for (Object object : new ArrayList<>(HANDLES.values())) {
            if (object instanceof Service) {
                ((Service) object).destroy();
            } else if (object instanceof DirPush) {
                ((DirPush) object).destroy();
            }
        }
        HANDLES.clear();
    }

    static Object call(Class<?> type, Object target, String method, ClassParameter<?>... args) {
        return ReflectionHelpers.callInstanceMethod(type, target, method, args);
    }

    static void start(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, "omchannel-" + name);
        thread.setDaemon(true);
        thread.start();
    }

    /** One MessagingClient or MessagingServer. */
    static final class Service {
        final MessagingBase owner;
        final String localId;
        volatile String password = "";
        volatile long disabledMedia;
        volatile boolean destroyed;
        private ServerSocket serverSocket;
        private final Set<Link> links = ConcurrentHashMap.newKeySet();
        /** Peer id -> channel handle: a new session with the same peer reuses its channel. */
        private final Map<String, Long> channels = new HashMap<>();

        Service(MessagingBase owner, String localId) {
            this.owner = owner;
            this.localId = localId;
        }

        synchronized long channelFor(String peerId) {
            Long channel = peerId == null ? null : channels.get(peerId);
            if (channel == null) {
                channel = put(new Object());
                if (peerId != null) {
                    channels.put(peerId, channel);
                }
            }
            return channel;
        }

        void listen(String address, int port) {
            try {
                ServerSocket server = new ServerSocket();
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(address, port));
                synchronized (this) {
                    serverSocket = server;
                }
                start("listen-" + port, () -> {
                    while (!destroyed) {
                        try {
                            Socket socket = server.accept();
                            start("server-" + localId, new Link(this, socket)::run);
                        } catch (IOException e) {
                            return;
                        }
                    }
                });
            } catch (IOException e) {
                Log.e(TAG, "Cannot listen on " + address + ":" + port, e);
            }
        }

        /** Connects in the background; an attempt that fails gets a session whose state is None. */
        void connect(String address, Integer port, String failure) {
            start("client-" + localId, () -> {
                String reason = failure;
                if (reason == null && (disabledMedia & ETHERNET_BIT) != 0) {
                    reason = "Ethernet is disabled";
                }
                if (reason == null) {
                    try {
                        Socket socket = new Socket();
                        socket.connect(new InetSocketAddress(address, port), 3000);
                        new Link(this, socket).run();
                        return;
                    } catch (IOException e) {
                        reason = e.getMessage();
                    }
                }
                Log.w(TAG, "Connection attempt failed: " + reason);
                new Link(this, null).open(null);
            });
        }

        void destroy() {
            destroyed = true;
            synchronized (this) {
                try {
                    if (serverSocket != null) {
                        serverSocket.close();
                    }
                } catch (IOException ignored) {
                }
            }
            for (Link link : links) {
                link.close();
            }
        }
    }

    /** One TCP link to a peer, and the session set up on it (a failed attempt has no socket). */
    static final class Link {
        final Service service;
        private final Socket socket;
        private DataOutputStream out;
        volatile String peerId;
        volatile int state = NONE;
        volatile boolean rejected;
        CommSession session;
        /** Server side: the directories offered and the ids the peer has mapped. */
        final Map<Integer, DirPush> provided = new ConcurrentHashMap<>();
        final Set<Integer> mappedIds = ConcurrentHashMap.newKeySet();
        /** Client side: the directories requested or mapped, by a tag of their own. */
        final Map<Integer, Mapping> mappings = new ConcurrentHashMap<>();
        private final AtomicInteger tags = new AtomicInteger();

        Link(Service service, Socket socket) {
            this.service = service;
            this.socket = socket;
        }

        void send(int type, Object... fields) throws IOException {
            if (socket == null || state == NONE && type != HELLO && type != ACCEPT && type != REJECT) {
                throw new IOException("Not connected");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            data.writeByte(type);
            for (Object field : fields) {
                if (field instanceof String) {
                    data.writeUTF((String) field);
                } else if (field instanceof Integer) {
                    data.writeInt((Integer) field);
                } else {
                    data.writeInt(((byte[]) field).length);
                    data.write((byte[]) field);
                }
            }
            synchronized (this) {
                out.writeInt(bytes.size());
                bytes.writeTo(out);
                out.flush();
            }
        }

        void close() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
            }
        }

        private void rejection(String fromWhom, int reason, String message) {
            call(MessagingBase.class, service.owner, "reportRejection", ClassParameter.from(String.class, fromWhom),
                    ClassParameter.from(int.class, reason), ClassParameter.from(String.class, message));
        }

        private void stateChanged(int value) {
            state = value;
            call(CommSession.class, session, "onConnectionStatusChangedInternal", ClassParameter.from(int.class, value));
        }

        /** Sets up the session (setupChannel, onNewSessionInternal) and reports its state. */
        void open(String peer) {
            peerId = peer;
            long channel = service.channelFor(peer);
            session = (CommSession) call(MessagingBase.class, service.owner, "setupChannel",
                    ClassParameter.from(long.class, channel), ClassParameter.from(long.class, put(this)));
            int value = socket == null ? NONE : ETHERNET;
            state = value;
            call(MessagingBase.class, service.owner, "onNewSessionInternal", ClassParameter.from(CommSession.class, session));
            if (!rejected && !service.destroyed) {
                stateChanged(value);
            }
        }

        void run() {
            service.links.add(this);
            try {
                socket.setSoTimeout(10000);
                out = new DataOutputStream(socket.getOutputStream());
                DataInputStream in = new DataInputStream(socket.getInputStream());
                send(HELLO, service.localId, service.password);
                DataInputStream frame = read(in);
                if (frame.readByte() != HELLO) {
                    throw new IOException("Unsupported protocol");
                }
                String peer = frame.readUTF();
                if (!frame.readUTF().equals(service.password)) {
                    rejection(peer, INCORRECT_PASSWORD, "Incorrect password");
                    return;
                }
                boolean client = service.owner instanceof MessagingClient;
                if (client) {
                    if (!(Boolean) call(MessagingClient.class, service.owner, "onAcceptClientInternal",
                            ClassParameter.from(String.class, peer))) {
                        send(REJECT, APPLICATION_SPECIFIC, "Refused by the client");
                        return;
                    }
                    send(ACCEPT);
                }
                frame = read(in);
                int type = frame.readByte();
                if (type == REJECT) {
                    rejection(peer, frame.readInt(), frame.readUTF());
                    return;
                }
                socket.setSoTimeout(0);
                open(peer);
                if (rejected) {
                    return;
                }
                if (!client) {
                    send(ACCEPT);
                } else if (type != ACCEPT) {
                    // Sent by the server's listener before its accept reached us.
                    receive(type, frame);
                }
                while (!service.destroyed) {
                    frame = read(in);
                    receive(frame.readByte(), frame);
                }
            } catch (IOException e) {
                // The link is gone.
            } finally {
                service.links.remove(this);
                close();
                if (session != null && state != NONE && !rejected && !service.destroyed) {
                    stateChanged(NONE);
                }
            }
        }

        private static DataInputStream read(DataInputStream in) throws IOException {
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            return new DataInputStream(new ByteArrayInputStream(payload));
        }

        private static byte[] bytes(DataInputStream frame) throws IOException {
            byte[] bytes = new byte[frame.readInt()];
            frame.readFully(bytes);
            return bytes;
        }

        private void receive(int type, DataInputStream frame) throws IOException {
            switch (type) {
                case DATA:
                    call(CommSession.class, session, "onMessageReceivedInternal",
                            ClassParameter.from(byte[].class, bytes(frame)), ClassParameter.from(int.class, ETHERNET));
                    break;
                case REJECT:
                    rejected = true;
                    rejection(peerId, frame.readInt(), frame.readUTF());
                    session.invalidate();
                    close();
                    break;
                case MAP: {
                    int id = frame.readInt();
                    int tag = frame.readInt();
                    DirPush dir = provided.get(id);
                    if (dir == null) {
                        send(UNMAPPED, tag, "Directory " + id + " is not provided");
                    } else {
                        mappedIds.add(id);
                        send(MAPPED, tag, Tree.encode(Tree.manifest(dir.root)));
                    }
                    break;
                }
                case SYNC: {
                    int id = frame.readInt();
                    int tag = frame.readInt();
                    DirPush dir = provided.get(id);
                    send(TREE, tag, dir == null ? "Directory " + id + " is not provided" : "",
                            Tree.encode(dir == null ? new TreeMap<>() : Tree.read(dir.root)));
                    break;
                }
                case MAPPED:
                case UNMAPPED:
                case TREE: {
                    Mapping mapping = mappings.get(frame.readInt());
                    if (mapping != null) {
                        mapping.receive(type, frame);
                    }
                    break;
                }
                case CHANGE: {
                    int id = frame.readInt();
                    for (Mapping mapping : mappings.values()) {
                        if (mapping.id == id) {
                            mapping.receive(type, frame);
                        }
                    }
                    break;
                }
                default:
                    throw new IOException("Unknown frame " + type);
            }
        }
    }

    /** The native side of a DirectorySyncClient: a remote directory mapped into a local one. */
    static final class Mapping {
        final Link link;
        final int id;
        final File local;
        final DirectorySyncClient handler;
        volatile boolean strict;
        volatile boolean aborted;
        volatile DirectorySyncClient.ProgressListener receiver;
        final int tag;
        long handle;

        Mapping(Link link, int id, String local, DirectorySyncClient handler) {
            this.link = link;
            this.id = id;
            this.tag = link.tags.incrementAndGet();
            this.local = new File(local);
            this.handler = handler;
        }

        void request() {
            link.mappings.put(tag, this);
            try {
                link.send(MAP, id, tag);
            } catch (IOException e) {
                link.mappings.remove(tag);
                call(DirectorySyncClient.class, handler, "onMappingFailure", ClassParameter.from(Exception.class, e));
            }
        }

        void synchronize(DirectorySyncClient.ProgressListener listener) {
            receiver = listener;
            aborted = false;
            try {
                link.send(SYNC, id, tag);
            } catch (IOException e) {
                listener.onFailed(e);
            }
        }

        void receive(int type, DataInputStream frame) throws IOException {
            if (type == MAPPED) {
                boolean synced = Tree.decode(bytes(frame)).equals(Tree.manifest(local));
                handle = put(this);
                call(CommSession.class, link.session, "mapDirectoryDone", ClassParameter.from(DirectorySyncClient.class, handler),
                        ClassParameter.from(long.class, handle), ClassParameter.from(boolean.class, synced));
            } else if (type == UNMAPPED) {
                link.mappings.remove(tag);
                call(DirectorySyncClient.class, handler, "onMappingFailure",
                        ClassParameter.from(Exception.class, new IOException(frame.readUTF())));
            } else if (type == CHANGE) {
                call(DirectorySyncClient.class, handler, "onChangeInternal");
            } else {
                String error = frame.readUTF();
                byte[] tree = bytes(frame);
                DirectorySyncClient.ProgressListener listener = receiver;
                if (listener != null) {
                    copy(error, tree, listener);
                }
            }
        }

        private void copy(String error, byte[] encoded, DirectorySyncClient.ProgressListener listener) {
            try {
                if (!error.isEmpty()) {
                    throw new IOException(error);
                }
                Map<String, byte[]> remote = Tree.decodeFiles(encoded);
                long total = 0;
                long done = 0;
                for (byte[] content : remote.values()) {
                    total += content.length;
                }
                for (Map.Entry<String, byte[]> file : remote.entrySet()) {
                    if (aborted) {
                        throw new IOException("Synchronization aborted");
                    }
                    File target = new File(local, file.getKey());
                    target.getParentFile().mkdirs();
                    Files.write(target.toPath(), file.getValue());
                    done += file.getValue().length;
                    listener.onProgress(total == 0 ? 1f : (float) done / total);
                }
                if (strict) {
                    for (String path : Tree.manifest(local).keySet()) {
                        if (!remote.containsKey(path)) {
                            Files.delete(new File(local, path).toPath());
                        }
                    }
                }
                listener.onCompleted();
                call(DirectorySyncClient.class, handler, "onSyncSuccess");
            } catch (IOException e) {
                listener.onFailed(e);
            }
        }

        private static byte[] bytes(DataInputStream frame) throws IOException {
            byte[] bytes = new byte[frame.readInt()];
            frame.readFully(bytes);
            return bytes;
        }
    }

    /** The native side of a DirectorySyncServer: a served directory watched for changes. */
    static final class DirPush {
        final File root;
        private final List<Object[]> offers = new ArrayList<>();
        private boolean suspended;
        private boolean held;
        private volatile boolean destroyed;

        DirPush(String path) {
            root = new File(path);
            start("watch-" + root.getName(), () -> {
                Map<String, String> last = Tree.manifest(root);
                while (!destroyed) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                    Map<String, String> now = Tree.manifest(root);
                    if (!now.equals(last)) {
                        last = now;
                        changed();
                    }
                }
            });
        }

        synchronized void offer(Link link, int id) {
            link.provided.put(id, this);
            offers.add(new Object[] {link, id});
        }

        synchronized void changed() {
            if (suspended) {
                held = true;
                return;
            }
            for (Object[] offer : offers) {
                Link link = (Link) offer[0];
                if (link.mappedIds.contains((Integer) offer[1])) {
                    try {
                        link.send(CHANGE, offer[1]);
                    } catch (IOException e) {
                        Log.w(TAG, "Change not sent to " + link.peerId, e);
                    }
                }
            }
        }

        synchronized void suspend() {
            suspended = true;
        }

        synchronized void resume() {
            suspended = false;
            if (held) {
                held = false;
                changed();
            }
        }

        void destroy() {
            destroyed = true;
        }
    }

    /** A directory tree as relative path -> content or content hash. */
    static final class Tree {
        private Tree() {
        }

        static Map<String, byte[]> read(File root) throws IOException {
            Map<String, byte[]> files = new TreeMap<>();
            walk(root, "", files);
            return files;
        }

        private static void walk(File dir, String prefix, Map<String, byte[]> files) throws IOException {
            File[] children = dir.listFiles();
            if (children == null) {
                return;
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    walk(child, prefix + child.getName() + "/", files);
                } else {
                    files.put(prefix + child.getName(), Files.readAllBytes(child.toPath()));
                }
            }
        }

        static Map<String, String> manifest(File root) {
            Map<String, String> manifest = new TreeMap<>();
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                for (Map.Entry<String, byte[]> file : read(root).entrySet()) {
                    StringBuilder hex = new StringBuilder();
                    for (byte b : digest.digest(file.getValue())) {
                        hex.append(String.format("%02x", b));
                    }
                    manifest.put(file.getKey(), hex.toString());
                }
            } catch (Exception e) {
                Log.w(TAG, "Cannot read " + root, e);
            }
            return manifest;
        }

        static byte[] encode(Map<String, ?> tree) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            data.writeInt(tree.size());
            for (Map.Entry<String, ?> entry : tree.entrySet()) {
                data.writeUTF(entry.getKey());
                if (entry.getValue() instanceof String) {
                    data.writeUTF((String) entry.getValue());
                } else {
                    data.writeInt(((byte[]) entry.getValue()).length);
                    data.write((byte[]) entry.getValue());
                }
            }
            return bytes.toByteArray();
        }

        static Map<String, String> decode(byte[] encoded) throws IOException {
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(encoded));
            Map<String, String> manifest = new TreeMap<>();
            for (int i = data.readInt(); i > 0; i--) {
                manifest.put(data.readUTF(), data.readUTF());
            }
            return manifest;
        }

        static Map<String, byte[]> decodeFiles(byte[] encoded) throws IOException {
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(encoded));
            Map<String, byte[]> files = new TreeMap<>();
            for (int i = data.readInt(); i > 0; i--) {
                String path = data.readUTF();
                byte[] content = new byte[data.readInt()];
                data.readFully(content);
                files.put(path, content);
            }
            return files;
        }
    }
}
