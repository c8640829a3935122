/*
 * Describes one network interface by name, MAC address, connection state and IPv4 address, with
 * value equality and Parcel support. writeToParcel and the creator use the same fixed order of
 * three strings and one int, so a field can only be added or reordered in both places at once. All
 * string fields may be null.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkInterface implements Parcelable {
    public final String name;

    public final String macAddress;
    public final boolean connected;

    public final String ipv4;

    public NetworkInterface(String name, String macAddress, boolean connected, String ipv4) {
        this.name = name;
        this.macAddress = macAddress;
        this.connected = connected;
        this.ipv4 = ipv4;
    }

    public final String getName() {
        return this.name;
    }

    public final String getMacAddress() {
        return this.macAddress;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public final String getIpv4() {
        return this.ipv4;
    }

    public String toString() {
        return "NetworkInterface(name=" + this.name + ", macAddress=" + this.macAddress + ", connected=" + this.connected + ", ipv4=" + this.ipv4 + ")";
    }

    public int hashCode() {
        int result = this.name == null ? 0 : this.name.hashCode();
        result = result * 31 + (this.macAddress == null ? 0 : this.macAddress.hashCode());
        // The primitive boolean is hashed with Boolean.hashCode, so two interfaces that differ
        // only in connection state hash differently.
        result = result * 31 + Boolean.hashCode(this.connected);
        result = result * 31 + (this.ipv4 == null ? 0 : this.ipv4.hashCode());
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof NetworkInterface)) {
            return false;
        } else {
            NetworkInterface that = (NetworkInterface) other;
            if (!Intrinsics.areEqual(this.name, that.name)) {
                return false;
            } else if (!Intrinsics.areEqual(this.macAddress, that.macAddress)) {
                return false;
            } else if (this.connected != that.connected) {
                return false;
            } else {
                return Intrinsics.areEqual(this.ipv4, that.ipv4);
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // writeString accepts null and readString returns null for it, so a missing name or
        // address survives the round trip.
        out.writeString(this.name);
        out.writeString(this.macAddress);
        // The boolean is stored as an int: 1 for true, 0 for false.
        out.writeInt(this.connected ? 1 : 0);
        out.writeString(this.ipv4);
    }

    public static final class NetworkInterfaceCreator implements Creator<NetworkInterface> {
        @Override
        public NetworkInterface createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Java evaluates arguments left to right, so the reads pair with the writes in order:
            // name, macAddress, connected flag, ipv4. Any non-zero int reads back as connected.
            return new NetworkInterface(parcel.readString(), parcel.readString(), parcel.readInt() != 0, parcel.readString());
        }

        @Override
        public NetworkInterface[] newArray(int size) {
            return new NetworkInterface[size];
        }
    }

    public static final Creator<NetworkInterface> CREATOR = new NetworkInterfaceCreator();
}
