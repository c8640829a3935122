package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Outcome of addApn and updateApn.
 */
public enum ApnResult implements Parcelable {
    ADDED,
    UPDATED,
    ALREADY_EXISTS,
    NO_SUCH_CARRIER,
    UNKNOWN_SLOT,
    INVALID_APN;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The constant travels as its name. Constants have no bodies, so writeParcelable records this
     * class and readParcelable finds CREATOR on it.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.name());
    }

    public static final Parcelable.Creator<ApnResult> CREATOR = new ApnResultCreator();

    public static final class ApnResultCreator implements Parcelable.Creator<ApnResult> {

        @Override
        public final ApnResult createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return ApnResult.valueOf(parcel.readString());
        }

        @Override
        public final ApnResult[] newArray(int size) {
            return new ApnResult[size];
        }
    }
}
