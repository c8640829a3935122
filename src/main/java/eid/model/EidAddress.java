/*
 * Holds the parts of an identity card address as three optional strings and parcels them for
 * transfer between Android components. writeToParcel writes street and number, postal code and
 * city in that order, and the nested creator reads three strings back in the same order. Swapping
 * the order on either side would silently mix up the fields. EidData writes this object inline
 * behind its own presence flag and reads it back through CREATOR.
 */
package eid.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents an identity card address
 * @property streetAndNumber  the street and number
 * @property postalCode       the postal code
 * @property city             the city
 */
public final class EidAddress implements Parcelable {
    @Nullable
    public final String streetAndNumber;
    @Nullable
    public final String postalCode;
    @Nullable
    public final String city;

    public EidAddress(@Nullable String streetAndNumber, @Nullable String postalCode, @Nullable String city) {
        this.streetAndNumber = streetAndNumber;
        this.postalCode = postalCode;
        this.city = city;
    }

    @Override
    public void writeToParcel(@NotNull Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // Null strings are written as a null marker that readString returns as null, so missing
        // parts survive the round trip.
        out.writeString(this.streetAndNumber);
        out.writeString(this.postalCode);
        out.writeString(this.city);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EidAddress)) return false;
        EidAddress p = (EidAddress) other;
        if (!Intrinsics.areEqual(this.streetAndNumber, p.streetAndNumber)) return false;
        if (!Intrinsics.areEqual(this.postalCode, p.postalCode)) return false;
        if (!Intrinsics.areEqual(this.city, p.city)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Fields fold in as result*31 + hash, with 0 for null; with only city set to "a", the
        // steps give 0, then 0, then 97.
        result = result * 31 + (this.streetAndNumber != null ? this.streetAndNumber.hashCode() : 0);
        result = result * 31 + (this.postalCode != null ? this.postalCode.hashCode() : 0);
        result = result * 31 + (this.city != null ? this.city.hashCode() : 0);
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        return "EidAddress(streetAndNumber=" + this.streetAndNumber + ", postalCode=" + this.postalCode + ", city=" + this.city + ')';
    }

    public static final class EidAddressCreator implements Creator<eid.model.EidAddress> {

        @Override
        @NotNull
        public eid.model.EidAddress createFromParcel(@NotNull Parcel in) {
            Intrinsics.checkNotNullParameter(in, "parcel");

            // Arguments are evaluated left to right, matching the write order of street, postal
            // code, then city.
            return new eid.model.EidAddress(
                    in.readString(),
                    in.readString(),
                    in.readString()
            );
        }

        @Override
        @NotNull
        public eid.model.EidAddress[] newArray(int size) {
            return new eid.model.EidAddress[size];
        }
    }

    /**
     * Android looks this field up by name, and EidData calls it directly to read the inline
     * address.
     */
    public static final Creator<EidAddress> CREATOR = new EidAddressCreator();
}
