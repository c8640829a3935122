package com.norsarel.orderman.communicationservices.conversation;

import com.norsarel.orderman.communicationservices.Message;

import java.io.IOException;

/**
 * Handles an outgoing request. This object owns the message
 * and sends it together with a response handler. Once the response is received,
 * the handler will be called.
 */
public class OutgoingRequest {

    private final Conversation conversation;
    private final Message message;

    /**
     * Handler for a request response.
     */
    public interface ResponseHandler {
        /**
         * Called once per response, from the conversation's message listener, with the payload
         * that follows the ID byte.
         */
        void onResponseReceived(Message message);
    }

    public OutgoingRequest(Conversation conversation, Message message) {
        this.conversation = conversation;
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    /**
     * Each call registers the handler under a fresh request ID. Calling this twice sends the
     * message twice under two IDs.
     */
    public void send(ResponseHandler handler) throws IOException {
        conversation.sendRequest(message, handler);
    }

}
