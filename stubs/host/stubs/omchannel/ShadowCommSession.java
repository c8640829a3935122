// Stand-in for the native library omchannel: the native methods of CommSession, carried by the
// OmChannel link the session was set up on.
package stubs.omchannel;

import android.util.Log;

import com.norsarel.orderman.communicationservices.CommSession;
import com.norsarel.orderman.communicationservices.DirectorySyncClient;

import java.io.IOException;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = CommSession.class, isInAndroidSdk = false)
public class ShadowCommSession {
    @RealObject
    private CommSession realSession;
    private OmChannel.Link link;
    private long handle;

    @Implementation
    protected void initNative(long channel, long sessionHandle) {
        handle = sessionHandle;
        link = OmChannel.get(sessionHandle);
        ReflectionHelpers.setField(CommSession.class, realSession, "nativeObject", sessionHandle);
    }

    @Implementation
    protected void destroyNative() {
        OmChannel.remove(handle);
    }

    @Implementation
    protected String getRemoteID() {
        return link == null ? null : link.peerId;
    }

    @Implementation
    protected void sendNative(byte[] data, int start, int length) {
        try {
            link.send(OmChannel.DATA, Arrays.copyOfRange(data, start, start + length));
        } catch (IOException e) {
            Log.w("omchannel", "Message to " + link.peerId + " dropped: " + e.getMessage());
        }
    }

    @Implementation
    protected int getConnectionStateNative() {
        return link == null ? OmChannel.NONE : link.state;
    }

    @Implementation
    protected void mapDirectoryNative(int id, String path, DirectorySyncClient handler) {
        new OmChannel.Mapping(link, id, path, handler).request();
    }

    @Implementation
    protected void provideDirectoryPush(long dir, int dirId) {
        OmChannel.DirPush push = OmChannel.get(dir);
        push.offer(link, dirId);
    }

    /** Tells the peer, which reports APPLICATION_SPECIFIC with the reason, and drops the link. */
    @Implementation
    protected void rejectSession(String reason) {
        link.rejected = true;
        try {
            link.send(OmChannel.REJECT, OmChannel.APPLICATION_SPECIFIC, reason == null ? "" : reason);
        } catch (IOException e) {
            Log.w("omchannel", "Rejection not sent: " + e.getMessage());
        }
        link.close();
    }
}
