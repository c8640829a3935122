// Stand-in for the native library omchannel: the native methods of MessagingBase (create and
// destroy the service, set its password), handed to OmChannel.
package stubs.omchannel;

import com.norsarel.orderman.communicationservices.MessagingBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = MessagingBase.class, isInAndroidSdk = false)
public class ShadowMessagingBase {
    @RealObject
    private MessagingBase realBase;
    OmChannel.Service service;
    private long handle;

    @Implementation
    protected void createService(String localId) {
        service = new OmChannel.Service(realBase, localId);
        handle = OmChannel.put(service);
        ReflectionHelpers.setField(MessagingBase.class, realBase, "nativeObject", handle);
    }

    @Implementation
    protected void destroyService() {
        service.destroy();
        OmChannel.remove(handle);
    }

    @Implementation
    protected void setPassword(String password) {
        service.password = password == null ? "" : password;
    }

    /** The library's state lives as long as the process: each test starts without it. */
    @Resetter
    public static void reset() {
        OmChannel.reset();
        ShadowMessagingClient.agentSdk = null;
    }
}
