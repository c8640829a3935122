// Stand-in for the native library omchannel: the native methods of MessagingClient (connect to
// an address or to the Orderman host named by the agent's app config, the agent SDK, blocked media).
package stubs.omchannel;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.norsarel.orderman.communicationservices.MessagingClient;

@Implements(value = MessagingClient.class, isInAndroidSdk = false)
public class ShadowMessagingClient extends ShadowMessagingBase {
    static volatile Object agentSdk;

    @Implementation
    protected static void setAgentSDK(Object sdk) {
        agentSdk = sdk;
    }

    @Implementation
    protected void connectWithAddress(String address, int port) {
        service.connect(address, port, null);
    }

    /** The host is the agent's app config for this app: host_address and host_port. */
    @Implementation
    protected void connectToOrdermanHost(Context context) {
        Object sdk = agentSdk;
        String address = null;
        Integer port = null;
        String failure = null;
        if (sdk == null) {
            failure = "No agent SDK";
        } else {
            try {
                Object config = ReflectionHelpers.callInstanceMethod(sdk, "getAppConfig");
                address = ReflectionHelpers.callInstanceMethod(config, "getValue",
                        ClassParameter.from(String.class, "host_address"));
                port = ReflectionHelpers.callInstanceMethod(config, "getInteger",
                        ClassParameter.from(String.class, "host_port"));
                if (address == null || port == null) {
                    failure = "No Orderman host configured";
                }
            } catch (RuntimeException e) {
                failure = "Agent config unavailable: " + e;
            }
        }
        service.connect(address, port, failure);
    }

    @Implementation
    protected void disableMedia(long mask) {
        service.disabledMedia = mask;
    }
}
