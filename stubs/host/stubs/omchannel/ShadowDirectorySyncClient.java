// Stand-in for the native library omchannel: the native methods of DirectorySyncClient, carried by
// the OmChannel mapping made when the remote directory was mapped.
package stubs.omchannel;

import com.norsarel.orderman.communicationservices.DirectorySyncClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = DirectorySyncClient.class, isInAndroidSdk = false)
public class ShadowDirectorySyncClient {
    @RealObject
    private DirectorySyncClient realClient;
    private OmChannel.Mapping mapping;

    @Implementation
    protected void initNative(long nativeEntity) {
        mapping = OmChannel.get(nativeEntity);
        ReflectionHelpers.setField(DirectorySyncClient.class, realClient, "nativeObject", nativeEntity);
    }

    @Implementation
    protected void destroyNative() {
        if (mapping != null) {
            mapping.link.mappings.remove(mapping.tag);
            OmChannel.remove(mapping.handle);
            mapping = null;
        }
    }

    @Implementation
    protected void setStrictModeInternal(boolean value) {
        mapping.strict = value;
    }

    @Implementation
    protected void synchronizeInternal(DirectorySyncClient.ProgressListener receiver) {
        mapping.synchronize(receiver);
    }

    @Implementation
    protected void abortSynchronizationInternal() {
        mapping.aborted = true;
    }
}
