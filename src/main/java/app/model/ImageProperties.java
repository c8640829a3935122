/*
 * Describes how an image is placed on a canvas: canvas height, image size and a start drawing
 * position. Each value is a nullable Integer, so any of them can be absent. writeToParcel and
 * createFromParcel encode each field as a flag int, followed by the value only when present, and
 * both sides must walk the five fields in the same order. equals and hashCode compare all five
 * fields, with null treated as a value of its own.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

import android.os.Parcel;
import android.os.Parcelable;

public final class ImageProperties implements Parcelable {

    public final Integer canvasHeight;
    public final Integer imageWidth;
    public final Integer imageHeight;
    public final Integer startDrawPositionX;
    public final Integer startDrawPositionY;

    /**
     * Null is allowed for every argument and survives a parcel round trip as null.
     */
    public ImageProperties(Integer canvasHeight, Integer imageWidth, Integer imageHeight, Integer startDrawPositionX, Integer startDrawPositionY) {
        this.canvasHeight = canvasHeight;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.startDrawPositionX = startDrawPositionX;
        this.startDrawPositionY = startDrawPositionY;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof ImageProperties)) {
            return false;
        } else {
            ImageProperties properties = (ImageProperties)other;
            // Intrinsics.areEqual tolerates null, so two null fields match and a null never
            // matches a number.
            if(!Intrinsics.areEqual(this.canvasHeight, properties.canvasHeight)) {
                return false;
            } else if(!Intrinsics.areEqual(this.imageWidth, properties.imageWidth)) {
                return false;
            } else if(!Intrinsics.areEqual(this.imageHeight, properties.imageHeight)) {
                return false;
            } else if(!Intrinsics.areEqual(this.startDrawPositionX, properties.startDrawPositionX)) {
                return false;
            } else if(!Intrinsics.areEqual(this.startDrawPositionY, properties.startDrawPositionY)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Null counts as 0, so a field holding 0 and a null field hash the same; equals still
        // tells them apart. An Integer's hash is its value, so canvasHeight 2 with all other
        // fields null gives 2 * 31^4 = 1847042.
        int result = (this.canvasHeight == null ? 0 : this.canvasHeight.hashCode()) * 31;
        result = (result + (this.imageWidth == null ? 0 : this.imageWidth.hashCode())) * 31;
        result = (result + (this.imageHeight == null ? 0 : this.imageHeight.hashCode())) * 31;
        result = (result + (this.startDrawPositionX == null ? 0 : this.startDrawPositionX.hashCode())) * 31;
        return result + (this.startDrawPositionY == null ? 0 : this.startDrawPositionY.hashCode());
    }

    @Override
    public String toString() {

        StringBuilder sb= new StringBuilder ();
        sb.append ("ImageProperties(canvasHeight=");
        sb.append (this.canvasHeight);
        sb.append (", imageWidth=");
        sb.append (this.imageWidth);
        sb.append (", imageHeight=");
        sb.append (this.imageHeight);
        sb.append (", startDrawPositionX=");
        sb.append (this.startDrawPositionX);
        sb.append (", startDrawPositionY=");
        sb.append (this.startDrawPositionY);
        sb.append (")");
        return sb.toString ();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Each nullable value is written as a presence flag followed by the value
    @Override
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        if(this.canvasHeight == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            // Auto-unboxing turns the Integer into an int, and the null check above keeps this
            // line from being reached with null.
            out.writeInt(this.canvasHeight);
        }

        if(this.imageWidth == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(this.imageWidth);
        }

        if(this.imageHeight == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(this.imageHeight);
        }

        if(this.startDrawPositionX == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(this.startDrawPositionX);
        }

        if(this.startDrawPositionY == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeInt(this.startDrawPositionY);
        }
    }

    public static final Parcelable.Creator<ImageProperties> CREATOR = new ImagePropertiesCreator();

    public static final class ImagePropertiesCreator implements Parcelable.Creator<ImageProperties> {

        @Override
        public final ImageProperties createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Java's left-to-right argument evaluation makes each ternary read its flag and then,
            // only for a nonzero flag, the value, before the next field starts. For example,
            // canvasHeight null and imageWidth 200 arrive as 0, 1, 200, so the first field gets
            // null and the second gets 200.
            return new ImageProperties(parcel.readInt() == 0?null:parcel.readInt(), parcel.readInt() == 0?null:parcel.readInt(), parcel.readInt() == 0?null:parcel.readInt(), parcel.readInt() == 0?null:parcel.readInt(), parcel.readInt() == 0?null:parcel.readInt());
        }

        @Override
        public final ImageProperties[] newArray(int size) {
            return new ImageProperties[size];
        }
    }
}
