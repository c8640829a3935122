/*
 * Pairs two line items to be printed as a left part and a right part. Unlike the other print
 * items, both parts are required: the constructor rejects nulls and readFromParcel checks each
 * part after reading. The parcel record is the class's simple name followed by two nested
 * PrintLineObject records written with writeParcelable. Each nested record carries its own type
 * name, which the nested creator skips.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class PrintLeftRightObject extends PrintObject {
    public final PrintLineObject printLineObjectLeft;

    public final PrintLineObject printLineObjectRight;

    public PrintLeftRightObject(PrintLineObject printLineObjectLeft, PrintLineObject printLineObjectRight) {
        super();
        // Rejects a null part immediately, so hashCode and equals can call the parts without null
        // checks.
        Intrinsics.checkNotNullParameter(printLineObjectLeft, "printLineObjectLeft");
        Intrinsics.checkNotNullParameter(printLineObjectRight, "printLineObjectRight");
        this.printLineObjectLeft = printLineObjectLeft;
        this.printLineObjectRight = printLineObjectRight;
    }

    public String toString() {
        return "PrintLeftRightObject(printLineObjectLeft=" + this.printLineObjectLeft + ", printLineObjectRight=" + this.printLineObjectRight + ")";
    }

    public int hashCode() {
        // No null guard is needed here because the constructor forbids null parts.
        int result = this.printLineObjectLeft.hashCode();
        result = result * 31 + this.printLineObjectRight.hashCode();
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PrintLeftRightObject)) {
            return false;
        } else {
            PrintLeftRightObject that = (PrintLeftRightObject) other;
            if (!Intrinsics.areEqual(this.printLineObjectLeft, that.printLineObjectLeft)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.printLineObjectRight, that.printLineObjectRight);
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(PrintLeftRightObject.class.getSimpleName());
        // The left part is written before the right. Reversing this without reversing the reads
        // would swap the sides.
        parcel.writeParcelable(this.printLineObjectLeft, flags);
        parcel.writeParcelable(this.printLineObjectRight, flags);
    }

    public static final class PrintLeftRightObjectCreator implements Parcelable.Creator<PrintLeftRightObject> {
        @Override
        public PrintLeftRightObject createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return readFromParcel(parcel, false);
        }

        public PrintLeftRightObject[] newArray(int size) {
            return new PrintLeftRightObject[size];
        }

        // Skips the leading type name unless the caller has already read it.
        public final PrintLeftRightObject readFromParcel(Parcel parcel, boolean typeAlreadyRead) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            if (!typeAlreadyRead) {
                parcel.readString();
            }

            // readParcelable returns null when the record holds a null marker, which is why each
            // result is checked below.
            PrintLineObject left = parcel.readParcelable(PrintLineObject.class.getClassLoader());
            PrintLineObject right = parcel.readParcelable(PrintLineObject.class.getClassLoader());
            // A null part fails here, before the constructor is reached.
            Intrinsics.checkNotNull(left);
            Intrinsics.checkNotNull(right);
            return new PrintLeftRightObject(left, right);
        }
    }

    public static final PrintLeftRightObjectCreator CREATOR = new PrintLeftRightObjectCreator();
}
