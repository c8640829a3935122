/*
 * Holds five optional integer sizes and positions for drawing a barcode, with value equality and
 * Parcel support. Each field is written as a presence flag: 0 for null, or 1 followed by the
 * value. This keeps null distinct from zero across a round trip. The creator reads the five
 * flag-and-value pairs in the order they are written.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class PrintBarcodeProperties implements Parcelable {
    /**
     * Null means not set; every field here is nullable and handled the same way.
     */
    public final Integer canvasHeight;

    public final Integer barcodeWidth;

    public final Integer barcodeHeight;

    public final Integer startDrawPositionX;

    public final Integer startDrawPositionY;

    public PrintBarcodeProperties(Integer canvasHeight, Integer barcodeWidth, Integer barcodeHeight, Integer startDrawPositionX, Integer startDrawPositionY) {
        this.canvasHeight = canvasHeight;
        this.barcodeWidth = barcodeWidth;
        this.barcodeHeight = barcodeHeight;
        this.startDrawPositionX = startDrawPositionX;
        this.startDrawPositionY = startDrawPositionY;
    }

    public String toString() {
        return "PrintBarcodeProperties(canvasHeight=" + this.canvasHeight + ", barcodeWidth=" + this.barcodeWidth + ", barcodeHeight=" + this.barcodeHeight + ", startDrawPositionX=" + this.startDrawPositionX + ", startDrawPositionY=" + this.startDrawPositionY + ")";
    }

    public int hashCode() {
        // A null field adds 0, the same as a field set to 0, so both give the same hash; equals
        // still tells them apart.
        int result = this.canvasHeight == null ? 0 : this.canvasHeight.hashCode();
        result = result * 31 + (this.barcodeWidth == null ? 0 : this.barcodeWidth.hashCode());
        result = result * 31 + (this.barcodeHeight == null ? 0 : this.barcodeHeight.hashCode());
        result = result * 31 + (this.startDrawPositionX == null ? 0 : this.startDrawPositionX.hashCode());
        result = result * 31 + (this.startDrawPositionY == null ? 0 : this.startDrawPositionY.hashCode());
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PrintBarcodeProperties)) {
            return false;
        } else {
            PrintBarcodeProperties that = (PrintBarcodeProperties) other;
            if (!Intrinsics.areEqual(this.canvasHeight, that.canvasHeight)) {
                return false;
            } else if (!Intrinsics.areEqual(this.barcodeWidth, that.barcodeWidth)) {
                return false;
            } else if (!Intrinsics.areEqual(this.barcodeHeight, that.barcodeHeight)) {
                return false;
            } else if (!Intrinsics.areEqual(this.startDrawPositionX, that.startDrawPositionX)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.startDrawPositionY, that.startDrawPositionY);
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // Example: canvasHeight 384 writes 1 and then 384, while null writes only 0. Records
        // therefore vary in length and must be read flag by flag.
        if (this.canvasHeight == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            // Unboxing happens only after the null check above.
            out.writeInt(this.canvasHeight);
        }

        if (this.barcodeWidth == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(this.barcodeWidth);
        }

        if (this.barcodeHeight == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(this.barcodeHeight);
        }

        if (this.startDrawPositionX == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(this.startDrawPositionX);
        }

        // startDrawPositionY is the last field, so the record ends here. A new field must be added
        // at the same position in both this method and the creator.
        if (this.startDrawPositionY == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(this.startDrawPositionY);
        }
    }

    public static final class PrintBarcodePropertiesCreator implements Creator<PrintBarcodeProperties> {
        @Override
        public PrintBarcodeProperties createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Relies on left-to-right argument evaluation: each flag is read first, and the value
            // int is read only when the flag is non-zero. This keeps the five pairs aligned with
            // writeToParcel, and a 0 flag consumes no value int.
            return new PrintBarcodeProperties(parcel.readInt() == 0 ? null : parcel.readInt(), parcel.readInt() == 0 ? null : parcel.readInt(), parcel.readInt() == 0 ? null : parcel.readInt(), parcel.readInt() == 0 ? null : parcel.readInt(), parcel.readInt() == 0 ? null : parcel.readInt());
        }

        @Override
        public PrintBarcodeProperties[] newArray(int size) {
            return new PrintBarcodeProperties[size];
        }
    }

    public static final Creator<PrintBarcodeProperties> CREATOR = new PrintBarcodePropertiesCreator();
}
