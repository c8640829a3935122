/*
 * Immutable pair of a non-null PrinterStatus and an optional message that crosses a Parcel. The
 * status goes first as its constant name and the message second. PrintResultCreator reads them
 * back in that order, turning the name into a constant with PrinterStatus.valueOf.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Answer of PrinterService.print: the printer's status after the job and a message about it.
 */
public final class PrintResult implements Parcelable {
    public final PrinterStatus status;

    public final String message;

    public PrintResult(PrinterStatus status, String message) {
        Intrinsics.checkNotNullParameter(status, "status");
        this.status = status;
        this.message = message;
    }

    public String toString() {
        return "PrintResult(status=" + this.status + ", message=" + this.message + ")";
    }

    public int hashCode() {
        // Enum hashCode is identity based, so this value can differ between processes even for
        // equal results; equals is not affected.
        return this.status.hashCode() * 31 + (this.message == null ? 0 : this.message.hashCode());
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PrintResult)) {
            return false;
        } else {
            PrintResult that = (PrintResult) other;
            // Enum constants are singletons, so == is enough for status; message goes through
            // areEqual, which accepts null on both sides.
            return this.status == that.status && Intrinsics.areEqual(this.message, that.message);
        }
    }

    public int describeContents() {
        return 0;
    }

    // The status goes inline with no presence flag, as in ExtendedPrinterStatus, then the message.
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        this.status.writeToParcel(out, flags);
        out.writeString(this.message);
    }

    public static final class PrintResultCreator implements Creator<PrintResult> {
        @Override
        public PrintResult createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // The status must be read before the message; a name that matches no PrinterStatus
            // constant makes valueOf throw IllegalArgumentException.
            return new PrintResult(PrinterStatus.CREATOR.createFromParcel(parcel), parcel.readString());
        }

        @Override
        public PrintResult[] newArray(int size) {
            return new PrintResult[size];
        }
    }

    public static final Creator<PrintResult> CREATOR = new PrintResultCreator();
}
