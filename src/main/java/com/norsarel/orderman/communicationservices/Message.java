package com.norsarel.orderman.communicationservices;

/**
 * Represents a message to be exchanged via a {@link CommSession}
 */
public class Message {

    private final byte[] data;

    /**
     * Creates a message instance. Note that the provided data are copied (a deep copy)
     * @param data the binary data of this message
     */
    public Message(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("data");
        }
        // Copied, so later changes to the caller's array do not alter the message.
        this.data = new byte[data.length];
        System.arraycopy(data, 0, this.data, 0, data.length);
    }

    /**
     * Same as {@link #Message(byte[])}, except it initializes itself from a subsequence (i.e. slice)
     * of the data provided
     * @param data the array from which to extract the subsequence
     * @param startPos the start position of the subsequence within data
     * @param length the length of the subsequence
     */
    public Message(byte[] data, int startPos, int length) {
        if (startPos < 0 || length < 0) {
            throw new IllegalArgumentException("offset or length");
        }
        // Null data is accepted only for length 0. Message(null, 0, 0) yields an empty message.
        if (length > 0 && data == null) {
            throw new IllegalArgumentException("data");
        }
        this.data = new byte[length];
        if (length > 0) {
            // A range past the end of data throws IndexOutOfBoundsException from arraycopy.
            System.arraycopy(data, startPos, this.data, 0, length);
        }
    }

    /**
     *
     * @return the raw binary data of this message
     */
    public byte[] getData() {
        // Returns the internal array, so writes to it change the message.
        return data;
    }
}
