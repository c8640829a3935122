/*
 * Describes a request for Mifare sector data, made of a required list of sectors, each with its
 * keys and blocks, plus a flag about how block indexes are counted. The list is parcelled as a
 * count followed by each MifareSectorData inline, and the flag goes last as an int. The nested
 * creator reads them back in that order through MifareSectorData.CREATOR.
 */
package eid.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents data request to retrieve blocks data for each sector.
 *
 * @property mifareSectors   the list of sectors requested.
 * @property isBlockDataGlobalIndexed  indicates if the block data is indexed globally
 */
public final class MifareSectorRequest implements Parcelable {
    @NotNull
    public final List mifareSectors;
    public final boolean isBlockDataGlobalIndexed;

    public MifareSectorRequest(@NotNull List mifareSectors, boolean isBlockDataGlobalIndexed) {
        // Throws on a null list, so writeToParcel writes the size without a presence flag.
        Intrinsics.checkNotNullParameter(mifareSectors, "mifareSectors");
        this.mifareSectors = mifareSectors;
        this.isBlockDataGlobalIndexed = isBlockDataGlobalIndexed;
    }

    @Override
    public void writeToParcel(@NotNull Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        List<eid.model.MifareSectorData> sectors = this.mifareSectors;
        out.writeInt(sectors.size());

        for (eid.model.MifareSectorData sector : sectors) {
            sector.writeToParcel(out, flags);
        }

        // The boolean is stored as 1 or 0, and the reader maps any non-zero value back to true.
        out.writeInt(this.isBlockDataGlobalIndexed ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MifareSectorRequest)) return false;
        MifareSectorRequest p = (MifareSectorRequest) other;
        if (!Intrinsics.areEqual(this.mifareSectors, p.mifareSectors)) return false;
        if (this.isBlockDataGlobalIndexed != p.isBlockDataGlobalIndexed) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = result * 31 + this.mifareSectors.hashCode();
        // Boolean.hashCode gives 1231 for true and 1237 for false, so an empty list (hash 1) with
        // true gives 1*31 + 1231 = 1262.
        result = result * 31 + Boolean.valueOf(this.isBlockDataGlobalIndexed).hashCode();
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        return "MifareSectorRequest(mifareSectors=" + this.mifareSectors + ", isBlockDataGlobalIndexed=" + this.isBlockDataGlobalIndexed + ')';
    }


    public static final class MifareSectorRequestCreator implements Creator<eid.model.MifareSectorRequest> {

        @Override
        @NotNull
        public eid.model.MifareSectorRequest createFromParcel(@NotNull Parcel in) {
            Intrinsics.checkNotNullParameter(in, "parcel");

            int size = in.readInt();
            ArrayList<eid.model.MifareSectorData> sectors = new ArrayList<>(size);

            for (int index = 0; index != size; ++index) {
                sectors.add(eid.model.MifareSectorData.CREATOR.createFromParcel(in));
            }

            // The flag is read only after the loop, since it follows every sector in the parcel.
            return new eid.model.MifareSectorRequest(
                    sectors,
                    (in.readInt() != 0)
            );
        }

        @Override
        @NotNull
        public eid.model.MifareSectorRequest[] newArray(int size) {
            return new eid.model.MifareSectorRequest[size];
        }
    }

    public static final Creator<MifareSectorRequest> CREATOR = new MifareSectorRequestCreator();
}
