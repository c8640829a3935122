/*
 * Holds a request received from the peer with the ID it arrived under, and sends its response
 * through Conversation.sendReply with that same ID, at most once.
 */
package com.norsarel.orderman.communicationservices.conversation;

import com.norsarel.orderman.communicationservices.Message;

import java.io.IOException;

/**
 * Contains a request originating from the other peer.
 */
public class IncomingRequest {
    private final Conversation conversation;
    private final Message message;
    private final byte messageId;
    private boolean replySent;

    public IncomingRequest(Conversation conversation, byte messageId, Message message) {
        this.conversation = conversation;
        this.messageId = messageId;
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    public void reply(byte[] data) throws IOException {
        reply(new Message(data));
    }

    public synchronized void reply(Message message) throws IOException {
        if (replySent) {
            throw new IllegalStateException("Reply already sent!");
        }
        conversation.sendReply(message, messageId);
        // Set only after sendReply returns, so a send that throws IOException leaves the request
        // open for another reply attempt.
        replySent = true;
    }
}
