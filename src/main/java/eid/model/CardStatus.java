package eid.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Outcome of a card reader operation.
 */
public enum CardStatus implements Parcelable {
    SUCCESS,
    NO_CARD,
    AUTHENTICATION_FAILED,
    NOT_SUPPORTED,
    CARD_NOT_OPEN,
    BUFFER_TOO_SMALL;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The constant travels as its name. Constants have no bodies, so writeParcelable records this
     * class and readParcelable finds CREATOR on it.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.name());
    }

    public static final Parcelable.Creator<CardStatus> CREATOR = new CardStatusCreator();

    public static final class CardStatusCreator implements Parcelable.Creator<CardStatus> {

        @Override
        public final CardStatus createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return CardStatus.valueOf(parcel.readString());
        }

        @Override
        public final CardStatus[] newArray(int size) {
            return new CardStatus[size];
        }
    }
}
