/*
 * Carries the reason a session was rejected, as a coded RejectionReason; getByCode maps a numeric
 * code back to its reason, and the message-only constructor defaults the reason to
 * APPLICATION_SPECIFIC.
 */
package com.norsarel.orderman.communicationservices;

public class SessionRejectedException extends Exception {

    public enum RejectionReason {
        UNSUPPORTED_PROTOCOL_VERSION(1),
        INCORRECT_PASSWORD(2),
        APPLICATION_SPECIFIC(100)
        ;

        private final int code;

        RejectionReason(int code) {
            this.code = code;
        }

        /**
         * Scans all reasons for an equal code; an unmatched code such as 3 returns null rather
         * than a default, so callers must check for null.
         */
        public static RejectionReason getByCode(int code) {
            for (RejectionReason reason : values()) {
                if (reason.code == code) {
                    return reason;
                }
            }
            return null;
        }
    }

    private final RejectionReason reason;

    public SessionRejectedException(String message) {
        super(message);
        this.reason = RejectionReason.APPLICATION_SPECIFIC;
    }

    public SessionRejectedException(RejectionReason reason, String message) {
        super(message);
        this.reason = reason;
    }

    public RejectionReason getReason() {
        return this.reason;
    }
}
