/*
 * Holds a snapshot of network state: an optional active network plus lists of Wi-Fi and Ethernet
 * interfaces, with value equality and Android Parcel support. writeToParcel writes a presence flag
 * and the optional active network, then each list as a count followed by its elements.
 * NetworkInfoCreator reads the same fields back in the same order, so the two methods must change
 * together. Both lists must be non-null, while activeNetwork may be null.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkInfo implements Parcelable {
    /**
     * May be null; hashCode, equals and the parcel format each handle null explicitly.
     */
    public final ActiveNetwork activeNetwork;

    public final List<NetworkInterface> wifi;

    public final List<NetworkInterface> ethernet;

    public NetworkInfo(ActiveNetwork activeNetwork, List<NetworkInterface> wifi, List<NetworkInterface> ethernet) {
        // Only the lists are checked, so a null activeNetwork is accepted.
        Intrinsics.checkNotNullParameter(wifi, "wifi");
        Intrinsics.checkNotNullParameter(ethernet, "ethernet");
        this.activeNetwork = activeNetwork;
        this.wifi = wifi;
        this.ethernet = ethernet;
    }

    public final ActiveNetwork getActiveNetwork() {
        return this.activeNetwork;
    }

    public final List<NetworkInterface> getWifi() {
        return this.wifi;
    }

    public final List<NetworkInterface> getEthernet() {
        return this.ethernet;
    }

    public String toString() {
        return "NetworkInfo(activeNetwork=" + this.activeNetwork + ", wifi=" + this.wifi + ", ethernet=" + this.ethernet + ")";
    }

    public int hashCode() {
        // Fields are combined with a multiplier of 31, and a null active network contributes 0.
        int result = this.activeNetwork == null ? 0 : this.activeNetwork.hashCode();
        // A list's hashCode depends on element order and on each interface's hashCode, so the same
        // interfaces in a different order give a different hash.
        result = result * 31 + this.wifi.hashCode();
        result = result * 31 + this.ethernet.hashCode();
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof NetworkInfo)) {
            return false;
        } else {
            NetworkInfo that = (NetworkInfo) other;
            // areEqual treats two nulls as equal, and the lists compare element by element in
            // order.
            if (!Intrinsics.areEqual(this.activeNetwork, that.activeNetwork)) {
                return false;
            } else if (!Intrinsics.areEqual(this.wifi, that.wifi)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.ethernet, that.ethernet);
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // Flag 0 means absent and 1 means an ActiveNetwork record follows. The reader checks only
        // for 0, so any non-zero flag counts as present.
        if (this.activeNetwork == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            this.activeNetwork.writeToParcel(out, flags);
        }

        // The count comes before the elements so the reader knows how many NetworkInterface
        // records to read. For example, two Wi-Fi interfaces write 2 and then two records.
        out.writeInt(this.wifi.size());
        for (NetworkInterface wifiInterface : this.wifi) {
            wifiInterface.writeToParcel(out, flags);
        }

        out.writeInt(this.ethernet.size());
        for (NetworkInterface ethernetInterface : this.ethernet) {
            ethernetInterface.writeToParcel(out, flags);
        }

    }

    public static final class NetworkInfoCreator implements Creator<NetworkInfo> {
        @Override
        public NetworkInfo createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Reads must mirror writeToParcel exactly: the flag and active network, then the Wi-Fi
            // count and items, then the Ethernet count and items.
            ActiveNetwork activeNetwork = parcel.readInt() == 0 ? null : ActiveNetwork.CREATOR.createFromParcel(parcel);
            int count = parcel.readInt();
            // Sized to the count up front; a negative count makes this constructor throw
            // IllegalArgumentException.
            ArrayList<NetworkInterface> wifi = new ArrayList<>(count);

            for (int index = 0; index != count; ++index) {
                wifi.add(NetworkInterface.CREATOR.createFromParcel(parcel));
            }

            // Reuses count for the Ethernet section, which starts right after the last Wi-Fi
            // record.
            count = parcel.readInt();
            ArrayList<NetworkInterface> ethernet = new ArrayList<>(count);

            for (int index = 0; index != count; ++index) {
                ethernet.add(NetworkInterface.CREATOR.createFromParcel(parcel));
            }

            return new NetworkInfo(activeNetwork, wifi, ethernet);
        }

        @Override
        public NetworkInfo[] newArray(int size) {
            return new NetworkInfo[size];
        }
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<NetworkInfo> CREATOR = new NetworkInfoCreator();
}
