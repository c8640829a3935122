/*
 * Abstract base of the print variants, adding only describeContents and a Creator that dispatches
 * on a tag. Writing is left to each variant. Reading an unknown PrintObject means consuming the
 * tag here and then letting the matching variant read the rest with typeAlreadyRead true.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base of everything that can be printed. Each variant writes its simple class name first; CREATOR
 * reads that tag and hands the rest of the parcel to the variant's own reader.
 */
public abstract class PrintObject implements Parcelable {

    public int describeContents() {
        return 0;
    }

    public static final class PrintObjectCreator implements Parcelable.Creator<PrintObject> {
        @Override
        public PrintObject createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // The tag is matched against getSimpleName of each variant in turn, so renaming a
            // variant class changes the tag it writes and the tag this reader looks for together.
            String type = parcel.readString();
            if (PrintLineObject.class.getSimpleName().equals(type)) {
                return PrintLineObject.CREATOR.readFromParcel(parcel, true);
            } else if (PrintListOfLines.class.getSimpleName().equals(type)) {
                return PrintListOfLines.CREATOR.readFromParcel(parcel, true);
            } else if (PrintLeftRightObject.class.getSimpleName().equals(type)) {
                return PrintLeftRightObject.CREATOR.readFromParcel(parcel, true);
            } else if (PrintImageObject.class.getSimpleName().equals(type)) {
                return PrintImageObject.CREATOR.readFromParcel(parcel, true);
            } else if (PrintEmptyLines.class.getSimpleName().equals(type)) {
                return PrintEmptyLines.CREATOR.readFromParcel(parcel, true);
            } else if (PrintBarcodeObject.class.getSimpleName().equals(type)) {
                return PrintBarcodeObject.CREATOR.readFromParcel(parcel, true);
            }
            // Reached for any other tag, including null, in which case the message ends in null.
            throw new IllegalArgumentException("Unknown print object type: " + type);
        }

        @Override
        public PrintObject[] newArray(int size) {
            return new PrintObject[size];
        }
    }

    public static final PrintObjectCreator CREATOR = new PrintObjectCreator();
}
