package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Features of the terminal, one per service the plugin binds.
 */
public enum Feature implements Parcelable {
    ZENTALIN,
    SECURITY,
    PRINTER,
    NFC,
    CHIP_CARD_READER,
    FEATURE_CHECK;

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

    public static final Parcelable.Creator<Feature> CREATOR = new FeatureCreator();

    public static final class FeatureCreator implements Parcelable.Creator<Feature> {

        @Override
        public final Feature createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return Feature.valueOf(parcel.readString());
        }

        @Override
        public final Feature[] newArray(int size) {
            return new Feature[size];
        }
    }
}
