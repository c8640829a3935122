/*
 * Value type holding up to three alternative descriptions of an image and sending them across a
 * Parcel. writeToParcel and ImageSourceCreator.createFromParcel must keep the same field order:
 * path, then content provider URL, then bytes. equals, hashCode and toString all treat the byte
 * array by its content rather than by reference.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/**
 * Where an image to print comes from: a file path, a content provider URL or the bytes
 * themselves. Any of the three may be null.
 */
public final class ImageSource implements Parcelable {
    public final String imagePath;

    public final String imageContentProviderUrl;

    /**
     * Stored as passed, with no copy, so later writes into the caller's array change what equals,
     * hashCode and the parcel see.
     */
    public final byte[] imageByteArray;

    public ImageSource(String imagePath, String imageContentProviderUrl, byte[] imageByteArray) {
        this.imagePath = imagePath;
        this.imageContentProviderUrl = imageContentProviderUrl;
        this.imageByteArray = imageByteArray;
    }

    /**
     * Arrays.toString lists every byte, so a large image gives a very long string; a null array
     * prints as null.
     */
    public String toString() {
        return "ImageSource(imagePath=" + this.imagePath + ", imageContentProviderUrl=" + this.imageContentProviderUrl + ", imageByteArray=" + Arrays.toString(this.imageByteArray) + ")";
    }

    public int hashCode() {
        int result = this.imagePath == null ? 0 : this.imagePath.hashCode();
        result = result * 31 + (this.imageContentProviderUrl == null ? 0 : this.imageContentProviderUrl.hashCode());
        // Arrays.hashCode is content based and gives 0 for a null array, which matches
        // Arrays.equals in equals. For example, a null path, a null URL and a null array give 0 *
        // 31 + 0, then * 31 + 0, so 0.
        result = result * 31 + Arrays.hashCode(this.imageByteArray);
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ImageSource)) {
            return false;
        } else {
            ImageSource that = (ImageSource) other;
            if (!Intrinsics.areEqual(this.imagePath, that.imagePath)) {
                return false;
            } else if (!Intrinsics.areEqual(this.imageContentProviderUrl, that.imageContentProviderUrl)) {
                return false;
            } else {
                return Arrays.equals(this.imageByteArray, that.imageByteArray);
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.imagePath);
        out.writeString(this.imageContentProviderUrl);
        // writeByteArray stores a length before the bytes, and a null array reads back as null.
        out.writeByteArray(this.imageByteArray);
    }

    public static final class ImageSourceCreator implements Creator<ImageSource> {
        @Override
        public ImageSource createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Reads in the same order writeToParcel wrote; readString and createByteArray give
            // null where null was written.
            return new ImageSource(parcel.readString(), parcel.readString(), parcel.createByteArray());
        }

        @Override
        public ImageSource[] newArray(int size) {
            return new ImageSource[size];
        }
    }

    public static final Creator<ImageSource> CREATOR = new ImageSourceCreator();
}
