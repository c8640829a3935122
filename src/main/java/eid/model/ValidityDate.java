/*
 * Holds a card's validity period as optional start and end strings and parcels them as two strings
 * in that order. The nested creator reads them back the same way. EidData writes this object
 * inline after a presence flag and rebuilds it through CREATOR.
 */
package eid.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Card validity date.
 * @property start start date of the validity.
 * @property end  end date of the validity.
 */
public final class ValidityDate implements Parcelable {
    @Nullable
    public final String start;
    @Nullable
    public final String end;

    /**
     * Both bounds are stored as given; the code does not parse them or check that start comes
     * before end.
     */
    public ValidityDate(@Nullable String start, @Nullable String end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public void writeToParcel(@NotNull Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.start);
        out.writeString(this.end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ValidityDate)) return false;
        ValidityDate p = (ValidityDate) other;
        if (!Intrinsics.areEqual(this.start, p.start)) return false;
        if (!Intrinsics.areEqual(this.end, p.end)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // With start "a" and a null end, the hash folds to 97*31 + 0 = 3007.
        result = result * 31 + (this.start != null ? this.start.hashCode() : 0);
        result = result * 31 + (this.end != null ? this.end.hashCode() : 0);
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        return "ValidityDate(start=" + this.start + ", end=" + this.end + ')';
    }

    public static final class ValidityDateCreator implements Creator<eid.model.ValidityDate> {

        @Override
        @NotNull
        public eid.model.ValidityDate createFromParcel(@NotNull Parcel in) {
            Intrinsics.checkNotNullParameter(in, "parcel");

            // start is read first, then end, matching writeToParcel.
            return new eid.model.ValidityDate(
                    in.readString(),
                    in.readString()
            );
        }

        @Override
        @NotNull
        public eid.model.ValidityDate[] newArray(int size) {
            return new eid.model.ValidityDate[size];
        }
    }

    public static final Creator<ValidityDate> CREATOR = new ValidityDateCreator();
}
