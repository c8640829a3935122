/*
 * Holds one card reply to an APDU command, made of the raw response bytes and a status, and passes
 * it between Android components as a Parcelable. writeToParcel writes the byte array and then the
 * status, and the nested creator reads them back in that same order, so the two methods must
 * always change together. The static CREATOR field is how Android rebuilds instances, and equals,
 * hashCode and toString give value-style behaviour over both fields.
 */
package eid.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents a Communication APDU response received from a card
 *
 * @property responseData           the APDU response data received from the card.
 *                                  Can be null.
 * @property status                 the status of the APDU command, can be null
 */
public final class ApduResponse implements Parcelable {
    @Nullable
    public final byte[] responseData;
    @Nullable
    public final CardStatus status;

    /**
     * Both values may be null, and the constructor stores them as given without any check.
     */
    public ApduResponse(@Nullable byte[] responseData, @Nullable CardStatus status) {
        this.responseData = responseData;
        this.status = status;
    }

    @Override
    public void writeToParcel(@NotNull Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // A null array is written as a length of -1, which createByteArray later turns back into
        // null.
        out.writeByteArray(this.responseData);
        out.writeParcelable(this.status, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ApduResponse)) return false;
        ApduResponse p = (ApduResponse) other;
        if (!Intrinsics.areEqual(responseData, p.responseData)) return false;
        if (status != p.status) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Each field folds in as result*31 + hash, and Arrays.hashCode gives 0 for null, so a null
        // array with a null status hashes to 0.
        result = result * 31 + Arrays.hashCode(responseData);
        result = result * 31 + (status != null ? status.hashCode() : 0);
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        return "ApduResponse(responseData=" + Arrays.toString(responseData) + ", status=" + status + ')';
    }

    public static final class ApduResponseCreator implements Creator<eid.model.ApduResponse> {

        @Override
        @NotNull
        public eid.model.ApduResponse createFromParcel(@NotNull Parcel in) {
            Intrinsics.checkNotNullParameter(in, "parcel");

            // Java evaluates constructor arguments left to right, so the array is read before the
            // status, matching the write order.
            return new eid.model.ApduResponse(
                    in.createByteArray(),
                    in.readParcelable(eid.model.ApduResponse.class.getClassLoader())
            );
        }

        @Override
        @NotNull
        public eid.model.ApduResponse[] newArray(int size) {
            return new eid.model.ApduResponse[size];
        }
    }

    @Nullable
    public final byte[] getResponseData() {
        return this.responseData;
    }

    @Nullable
    public final CardStatus getStatus() {
        return this.status;
    }

    /**
     * Android looks this field up by name when it rebuilds an instance from a parcel, including
     * through readParcelable.
     */
    public static final Creator<ApduResponse> CREATOR = new ApduResponseCreator();
}
