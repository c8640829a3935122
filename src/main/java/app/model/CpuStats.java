/*
 * Holds processor figures, an int up time, an int process count and a float usage, as an immutable
 * Parcelable value that the ZentaLinService proxy rebuilds from a reply. The parcel layout is two
 * ints then a float, and writeToParcel and createFromParcel must keep that order.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

import android.os.Parcel;
import android.os.Parcelable;

public final class CpuStats implements Parcelable {

    public final int upTime;
    public final int processes;
    public final float usage;

    /**
     * There are no range checks: negative counts, or usage outside any expected range, are stored
     * as given.
     */
    public CpuStats(int upTime, int processes, float usage) {
        this.upTime = upTime;
        this.processes = processes;
        this.usage = usage;
    }

    public final int getUpTime() {
        return this.upTime;
    }

    public final int getProcesses() {
        return this.processes;
    }

    public final float getUsage() {
        return this.usage;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof CpuStats)) {
            return false;
        } else {
            CpuStats stats = (CpuStats)other;
            if(this.upTime != stats.upTime) {
                return false;
            } else if(this.processes != stats.processes) {
                return false;
            } else if(Float.compare(this.usage, stats.usage) != 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Combines the fields in order with the factor 31. For example, up time 10, 3 processes
        // and usage 0.0f give (10 * 31 + 3) * 31 + 0 = 9703.
        int result = Integer.hashCode(this.upTime);
        result = result * 31 + Integer.hashCode(this.processes);
        return result * 31 + Float.hashCode(this.usage);
    }

    @Override
    public String toString() {

        StringBuilder sb= new StringBuilder ();
        sb.append ("CPUStats(upTime=");
        sb.append (this.upTime);
        sb.append (", processes=");
        sb.append (this.processes);
        sb.append (", usage=");
        sb.append (this.usage);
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
        // Two ints then a float, in the order createFromParcel reads them.
        out.writeInt(this.upTime);
        out.writeInt(this.processes);
        out.writeFloat(this.usage);
    }


        public static final Parcelable.Creator<CpuStats> CREATOR = new CpuStatsCreator();

        public static final class CpuStatsCreator implements Parcelable.Creator<CpuStats> {

            @Override
            public final CpuStats createFromParcel(Parcel parcel) {
                Intrinsics.checkNotNullParameter(parcel, "parcel");
                // Left-to-right evaluation reads up time, then processes, then usage, which is the
                // order writeToParcel wrote them.
                return new CpuStats(parcel.readInt(), parcel.readInt(), parcel.readFloat());
            }

            @Override
            public final CpuStats[] newArray(int size) {
                return new CpuStats[size];
            }
        }
    }
