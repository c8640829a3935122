/*
 * Pairs a PrinterStatus with an integer status code as a Parcelable value. The status is required
 * and is parcelled by delegating to its own writeToParcel and CREATOR. The nested status's layout
 * therefore comes first and the code int follows it.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

import android.os.Parcel;
import android.os.Parcelable;

public final class ExtendedPrinterStatus implements Parcelable {

    public final PrinterStatus status;
    public final int statusCode;

    public ExtendedPrinterStatus(PrinterStatus status, int statusCode) {
        // Rejects a null status with an exception. hashCode and writeToParcel call methods on the
        // status without a null check and rely on this.
        Intrinsics.checkNotNullParameter(status, "status");
        this.status = status;
        this.statusCode = statusCode;
    }

    public final PrinterStatus getStatus() {
        return this.status;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof ExtendedPrinterStatus)) {
            return false;
        } else {
            ExtendedPrinterStatus that = (ExtendedPrinterStatus)other;
            if(this.status != that.status) {
                return false;
            } else if(this.statusCode != that.statusCode) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // The status hash times 31, plus the code. Integer.hashCode returns the int itself, so a
        // status code of 5 adds 5.
        return this.status.hashCode() * 31 + Integer.hashCode(this.statusCode);
    }

    @Override
    public String toString() {

        StringBuilder sb= new StringBuilder ();
        sb.append ("ExtendedPrinterStatus(status=");
        sb.append (this.status);
        sb.append (", statusCode=");
        sb.append (this.statusCode);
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
        // The status is written without a presence flag, which works only because the constructor
        // forbids null. createFromParcel reads it back first through PrinterStatus.CREATOR.
        this.status.writeToParcel(out, flags);
        out.writeInt(this.statusCode);
    }

    public static final Parcelable.Creator<ExtendedPrinterStatus> CREATOR = new ExtendedPrinterStatusCreator();

    public static final class ExtendedPrinterStatusCreator implements Parcelable.Creator<ExtendedPrinterStatus> {

        @Override
        public final ExtendedPrinterStatus createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Reads the nested status before the int, matching writeToParcel; reversing either
            // side would misread the code.
            return new ExtendedPrinterStatus(PrinterStatus.CREATOR.createFromParcel(parcel), parcel.readInt());
        }

        @Override
        public final ExtendedPrinterStatus[] newArray(int size) {
            return new ExtendedPrinterStatus[size];
        }
    }

}
