/*
 * Holds a snapshot of one network connection as six nullable strings and carries it across process
 * boundaries as a Parcelable. A Parcel has no field names, so writeToParcel and the nested creator
 * must handle the fields in the same order. equals, hashCode and toString cover all six fields, so
 * instances behave as values in sets and maps.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

import android.os.Parcel;
import android.os.Parcelable;

public final class ActiveNetwork implements Parcelable {

    public final String ssid;
    public final String interfaceName;
    public final String ipv4;
    public final String subnetMask;
    public final String gateway;
    public final String macAddress;

    /**
     * Stores each argument as given. Null is accepted for every field and is carried through
     * equals, hashCode and the parcel.
     */
    public ActiveNetwork(String ssid, String interfaceName, String ipv4, String subnetMask, String gateway, String macAddress) {
        this.ssid = ssid;
        this.interfaceName = interfaceName;
        this.ipv4 = ipv4;
        this.subnetMask = subnetMask;
        this.gateway = gateway;
        this.macAddress = macAddress;
    }

    public final String getSsid() {
        return this.ssid;
    }

    public final String getInterfaceName() {
        return this.interfaceName;
    }

    public final String getIpv4() {
        return this.ipv4;
    }

    public final String getSubnetMask() {
        return this.subnetMask;
    }

    public final String getGateway() {
        return this.gateway;
    }

    public final String getMacAddress() {
        return this.macAddress;
    }

    /**
     * Two instances are equal when all six fields match under Intrinsics.areEqual. hashCode covers the
     * same six fields.
     */
    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof ActiveNetwork)) {
            return false;
        } else {
            ActiveNetwork network = (ActiveNetwork)other;
            if(!Intrinsics.areEqual(this.ssid, network.ssid)) {
                return false;
            } else if(!Intrinsics.areEqual(this.interfaceName, network.interfaceName)) {
                return false;
            } else if(!Intrinsics.areEqual(this.ipv4, network.ipv4)) {
                return false;
            } else if(!Intrinsics.areEqual(this.subnetMask, network.subnetMask)) {
                return false;
            } else if(!Intrinsics.areEqual(this.gateway, network.gateway)) {
                return false;
            } else if(!Intrinsics.areEqual(this.macAddress, network.macAddress)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order, multiplying by 31 after each, with null counting
        // as 0. If only ssid is set, to "a" (hash 97), the result is 97 multiplied by 31 five
        // times, which wraps past Integer.MAX_VALUE to -1517939649. With every field null the
        // result is 0.
        int result = (this.ssid == null ? 0 : this.ssid.hashCode()) * 31;
        result = (result + (this.interfaceName == null ? 0 : this.interfaceName.hashCode())) * 31;
        result = (result + (this.ipv4 == null ? 0 : this.ipv4.hashCode())) * 31;
        result = (result + (this.subnetMask == null ? 0 : this.subnetMask.hashCode())) * 31;
        result = (result + (this.gateway == null ? 0 : this.gateway.hashCode())) * 31;
        return result + (this.macAddress == null ? 0 : this.macAddress.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder sb= new StringBuilder ();
        sb.append ("ActiveNetwork(ssid=");
        sb.append (this.ssid);
        sb.append (", interfaceName=");
        sb.append (this.interfaceName);
        sb.append (", ipv4=");
        sb.append (this.ipv4);
        sb.append (", subnetMask=");
        sb.append (this.subnetMask);
        sb.append (", gateway=");
        sb.append (this.gateway);
        sb.append (", macAddress=");
        sb.append (this.macAddress);
        sb.append (")");
        return sb.toString ();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Rejects a null parcel with an exception before anything is written.
        Intrinsics.checkNotNullParameter(out, "out");
        // The write order here is the read order in createFromParcel. Adding, removing or
        // reordering a field must change both together, or every later string lands in the wrong
        // field.
        out.writeString(this.ssid);
        out.writeString(this.interfaceName);
        out.writeString(this.ipv4);
        out.writeString(this.subnetMask);
        out.writeString(this.gateway);
        out.writeString(this.macAddress);
    }

    /**
     * Android looks up this static field named CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ActiveNetwork> CREATOR = new ActiveNetworkCreator();

    public static final class ActiveNetworkCreator implements Parcelable.Creator<ActiveNetwork> {

        @Override
        public final ActiveNetwork createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Java evaluates the arguments left to right, so the six readString calls fill the
            // constructor parameters in the same order writeToParcel wrote them.
            return new ActiveNetwork(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public final ActiveNetwork[] newArray(int size) {
            // Returns an array of nulls of the requested size for the platform to fill.
            return new ActiveNetwork[size];
        }
    }

}
