/*
 * Bundles the outcome of reading a card: an optional uid, NFC data text, decoded identity data and
 * error message, plus a required status. writeToParcel writes the fields in declaration order. The
 * identity data is preceded by a presence flag and written inline through EidData's own
 * writeToParcel. The nested creator reads everything back in exactly that order and hands the
 * nested object to EidData.CREATOR, so a change to the order or flags on either side shifts every
 * later read.
 */
package eid.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents the result from reading a card
 *
 * @property uid                the uid of the scanned card, can be null
 * @property nfcData            the data read from the card, can be null
 * @property identityData       the ID card data, can be null
 * @property status             the status of the operation
 * @property errorMessage       the error message, can be null
 */
public final class CardReadResult implements Parcelable {
    @Nullable
    public final String uid;
    @Nullable
    public final String nfcData;
    @Nullable
    public final EidData identityData;
    @NotNull
    public final CardStatus status;
    @Nullable
    public final String errorMessage;

    public CardReadResult(@Nullable String uid, @Nullable String nfcData, @Nullable EidData identityData, @NotNull CardStatus status, @Nullable String errorMessage) {
        this.uid = uid;
        this.nfcData = nfcData;
        this.identityData = identityData;
        // Throws on a null status, so status is always set and hashCode can hash it directly.
        Intrinsics.checkNotNullParameter(status, "status");
        this.status = status;
        this.errorMessage = errorMessage;
    }

    @Override
    public void writeToParcel(@NotNull Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.uid);
        out.writeString(this.nfcData);
        // 0 marks missing identity data, 1 marks that it follows
        if (this.identityData == null)
            out.writeInt(0);
        else {
            out.writeInt(1);
            // The nested data is written inline, without a class name, so the reader must call
            // EidData.CREATOR directly instead of readParcelable.
            this.identityData.writeToParcel(out, flags);
        }
        // writeParcelable stores the class name ahead of the status data; readParcelable uses that
        // name with the given class loader to find the creator.
        out.writeParcelable(this.status, flags);
        out.writeString(this.errorMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CardReadResult)) return false;
        CardReadResult p = (CardReadResult) other;
        if (!Intrinsics.areEqual(this.uid, p.uid)) return false;
        if (!Intrinsics.areEqual(this.nfcData, p.nfcData)) return false;
        if (!Intrinsics.areEqual(this.identityData, p.identityData)) return false;
        if (this.status != p.status) return false;
        if (!Intrinsics.areEqual(this.errorMessage, p.errorMessage)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Fields fold in as result*31 + hash, with 0 for null; for example, uid "a" (hash 97)
        // gives 97 after this step and 3007 after the step for a null nfcData.
        result = result * 31 + (this.uid != null ? this.uid.hashCode() : 0);
        result = result * 31 + (this.nfcData != null ? this.nfcData.hashCode() : 0);
        result = result * 31 + (this.identityData != null ? this.identityData.hashCode() : 0);
        result = result * 31 + this.status.hashCode();
        result = result * 31 + (this.errorMessage != null ? this.errorMessage.hashCode() : 0);
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        return "CardReadResult(uid=" + this.uid + ", nfcData=" + this.nfcData + ", identityData=" + this.identityData + ", status=" + this.status + ", errorMessage=" + this.errorMessage + ')';
    }

    public static final class CardReadResultCreator implements Creator<eid.model.CardReadResult> {

        @Override
        @NotNull
        public eid.model.CardReadResult createFromParcel(@NotNull Parcel in) {
            Intrinsics.checkNotNullParameter(in, "parcel");

            return new eid.model.CardReadResult(
                    in.readString(),
                    in.readString(),
                    (in.readInt() != 0) ? eid.model.EidData.CREATOR.createFromParcel(in): null,
                    in.readParcelable(eid.model.CardReadResult.class.getClassLoader()),
                    in.readString()
            );
        }

        @Override
        @NotNull
        public eid.model.CardReadResult[] newArray(int size) {
            return new eid.model.CardReadResult[size];
        }
    }

    @Nullable
    public final String getUid() {
        return this.uid;
    }

    @Nullable
    public final String getNfcData() {
        return this.nfcData;
    }

    @NotNull
    public final CardStatus getStatus() {
        return this.status;
    }

    /**
     * Android looks this field up by name to rebuild instances from a parcel.
     */
    public static final Creator<CardReadResult> CREATOR = new CardReadResultCreator();
}
