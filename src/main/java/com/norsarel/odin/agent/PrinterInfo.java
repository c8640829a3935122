package com.norsarel.odin.agent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The paired printer as the agent sends it: name is the printer's MAC, model its display name,
 * vendor its protocol (the names match PairedPrinter.Protocol).
 */
public final class PrinterInfo implements Parcelable {

    public enum Vendor {
        Unknown, Bixolon, Panasonic
    }

    private final String name;
    private final String model;
    private final Vendor vendor;

    public PrinterInfo(String name, String model, Vendor vendor) {
        this.name = name;
        this.model = model;
        this.vendor = vendor;
    }

    public final String getName() {
        return this.name;
    }

    public final String getModel() {
        return this.model;
    }

    public final Vendor getVendor() {
        return this.vendor;
    }

    @Override
    public String toString() {
        return "PrinterInfo(name=" + this.name + ", model=" + this.model + ", vendor=" + this.vendor + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** name, model, then the vendor's constant name; PrinterInfoCreator reads them in that order. */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.name);
        out.writeString(this.model);
        out.writeString(this.vendor.name());
    }

    public static final Parcelable.Creator<PrinterInfo> CREATOR = new PrinterInfoCreator();

    public static final class PrinterInfoCreator implements Parcelable.Creator<PrinterInfo> {

        @Override
        public final PrinterInfo createFromParcel(Parcel parcel) {
            return new PrinterInfo(parcel.readString(), parcel.readString(), Vendor.valueOf(parcel.readString()));
        }

        @Override
        public final PrinterInfo[] newArray(int size) {
            return new PrinterInfo[size];
        }
    }
}
