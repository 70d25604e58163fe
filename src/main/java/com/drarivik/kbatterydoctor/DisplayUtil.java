/*
 * Estimates remaining battery minutes and elapsed "extended" minutes, keeping all of its state in
 * static fields shared by every caller. estimateRemainingTime scores the current device settings
 * into an adjustment that is added to a base derived from capacity. It also records battery levels
 * with timestamps. A sliding window of the last three distinct levels is cleared whenever a
 * setting changes, and its points are fitted as a line or a parabola to predict when the level
 * reaches zero. A second window fills once, is cleared only by reset, and feeds getElapsedMinutes,
 * whose result getExtendedTime ratchets and adds stored offsets to.
 */
package com.drarivik.kbatterydoctor;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.drarivik.kbatterydoctor.chargerecord.db.ChargeRecordDao;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.PreferenceStore;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Date;
import java.util.Properties;

public final class DisplayUtil {
	/**
	 * Size of both point windows: two points are fitted with a line, three with a parabola.
	 */
	private static final int MAX_FUNCTION_POINTS = 3;

	/**
	 * Points for the elapsed-time fit, each pairing a battery level with the time it was first
	 * recorded; estimateRemainingTime appends to them while fewer than three are held, and only
	 * reset clears them.
	 */
	private static BigDecimal[] timeCoefficients = new BigDecimal[3];
	private static ValuePair[] timePoints = new ValuePair[3];

	/**
	 * Sliding window of the most recent distinct battery levels with timestamps, used to predict
	 * when the level reaches zero; it is emptied whenever a tracked setting changes between calls.
	 */
	private static BigDecimal[] capacityCoefficients = new BigDecimal[3];
	private static ValuePair[] capacityPoints = new ValuePair[3];
	private static int capacityPointCount;
	private static int timePointCount;

	/**
	 * False until the first estimate, so the first call only records the settings and is never
	 * counted as a change.
	 */
	private static boolean initialized = false;
	/**
	 * Setting values seen on the previous call, compared on each call to detect a change; their
	 * starting values matter only on the first call, which is never treated as a change.
	 */
	private static boolean lastWifiEnabled = false;
	private static boolean lastBluetoothEnabled = false;
	private static boolean lastSyncEnabled = false;
	private static boolean lastSoundEnabled = false;
	private static boolean lastHapticEnabled = false;
	private static boolean lastMobileData = true;
	private static boolean lastAirplaneMode = true;
	private static int lastBrightness = 0x0000001e;
	private static boolean lastAutoBrightness = false;
	private static int lastTimeout = 60000;
	private static int lastVolume = 0;

	/**
	 * 预估剩余时间
	 * 
	 * @param battery
	 *            剩余电量
	 */
	public static float estimateRemainingTime(Context context, AudioManager audio,
			PreferenceStore prefs, int battery) {
		// Result in minutes is battery*(base + adjustment)/100, replaced by a fitted prediction
		// when that prediction lies within 30% of it. Example: base 1125, adjustment -25 and
		// battery 50 give 50*1100/100 = 550.
		float capacity = getBatteryCapacity(context);
		StatusSample sample = new StatusSample();
		boolean changed = false;
		float baseMinutes = capacity;
		ContentResolver contentResolver = context.getContentResolver();

		boolean wifiEnabled = DeviceUtils.isWifiEnabled(context);
		boolean bluetoothEnabled = false;
		if (DeviceUtils.hasBluetooth()) {
			bluetoothEnabled = DeviceUtils.isBluetoothEnabled();
		}
		boolean syncEnabled = DeviceUtils.isAutoSyncEnabled();
		boolean soundEnabled = audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT;
		boolean hapticEnabled = DeviceUtils.isHapticFeedbackEnabled(context.getContentResolver());
		// Running adjustment that is scaled by battery/100 just like the base; power-saving states
		// add to it, while manual brightness and ring volume subtract from it.
		float f = 0.0f;
		boolean airplaneMode = DeviceUtils.isAirplaneModeOn(contentResolver);
		if (airplaneMode) {
			f += 300.0f;
		}
		if (!(airplaneMode == lastAirplaneMode)) {
			lastAirplaneMode = airplaneMode;
			changed = true;
		}

		int brightness = DeviceUtils.getScreenBrightness(contentResolver);
		boolean autoBrightness = DeviceUtils.isAutoBrightnessEnabled(contentResolver);
		if (!autoBrightness) {
			// Manual brightness subtracts up to 150 in proportion to the level, so 255 gives -150
			// and 128 gives about -75. Under auto brightness the level is neither scored nor
			// tracked; only the switch of mode counts as a change.
			f -= 150.0f * brightness / 255.0f;
			if (brightness != lastBrightness) {
				lastBrightness = brightness;
				changed = true;
			}
		}
		if (!(autoBrightness == lastAutoBrightness)) {
			lastAutoBrightness = autoBrightness;
			changed = true;
		}

		int timeout = DeviceUtils.getScreenOffTimeout(contentResolver, 30000);
		// Screen-off timeouts of 30000 ms or less add 150, and any different timeout value counts
		// as a change.
		if (timeout <= 30000) {
			f += 150.0f;
		}
		if (!(timeout == lastTimeout)) {
			lastTimeout = timeout;
			changed = true;
		}

		boolean mobileData = DeviceUtils.isMobileDataEnabled((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		if (!mobileData) {
			f += 150.0f;
		}
		if (mobileData != lastMobileData) {
			lastMobileData = mobileData;
			changed = true;
		}
		if (!wifiEnabled) {
			f += 150.0f;
		}
		if (wifiEnabled != lastWifiEnabled) {
			lastWifiEnabled = wifiEnabled;
			changed = true;
		}

		float ratio = f;
		int volume = 0, maxVolume = 1;
		// The volume is read from the notification stream when DeviceUtils.isMiuiLegacy() is true
		// and from the ring stream otherwise.
		if (DeviceUtils.isMiuiLegacy()) {
			int i = Settings.System.getInt(contentResolver,
					"notifications_use_ring_volume", 0);
			// When notifications_use_ring_volume is 0, it is switched to 1 for the read and
			// written back to 0 afterwards, so the stored setting ends as it was found.
			if (i == 0) {
				Settings.System.putInt(contentResolver,
						"notifications_use_ring_volume", 1);
				volume = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
				maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
				Settings.System.putInt(contentResolver,
						"notifications_use_ring_volume", 0);
			} else {
				volume = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
				maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
			}
		} else {
			volume = audio.getStreamVolume(AudioManager.STREAM_RING);
			maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
		}

		// Ring volume subtracts up to 50 in proportion to its share of the maximum; for example 7
		// of 14 gives -25.
		float volumeRatio = volume;
		volumeRatio /= maxVolume;
		volumeRatio *= 50;
		ratio -= volumeRatio;
		if (volume != lastVolume) {
			lastVolume = volume;
			changed = true;
		}

		if (!bluetoothEnabled) {
			ratio += 150.0f;
		}
		if (bluetoothEnabled != lastBluetoothEnabled) {
			lastBluetoothEnabled = bluetoothEnabled;
			changed = true;
		}
		if (!syncEnabled) {
			ratio += 150.0f;
		}
		if (syncEnabled != lastSyncEnabled) {
			lastSyncEnabled = syncEnabled;
			changed = true;
		}
		if (!soundEnabled) {
			ratio += 50.0f;
		}
		if (soundEnabled != lastSoundEnabled) {
			lastSoundEnabled = soundEnabled;
			changed = true;
		}
		if (!hapticEnabled) {
			ratio += 50.0f;
		}
		if (hapticEnabled != lastHapticEnabled) {
			lastHapticEnabled = hapticEnabled;
			changed = true;
		}

		// A change counts only after the first call. When it counts, the capacity window is
		// cleared below, so readings taken before the change are not fitted together with later
		// ones.
		if (changed && initialized) {
			sample.enabled = true;
		} else {
			sample.enabled = false;
		}
		initialized = true;
		sample.ratio = ratio;

		if (sample.enabled) {
			capacityPointCount = 0;
			capacityCoefficients = new BigDecimal[3];
			capacityPoints = new ValuePair[3];
		}

		// The elapsed-time window takes a reading only while it holds fewer than three points and
		// the level differs from its last entry; once full, it stays fixed until reset.
		if (timePointCount != 3
				&& (timePointCount == 0
						|| (timePointCount > 0 && timePoints[timePointCount - 1] != null && timePoints[timePointCount - 1].firstValue
								.compareTo(BigDecimal.valueOf(battery)) != 0))) {
			timePoints[timePointCount] = new ValuePair();
			timePoints[timePointCount].firstValue = BigDecimal.valueOf(battery);
			timePoints[timePointCount].secondValue = BigDecimal.valueOf(System
					.currentTimeMillis());
			timePointCount++;
		}

		// With a full window, a repeated level is skipped, and a new level drops the oldest point
		// and is appended, keeping three points. Otherwise a level that differs from the last
		// entry is appended. Consecutive entries therefore never share a level, which keeps the
		// slope of the two-point line nonzero.
		if (capacityPointCount == MAX_FUNCTION_POINTS
				&& capacityPoints[(MAX_FUNCTION_POINTS - 1)].firstValue
						.compareTo(BigDecimal.valueOf(battery)) == 0) {

		} else {
			if (capacityPointCount == MAX_FUNCTION_POINTS) {
				capacityCoefficients = new BigDecimal[3];
				capacityPoints[0] = capacityPoints[1];
				capacityPoints[1] = capacityPoints[MAX_FUNCTION_POINTS - 1];
				capacityPoints[(MAX_FUNCTION_POINTS - 1)] = new ValuePair();
				capacityPoints[(MAX_FUNCTION_POINTS - 1)].firstValue = BigDecimal
						.valueOf(battery);
				capacityPoints[(MAX_FUNCTION_POINTS - 1)].secondValue = BigDecimal
						.valueOf(System.currentTimeMillis());
			} else if (capacityPointCount == 0
					|| (capacityPointCount > 0
							&& capacityPoints[(capacityPointCount - 1)] != null && capacityPoints[(capacityPointCount - 1)].firstValue
								.compareTo(BigDecimal.valueOf(battery)) != 0)) {
				capacityPoints[capacityPointCount] = new ValuePair();
				capacityPoints[capacityPointCount].firstValue = BigDecimal
						.valueOf(battery);
				capacityPoints[capacityPointCount].secondValue = BigDecimal
						.valueOf(System.currentTimeMillis());
				capacityPointCount++;
			}
		}

		// 剩余可用时间 分钟为单位
		float remindTime = (battery * baseMinutes) / 100 + (sample.ratio * battery)
				/ 100;
		// With two points, a line through (time, level) is solved for level 0, and the gap from
		// now is converted to minutes. Example: 50% and then 49% ten minutes later reach 0 500
		// minutes after the first reading.
		if (capacityPointCount >= 2) {
			if (capacityPointCount == 2) {
				BigDecimal[] coefficients = solveLinearCoefficients(
						capacityPoints[0].secondValue, capacityPoints[0].firstValue,
						capacityPoints[1].secondValue, capacityPoints[1].firstValue);
				long predictTime = solveLinearTime(coefficients[0],
						coefficients[1], BigDecimal.valueOf(0L));
				long time = (predictTime - System.currentTimeMillis()) / 1000L
						/ 60L;
				// The fitted value is taken only when it lies within 30% of the heuristic: against
				// 550, a fit of 500 is used (difference 50 < 165) but 300 is not (difference 250).
				if (Math.abs((remindTime - time)) < (remindTime * 0.3D))
					remindTime = time;
			} else if (capacityPointCount == MAX_FUNCTION_POINTS) {
				// With three points, a parabola is fitted and its root for level 0 is taken; any
				// exception in the fit or the root falls back to the heuristic formula.
				try {
					capacityCoefficients = solveCubicCoefficients(
							capacityPoints[0].secondValue, capacityPoints[0].firstValue,
							capacityPoints[1].secondValue, capacityPoints[1].firstValue,
							capacityPoints[2].secondValue, capacityPoints[2].firstValue);
					long predictTime = solveQuadraticTime(capacityCoefficients[0],
							capacityCoefficients[1], capacityCoefficients[2],
							BigDecimal.valueOf(0L));

					long secondAvailable = (predictTime - System
							.currentTimeMillis());
					long time = secondAvailable / 1000L / 60L;
					if (Math.abs((remindTime - time)) < (remindTime * 0.3D))
						remindTime = time;
				} catch (Exception e) {
					remindTime = (baseMinutes + sample.ratio) * battery/100;
				}
			}
		}

		// 存储剩余可用时间
		prefs.setBatteryAvailableTime(remindTime);
		return remindTime;
	}

	/**
	 * Inverts y = a*x + b to x = (y - b)/a at scale 20 with rounding mode 6 (half-even), then
	 * truncates to long; a zero a throws ArithmeticException.
	 */
	private static long solveLinearTime(BigDecimal a, BigDecimal b,
			BigDecimal y) {
		return y.subtract(b).divide(a, 20, 6).longValue();
	}

	/**
	 * Solves a*x^2 + b*x + c = y with the plus root (sqrt(b^2 - 4a(c - y)) - b)/(2a), rounds to 7
	 * places half-even and truncates to long. Example: a=1, b=0, c=0, y=4 give sqrt(16) = 4 and x
	 * = 2.
	 */
	private static long solveQuadraticTime(BigDecimal a, BigDecimal b,
			BigDecimal c, BigDecimal y) {
		BigDecimal ce = b.pow(2)
				.subtract(a.multiply(c).multiply(BigDecimal.valueOf(4L)))
				.add(a.multiply(y).multiply(BigDecimal.valueOf(4L)));
		MathContext mc = MathContext.DECIMAL128;
		// 牛顿迭代求判别式的平方根
		BigDecimal x0 = ce.divide(TWO, mc);
		BigDecimal x1 = x0;
		int i = 0;
		boolean found = false;
		for (int limit = mc.getPrecision() + 1; !found && i < limit; ++i) {
			BigDecimal e = ce.divide(x0, mc);
			x1 = x0.add(e).divide(TWO, mc);
			found = x1.equals(x0);
			x0 = x1;
		}
		x1 = x0.subtract(b);
		final int two = 2;
		x1 = x1.divide(a.multiply(BigDecimal.valueOf(two)), 7, 6);
		return x1.longValue();
	}

	private static final BigDecimal TWO = BigDecimal.valueOf(2);

	/**
	 * Line through (x1, y1) and (x2, y2): the slope is (y1 - y2)/(x1 - x2) at scale 20 half-even
	 * and the intercept is y1 - x1*slope. Callers pass timestamps as x and levels as y, and equal
	 * x values throw ArithmeticException.
	 */
	private static BigDecimal[] solveLinearCoefficients(BigDecimal x1,
			BigDecimal y1, BigDecimal x2, BigDecimal y2) {
		BigDecimal[] args = new BigDecimal[2];

		args[0] = y1.subtract(y2).divide(x1.subtract(x2), 20, 6);
		args[1] = y1.subtract(x1.multiply(args[0]));
		return args;
	}

	/**
	 * Returns [a, b, c] of the parabola y = a*x^2 + b*x + c through three points, each computed as
	 * a negated ratio over a product of x differences. Example: (0,1), (1,2), (2,5) give 1, 0, 1.
	 * Any two equal x values make a denominator zero.
	 */
	private static BigDecimal[] solveCubicCoefficients(BigDecimal x1,
			BigDecimal y1, BigDecimal x2, BigDecimal y2, BigDecimal x3,
			BigDecimal y3) {
		BigDecimal[] args = new BigDecimal[3];

		args[0] = x3.multiply(y1).add(x1.multiply(y2))
				.subtract(x3.multiply(y2)).subtract(x1.multiply(y3))
				.add(x2.multiply(y3)).subtract(x2.multiply(y1))
				.divide(x2.subtract(x1).multiply(x2.subtract(x3))
						.multiply(x3.subtract(x1)), 20, 6).negate();
		args[1] = x2.pow(2).multiply(y1).subtract(x3.pow(2).multiply(y1))
				.subtract(x1.pow(2).multiply(y2)).add(x3.pow(2).multiply(y2))
				.add(x1.pow(2).multiply(y3)).subtract(x2.pow(2).multiply(y3))
				.divide(x1.subtract(x2).multiply(x1.subtract(x3))
						.multiply(x2.subtract(x3)), 20, 6).negate();
		args[2] = x2
				.multiply(x3.pow(2))
				.multiply(y1)
				.add(x1.pow(2).multiply(x3).multiply(y2))
				.subtract(x1.multiply(x3.pow(2)).multiply(y2))
				.subtract(x1.pow(2).multiply(x2).multiply(y3))
				.add(x1.multiply(x2.pow(2)).multiply(y3))
				.subtract(x2.pow(2).multiply(x3).multiply(y1))
				.divide(x2.subtract(x3)
						.multiply(
								x1.pow(2).subtract(x1.multiply(x2))
										.subtract(x1.multiply(x3))
										.add(x2.multiply(x3))), 20, 6).negate();
		return args;
	}

	/**
	 * A value of 0 means not yet computed, so a computed 0 is recomputed on every call.
	 */
	private static float cachedCapacity = 0;

	/**
	 * Reads the capacity for the trimmed, upper-cased Build.MODEL from the
	 * battery_capacity.properties asset, defaulting to 1500, and caches it scaled by 60/80. For
	 * example 1500 becomes 1125, which estimateRemainingTime uses as its base.
	 */
	public static float getBatteryCapacity(Context context) {
		float retCapacity = 0;
		if (cachedCapacity != 0.0f) {
			retCapacity = cachedCapacity;
		} else {
			float capacity = 1500.0f;
			// One model reads its capacity from DeviceUtils.getBatteryDesignCapacity() instead of
			// the asset.
			if ("XT910".equalsIgnoreCase(Build.MODEL)) {
				capacity = DeviceUtils.getBatteryDesignCapacity();
			} else {
				try {
					InputStream inputStream = context.getAssets().open(
							"battery_capacity.properties");
					Properties properties = new Properties();
					try {
						properties.load(inputStream);
					} finally {
						inputStream.close();
					}
					String propValue = properties.getProperty(
							Build.MODEL.trim().toUpperCase());
					if (propValue != null) {
						capacity = Integer.parseInt(propValue);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cachedCapacity = (capacity / 80.0f * 60.0f);
			retCapacity = cachedCapacity;
		}
		return retCapacity;
	}

	/**
	 * Fits the elapsed-time window and inverts the fit at the given level, estimating how many
	 * minutes ago the battery stood at that level; any exception in the fit leaves the result at
	 * 0.
	 */
	private static long getElapsedMinutes(int battery) {
		long currentTime;

		long minutes = 0L;
		// Fewer than two readings give 0.
		if ((timeCoefficients != null) && (timePointCount >= 2)) {
			try {
				long presumeTime = 0L;
				long lastTime = 0L;
				if (timePointCount == 2) {
					timeCoefficients = solveLinearCoefficients(
							timePoints[0].secondValue, timePoints[0].firstValue,
							timePoints[1].secondValue, timePoints[1].firstValue);
					presumeTime = solveLinearTime(timeCoefficients[0],
							timeCoefficients[1], BigDecimal.valueOf(battery));
					lastTime = timePoints[1].secondValue.longValue();
				} else if (timePointCount == MAX_FUNCTION_POINTS) {
					timeCoefficients = solveCubicCoefficients(
							timePoints[0].secondValue, timePoints[0].firstValue,
							timePoints[1].secondValue, timePoints[1].firstValue,
							timePoints[2].secondValue, timePoints[2].firstValue);
					presumeTime = solveQuadraticTime(timeCoefficients[0],
							timeCoefficients[1], timeCoefficients[2],
							BigDecimal.valueOf(battery));
					lastTime = timePoints[(MAX_FUNCTION_POINTS - 1)].secondValue
							.longValue();
				}
				currentTime = System.currentTimeMillis();
				minutes = (currentTime - presumeTime) / 60L / 1000L;
				long lastMinutes = (currentTime - lastTime) / 60L / 1000L;
				// Negative values give 0. Otherwise the result is capped at a third of the minutes
				// since the last reading, and that cap is itself limited to 180. Example: 90
				// minutes predicted with the last reading 60 minutes ago gives 20.
				if (minutes < 0L || lastMinutes < 0L) {
					minutes = 0L;
				} else if (minutes > 1L * lastMinutes / 3L) {
					minutes = lastMinutes / 3L;
					if (minutes > 180L) {
						minutes = 180L;
					}
				}
			} catch (Exception e) {

			}
		}
		return minutes;
	}

	/**
	 * lastExtendTime holds the largest elapsed value returned since reset; reset loads
	 * baseExtendTime from ChargeRecordDao.
	 */
	private static long lastExtendTime = 0;
	private static long baseExtendTime = 0;

	/**
	 * Adds the ratcheted elapsed minutes, the memory-clean extension when screen-lock cleaning is
	 * on, and baseExtendTime. Example: an elapsed value of 20 after an earlier 35 stays 35, and
	 * with 10 and 40 added the result is 85.
	 */
	public static long getExtendedTime(Context context, int battery) {
		int time = (int) getElapsedMinutes(battery);
		int iMcTime = 0;
		PreferenceStore pref = PreferenceStore.getInstance(context);
		if (pref.isScreenLockMemoryClean()) {
			iMcTime = pref.getMemclnExtTime();
		}
		// 不小于上一次的预估时间
		if (time < lastExtendTime) {
			time = (int) lastExtendTime;
		} else {
			lastExtendTime = time;
		}
		return time + iMcTime + baseExtendTime;
	}

	/**
	 * 判断延长起始时间是否不在今天
	 */
	public static boolean isNewDay(Context context) {
		// The deprecated Date getters compare year, month and day of month in the default time
		// zone; any difference makes this true.
		long batteryExtendStartTime = PreferenceStore.getInstance(
				context).getBatteryExtendStartTime();
		Date startDate = new Date(batteryExtendStartTime);
		Date nowDate = new Date();

		if (startDate.getYear() != nowDate.getYear()
				|| startDate.getMonth() != nowDate.getMonth()
				|| startDate.getDate() != nowDate.getDate()) {
			return true;
		}
		return false;
	}

	/**
	 * 重置各种预估参数
	 */
	public static void reset(Context context) {
		// Clears both windows and their fits, stamps now as the new start time, reloads
		// baseExtendTime from charge records since the start of today, and zeroes the ratchet so
		// the next getExtendedTime starts fresh.
		timeCoefficients = new BigDecimal[3];
		capacityCoefficients = new BigDecimal[3];
		timePoints = new ValuePair[3];
		capacityPoints = new ValuePair[3];
		timePointCount = 0;
		capacityPointCount = 0;
		PreferenceStore pref = PreferenceStore.getInstance(context);
		pref.setBatteryExtendStartTime(new Date().getTime());
		ChargeRecordDao dao = new ChargeRecordDao(context);
		baseExtendTime = dao.queryDragTime(ChargeRecordDao
				.getTodayStartMillis());
		lastExtendTime = 0;
		Log.i("reloadBaseExtendTime", "mBaseExtendTime: " + baseExtendTime);
	}

	private static String logFilePath = Environment.getExternalStorageDirectory()
			+ "/battery_log/" + System.currentTimeMillis() + ".log";
}
