// Stand-in for an Orderman host, the server that commands the kiosk and the other machines of a
// site: built on the project's own MessagingServer, it listens where the device file's
// "ordermanHost" says and sends each message back to its sender. What it does is printed as
// "orderman host: ...".
package stubs.orderman;

import android.app.Application;

import com.norsarel.orderman.communicationservices.CommSession;
import com.norsarel.orderman.communicationservices.MessagingServer;
import com.norsarel.orderman.communicationservices.SessionRejectedException;

import java.io.IOException;

import org.json.JSONObject;

public final class OrdermanHost {
    /** Held so that the server is not finalized (and so closed) while the run goes on. */
    private static MessagingServer server;

    private OrdermanHost() {
    }

    /** "ordermanHost": {"address", "port", "password" (default none), "id"}. */
    public static void register(Application app, JSONObject device) {
        JSONObject host = device.optJSONObject("ordermanHost");
        if (host == null) {
            return;
        }
        server = new MessagingServer(host.optString("id", "orderman-host"), new MessagingServer.Listener() {
            @Override
            public void onNewSession(CommSession session) {
                System.out.println("orderman host: session with " + session.getRemoteID());
                session.setMessageListener(message -> {
                    try {
                        session.send(message);
                        System.out.println("orderman host: echoed " + message.getData().length + " bytes to "
                                + session.getRemoteID());
                    } catch (IOException e) {
                        System.out.println("orderman host: echo failed: " + e.getMessage());
                    }
                });
            }

            @Override
            public void onSessionRejected(String peerId, SessionRejectedException e) {
                System.out.println("orderman host: rejected " + peerId + ": " + e.getReason());
            }
        });
        server.setPassword(host.optString("password", ""));
        server.listen(host.optString("address"), host.optInt("port"));
    }
}
