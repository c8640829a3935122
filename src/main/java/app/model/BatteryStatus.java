/*
 * Carries a battery reading, a charging flag and a float percent, as an immutable Parcelable
 * value. The ZentaLinService proxy rebuilds it from a reply through CREATOR.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

import android.os.Parcel;
import android.os.Parcelable;

public final class BatteryStatus implements Parcelable {

    public final boolean charging;
    public final float percent;

    public BatteryStatus(boolean charging, float percent) {
        this.charging = charging;
        this.percent = percent;
    }

    public final boolean isCharging() {
        return this.charging;
    }

    public final float getPercent() {
        return this.percent;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof BatteryStatus)) {
            return false;
        } else {
            BatteryStatus status = (BatteryStatus)other;
            if(this.charging != status.charging) {
                return false;
            } else if(Float.compare(this.percent, status.percent) != 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false. For example, charging at 0.0f
        // percent gives 1231 * 31 + 0 = 38161.
        int result = Boolean.hashCode(this.charging);
        return result * 31 + Float.hashCode(this.percent);
    }

    @Override
    public String toString() {
        StringBuilder sb= new StringBuilder ();
        sb.append ("BatteryStatus(charging=");
        sb.append (this.charging);
        sb.append (", percent=");
        sb.append (this.percent);
        sb.append (")");
        return sb.toString ();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // The boolean travels as an int, 1 or 0, and createFromParcel treats any nonzero value as
        // true. The float follows, in the same order it is read back.
        out.writeInt(this.charging ? 1 : 0);
        out.writeFloat(this.percent);
    }


        public static final Parcelable.Creator<BatteryStatus> CREATOR = new BatteryStatusCreator();

        public static final class BatteryStatusCreator implements Parcelable.Creator<BatteryStatus> {

            @Override
            public final BatteryStatus createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "parcel");
                // Arguments are evaluated left to right, so the int flag is read before the float,
                // mirroring writeToParcel.
                return new BatteryStatus(parcel.readInt() != 0, parcel.readFloat());
            }

            @Override
            public final BatteryStatus[] newArray(int size) {
                return new BatteryStatus[size];
            }

    }
}
