package com.norsarel.orderman.communicationservices;

/**
 * The server implementation of the comm service
 */
public class MessagingServer extends MessagingBase {

    /**
     * The server constructor accepts only this type, so a client listener cannot be passed in.
     */
    public static abstract class Listener extends MessagingBase.Listener {

    }

    /**
     * Initializes the service. This method does not start listening to connections yet, but merely
     * sets up the service.
     *
     * @param localId  the local id to register internally with the native library
     * @param listener a listener to be internally notified by the channel service of important
     *                 events.
     */
    public MessagingServer(String localId, MessagingServer.Listener listener) {
        super(localId, listener);
    }

    @Override
    public boolean isClientSide() {
        // Sessions created here report false from isClientSide, which DirectorySyncServer.provide
        // requires.
        return false;
    }

    /**
     * Starts listening for new connection requests.
     * @param address an IP address to which the service will bind
     * @param port a port number on which the service will listen for
     *             connections
     */
    public native void listen(String address, int port);
}
