/*
 * Holds optional text formatting for a printed line: font size, typeface, alignment and three
 * style flags, with value equality and Parcel support. Nullable Integer and Boolean fields are
 * written as a presence flag followed by the value. The two strings are written directly, because
 * Parcel strings can already be null. The creator reads the six fields back in exactly the write
 * order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class PrintLineProperties implements Parcelable {
    /**
     * Null means not set, and it differs from a size of 0 both in equals and in the parcel.
     */
    public final Integer fontSize;

    public final String typeface;

    public final String textAlignment;

    /**
     * Boxed so that null, false and true are three distinct states, all preserved by parceling.
     */
    public final Boolean isBold;

    public final Boolean isItalic;

    public final Boolean isUnderline;

    public PrintLineProperties(Integer fontSize, String typeface, String textAlignment, Boolean isBold, Boolean isItalic, Boolean isUnderline) {
        this.fontSize = fontSize;
        this.typeface = typeface;
        this.textAlignment = textAlignment;
        this.isBold = isBold;
        this.isItalic = isItalic;
        this.isUnderline = isUnderline;
    }

    public String toString() {
        return "PrintLineProperties(fontSize=" + this.fontSize + ", typeface=" + this.typeface + ", textAlignment=" + this.textAlignment + ", isBold=" + this.isBold + ", isItalic=" + this.isItalic + ", isUnderline=" + this.isUnderline + ")";
    }

    public int hashCode() {
        // Each null field adds 0, while Boolean.hashCode gives 1231 for true and 1237 for false.
        int result = this.fontSize == null ? 0 : this.fontSize.hashCode();
        result = result * 31 + (this.typeface == null ? 0 : this.typeface.hashCode());
        result = result * 31 + (this.textAlignment == null ? 0 : this.textAlignment.hashCode());
        result = result * 31 + (this.isBold == null ? 0 : this.isBold.hashCode());
        result = result * 31 + (this.isItalic == null ? 0 : this.isItalic.hashCode());
        result = result * 31 + (this.isUnderline == null ? 0 : this.isUnderline.hashCode());
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PrintLineProperties)) {
            return false;
        } else {
            PrintLineProperties that = (PrintLineProperties) other;
            if (!Intrinsics.areEqual(this.fontSize, that.fontSize)) {
                return false;
            } else if (!Intrinsics.areEqual(this.typeface, that.typeface)) {
                return false;
            } else if (!Intrinsics.areEqual(this.textAlignment, that.textAlignment)) {
                return false;
            } else if (!Intrinsics.areEqual(this.isBold, that.isBold)) {
                return false;
            } else if (!Intrinsics.areEqual(this.isItalic, that.isItalic)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.isUnderline, that.isUnderline);
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // Example: fontSize 24 writes 1 and then 24, while null writes just 0.
        if (this.fontSize == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(this.fontSize);
        }

        out.writeString(this.typeface);
        out.writeString(this.textAlignment);
        // A present style flag takes two ints: 1, then 1 for true or 0 for false. For example,
        // isBold false writes 1 then 0, and null writes only 0.
        if (this.isBold == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(this.isBold ? 1 : 0);
        }

        if (this.isItalic == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(this.isItalic ? 1 : 0);
        }

        if (this.isUnderline == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(this.isUnderline ? 1 : 0);
        }

    }

    public static final class PrintLinePropertiesCreator implements Creator<PrintLineProperties> {
        @Override
        public PrintLineProperties createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Left-to-right argument evaluation keeps the reads aligned: fontSize flag and value,
            // typeface, textAlignment, then each style flag and its value. Any non-zero value int
            // reads as true.
            return new PrintLineProperties(parcel.readInt() == 0 ? null : parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readInt() == 0 ? null : parcel.readInt() != 0, parcel.readInt() == 0 ? null : parcel.readInt() != 0, parcel.readInt() == 0 ? null : parcel.readInt() != 0);
        }

        @Override
        public PrintLineProperties[] newArray(int size) {
            return new PrintLineProperties[size];
        }
    }

    /**
     * Android rebuilds instances through this field; unlike the print item records, this record is
     * not preceded by a type name.
     */
    public static final Creator<PrintLineProperties> CREATOR = new PrintLinePropertiesCreator();
}
