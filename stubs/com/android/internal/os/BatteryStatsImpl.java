// Stand-in for the platform's com.android.internal.os.BatteryStatsImpl, the parcelled battery
// statistics that IBatteryStats.getStatistics() once handed out. android-all 35 has neither, and
// Android 15 serves battery statistics to no app (BATTERY_STATS is a system permission): asked,
// it answers nothing. Only what PowerUsageRankService calls.
package com.android.internal.os;

import android.os.BadParcelableException;
import android.os.BatteryStats;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.PrintWriter;

public abstract class BatteryStatsImpl extends BatteryStats {

	/**
	 * The marshalled statistics the battery service gives this app: none.
	 */
	public static byte[] getStatistics() {
		return null;
	}

	public static final Parcelable.Creator<BatteryStatsImpl> CREATOR = new Parcelable.Creator<BatteryStatsImpl>() {
		// Throws for every parcel, unlike the platform's class, whose creator reads the statistics
		// back from the parcel.
		public BatteryStatsImpl createFromParcel(Parcel in) {
			// No statistics ever arrive on this platform to be read back.
			throw new BadParcelableException("no battery statistics on this platform");
		}

		public BatteryStatsImpl[] newArray(int size) {
			return new BatteryStatsImpl[size];
		}
	};

	public abstract void distributeWorkLocked(int which);

	public abstract void dumpLocked(PrintWriter pw, String prefix, int which, int reqUid);

	public abstract void dumpCheckinLocked(PrintWriter pw, int which, int reqUid);
}
