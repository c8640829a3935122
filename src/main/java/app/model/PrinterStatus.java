package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

/**
 * State of the printer, reported by getExtendedStatus and with every print.
 */
public enum PrinterStatus implements Parcelable {
    OK,
    BUSY,
    OUT_OF_PAPER,
    OVERHEATED,
    ERROR;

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

    public static final Parcelable.Creator<PrinterStatus> CREATOR = new PrinterStatusCreator();

    public static final class PrinterStatusCreator implements Parcelable.Creator<PrinterStatus> {

        @Override
        public final PrinterStatus createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return PrinterStatus.valueOf(parcel.readString());
        }

        @Override
        public final PrinterStatus[] newArray(int size) {
            return new PrinterStatus[size];
        }
    }
}
