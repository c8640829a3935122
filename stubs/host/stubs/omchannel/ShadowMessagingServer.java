// Stand-in for the native library omchannel: MessagingServer.listen, a TCP server socket whose
// links OmChannel handshakes and carries.
package stubs.omchannel;

import com.norsarel.orderman.communicationservices.MessagingServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MessagingServer.class, isInAndroidSdk = false)
public class ShadowMessagingServer extends ShadowMessagingBase {

    @Implementation
    protected void listen(String address, int port) {
        service.listen(address, port);
    }
}
