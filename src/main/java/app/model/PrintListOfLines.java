/*
 * PrintObject variant that parcels a list of PrintLineObject entries. It writes its simple class
 * name as a tag before the count and the lines, so PrintObject.CREATOR can pick this reader by tag
 * and then call readFromParcel with typeAlreadyRead true. Its own CREATOR.createFromParcel passes
 * false and skips the tag itself.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * PrintObject variant for a block of text lines printed one below the other. The list may not be
 * null.
 */
public final class PrintListOfLines extends PrintObject {
    public final List<PrintLineObject> listOfLines;

    public PrintListOfLines(List<PrintLineObject> listOfLines) {
        super();
        Intrinsics.checkNotNullParameter(listOfLines, "listOfLines");
        this.listOfLines = listOfLines;
    }

    public String toString() {
        return "PrintListOfLines(listOfLines=" + this.listOfLines + ")";
    }

    public int hashCode() {
        // Delegates to the list, so two instances with equal lines in the same order hash alike.
        return this.listOfLines.hashCode();
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PrintListOfLines)) {
            return false;
        } else {
            return Intrinsics.areEqual(this.listOfLines, ((PrintListOfLines) other).listOfLines);
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Type tag first, then the count and each line inline (each with its own tag).
        parcel.writeString(PrintListOfLines.class.getSimpleName());
        parcel.writeInt(this.listOfLines.size());
        for (PrintLineObject line : this.listOfLines) {
            line.writeToParcel(parcel, flags);
        }
    }

    public static final class PrintListOfLinesCreator implements Parcelable.Creator<PrintListOfLines> {
        @Override
        public PrintListOfLines createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Passing false makes the reader consume the class-name tag that writeToParcel put
            // first; a parcel already positioned after the tag must go through
            // readFromParcel(parcel, true) instead.
            return readFromParcel(parcel, false);
        }

        public PrintListOfLines[] newArray(int size) {
            return new PrintListOfLines[size];
        }

        // Skips the leading type name unless the caller has already read it.
        public final PrintListOfLines readFromParcel(Parcel parcel, boolean typeAlreadyRead) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            if (!typeAlreadyRead) {
                parcel.readString();
            }

            // Lines come back in written order, each read by
            // PrintLineObject.CREATOR.createFromParcel. A count of 0 returns an empty ArrayList,
            // and a negative count throws IllegalArgumentException from the constructor.
            int count = parcel.readInt();
            ArrayList<PrintLineObject> lines = new ArrayList<>(count);
            for (int index = 0; index != count; ++index) {
                lines.add(PrintLineObject.CREATOR.createFromParcel(parcel));
            }
            return new PrintListOfLines(lines);
        }
    }

    public static final PrintListOfLinesCreator CREATOR = new PrintListOfLinesCreator();
}
