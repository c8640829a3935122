/*
 * Holds one block of a Mifare sector, made of its index and its content as text, and parcels it as
 * an int followed by a string. MifareSectorData writes each block inline through writeToParcel and
 * reads it back through CREATOR, so this two-field layout is part of the sector's parcel format.
 */
package eid.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents data from one block in a Mifare Card
 * @param blockIndex             the index of the block
 * @param blockContent           the content of the block
 */
public final class MifareBlockData  implements Parcelable {
    public final int blockIndex;
    @Nullable
    public final String blockContent;

    public MifareBlockData(int blockIndex, @Nullable String blockContent) {
        this.blockIndex = blockIndex;
        this.blockContent = blockContent;
    }

    @Override
    public void writeToParcel(@NotNull Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeInt(this.blockIndex);
        out.writeString(this.blockContent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MifareBlockData)) return false;

        MifareBlockData p = (MifareBlockData) other;
        // The index is compared as a primitive, and the content with a null-aware equality check.
        if (this.blockIndex != p.blockIndex) return false;
        if (!Intrinsics.areEqual(this.blockContent, p.blockContent)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // The index is added directly as its own hash, so index 3 with null content gives 3*31 + 0
        // = 93.
        result = result * 31 + this.blockIndex;
        result = result * 31 + (this.blockContent != null ? this.blockContent.hashCode() : 0);
        return result;

    }

    @NotNull
    @Override
    public String toString() {
        return "MifareBlockData(blockIndex=" + this.blockIndex + ", blockContent=" + this.blockContent + ')';
    }



    public static final class MifareBlockDataCreator implements Creator<eid.model.MifareBlockData> {

        @Override
        @NotNull
        public eid.model.MifareBlockData createFromParcel(@NotNull Parcel in) {
            Intrinsics.checkNotNullParameter(in, "parcel");

            // The int is read before the string, mirroring writeToParcel.
            return new eid.model.MifareBlockData(
                    in.readInt(),
                    in.readString()
            );
        }

        @Override
        @NotNull
        public eid.model.MifareBlockData[] newArray(int size) {
            return new eid.model.MifareBlockData[size];
        }
    }

    public static final Creator<MifareBlockData> CREATOR = new MifareBlockDataCreator();
}
