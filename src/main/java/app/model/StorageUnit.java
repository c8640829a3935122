package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Unit of the sizes in a Storage entry.
 */
public enum StorageUnit implements Parcelable {
    B,
    KB,
    MB,
    GB;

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

    public static final Parcelable.Creator<StorageUnit> CREATOR = new StorageUnitCreator();

    public static final class StorageUnitCreator implements Parcelable.Creator<StorageUnit> {

        @Override
        public final StorageUnit createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return StorageUnit.valueOf(parcel.readString());
        }

        @Override
        public final StorageUnit[] newArray(int size) {
            return new StorageUnit[size];
        }
    }
}
