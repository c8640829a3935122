/*
 * Describes one Mifare sector: its index, two optional key strings and a required list of block
 * data. writeToParcel writes the index, both keys, a block count and then every MifareBlockData
 * inline. The nested creator reads the same fields in order and rebuilds the blocks in a new
 * ArrayList through MifareBlockData.CREATOR. Sectors are nested inline inside
 * CardReadResultMifareSector and MifareSectorRequest, so this layout decides where their later
 * fields start.
 */
package eid.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents data from one sector in a Mifare Card
 * @property sectorIndex             the index of the sector
 * @property keyA                    the A key to open the sector
 * @property keyB                    the B key to open the sector
 * @property blockData               the block data list
 */
public final class MifareSectorData implements Parcelable {
    public final int sectorIndex;
    @Nullable
    public final String keyA;
    @Nullable
    public final String keyB;
    /**
     * This is a raw list that writeToParcel treats as MifareBlockData elements. Any other element
     * type throws a ClassCastException during writing, and a null element throws when its
     * writeToParcel is called.
     */
    @NotNull
    public final List blockData;

    public MifareSectorData(int sectorIndex, @Nullable String keyA, @Nullable String keyB, @NotNull List blockData) {
        this.sectorIndex = sectorIndex;
        this.keyA = keyA;
        this.keyB = keyB;
        // Rejects a null list, so writeToParcel can take its size with no presence flag; an empty
        // list writes a count of 0 and reads back as an empty list.
        Intrinsics.checkNotNullParameter(blockData, "blockData");
        this.blockData = blockData;
    }

    @Override
    public void writeToParcel(@NotNull Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeInt(this.sectorIndex);
        out.writeString(this.keyA);
        out.writeString(this.keyB);
        List<eid.model.MifareBlockData> blocks = this.blockData;
        out.writeInt(blocks.size());

        for (eid.model.MifareBlockData block : blocks) {
            block.writeToParcel(out, flags);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MifareSectorData)) return false;
        MifareSectorData p = (MifareSectorData) other;
        if (this.sectorIndex != p.sectorIndex) return false;
        if (!Intrinsics.areEqual(this.keyA, p.keyA)) return false;
        if (!Intrinsics.areEqual(this.keyB, p.keyB)) return false;
        if (!Intrinsics.areEqual(this.blockData, p.blockData)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = result * 31 + this.sectorIndex;
        result = result * 31 + (this.keyA != null ? this.keyA.hashCode() : 0);
        result = result * 31 + (this.keyB != null ? this.keyB.hashCode() : 0);
        // List.hashCode combines the block hashes in order; with index 0, null keys and an empty
        // list, the result is 0*31 + 1 = 1, since an empty List hashes to 1.
        result = result * 31 + this.blockData.hashCode();
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        return "MifareSectorData(sectorIndex=" + this.sectorIndex + ", keyA=" + this.keyA + ", keyB=" + this.keyB + ", blockData=" + this.blockData + ')';
    }

    public static final class MifareSectorDataCreator implements Creator<eid.model.MifareSectorData> {

        @Override
        @NotNull
        public eid.model.MifareSectorData createFromParcel(@NotNull Parcel in) {
            Intrinsics.checkNotNullParameter(in, "parcel");

            int sectorIndex = in.readInt();
            String keyA = in.readString();
            String keyB = in.readString();
            // The block count comes before the blocks, so it must be read here before the loop; a
            // negative count makes the ArrayList constructor throw.
            int size = in.readInt();
            ArrayList<eid.model.MifareBlockData> blocks = new ArrayList<>(size);

            for (int index = 0; index != size; ++index) {
                blocks.add(eid.model.MifareBlockData.CREATOR.createFromParcel(in));
            }

            return new eid.model.MifareSectorData(
                    sectorIndex,
                    keyA,
                    keyB,
                    blocks
            );
        }

        @Override
        @NotNull
        public eid.model.MifareSectorData[] newArray(int size) {
            return new eid.model.MifareSectorData[size];
        }
    }

    public static final Creator<MifareSectorData> CREATOR = new MifareSectorDataCreator();
}
