/*
 * Describes one line of text to print together with optional formatting properties. writeToParcel
 * writes the class's simple name, the text, and the properties via writeParcelable, and the
 * creator reads the same sequence. readFromParcel lets a caller that has already consumed the name
 * skip that step. PrintLeftRightObject nests two of these records.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class PrintLineObject extends PrintObject {
    /**
     * May be null; writeString and readString carry null through unchanged.
     */
    public final String data;

    public final PrintLineProperties printLineProperties;

    public PrintLineObject(String data, PrintLineProperties printLineProperties) {
        this.data = data;
        this.printLineProperties = printLineProperties;
    }

    public String toString() {
        return "PrintLineObject(data=" + this.data + ", printLineProperties=" + this.printLineProperties + ")";
    }

    public int hashCode() {
        int result = this.data == null ? 0 : this.data.hashCode();
        // Null properties contribute 0 to the hash.
        result = result * 31 + (this.printLineProperties == null ? 0 : this.printLineProperties.hashCode());
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PrintLineObject)) {
            return false;
        } else {
            PrintLineObject that = (PrintLineObject) other;
            if (!Intrinsics.areEqual(this.data, that.data)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.printLineProperties, that.printLineProperties);
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(PrintLineObject.class.getSimpleName());
        // The text precedes the properties, and readFromParcel depends on this order.
        parcel.writeString(this.data);
        parcel.writeParcelable(this.printLineProperties, flags);
    }

    public static final class PrintLineObjectCreator implements Parcelable.Creator<PrintLineObject> {
        @Override
        public PrintLineObject createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return readFromParcel(parcel, false);
        }

        public PrintLineObject[] newArray(int size) {
            return new PrintLineObject[size];
        }

        // Skips the leading type name unless the caller has already read it.
        public final PrintLineObject readFromParcel(Parcel parcel, boolean typeAlreadyRead) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            if (!typeAlreadyRead) {
                // Discards the type name; its value is not compared with this class.
                parcel.readString();
            }

            String data = parcel.readString();
            // Uses the properties class's loader to resolve the class name stored by
            // writeParcelable, and yields null if a null marker was written.
            PrintLineProperties printLineProperties = parcel.readParcelable(PrintLineProperties.class.getClassLoader());
            return new PrintLineObject(data, printLineProperties);
        }
    }

    public static final PrintLineObjectCreator CREATOR = new PrintLineObjectCreator();
}
