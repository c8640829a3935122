package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Mode the terminal runs in, returned by getDeviceInfo.
 */
public enum DeviceInfo implements Parcelable {
    PRODUCTION,
    DEVELOPMENT;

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

    public static final Parcelable.Creator<DeviceInfo> CREATOR = new DeviceInfoCreator();

    public static final class DeviceInfoCreator implements Parcelable.Creator<DeviceInfo> {

        @Override
        public final DeviceInfo createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return DeviceInfo.valueOf(parcel.readString());
        }

        @Override
        public final DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    }
}
