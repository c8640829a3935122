/*
 * Value type for one SIM slot that crosses a Parcel. writeToParcel lays out two strings, an int
 * count and then each Apn through its own writeToParcel. NetworkInfo2Creator reads the same fields
 * in the same order and builds a fresh ArrayList. Only apns is checked for null; slotId and imei
 * may be null.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * One SIM slot: its id (the one addApn and updateApn take back), the modem's IMEI and the APNs
 * stored for the slot. The APN list may not be null.
 */
public final class NetworkInfo2 implements Parcelable {
    public final String slotId;

    public final String imei;

    public final List<Apn> apns;

    public NetworkInfo2(String slotId, String imei, List<Apn> apns) {
        Intrinsics.checkNotNullParameter(apns, "apns");
        this.slotId = slotId;
        this.imei = imei;
        this.apns = apns;
    }

    public String toString() {
        return "NetworkInfo2(slotId=" + this.slotId + ", imei=" + this.imei + ", apns=" + this.apns + ")";
    }

    public int hashCode() {
        int result = this.slotId == null ? 0 : this.slotId.hashCode();
        result = result * 31 + (this.imei == null ? 0 : this.imei.hashCode());
        // apns is never null after the constructor, so its List.hashCode is used directly; that
        // hash depends on each Apn's hashCode.
        result = result * 31 + this.apns.hashCode();
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof NetworkInfo2)) {
            return false;
        } else {
            NetworkInfo2 that = (NetworkInfo2) other;
            if (!Intrinsics.areEqual(this.slotId, that.slotId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.imei, that.imei)) {
                return false;
            } else {
                // List.equals compares element by element, so a list read back from a parcel as an
                // ArrayList equals the original, whatever list type that was.
                return Intrinsics.areEqual(this.apns, that.apns);
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    // slotId, imei, then the APN count and each APN inline.
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.slotId);
        out.writeString(this.imei);
        // The count tells the reader how many inline Apn entries follow, since the entries carry
        // no per-entry null flag; a null element in apns throws NullPointerException at
        // apn.writeToParcel.
        out.writeInt(this.apns.size());
        for (Apn apn : this.apns) {
            apn.writeToParcel(out, flags);
        }
    }

    public static final class NetworkInfo2Creator implements Creator<NetworkInfo2> {
        @Override
        public NetworkInfo2 createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            String slotId = parcel.readString();
            String imei = parcel.readString();
            int count = parcel.readInt();
            // A negative count makes this ArrayList constructor throw IllegalArgumentException;
            // zero gives an empty list and skips the loop.
            ArrayList<Apn> apns = new ArrayList<>(count);
            for (int index = 0; index != count; ++index) {
                apns.add(Apn.CREATOR.createFromParcel(parcel));
            }
            return new NetworkInfo2(slotId, imei, apns);
        }

        @Override
        public NetworkInfo2[] newArray(int size) {
            return new NetworkInfo2[size];
        }
    }

    public static final Creator<NetworkInfo2> CREATOR = new NetworkInfo2Creator();
}
