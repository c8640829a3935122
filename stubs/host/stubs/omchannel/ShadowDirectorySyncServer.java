// Stand-in for the native library omchannel: the native methods of DirectorySyncServer, a served
// directory (OmChannel.DirPush) watched for changes.
package stubs.omchannel;

import com.norsarel.orderman.communicationservices.DirectorySyncServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DirectorySyncServer.class, isInAndroidSdk = false)
public class ShadowDirectorySyncServer {

    @Implementation
    protected long createDirPush(String path) {
        return OmChannel.put(new OmChannel.DirPush(path));
    }

    @Implementation
    protected void destroyDirPush(long nativeObject) {
        OmChannel.DirPush push = OmChannel.get(nativeObject);
        push.destroy();
        OmChannel.remove(nativeObject);
    }

    @Implementation
    protected void suspendInternal(long nativeObject) {
        OmChannel.<OmChannel.DirPush>get(nativeObject).suspend();
    }

    @Implementation
    protected void resumeInternal(long nativeObject) {
        OmChannel.<OmChannel.DirPush>get(nativeObject).resume();
    }
}
