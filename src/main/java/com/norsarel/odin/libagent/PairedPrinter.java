/*
 * Immutable description of the paired receipt printer: its address, display name and protocol. It
 * is built either from the agent's PrinterInfo or, on the legacy path, from a bare address.
 * Equality ignores the name.
 */
package com.norsarel.odin.libagent;

import com.norsarel.odin.agent.PrinterInfo;

import java.util.Objects;

public final class PairedPrinter {
    public enum Protocol {
        Unknown, Bixolon, Panasonic
    }

    private final String mMac;
    private final String mName;
    private final Protocol mProtocol;

    /**
     * Get the MAC address of the paired printer
     *
     * @return the MAC address
     */
    public String getMac() {
        return mMac;
    }
    /**
     * Get the printer name
     *
     * @return the printer name
     */
    public String getName() {
        return mName;
    }

    /**
     * Get the protocol used
     *
     * @return the protocol
     */
    public Protocol getProtocol() {
        return mProtocol;
    }

    public PairedPrinter(String mac, String name, Protocol protocol) {
        this.mMac = mac;
        this.mName = name;
        this.mProtocol = protocol;
    }

    public PairedPrinter(PrinterInfo printerInfo) {
        // The printer info's name is taken as the address and its model as the display name.
        this.mMac = printerInfo.getName();
        this.mName = printerInfo.getModel();

        // valueOf throws IllegalArgumentException if the vendor constant's name has no Protocol
        // constant of the same name, so the two enums must keep matching names.
        String protocol = printerInfo.getVendor().name();
        this.mProtocol = Protocol.valueOf(protocol);
    }

    public PairedPrinter(String mac) {
        this.mMac = mac;
        // Only an address is known here, so it doubles as the name, and the protocol is fixed to
        // Bixolon.
        this.mName = mac;
        this.mProtocol = Protocol.Bixolon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PairedPrinter that = (PairedPrinter) o;
        return Objects.equals(mMac, that.mMac) && mProtocol == that.mProtocol;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, keeping hashing consistent with equality.
        return Objects.hash(mMac, mProtocol);
    }
}
