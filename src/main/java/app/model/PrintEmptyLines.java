/*
 * Describes a run of blank lines to print as a line count and a line height, with value equality
 * and Parcel support. Like the other print items, its parcel record begins with the class's simple
 * name, followed here by two ints. readFromParcel reads them back and skips the name unless told
 * the caller already read it.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class PrintEmptyLines extends PrintObject {
    /**
     * Both ints are stored as given; nothing here checks for zero or negative values.
     */
    public final int amountOfEmptyLines;
    public final int lineHeight;

    public PrintEmptyLines(int amountOfEmptyLines, int lineHeight) {
        this.amountOfEmptyLines = amountOfEmptyLines;
        this.lineHeight = lineHeight;
    }

    public String toString() {
        return "PrintEmptyLines(amountOfEmptyLines=" + this.amountOfEmptyLines + ", lineHeight=" + this.lineHeight + ")";
    }

    public int hashCode() {
        // Example: 3 lines of height 24 hash to 3 * 31 + 24 = 117.
        int result = Integer.hashCode(this.amountOfEmptyLines);
        result = result * 31 + Integer.hashCode(this.lineHeight);
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PrintEmptyLines)) {
            return false;
        } else {
            PrintEmptyLines that = (PrintEmptyLines) other;
            if (this.amountOfEmptyLines != that.amountOfEmptyLines) {
                return false;
            } else {
                return this.lineHeight == that.lineHeight;
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The type name comes first so the record can be recognized before its two ints are read.
        parcel.writeString(PrintEmptyLines.class.getSimpleName());
        parcel.writeInt(this.amountOfEmptyLines);
        parcel.writeInt(this.lineHeight);
    }

    public static final class PrintEmptyLinesCreator implements Parcelable.Creator<PrintEmptyLines> {
        @Override
        public PrintEmptyLines createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return readFromParcel(parcel, false);
        }

        public PrintEmptyLines[] newArray(int size) {
            return new PrintEmptyLines[size];
        }

        // Skips the leading type name unless the caller has already read it.
        public final PrintEmptyLines readFromParcel(Parcel parcel, boolean typeAlreadyRead) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            if (!typeAlreadyRead) {
                parcel.readString();
            }

            // Order must match writeToParcel: the count first, then the height.
            int amountOfEmptyLines = parcel.readInt();
            int lineHeight = parcel.readInt();
            return new PrintEmptyLines(amountOfEmptyLines, lineHeight);
        }
    }

    public static final PrintEmptyLinesCreator CREATOR = new PrintEmptyLinesCreator();
}
