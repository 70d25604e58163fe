/*
 * Holds one battery-drain entry (an app uid or a hardware category) with its power share, timing
 * figures and network byte totals, and carries it through a Parcel. Both value constructors set
 * uid, name, type and value, then call getTcpBytes, which fills the byte counts either from a
 * BatteryStats.Uid or from TrafficStats by uid. getDrainType and getDrainTypeInt map the enum to
 * and from the ints 0 to 6 so the parcel can store it. writeToParcel and CREATOR must keep one
 * field order, and compareTo orders entries by value, largest first.
 */
package com.drarivik.kbatterydoctor.powermanager;

import android.content.Context;
import android.net.TrafficStats;
import android.os.BatteryStats;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

public class BatterySipper implements Parcelable, Comparable<BatterySipper> {

	/**
	 * Passed as the statistics-period argument to each getNetworkActivityBytes call in
	 * getTcpBytes.
	 */
	public static final int STATS_TYPE = 3;

	public String name;
	public int iconId;
	public int mUid;
	public double mValue;
	public PowerUsageDetail.DrainType drainType;
	public long usageTime;
	public long cpuTime;
	public long gpsTime;
	public long wifiRunningTime;
	public long cpuFgTime;
	public long wakeLockTime;

	public long tcpBytesReceived;
	public long tcpBytesSent;

	public double noCoveragePercent;

	public String result_EXTRA_REPORT_DETAILS, result_EXTRA_REPORT_CHECKIN_DETAILS;

	public BatterySipper() {

	}

	/**
	 * No BatteryStats.Uid is given here, so getTcpBytes takes its TrafficStats branch for this
	 * uid.
	 */
	public BatterySipper(Context context, String packName,
			PowerUsageDetail.DrainType drainType, int i, int uid,
			double percentOfTotal) {
		this.name = packName;
		this.mUid = uid;
		this.drainType = drainType;
		this.mValue = percentOfTotal;
		getTcpBytes(this, null);
	}

	public BatterySipper(Context context, String packName,
			PowerUsageDetail.DrainType drainType, int i, BatteryStats.Uid uid,
			double percentOfTotal) {
		// A null uid leaves mUid at -1, which makes getTcpBytes skip TrafficStats, so both byte
		// counts stay 0.
		if (uid != null) {
			mUid = uid.getUid();
		} else {
			mUid = -1;
		}
		this.name = packName;
		this.drainType = drainType;
		this.mValue = percentOfTotal;
		getTcpBytes(this, uid);
	}

	/**
	 * Codes outside 0 to 6 give null, so a -1 written by getDrainTypeInt reads back as a null
	 * drainType.
	 */
	public static PowerUsageDetail.DrainType getDrainType(int code) {
		PowerUsageDetail.DrainType drainType = null;
		switch (code) {
		case 0:
			drainType = PowerUsageDetail.DrainType.IDLE;
			break;
		case 1:
			drainType = PowerUsageDetail.DrainType.CELL;
			break;
		case 2:
			drainType = PowerUsageDetail.DrainType.PHONE;
			break;
		case 3:
			drainType = PowerUsageDetail.DrainType.WIFI;
			break;
		case 4:
			drainType = PowerUsageDetail.DrainType.BLUETOOTH;
			break;
		case 5:
			drainType = PowerUsageDetail.DrainType.SCREEN;
			break;
		case 6:
			drainType = PowerUsageDetail.DrainType.APP;
			break;
		}
		return drainType;
	}

	/**
	 * Returns -1 for an enum value with no case here; a null drainType throws NullPointerException
	 * at the switch.
	 */
	public static int getDrainTypeInt(PowerUsageDetail.DrainType drainType) {
		int drainTypeValue = -1;
		switch (drainType) {
		case IDLE:
			drainTypeValue = 0;
			break;
		case CELL:
			drainTypeValue = 1;
			break;
		case PHONE:
			drainTypeValue = 2;
			break;
		case WIFI:
			drainTypeValue = 3;
			break;
		case BLUETOOTH:
			drainTypeValue = 4;
			break;
		case SCREEN:
			drainTypeValue = 5;
			break;
		case APP:
			drainTypeValue = 6;
			break;
		}
		return drainTypeValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Each value is written in the exact order createFromParcel reads it; adding or moving a
		// field means changing both methods together.
		parcel.writeString(this.name);
		parcel.writeInt(this.iconId);
		parcel.writeInt(this.mUid);
		parcel.writeDouble(this.mValue);
		parcel.writeInt(getDrainTypeInt(this.drainType));
		parcel.writeLong(this.usageTime);
		parcel.writeLong(this.cpuTime);
		parcel.writeLong(this.gpsTime);
		parcel.writeLong(this.wifiRunningTime);
		parcel.writeLong(this.cpuFgTime);
		parcel.writeLong(this.wakeLockTime);
		parcel.writeLong(this.tcpBytesReceived);
		parcel.writeLong(this.tcpBytesSent);
		parcel.writeDouble(this.noCoveragePercent);
		// The check-in details string is written before the details string, and createFromParcel
		// reads them in that same order.
		parcel.writeString(this.result_EXTRA_REPORT_CHECKIN_DETAILS);
		parcel.writeString(this.result_EXTRA_REPORT_DETAILS);
	}

	public static final Parcelable.Creator<BatterySipper> CREATOR = new Creator<BatterySipper>() {

		@Override
		public BatterySipper createFromParcel(Parcel in) {
			BatterySipper sipper = new BatterySipper();
			sipper.name = in.readString();
			sipper.iconId = in.readInt();
			sipper.mUid = in.readInt();
			sipper.mValue = in.readDouble();
			sipper.drainType = getDrainType(in.readInt());

			sipper.usageTime = in.readLong();
			sipper.cpuTime = in.readLong();
			sipper.gpsTime = in.readLong();
			sipper.wifiRunningTime = in.readLong();
			sipper.cpuFgTime = in.readLong();
			sipper.wakeLockTime = in.readLong();
			sipper.tcpBytesReceived = in.readLong();
			sipper.tcpBytesSent = in.readLong();

			sipper.noCoveragePercent = in.readDouble();

			sipper.result_EXTRA_REPORT_CHECKIN_DETAILS = in.readString();
			sipper.result_EXTRA_REPORT_DETAILS = in.readString();
			return sipper;
		}

		@Override
		public BatterySipper[] newArray(int size) {
			return new BatterySipper[size];
		}
	};

	/**
	 * With a Uid, each count is the mobile plus Wi-Fi total, for example 400 mobile plus 600 Wi-Fi
	 * bytes sent gives 1000. Without one, TrafficStats is used only for a non-negative uid on
	 * Froyo or later; otherwise the fields are left unchanged.
	 */
	public static void getTcpBytes(BatterySipper mSipper, BatteryStats.Uid uid) {
		if (uid != null) {
			mSipper.tcpBytesSent = uid.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_TX_DATA, STATS_TYPE) + uid.getNetworkActivityBytes(BatteryStats.NETWORK_WIFI_TX_DATA, STATS_TYPE);
			mSipper.tcpBytesReceived = uid.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_RX_DATA, STATS_TYPE) + uid.getNetworkActivityBytes(BatteryStats.NETWORK_WIFI_RX_DATA, STATS_TYPE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
				&& mSipper.mUid >= 0) {
			mSipper.tcpBytesSent = TrafficStats
					.getUidTxBytes(mSipper.mUid);
			mSipper.tcpBytesReceived = TrafficStats
					.getUidRxBytes(mSipper.mUid);
		}
	}

	@Override
	public int compareTo(BatterySipper another) {
		return Double.valueOf(another.mValue).compareTo(
				Double.valueOf(this.mValue));
	}
}
