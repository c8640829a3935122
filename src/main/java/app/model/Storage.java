/*
 * Immutable record of one storage's name, six sizes and a unit, sent across a Parcel.
 * writeToParcel writes the name, then total, free, used, buffer and cache as longs, then the
 * unit's name. StorageCreator reads them back in exactly that order, so adding or moving a field
 * means changing both sides.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

/**
 * One entry of StorageInfo: a named storage and its sizes, all in the same unit. The unit may not
 * be null.
 */
public final class Storage implements Parcelable {
    public final String name;
    public final long total;
    public final long free;
    public final long used;
    public final long buffer;
    public final long cache;
    public final StorageUnit unit;

    public Storage(String name, long total, long free, long used, long buffer, long cache, StorageUnit unit) {
        // Only unit is checked. name may be null, and the sizes are kept as given, with no check
        // on their sign or on how they relate to each other.
        Intrinsics.checkNotNullParameter(unit, "unit");
        this.name = name;
        this.total = total;
        this.free = free;
        this.used = used;
        this.buffer = buffer;
        this.cache = cache;
        this.unit = unit;
    }

    public String toString() {
        return "Storage(name=" + this.name + ", total=" + this.total + ", free=" + this.free + ", used=" + this.used + ", buffer=" + this.buffer + ", cache=" + this.cache + ", unit=" + this.unit + ")";
    }

    public int hashCode() {
        int result = this.name == null ? 0 : this.name.hashCode();
        // Long.hashCode folds the high and low 32 bits together with XOR, so a total of 5 hashes
        // to 5; with a null name, result becomes 0 * 31 + 5 = 5.
        result = result * 31 + Long.hashCode(this.total);
        result = result * 31 + Long.hashCode(this.free);
        result = result * 31 + Long.hashCode(this.used);
        result = result * 31 + Long.hashCode(this.buffer);
        result = result * 31 + Long.hashCode(this.cache);
        // StorageUnit's hashCode is identity based, so the final hash can differ between processes
        // for equal entries.
        result = result * 31 + this.unit.hashCode();
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Storage)) {
            return false;
        } else {
            Storage that = (Storage) other;
            return Intrinsics.areEqual(this.name, that.name) && this.total == that.total && this.free == that.free
                    && this.used == that.used && this.buffer == that.buffer && this.cache == that.cache
                    && this.unit == that.unit;
        }
    }

    public int describeContents() {
        return 0;
    }

    // The unit goes last, inline with no presence flag, as ExtendedPrinterStatus writes its status.
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.name);
        out.writeLong(this.total);
        out.writeLong(this.free);
        out.writeLong(this.used);
        out.writeLong(this.buffer);
        out.writeLong(this.cache);
        this.unit.writeToParcel(out, flags);
    }

    public static final class StorageCreator implements Creator<Storage> {
        @Override
        public Storage createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Java evaluates arguments left to right, so the five readLong calls fill total, free,
            // used, buffer and cache in the order they were written. An unknown unit name makes
            // StorageUnit.valueOf throw IllegalArgumentException.
            return new Storage(parcel.readString(), parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readLong(), StorageUnit.CREATOR.createFromParcel(parcel));
        }

        @Override
        public Storage[] newArray(int size) {
            return new Storage[size];
        }
    }

    public static final Creator<Storage> CREATOR = new StorageCreator();
}
