/*
 * Estimates battery drain per app and keeps the result as a sorted list of BatterySipper objects
 * for clients that bind to it. Binding hands out a PowerUsageRankStub, and startCollecting runs a
 * RankUpdateRunnable on a new thread unless isCollecting is already set. updatePowerUsage loads a
 * battery-statistics snapshot once and reuses it, modelling each app uid's power from CPU, wake
 * locks, network bytes, Wi-Fi and sensors. When the snapshot cannot be read or yields nothing,
 * collectRunningAppPower fills the list from /proc CPU ticks instead. sippers, totalPower and
 * maxPower are shared by both paths and rebuilt from zero each run.
 */
package com.drarivik.kbatterydoctor.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryStats;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.util.SparseArray;

import com.android.internal.app.IBatteryStats;
import com.android.internal.os.BatteryStatsImpl;
import com.android.internal.os.PowerProfile;
import com.drarivik.kbatterydoctor.powermanager.BatterySipper;
import com.drarivik.kbatterydoctor.powermanager.PowerUsageCallback;
import com.drarivik.kbatterydoctor.powermanager.PowerUsageDetail;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor_jp.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PowerUsageRankService extends Service {

	private IBatteryStats mBatteryStats;
	private PowerProfile mPowerProfile;
	/**
	 * Passed as the "which" argument to every statistics query below, so all figures cover the
	 * same period.
	 */
	private int mStatsType = 3;

	/**
	 * maxPower is the largest single sipper value and totalPower the sum of all of them;
	 * resetStats sets both to zero before each rebuild, so the initial 1 only holds before the
	 * first one.
	 */
	double maxPower = 1;
	double totalPower;

	/**
	 * Raw list of BatterySipper, filled by updatePowerUsage or collectRunningAppPower and sorted
	 * when updatePowerUsage reports success.
	 */
	List sippers = new ArrayList();
	private String reportDetails;
	private String checkinDetails;

	String bootTimeText = null;

	private boolean needsClear = true;

	/**
	 * isCollecting stops startCollecting from launching a second collector while one is marked
	 * running; collectThread keeps the launched thread.
	 */
	boolean isCollecting = false;
	Thread collectThread = null;

	long batteryRealtime = 0;

	PowerUsageCallback usageCallback;

	Handler handler = new PowerUsageRankHandler(this);
	/**
	 * Parsed snapshot. It is null until the first successful load, after which updatePowerUsage
	 * reuses it instead of reading fresh statistics; onCreate resets it.
	 */
	private BatteryStatsImpl batteryStatsImpl;

	/**
	 * Sums utime, stime, cutime and cstime (fields 14 to 17 of /proc/<pid>/stat, in clock ticks).
	 * The ×100 and ÷100 around the two-decimal format leave the whole tick count unchanged:
	 * 120+30+5+0 ticks become 15500, then "155.00", returned as 155.0. Any failure to open, read
	 * or parse the line returns 0.
	 */
	private static float getProcessCpuTime(int pid) {
		float cpuTime = 0;
		BufferedReader bufferedReader = null;
		try {
			FileReader fileReader = new FileReader("/proc/" + pid + "/stat");
			bufferedReader = new BufferedReader(fileReader);
			String[] cpuInfo = bufferedReader.readLine().trim().split("\\s+");

			long utimes = Long.parseLong(cpuInfo[13]);
			long stimes = Long.parseLong(cpuInfo[14]);
			long childUtime = Long.parseLong(cpuInfo[15]);
			long childStime = Long.parseLong(cpuInfo[16]);
			long totalCpuTime = (utimes + stimes + childUtime + childStime) * 100;
			bufferedReader.close();
			fileReader.close();
			// Formatted with a decimal point, as Float.valueOf reads it, whatever the device's locale.
			DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
			cpuTime = Float.valueOf(df.format((double)totalCpuTime / 100));
		} catch (Exception e) {
			// A line that fails to parse still lets go of the file; closing the reader closes it.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (Exception e1) {
				}
			}
		}
		return cpuTime;
	}

	/**
	 * Lets the collector clear the running flag; the return value is always false.
	 */
	static boolean clearCollecting(PowerUsageRankService service) {
		service.isCollecting = false;
		return false;
	}

	/**
	 * Ends this whole process, so any collector thread dies with it; System.exit only runs if
	 * killProcess returns.
	 */
	static void killProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	private void resetStats() {
		maxPower = 0;
		totalPower = 0;
		sippers.clear();
	}

	/**
	 * Returns 100 after sorting the list when at least one sipper was built and totalPower is
	 * non-zero; otherwise it returns 200.
	 */
	final int updatePowerUsage() {
		boolean loadFailed = false;
		
		if (batteryStatsImpl == null) {
			try {
				byte[] data = BatteryStatsImpl.getStatistics();
				// The snapshot bytes are copied into a Parcel, and its position is rewound to 0 so
				// createFromParcel reads from the start.
				Parcel parcel = Parcel.obtain();
				parcel.unmarshall(data, 0, data.length);
				parcel.setDataPosition(0);
				batteryStatsImpl = com.android.internal.os.BatteryStatsImpl.CREATOR.createFromParcel(parcel);

				// 2.3.3
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
					batteryStatsImpl.distributeWorkLocked(mStatsType);
				}
			} catch (Exception e) {
				// If loading fails, legacy MIUI devices get their monitor-history setting switched
				// on and then off, and the /proc fallback fills the list. loadFailed then skips
				// the statistics pass, and the final check picks the return code.
				if (DeviceUtils.isMiuiLegacy()) {
					DeviceUtils.setMonitorHistory(getContentResolver(), 1);
					DeviceUtils.setMonitorHistory(getContentResolver(), 0);
				}
				resetStats();
				collectRunningAppPower();
				loadFailed = true;
			}
		}
		
		if (!loadFailed) {
			if (batteryStatsImpl == null) {
				return 200;
			}

			resetStats();

			SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			final BatteryStatsImpl stats = batteryStatsImpl;

			final int which = mStatsType;
			// Only the first CPU cluster's speed steps are modelled; powerCpuNormal[p] holds the
			// active CPU power at step p.
			final int speedSteps = mPowerProfile.getNumSpeedStepsInCpuCluster(0);

			double[] powerCpuNormal = new double[speedSteps];
			long[] cpuSpeedStepTimes = new long[speedSteps];
			for (int p = 0; p < speedSteps; p++) {
				powerCpuNormal[p] = mPowerProfile.getAveragePower(PowerProfile.POWER_CPU_ACTIVE, p);
			}
			// Radio and Wi-Fi active power are divided by 3600 here because the per-byte costs
			// below are worked out per second of transfer.
			final double mWifiPowerActive = mPowerProfile.getAveragePower(PowerProfile.POWER_WIFI_ACTIVE) / 3600;
			final double mRadioPowerActive = mPowerProfile.getAveragePower(PowerProfile.POWER_RADIO_ACTIVE) / 3600;
			final double mWifiPowerOn = mPowerProfile.getAveragePower(PowerProfile.POWER_WIFI_ON);
			final double mGpsPowerOn = mPowerProfile.getAveragePower(PowerProfile.POWER_GPS_ON);
			final double mCpuAwake = mPowerProfile.getAveragePower(PowerProfile.POWER_CPU_IDLE);

			// Device-wide byte totals; wifiBytes is whatever part of the total is not mobile.
			long mobileBytes = stats.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_RX_DATA, which) + stats.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_TX_DATA, which);
			long totalBytes = mobileBytes + stats.getNetworkActivityBytes(BatteryStats.NETWORK_WIFI_RX_DATA, which) + stats.getNetworkActivityBytes(BatteryStats.NETWORK_WIFI_TX_DATA, which);
			long wifiBytes = totalBytes - mobileBytes;

			// create a dummy model of mobile and wifi power, given our tx and rx
			// bytes
			long mobileActive = stats.getMobileRadioActiveTime(SystemClock.elapsedRealtime() * 1000, which) / 1000;
			// Radio active time is read in microseconds and divided to milliseconds, hence the
			// ×1000 below. Example: 1,000,000 mobile bytes over 10,000 ms gives
			// 8×1,000,000×1000/10,000 = 800,000 bit/s. With no active time, a fixed 200,000 bit/s
			// is assumed.
			long mobileBandwidth; // bit/s
			if (mobileActive != 0) {
				mobileBandwidth = 8 * mobileBytes * 1000 / mobileActive;
			} else {
				mobileBandwidth = 200000;
			}
			double mobileCostPerByte = mRadioPowerActive / (mobileBandwidth / 8);

			// Wi-Fi is modelled at 1 Mbit/s, that is 125,000 bytes per second.
			double wifiByteDivisor = ((double) 1000 * 1000) / 8;

			double wifiCostPerByte = 0;
			if ((wifiBytes + mobileBytes) != 0) {
				// The single per-byte cost is the byte-weighted average of the Wi-Fi and mobile
				// costs, and it is applied later to every uid's bytes on either network. Example:
				// 3 MB of Wi-Fi and 1 MB of mobile traffic weight the Wi-Fi cost 3/4 and the
				// mobile cost 1/4.
				wifiCostPerByte = (mWifiPowerActive / wifiByteDivisor * wifiBytes + mobileCostPerByte * mobileBytes)
						/ (mobileBytes + wifiBytes);
			} else {
				wifiCostPerByte = 0;
			}

			bootTimeText = getString(R.string.after_os_boot);
			// Kept in microseconds as the reference time for the wake-lock, Wi-Fi and sensor
			// timers.
			batteryRealtime = stats.computeBatteryRealtime(SystemClock.elapsedRealtime() * 1000, which);

			SparseArray<? extends BatteryStats.Uid> uidStats = stats.getUidStats();
			final int NU = uidStats.size();

			long wakeLockTimeSum = 0;

			BatterySipper rootSipper = null;
			int guardUid = -1;
			for (int iu = 0; iu < NU; iu++) {
				BatteryStats.Uid u = uidStats.valueAt(iu);

				int uid = u.getUid();
				// Skips uids from 1 to 10000 and any negative uid; root (0) and uids above 10000
				// are modelled. For example, 1000 is skipped while 0 and 10057 are kept.
				if ((uid <= 10000) && (uid != 0)) {
					continue;
				}
				double power = 0;
				String packageWithHighestDrain = null;
				// collect process sub data
				Map<String, ? extends BatteryStats.Uid.Proc> processStats = u.getProcessStats();
				long cpuTime = 0;
				long cpuFgTime = 0;
				if (processStats.size() > 0) {
					// get the highest power draining process == app
					String highestProcess = null;
					// The uid is named after its highest-drain process, but names starting with
					// "*" are avoided. The first entry is taken; a "*" holder is replaced by the
					// next entry whatever its drain; otherwise only a higher-drain process without
					// "*" takes over.
					double highestProcessDrain = 0;
					for (Map.Entry<String, ? extends BatteryStats.Uid.Proc> ent : processStats.entrySet()) {
						BatteryStats.Uid.Proc ps = ent.getValue();
						long userTime = ps.getUserTime(which);
						long systemTime = ps.getSystemTime(which);
						long foregroundTime = ps.getForegroundTime(which);
						cpuFgTime += foregroundTime * 10; // convert to millis
						final long tmpCpuTime = (userTime + systemTime) * 10;
						int totalTimeAtSpeeds = 0;
						// Get the total first
						for (int p = 0; p < speedSteps; p++) {
							// Speed-step times belong to the uid, not the process, so every
							// process of the uid gets the same ratios; they are re-read for each
							// process.
							cpuSpeedStepTimes[p] = u.getTimeAtCpuSpeed(0, p, which);
							totalTimeAtSpeeds += cpuSpeedStepTimes[p];
						}
						// Guards the division: with no recorded speed-step time every ratio is 0
						// and the process adds no power, though its CPU time still counts.
						if (totalTimeAtSpeeds == 0) {
							totalTimeAtSpeeds = 1;
						}
						// Then compute the ratio of time spent at each speed
						double processPower = 0;
						for (int p = 0; p < speedSteps; p++) {
							double ratio = (double) cpuSpeedStepTimes[p] / totalTimeAtSpeeds;
							// Example: step times of 30 and 10 give ratios 0.75 and 0.25. With
							// 2000 ms of CPU and step powers 100 and 200, this adds 0.75×2000×100
							// + 0.25×2000×200 = 250,000, which the ÷1000 below turns into 250.
							processPower += ratio * tmpCpuTime * powerCpuNormal[p];
						}
						cpuTime += tmpCpuTime;
						power += processPower;
						// ignores marker processes
						if (highestProcess == null || highestProcess.startsWith("*")) {
							highestProcess = ent.getKey();
							highestProcessDrain = processPower;
						} else if (highestProcessDrain < processPower) {
							if (!ent.getKey().startsWith("*")) {
								highestProcess = ent.getKey();
								highestProcessDrain = processPower;
							}
						}

						if ("com.drarivik.mguard".equals(ent.getKey())) {
							// Marks the uid hosting the guard process so that the whole uid is
							// left out of the list.
							guardUid = uid;
						}
						
					}
					packageWithHighestDrain = highestProcess;
				}

				if (cpuFgTime > cpuTime) {
					cpuTime = cpuFgTime; // Statistics may not have been gathered
											// yet.
				}
				power /= 1000; // Each power value is summed for 1
								// seconds duration.

				// Process wake lock usage
				Map<String, ? extends BatteryStats.Uid.Wakelock> wakelockStats = u.getWakelockStats();
				long wakeLockTotalTime = 0;
				for (Map.Entry<String, ? extends BatteryStats.Uid.Wakelock> wlEntry : wakelockStats.entrySet()) {
					BatteryStats.Uid.Wakelock wakelock = wlEntry.getValue();
					// We only care about partial wake locks
					BatteryStats.Timer wakelockTimer = wakelock.getWakeTime(BatteryStats.WAKE_TYPE_PARTIAL);
					if (wakelockTimer != null) {
						wakeLockTotalTime += wakelockTimer.getTotalTimeLocked(batteryRealtime, which);
					}
				}
				// Partial wake-lock time is charged at the idle-CPU power; for example, 60,000 ms
				// at 5 adds 300. The per-uid total also feeds wakeLockTimeSum for the root
				// adjustment after the loop.
				wakeLockTotalTime = wakeLockTotalTime / 1000; // convert to millis
				wakeLockTimeSum += wakeLockTotalTime;
				power += (wakeLockTotalTime * mCpuAwake) / 1000;

				// Process wifi data
				long tcpBytesReceived = 0;
				long tcpBytesSent = 0;
				long wifiRunningTime = 0;
				// An Error from any of these calls ends the block early. Values already assigned
				// keep their figures and later ones stay 0; the byte cost is only added if both
				// byte counts were read.
				try {
					tcpBytesReceived = u.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_RX_DATA, mStatsType) + u.getNetworkActivityBytes(BatteryStats.NETWORK_WIFI_RX_DATA, mStatsType);
					tcpBytesSent = u.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_TX_DATA, mStatsType) + u.getNetworkActivityBytes(BatteryStats.NETWORK_WIFI_TX_DATA, mStatsType);
					power += (tcpBytesReceived + tcpBytesSent) * wifiCostPerByte;
					wifiRunningTime = u.getWifiRunningTime(batteryRealtime, which) / 1000;
				} catch (java.lang.Error e) {

				}

				// add cost of keeping WIFI running
				power += (wifiRunningTime * mWifiPowerOn) / 1000;

				// Process sensor data
				long gpsTime = 0;
				SparseArray<? extends BatteryStats.Uid.Sensor> sensorStats = u.getSensorStats();
				for (int is = 0; is < sensorStats.size(); is++) {
					BatteryStats.Uid.Sensor sensor = sensorStats.valueAt(is);
					int sensorHandle = sensor.getHandle();
					BatteryStats.Timer timer = sensor.getSensorTime();
					// Sensor time is converted from microseconds to ms. GPS uses the power
					// profile's GPS figure, other sensors use the power SensorManager reports for
					// that handle, and a handle with no default sensor costs nothing.
					long sensorTime = timer.getTotalTimeLocked(batteryRealtime, which) / 1000;
					double multiplier = 0;
					switch (sensorHandle) {
					case BatteryStats.Uid.Sensor.GPS:
						multiplier = mGpsPowerOn;
						gpsTime = sensorTime;
						break;
					default:
						Sensor sensorData = sensorManager.getDefaultSensor(sensorHandle);
						if (sensorData != null) {
							multiplier = sensorData.getPower();
						}
					}
					power += (multiplier * sensorTime) / 1000;
				}

				// A uid is dropped when its power is negative (except root), when its named
				// process is this app or the guard app, or when it is the guard's uid.
				boolean show = (power >= 0 || u.getUid() == 0);
				if ((!show) || (getPackageName().equals(packageWithHighestDrain)) || ("com.drarivik.mguard".equals(packageWithHighestDrain)) || uid == guardUid) {
					// skip negative drains, this app and the guard app
					continue;
				} else {
					BatterySipper bs = new BatterySipper(this, packageWithHighestDrain, PowerUsageDetail.DrainType.APP, 0, u, power);
					// get more data from process detail view
					int lastUid = uid;
					// Per-uid text dumps are written into the shared reportDetails and
					// checkinDetails fields, then copied onto this sipper; an Error while dumping
					// leaves both empty.
					try {
						if (batteryStatsImpl != null) {
							StringWriter sw = new StringWriter();
							PrintWriter pw = new PrintWriter(sw);
							batteryStatsImpl.dumpLocked(pw, "", mStatsType, lastUid);
							reportDetails = sw.toString();
							sw = new StringWriter();
							pw = new PrintWriter(sw);
							batteryStatsImpl.dumpCheckinLocked(pw, mStatsType, lastUid);
							checkinDetails = sw.toString();
						} else {
							reportDetails = "";
							checkinDetails = "";
						}
					} catch (java.lang.Error e) {
						reportDetails = "";
						checkinDetails = "";
					}
					bs.result_EXTRA_REPORT_CHECKIN_DETAILS = checkinDetails;
					bs.result_EXTRA_REPORT_DETAILS = reportDetails;
					bs.cpuTime = cpuTime;
					bs.gpsTime = gpsTime;
					bs.wifiRunningTime = wifiRunningTime;
					bs.cpuFgTime = cpuFgTime;
					bs.wakeLockTime = wakeLockTotalTime;
					bs.tcpBytesReceived = tcpBytesReceived;
					bs.tcpBytesSent = tcpBytesSent;

					if ((u.getUid() != android.os.Process.WIFI_UID) && (u.getUid() != android.os.Process.SHELL_UID)) {
						sippers.add(bs);
					}
					// The root uid's sipper is kept for the awake-time adjustment after the loop.
					if (u.getUid() == 0) {
						rootSipper = bs;
					}
					if (power > maxPower)
						maxPower = power;
					totalPower += power;
				}
			}

			// charge the awake time not covered by wake locks or the screen to uid 0
			if (rootSipper != null) {
				// Worked example: 100,000 ms of uptime, 30,000 ms of wake locks and 20,000 ms of
				// screen-on time give 100,000 − (30,000 − 20,000) = 90,000 ms. That time is
				// charged to root at the idle-CPU power and added to its wake-lock time.
				long uncoveredAwakeTime = (stats.computeBatteryUptime(SystemClock.uptimeMillis() * 1000, which) / 1000) - (wakeLockTimeSum - (stats.getScreenOnTime(SystemClock.elapsedRealtime() * 1000, which) / 1000));
				if (uncoveredAwakeTime > 0) {
					double power = (uncoveredAwakeTime * mCpuAwake) / 1000;
					rootSipper.wakeLockTime += uncoveredAwakeTime;
					rootSipper.mValue += power;
					if (rootSipper.mValue > maxPower)
						maxPower = rootSipper.mValue;
					totalPower += power;
				}
			}

			// If the statistics produced no sipper or no drain at all, the /proc fallback replaces
			// them.
			if (sippers.size() == 0 || (totalPower == 0)) {
				resetStats();
				collectRunningAppPower();
			}
		}

		if (sippers.size() != 0 && totalPower != 0) {
			// The ordering comes from BatterySipper's own comparison.
			Collections.sort(sippers);
			return 100;
		}
		return 200;
	}
	
	/**
	 * Fallback that treats CPU ticks from /proc as a power figure. A running process counts only
	 * when its name equals an installed package name. Ticks are summed per uid, and the uid is
	 * named after the last matching process. A process of this app or the guard app ends the inner
	 * loop for that package.
	 */
	private void collectRunningAppPower() {
		PackageManager pm = getPackageManager();
		Map<Integer, Double> uidPower = new TreeMap<Integer, Double>();
		Map<Integer, String> uidName = new TreeMap<Integer, String>();
		List<ApplicationInfo> applicationInfoList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
		for (int i = 0; i < applicationInfoList.size(); i++) {
			ApplicationInfo ai = applicationInfoList.get(i);
			for (ActivityManager.RunningAppProcessInfo tmpProcess : processList) {
				String process = tmpProcess.processName;
				String pkg = ai.packageName;
				if (pkg != null && process != null && pkg.equals(process)) {
					double power = getProcessCpuTime(tmpProcess.pid);
					if (getPackageName().equals(pkg) || "com.drarivik.mguard".equals(pkg)) {
						break;
					}
					int uid = tmpProcess.uid;
					if (uidPower.get(uid) != null) {
						power += uidPower.get(uid);
						uidPower.put(uid, power);
					}
					uidPower.put(uid, power);
					uidName.put(uid, process);
				}
			}
		}

		Set<Integer> keys = uidPower.keySet();
		if (keys != null) {
			// TreeMap keys come out in ascending uid order. Only totalPower is added to here;
			// maxPower keeps the value it had on entry.
			for (int i : keys) {
				double power = uidPower.get(i);
				String name = uidName.get(i);
				BatterySipper bs = new BatterySipper(this, name, PowerUsageDetail.DrainType.APP, 0, i, power);
				sippers.add(bs);
				totalPower += power;
			}
		}
		uidPower.clear();
		uidName.clear();
		bootTimeText = getString(R.string.after_os_boot);
	}

	static Thread clearCollectThread(PowerUsageRankService service) {
		service.collectThread = null;
		return null;
	}

	/**
	 * Does nothing while a collection is marked running. On MIUI ICS or later, monitor history is
	 * first switched on if it is off, then RankUpdateRunnable runs on a new thread.
	 */
	static void startCollecting(PowerUsageRankService service) {
		if (!service.isCollecting) {
			service.isCollecting = true;
			if (DeviceUtils.isMiuiIcsOrLater() && !DeviceUtils.isMonitorHistoryOn(service.getContentResolver())) {
				DeviceUtils.setMonitorHistory(service.getContentResolver(), 1);
			}
			service.collectThread = new Thread(new RankUpdateRunnable(service));
			service.collectThread.start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new stub holding this service.
		return new PowerUsageRankStub(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// mPowerProfile supplies the per-component power figures; clearing batteryStatsImpl makes
		// the next updatePowerUsage load a fresh snapshot.
		mBatteryStats = IBatteryStats.Stub.asInterface(ServiceManager.getService("batteryinfo"));
		mPowerProfile = new PowerProfile(this);
		mBatteryStats = IBatteryStats.Stub.asInterface(ServiceManager.getService("batteryinfo"));
		batteryStatsImpl = null;
	}

	@Override
	public void onDestroy() {
		// needsClear makes the list clearing happen once; killProcess then ends the whole process.
		if (needsClear) {
			if (sippers.size() > 0) {
				sippers.clear();
			}
			needsClear = false;
		}
		super.onDestroy();
		killProcess();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

}
