/*
 * Carries the outcome of opening a card, which is an optional ATR byte array and a required
 * status, as a Parcelable. The parcel layout is the ATR followed by the status. writeToParcel
 * writes it, and the nested creator exposed through CREATOR reads it back in the same sequence.
 * equals, hashCode and toString cover both fields.
 */
package eid.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents the result from opening a card for communication purposes
 * @param atr      the ATR of the card, can be null
 * @param status   the status of the operation
 */
public final class CardOpenResult implements Parcelable {
    @Nullable
    public final byte[] atr;
    @NotNull
    public final CardStatus status;

    public CardOpenResult(@Nullable byte[] atr, @NotNull CardStatus status) {
        this.atr = atr;
        // Throws on a null status before the field is set, so every instance holds a status and
        // hashCode can call status.hashCode without a null check.
        Intrinsics.checkNotNullParameter(status, "status");
        this.status = status;
    }

    @Override
    public void writeToParcel(@NotNull Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // A null ATR is written as length -1 and comes back as null from createByteArray.
        out.writeByteArray(this.atr);
        out.writeParcelable(this.status, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CardOpenResult)) return false;
        CardOpenResult p = (CardOpenResult) other;
        if (!Intrinsics.areEqual(this.atr, p.atr)) return false;
        if (this.status != p.status) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = result * 31 + Arrays.hashCode(this.atr);
        result = result * 31 + this.status.hashCode();
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        return "CardOpenResult(atr=" + Arrays.toString(this.atr) + ", status=" + this.status + ')';
    }

    public static final class CardOpenResultCreator implements Creator<eid.model.CardOpenResult> {

        @Override
        @NotNull
        public eid.model.CardOpenResult createFromParcel(@NotNull Parcel in) {
            Intrinsics.checkNotNullParameter(in, "parcel");

            // Arguments are evaluated left to right, so the ATR bytes are consumed before the
            // status; if the status entry reads as null, the constructor check throws.
            return new eid.model.CardOpenResult(
                    in.createByteArray(),
                    in.readParcelable(eid.model.CardOpenResult.class.getClassLoader())
            );
        }

        @Override
        @NotNull
        public eid.model.CardOpenResult[] newArray(int size) {
            return new eid.model.CardOpenResult[size];
        }
    }

    @Nullable
    public final byte[] getAtr() {
        return this.atr;
    }

    @NotNull
    public final CardStatus getStatus() {
        return this.status;
    }

    /**
     * Android looks this field up by name to rebuild instances from a parcel.
     */
    public static final Creator<CardOpenResult> CREATOR = new CardOpenResultCreator();
}
