/*
 * Carries the result of reading sectors from a Mifare card: an optional list of sector data, the
 * card uid, a required status and an optional message. The sector list is flattened into the
 * parcel as a presence flag, a count and then each MifareSectorData written inline, and each
 * sector in turn writes its own blocks. The nested creator rebuilds the list by reading the same
 * count and passing each element to MifareSectorData.CREATOR. The uid, status and message are read
 * only after the loop has consumed exactly the counted sectors, so the count must match the
 * elements written.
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
 * Represents the result from reading a Mifare card
 * @param data               the mifare sector data, can be null
 * @param uid                the UID of the mifare card, can be null
 * @param status             the status of the operation
 * @param message            a message with additional information
 */
public final class CardReadResultMifareSector implements Parcelable {
    /**
     * This is a raw list; writeToParcel treats each element as MifareSectorData, so any other
     * element type fails with a ClassCastException while writing.
     */
    @Nullable
    public final List data;
    @Nullable
    public final String uid;
    @NotNull
    public final CardStatus status;
    @Nullable
    public final String message;

    public CardReadResultMifareSector(@Nullable List data, @Nullable String uid, @NotNull CardStatus status, @Nullable String message) {
        this.data = data;
        this.uid = uid;
        Intrinsics.checkNotNullParameter(status, "status");
        this.status = status;
        this.message = message;
    }

    @Override
    public void writeToParcel(@NotNull Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        List<eid.model.MifareSectorData> sectors = this.data;
        // 0 marks a null list, 1 is followed by the size and the sectors
        if (sectors == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            // An empty list writes 1 then 0 and reads back as an empty list, which stays distinct
            // from a null list, where only 0 is written.
            out.writeInt(sectors.size());

            for (eid.model.MifareSectorData sector : sectors) {
                // Each element is written inline with no per-item null flag, so a null element in
                // the list makes this call throw.
                sector.writeToParcel(out, flags);
            }
        }

        out.writeString(this.uid);
        out.writeParcelable(this.status, flags);
        out.writeString(this.message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CardReadResultMifareSector)) return false;
        CardReadResultMifareSector p = (CardReadResultMifareSector) other;
        if (!Intrinsics.areEqual(this.data, p.data)) return false;
        if (!Intrinsics.areEqual(this.uid, p.uid)) return false;
        if (this.status != p.status) return false;
        if (!Intrinsics.areEqual(this.message, p.message)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Hashing the list goes through List.hashCode, which combines the hash of each
        // MifareSectorData in order; a null list contributes 0.
        result = result * 31 + (this.data != null ? this.data.hashCode() : 0);
        result = result * 31 + (this.uid != null ? this.uid.hashCode() : 0);
        result = result * 31 + this.status.hashCode();
        result = result * 31 + (this.message != null ? this.message.hashCode() : 0);
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        return "CardReadResultMifareSector(data=" + this.data + ", uid=" + this.uid + ", status=" + this.status + ", message=" + this.message + ')';
    }

    public static final class CardReadResultMifareSectorCreator implements Creator<eid.model.CardReadResultMifareSector> {

        @Override
        @NotNull
        public eid.model.CardReadResultMifareSector createFromParcel(@NotNull Parcel in) {
            Intrinsics.checkNotNullParameter(in, "parcel");

            ArrayList<eid.model.MifareSectorData> sectors = null;
            if (in.readInt() != 0) {
                int size = in.readInt();
                // The count sizes the ArrayList up front, and a negative count makes its
                // constructor throw.
                sectors = new ArrayList<>(size);

                for (int index = 0; index != size; ++index) {
                    sectors.add(eid.model.MifareSectorData.CREATOR.createFromParcel(in));
                }
            }

            // The sector list is read into a local first because the remaining fields follow it in
            // the parcel and must be read afterwards.
            return new eid.model.CardReadResultMifareSector(
                    sectors,
                    in.readString(),
                    in.readParcelable(eid.model.CardReadResultMifareSector.class.getClassLoader()),
                    in.readString()
            );
        }

        @Override
        @NotNull
        public eid.model.CardReadResultMifareSector[] newArray(int size) {
            return new eid.model.CardReadResultMifareSector[size];
        }
    }

    @Nullable
    public final List getData() {
        return this.data;
    }

    @Nullable
    public final String getUid() {
        return this.uid;
    }

    @NotNull
    public final CardStatus getStatus() {
        return this.status;
    }

    public static final Creator<CardReadResultMifareSector> CREATOR = new CardReadResultMifareSectorCreator();


}
