/*
 * Wrapper around a non-null list of Storage entries for parceling. writeToParcel writes the entry
 * count and then each Storage inline. StorageInfoCreator reads that count and calls
 * Storage.CREATOR once per entry, so the list read back keeps the written size and order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * The terminal's storages (memory, internal flash, card, ...), returned by getStorageInfo. The list
 * may not be null.
 */
public final class StorageInfo implements Parcelable {
    public final List<Storage> storages;

    public StorageInfo(List<Storage> storages) {
        Intrinsics.checkNotNullParameter(storages, "storages");
        this.storages = storages;
    }

    public String toString() {
        return "StorageInfo(storages=" + this.storages + ")";
    }

    public int hashCode() {
        return this.storages.hashCode();
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof StorageInfo)) {
            return false;
        } else {
            // List.equals compares entries pairwise, so an ArrayList read from a parcel equals the
            // list that was written when every Storage matches.
            return Intrinsics.areEqual(this.storages, ((StorageInfo) other).storages);
        }
    }

    public int describeContents() {
        return 0;
    }

    // The count, then each entry inline.
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        // Entries carry no null flag, so a null element in storages throws NullPointerException at
        // storage.writeToParcel.
        out.writeInt(this.storages.size());
        for (Storage storage : this.storages) {
            storage.writeToParcel(out, flags);
        }
    }

    public static final class StorageInfoCreator implements Creator<StorageInfo> {
        @Override
        public StorageInfo createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            int count = parcel.readInt();
            // A count of 0 gives an empty list; a negative count makes the ArrayList constructor
            // throw IllegalArgumentException before any entry is read.
            ArrayList<Storage> storages = new ArrayList<>(count);
            for (int index = 0; index != count; ++index) {
                storages.add(Storage.CREATOR.createFromParcel(parcel));
            }
            return new StorageInfo(storages);
        }

        @Override
        public StorageInfo[] newArray(int size) {
            return new StorageInfo[size];
        }
    }

    public static final Creator<StorageInfo> CREATOR = new StorageInfoCreator();
}
