// Stand-in for the native library omchannel: the native methods of MessagingClient (connect to
// an address or to the Orderman host named by the agent's app config, the agent SDK, blocked media).
package stubs.omchannel;

import android.content.Context;

import com.norsarel.odin.libagent.AgentSDK;
import com.norsarel.odin.libagent.AppConfig;
import com.norsarel.orderman.communicationservices.MessagingClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MessagingClient.class, isInAndroidSdk = false)
public class ShadowMessagingClient extends ShadowMessagingBase {
    static volatile AgentSDK agentSdk;

    @Implementation
    protected static void setAgentSDK(Object sdk) {
        agentSdk = (AgentSDK) sdk;
    }

    @Implementation
    protected void connectWithAddress(String address, int port) {
        service.connect(address, port, null);
    }

    /** The host is the agent's app config for this app: host_address and host_port. */
    @Implementation
    protected void connectToOrdermanHost(Context context) {
        AgentSDK sdk = agentSdk;
        String address = null;
        Integer port = null;
        String failure = null;
        if (sdk == null) {
            failure = "No agent SDK";
        } else {
            try {
                AppConfig config = sdk.getAppConfig();
                address = config.getValue(AppConfig.KEY_HOST_ADDRESS);
                port = config.getInteger(AppConfig.KEY_HOST_PORT);
                if (address == null || port == null) {
                    failure = "No Orderman host configured";
                }
            } catch (Exception e) {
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
