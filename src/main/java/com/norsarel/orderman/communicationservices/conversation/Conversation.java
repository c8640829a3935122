package com.norsarel.orderman.communicationservices.conversation;

import android.util.Log;

import com.norsarel.orderman.communicationservices.CommSession;
import com.norsarel.orderman.communicationservices.Message;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A conversation carries requests, responses and plain messages over
 * a CommSession.
 *
 * In this conversation model, each request has an ID. A peer may have up to 63 requests pending
 * for a response. Responses to requests MUST use the same ID that their request used.
 *
 * ID 0 is a special case, and is used for <em>plain messages</em> which receive
 * no response.
 *
 * ID range is divided between two sides: the client side will use only the lower-value IDs
 * [1, 63] and the server will use the higher-value IDs [64, 127]. An incoming message with an ID
 * from this side's own range is taken as a response to an outstanding request; any other
 * non-zero ID is taken as a new request from the peer.
 *
 * The highest bit of an incoming message header is ignored.
 */
public class Conversation {

    /**
     * Handler for incoming plain messages and requests.
     */
    public interface Handler {
        /**
         * A plain message was received.
         * These messages have no response.
         */
        void onPlainMessageReceived(Message message);

        /**
         * A request was received. When ready, the response can be submitted.
         * @param request the request
         */
        void onRequestReceived(IncomingRequest request);
    }

    private static final int MAX_OUTSTANDING_REQUESTS = 63;
    private static final String TAG = "Conversation";

    private final Handler handler;

    private final CommSession session;

    /**
     * Runs for each message the session delivers. Every failure below, including one thrown by a
     * handler, is logged and not rethrown, so one bad message does not stop delivery.
     */
    private final CommSession.MessageListener messageListener = new CommSession.MessageListener() {
        @Override
        public void onMessageReceived(Message message) {
            try {
                byte[] data = message.getData();
                // Every message needs at least its one-byte ID header.
                if (data.length == 0) {
                    throw new Exception("Invalid zero-length message received");
                }

                // Example: header 0xC1 gives ID 65, so IDs always fall in 0..127.
                int messageId = data[0] & (0xFF >> 1);  // header byte without its highest bit
                Message payload = new Message(data, 1, data.length - 1);
                if (messageId == 0) {
                    handler.onPlainMessageReceived(payload);
                } else if ((messageId <= 63) == session.isClientSide()) {
                    // Reply to an outstanding request
                    OutgoingRequest.ResponseHandler responseHandler;
                    // Removing under the lock consumes each ID once. A second response with the
                    // same ID finds nothing and is logged as unexpected.
                    synchronized (outstandingRequests) {
                        responseHandler = outstandingRequests.remove(messageId);
                    }
                    if (responseHandler == null) {
                        throw new Exception("Unexpected message with ID " + messageId + " received");
                    }
                    // Called outside the lock, so a slow handler does not hold up sendRequest on
                    // other threads.
                    responseHandler.onResponseReceived(payload);
                } else {
                    // New request
                    handler.onRequestReceived(new IncomingRequest(Conversation.this, (byte)messageId, payload));
                }
            } catch (Exception ex) {
                Log.e(TAG, "Error handling incoming message", ex);
            }
        }
    };

    private int nextRequestId;

    /**
     * Response handlers of the outstanding requests, by request ID.
     */
    private final Map<Integer, OutgoingRequest.ResponseHandler> outstandingRequests = new HashMap<>();

    /**
     * Create a conversation using the given comm session and request handler.
     */
    public Conversation(CommSession session, Handler handler) {
        if (session == null) {
            throw new IllegalArgumentException("session is null");
        }
        if (handler == null) {
            throw new IllegalArgumentException("handler is null");
        }
        this.session = session;
        this.handler = handler;
        // Start at the bottom of this side's own ID range.
        nextRequestId = session.isClientSide() ? 1 : 64;
        session.setMessageListener(messageListener);
    }

    /**
     * The caller must hold the outstandingRequests lock. At most 62 of the 63 IDs can be taken
     * here, so the loop below always finds a free one.
     */
    private int getNextRequestId() throws IOException {
        // At most 63 requests may be outstanding at once
        if (outstandingRequests.size() >= MAX_OUTSTANDING_REQUESTS) {
            throw new IOException("Too many outstanding requests! Your application has too many unanswered requests.");
        }
        while (outstandingRequests.containsKey(nextRequestId)) {
            // Use the next unused ID
            incrementNextRequestId();
        }
        int requestId = nextRequestId;
        incrementNextRequestId();
        return requestId;
    }

    /**
     * Client IDs cycle 1..63 and skip 0. Server IDs cycle 64..127: 64 gives (1 % 64) + 64 = 65,
     * and 127 gives (64 % 64) + 64 = 64.
     */
    private void incrementNextRequestId() {
        if (session.isClientSide()) {
            // Client IDs
            nextRequestId = (nextRequestId + 1) % 64;
            if (nextRequestId == 0) {
                nextRequestId = 1;
            }
        } else {
            // Server IDs
            nextRequestId = ((nextRequestId - 63) % 64) + 64;
        }
    }

    public OutgoingRequest createRequest(byte[] data) {
        return createRequest(new Message(data));
    }

    public OutgoingRequest createRequest(Message message) {
        return new OutgoingRequest(this, message);
    }

    public void sendPlainMessage(Message message) throws IOException {
        byte[] data = new byte[1 + message.getData().length];

        // No response for plain messages
        data[0] = 0;

        System.arraycopy(message.getData(), 0, data, 1, message.getData().length);
        session.send(data);
    }

    public void sendPlainMessage(byte[] data) throws IOException {
        sendPlainMessage(new Message(data));
    }

    public void sendReply(Message message, byte requestId) throws IOException {
        // Reply to a request from the other peer, using that request's ID
        byte[] data = new byte[1 + message.getData().length];
        // The peer's ID is sent back unchanged. It lies in the peer's own range, so the peer takes
        // this message as a response.
        data[0] = requestId;
        System.arraycopy(message.getData(), 0, data, 1, message.getData().length);
        session.send(data);
    }

    public void sendRequest(Message message, OutgoingRequest.ResponseHandler responseHandler) throws IOException {
        final int requestId;
        // The handler is registered before sending, so a response that arrives right after send()
        // finds it.
        synchronized (outstandingRequests) {
            requestId = getNextRequestId();
            outstandingRequests.put(requestId, responseHandler);
        }

        // Use the next RequestId in the sequence.
        byte[] data = new byte[1 + message.getData().length];
        // IDs are at most 127, so the byte cast keeps the value positive.
        data[0] = (byte) requestId;

        System.arraycopy(message.getData(), 0, data, 1, message.getData().length);
        try {
            session.send(data);
        } catch (IOException e) {
            // Not sent, so no response will come: the ID is free again.
            synchronized (outstandingRequests) {
                outstandingRequests.remove(requestId);
            }
            throw e;
        }
    }

}
