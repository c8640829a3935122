/*
 * Describes a barcode print item: its contents text, a format name and optional drawing
 * properties. writeToParcel writes the class's simple name first and then the fields. The
 * creator's readFromParcel reads them back and skips that leading name unless the caller has
 * already consumed it and passes true. createFromParcel always passes false, so it expects the
 * name to be present.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class PrintBarcodeObject extends PrintObject {
    public final String contents;

    public final String barcodeFormat;

    public final PrintBarcodeProperties printBarcodeProperties;

    public PrintBarcodeObject(String contents, String barcodeFormat, PrintBarcodeProperties printBarcodeProperties) {
        this.contents = contents;
        this.barcodeFormat = barcodeFormat;
        this.printBarcodeProperties = printBarcodeProperties;
    }

    public String toString() {
        return "PrintBarcodeObject(contents=" + this.contents + ", barcodeFormat=" + this.barcodeFormat + ", printBarcodeProperties=" + this.printBarcodeProperties + ")";
    }

    public int hashCode() {
        int result = this.contents == null ? 0 : this.contents.hashCode();
        result = result * 31 + (this.barcodeFormat == null ? 0 : this.barcodeFormat.hashCode());
        result = result * 31 + (this.printBarcodeProperties == null ? 0 : this.printBarcodeProperties.hashCode());
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PrintBarcodeObject)) {
            return false;
        } else {
            PrintBarcodeObject that = (PrintBarcodeObject) other;
            if (!Intrinsics.areEqual(this.contents, that.contents)) {
                return false;
            } else if (!Intrinsics.areEqual(this.barcodeFormat, that.barcodeFormat)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.printBarcodeProperties, that.printBarcodeProperties);
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The simple name tags the record, so a reader can see which kind of print item follows
        // before reading its fields.
        parcel.writeString(PrintBarcodeObject.class.getSimpleName());
        parcel.writeString(this.contents);
        parcel.writeString(this.barcodeFormat);
        // writeParcelable writes the properties' class name before their data, or a null marker,
        // so a null properties object is allowed.
        parcel.writeParcelable(this.printBarcodeProperties, flags);
    }

    public static final class PrintBarcodeObjectCreator implements Parcelable.Creator<PrintBarcodeObject> {
        @Override
        public PrintBarcodeObject createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return readFromParcel(parcel, false);
        }

        public PrintBarcodeObject[] newArray(int size) {
            return new PrintBarcodeObject[size];
        }

        // Skips the leading type name unless the caller has already read it.
        public final PrintBarcodeObject readFromParcel(Parcel parcel, boolean typeAlreadyRead) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            if (!typeAlreadyRead) {
                // The name is read and discarded; its value is not compared with this class.
                parcel.readString();
            }

            String contents = parcel.readString();
            String barcodeFormat = parcel.readString();
            // Passing this class's loader lets readParcelable resolve the class name written by
            // writeParcelable; a null marker yields null.
            PrintBarcodeProperties printBarcodeProperties = parcel.readParcelable(PrintBarcodeProperties.class.getClassLoader());
            return new PrintBarcodeObject(contents, barcodeFormat, printBarcodeProperties);
        }
    }

    /**
     * Typed as the concrete creator rather than Parcelable.Creator, so callers can reach
     * readFromParcel directly.
     */
    public static final PrintBarcodeObjectCreator CREATOR = new PrintBarcodeObjectCreator();
}
