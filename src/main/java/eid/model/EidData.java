/*
 * Holds the identity details decoded from an eID card and parcels them as one flat sequence. The
 * details are eight optional text fields, an optional address, an optional picture as bytes and an
 * optional validity period. writeToParcel writes the eight strings, then a presence flag and the
 * inline address, then the picture array, then a presence flag and the inline validity date. The
 * nested creator reads in exactly that sequence and hands the nested objects to EidAddress.CREATOR
 * and ValidityDate.CREATOR. CardReadResult embeds this object inline behind its own flag, so any
 * change here also shifts what CardReadResult reads after it.
 */
package eid.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents Identity Data read from an eID Card
 * @property firstName            the first name of the eid holder
 * @property lastName             the last name of the eid holder
 * @property birthDate            the birthday of the eid holder
 * @property nationality          the nationality of the eid holder
 * @property cardNumber           the card number
 * @property nationalRegisterNumber   the national register number
 * @property gender               the gender of the eid holder
 * @property placeOfBirth         the place of birth of the eid holder
 * @property address        the address of the eid holder
 * @property picture        the picture of the eid holder
 * @property validityDate   the validity date of the card
 */
public final class EidData implements Parcelable {
    @Nullable
    public final String firstName;
    @Nullable
    public final String lastName;
    @Nullable
    public final String birthDate;
    @Nullable
    public final String nationality;
    @Nullable
    public final String cardNumber;
    @Nullable
    public final String nationalRegisterNumber;
    @Nullable
    public final String gender;
    @Nullable
    public final String placeOfBirth;
    @Nullable
    public final EidAddress address;
    @Nullable
    public final byte[] picture;
    @Nullable
    public final ValidityDate validityDate;

    /**
     * Stores each argument as given, including the reference to the picture array, with no null
     * checks, so every field may be null.
     */
    public EidData(@Nullable String firstName, @Nullable String lastName, @Nullable String birthDate, @Nullable String nationality, @Nullable String cardNumber, @Nullable String nationalRegisterNumber, @Nullable String gender, @Nullable String placeOfBirth, @Nullable EidAddress address, @Nullable byte[] picture, @Nullable ValidityDate validityDate) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.birthDate = birthDate;
        this.nationality = nationality;
        this.cardNumber = cardNumber;
        this.nationalRegisterNumber = nationalRegisterNumber;
        this.gender = gender;
        this.placeOfBirth = placeOfBirth;
        this.address = address;
        this.picture = picture;
        this.validityDate = validityDate;
    }

    @Override
    public void writeToParcel(@NotNull Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.firstName);
        out.writeString(this.lastName);
        out.writeString(this.birthDate);
        out.writeString(this.nationality);
        out.writeString(this.cardNumber);
        out.writeString(this.nationalRegisterNumber);
        out.writeString(this.gender);
        out.writeString(this.placeOfBirth);
        // 0 marks a missing object, 1 marks that it follows
        if (this.address == null)
            out.writeInt(0);
        else {
            out.writeInt(1);
            // Nested objects are written inline without a class name, which is why the reader
            // calls the matching CREATOR directly instead of readParcelable.
            this.address.writeToParcel(out, flags);
        }
        // The picture needs no separate flag because writeByteArray encodes null as length -1,
        // which createByteArray returns as null.
        out.writeByteArray(this.picture);
        // This uses the same 0/1 convention as the address, and the reader treats any non-zero
        // value as present.
        if (this.validityDate == null)
            out.writeInt(0);
        else {
            out.writeInt(1);
            this.validityDate.writeToParcel(out, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals( Object other) {
        if (this == other) return true;
        if (!(other instanceof EidData)) return false;
        EidData p = (EidData) other;
        if (!Intrinsics.areEqual(this.firstName, p.firstName)) return false;
        if (!Intrinsics.areEqual(this.lastName, p.lastName)) return false;
        if (!Intrinsics.areEqual(this.birthDate, p.birthDate)) return false;
        if (!Intrinsics.areEqual(this.nationality, p.nationality)) return false;
        if (!Intrinsics.areEqual(this.cardNumber, p.cardNumber)) return false;
        if (!Intrinsics.areEqual(this.nationalRegisterNumber, p.nationalRegisterNumber)) return false;
        if (!Intrinsics.areEqual(this.gender, p.gender)) return false;
        if (!Intrinsics.areEqual(this.placeOfBirth, p.placeOfBirth)) return false;
        if (!Intrinsics.areEqual(this.address, p.address)) return false;
        if (!Intrinsics.areEqual(this.picture, p.picture)) return false;
        if (!Intrinsics.areEqual(this.validityDate, p.validityDate)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Each field folds in as result*31 + hash, with 0 for null, so an instance with every
        // field null hashes to 0.
        result = result * 31 + (this.firstName != null ? this.firstName.hashCode() : 0);
        result = result * 31 + (this.lastName != null ? this.lastName.hashCode() : 0);
        result = result * 31 + (this.birthDate != null ? this.birthDate.hashCode() : 0);
        result = result * 31 + (this.nationality != null ? this.nationality.hashCode() : 0);
        result = result * 31 + (this.cardNumber != null ? this.cardNumber.hashCode() : 0);
        result = result * 31 + (this.nationalRegisterNumber != null ? this.nationalRegisterNumber.hashCode() : 0);
        result = result * 31 + (this.gender != null ? this.gender.hashCode() : 0);
        result = result * 31 + (this.placeOfBirth != null ? this.placeOfBirth.hashCode() : 0);
        result = result * 31 + (this.address != null ? this.address.hashCode() : 0);
        // Arrays.hashCode hashes the picture by its contents, so two arrays with the same bytes
        // contribute the same value.
        result = result * 31 + (this.picture != null ? Arrays.hashCode(this.picture) : 0);
        result = result * 31 + (this.validityDate != null ? this.validityDate.hashCode() : 0);
        return result;
    }

    @NotNull
    @Override
    public String toString() {
        // Arrays.toString lists the picture bytes one by one and prints "null" for a missing
        // picture.
        return "EidData(firstName=" + this.firstName + ", lastName=" + this.lastName + ", birthDate=" + this.birthDate + ", nationality=" + this.nationality + ", cardNumber=" + this.cardNumber + ", nationalRegisterNumber=" + this.nationalRegisterNumber + ", gender=" + this.gender + ", placeOfBirth=" + this.placeOfBirth + ", address=" + this.address + ", picture=" + Arrays.toString(this.picture) + ", validityDate=" + this.validityDate + ')';
    }

    public static final class EidDataCreator implements Creator<eid.model.EidData> {

        @Override
        @NotNull
        public eid.model.EidData createFromParcel(@NotNull Parcel in) {
            Intrinsics.checkNotNullParameter(in, "parcel");

            // Reads happen left to right in argument order: eight strings, then the address flag
            // and body, then the picture, then the validity flag and body. A reordered argument
            // list would read the wrong bytes for every later field.
            return new eid.model.EidData(
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    (in.readInt() != 0) ? eid.model.EidAddress.CREATOR.createFromParcel(in) : null,
                    in.createByteArray(),
                    (in.readInt() != 0) ? eid.model.ValidityDate.CREATOR.createFromParcel(in) : null
            );
        }

        @Override
        @NotNull
        public eid.model.EidData[] newArray(int size) {
            return new eid.model.EidData[size];
        }
    }

    public static final Creator<EidData> CREATOR = new EidDataCreator();
}
