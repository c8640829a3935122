/*
 * Describes an image print item made of an image source and image properties, both optional.
 * writeToParcel writes the class's simple name and then each part via writeParcelable, which also
 * records the part's class or a null marker. The creator skips the name or accepts that it was
 * already read, then reads the two parts in the same order with readParcelable.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class PrintImageObject extends PrintObject {
    public final ImageSource imageSource;

    public final ImageProperties imageProperties;

    public PrintImageObject(ImageSource imageSource, ImageProperties imageProperties) {
        this.imageSource = imageSource;
        this.imageProperties = imageProperties;
    }

    public String toString() {
        return "PrintImageObject(imageSource=" + this.imageSource + ", imageProperties=" + this.imageProperties + ")";
    }

    public int hashCode() {
        // A null source or null properties adds 0 to the hash.
        int result = this.imageSource == null ? 0 : this.imageSource.hashCode();
        result = result * 31 + (this.imageProperties == null ? 0 : this.imageProperties.hashCode());
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PrintImageObject)) {
            return false;
        } else {
            PrintImageObject that = (PrintImageObject) other;
            // Equality delegates to the equals of ImageSource and ImageProperties, and two nulls
            // count as equal.
            if (!Intrinsics.areEqual(this.imageSource, that.imageSource)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.imageProperties, that.imageProperties);
            }
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(PrintImageObject.class.getSimpleName());
        // The source must precede the properties, because readFromParcel reads them in that order.
        parcel.writeParcelable(this.imageSource, flags);
        parcel.writeParcelable(this.imageProperties, flags);
    }

    public static final class PrintImageObjectCreator implements Parcelable.Creator<PrintImageObject> {
        @Override
        public PrintImageObject createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return readFromParcel(parcel, false);
        }

        public PrintImageObject[] newArray(int size) {
            return new PrintImageObject[size];
        }

        // Skips the leading type name unless the caller has already read it.
        public final PrintImageObject readFromParcel(Parcel parcel, boolean typeAlreadyRead) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            if (!typeAlreadyRead) {
                parcel.readString();
            }

            // Each call reads the class name written by writeParcelable and resolves it through
            // the given class loader; a null marker gives null.
            ImageSource imageSource = parcel.readParcelable(ImageSource.class.getClassLoader());
            ImageProperties imageProperties = parcel.readParcelable(ImageProperties.class.getClassLoader());
            return new PrintImageObject(imageSource, imageProperties);
        }
    }

    /**
     * Exposes readFromParcel through the concrete creator type.
     */
    public static final PrintImageObjectCreator CREATOR = new PrintImageObjectCreator();
}
