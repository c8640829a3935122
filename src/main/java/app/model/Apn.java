/*
 * Holds the settings of one access point name entry as a Parcelable: nine nullable strings,
 * including credentials and country and network codes. The proxy in ZentaLinService writes an Apn
 * into the request for its add and update calls. Identity is narrowed to the carrier name, because
 * equals and hashCode ignore the other eight fields, so a set keeps at most one entry per carrier
 * name.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.os.Parcel;
import android.os.Parcelable;

public final class Apn implements Parcelable {

    public final String carrierName;
    public final String apnName;
    public final String apnUsername;
    public final String apnPassword;
    public final String serverAddress;
    public final String authenticationType;
    public final String apnType;
    public final String countryCodes;
    public final String mobileNetworkCodes;

    /**
     * Stores each of the nine arguments unchanged, and any of them may be null.
     */
    public Apn(String carrierName, String apnName, String apnUsername, String apnPassword, String serverAddress, String authenticationType, String apnType, String countryCodes, String mobileNetworkCodes) {
        this.carrierName = carrierName;
        this.apnName = apnName;
        this.apnUsername = apnUsername;
        this.apnPassword = apnPassword;
        this.serverAddress = serverAddress;
        this.authenticationType = authenticationType;
        this.apnType = apnType;
        this.countryCodes = countryCodes;
        this.mobileNetworkCodes = mobileNetworkCodes;
    }

    public final String getCarrierName() {
        return this.carrierName;
    }

    public final String getApnName() {
        return this.apnName;
    }

    public final String getApnUsername() {
        return this.apnUsername;
    }

    public final String getApnPassword() {
        return this.apnPassword;
    }

    public final String getServerAddress() {
        return this.serverAddress;
    }

    public final String getAuthenticationType() {
        return this.authenticationType;
    }

    public final String getApnType() {
        return this.apnType;
    }

    public final String getCountryCodes() {
        return this.countryCodes;
    }

    public final String getMobileNetworkCodes() {
        return this.mobileNetworkCodes;
    }

    //test based on carrier name only
    @Override
    public boolean equals(Object object) {
        // Example: Apns with carrierName "Carrier A" and different apnName values are equal, while
        // "carrier a" and "Carrier A" are not. Two null carrier names also count as equal, since
        // the Kotlin string comparison treats null as matching only null.
        if (object instanceof Apn) {
            Apn apn = (Apn) object;
            // Carrier names are compared case-sensitively. The other eight fields
            // play no part, so Apns that differ only in credentials or codes compare equal.
            return StringsKt.equals(apn.carrierName, this.carrierName, false);
        }

        // For anything that is not an Apn this falls back to Object identity, which is false for
        // every such argument, including null.
        return super.equals(object);
    }

    @Override
    public int hashCode() {
        // Only the carrier name, as in equals, so equal APNs hash alike.
        return this.carrierName == null ? 0 : this.carrierName.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb= new StringBuilder ();
        sb.append ("Apn(carrierName=");
        sb.append (this.carrierName);
        sb.append (", apnName=");
        sb.append (this.apnName);
        sb.append (", apnUsername=");
        sb.append (this.apnUsername);
        sb.append (", apnPassword=");
        sb.append (this.apnPassword);
        sb.append (", serverAddress=");
        sb.append (this.serverAddress);
        sb.append (", authenticationType=");
        sb.append (this.authenticationType);
        sb.append (", apnType=");
        sb.append (this.apnType);
        sb.append (", countryCodes=");
        sb.append (this.countryCodes);
        sb.append (", mobileNetworkCodes=");
        sb.append (this.mobileNetworkCodes);
        sb.append (")");
        return sb.toString ();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // Writes nine strings in constructor order. createFromParcel reads them back by position,
        // so both lists must stay aligned.
        out.writeString(this.carrierName);
        out.writeString(this.apnName);
        out.writeString(this.apnUsername);
        out.writeString(this.apnPassword);
        out.writeString(this.serverAddress);
        out.writeString(this.authenticationType);
        out.writeString(this.apnType);
        out.writeString(this.countryCodes);
        out.writeString(this.mobileNetworkCodes);
    }

    /**
     * The platform uses this static CREATOR field to rebuild an Apn from a Parcel.
     */
    public static final Parcelable.Creator<Apn> CREATOR = new ApnCreator();

    public static final class ApnCreator implements Parcelable.Creator<Apn> {

        @Override
        public final Apn createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // The nine readString calls are evaluated left to right and map onto the constructor
            // parameters in declaration order. A null string written by writeToParcel reads back
            // as null.
            return new Apn(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public final Apn[] newArray(int size) {
            // Returns an array of nulls of the requested size for the platform to fill.
            return new Apn[size];
        }
    }
}
