/*
 * Reports usage events over HTTP and through a local statistics file. getInstance stores the
 * application context and storage directory in statics that the other members read, so it must run
 * first. reportDailyActive sends one REPORT_ACTIVE request per day of year, then any flagged
 * widget clicks. reportClick either sends a click directly with a ReportCallback that resends on
 * error, or, with asyncReport set, hands it to StatSendThread, which logs it to statistics.txt and
 * may call uploadStatistics. uploadStatistics and reportDailyActive return early on debuggable
 * builds; they and direct click sends also return early when offline.
 */
package com.drarivik.kbatterydoctor.stat;

import android.content.Context;

import com.drarivik.kbatterydoctor.util.DateUtils;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.FileUtils;
import com.drarivik.kbatterydoctor.util.HttpRequester;
import com.drarivik.kbatterydoctor.util.NetworkClient;
import com.drarivik.kbatterydoctor.util.PreferenceStore;
import com.drarivik.kbatterydoctor.util.SystemInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Calendar;

// 用户数据统计
public final class StatReporter {

    /**
     * Chooses the click path in reportClick: true writes the event to the local file through
     * StatSendThread, and false sends it now.
     */
    private boolean asyncReport = false;
    private static Context appContext;
    private static StatReporter instance;
    private static String storageDir;

    /**
     * The singleton is created once, but each call replaces the stored context with the
     * application context and recomputes storageDir.
     */
    public static synchronized StatReporter getInstance(Context context) {
        appContext = context.getApplicationContext();
        if (instance == null) {
            instance = new StatReporter();
        }
        // Files are named as storageDir + name, so this value must end with a path separator for
        // them to land inside the directory.
        storageDir = SystemInfo.getStorageDir(context);
        return instance;
    }

    public static void uploadStatistics() {
        if (DeviceUtils.isDebuggable(appContext)) {
            return;
        }
        if (!SystemInfo.isNetworkConnected(appContext)) {
            return;
        }
        // The text log is compressed to statistics.gz and posted. Only success deletes
        // statistics.txt, while the gzip is removed either way, so after a failure the text log
        // stays and further events are appended to it.
        FileUtils.gzipFile(storageDir, "statistics.txt", storageDir, "statistics.gz");
        if (NetworkClient.postFile("http://upload.example", new File(storageDir + "statistics.gz"))) {
            File file = new File(storageDir + "statistics.txt");
            if (file.exists()) {
                file.delete();
            }
            deleteGzip();
        } else {
            deleteGzip();
        }
    }

    public static void appendStatistic(String text) {
        FileUtils.appendToFile(storageDir, "statistics.txt", text);
    }

    private static void deleteGzip() {
        File file = new File(storageDir + "statistics.gz");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Sends at most one daily-active report per day of year. When offline it sends nothing.
     */
    public final void reportDailyActive() {
        if (DeviceUtils.isDebuggable(appContext)) {
            return;
        }
        if (!SystemInfo.isNetworkConnected(appContext)) {
            return;
        }
        PreferenceStore instance = PreferenceStore.getInstance(appContext);
        // 毫秒
        long chargeRemindReportTime = instance.getReportActiveTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(chargeRemindReportTime);
        // 一年中的第几天
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        Calendar calendar2 = Calendar.getInstance();
        // Only the day-of-year numbers are compared: a stored time on day 45 against today's day
        // 46 sends a report, and the time saved below makes later calls on the same day return
        // early.
        if (day != calendar2.get(Calendar.DAY_OF_YEAR)) {
            String[][] strArr = buildActiveParams();
            String url = "http://report.example/sj/data.gif?";
            HttpRequester.create(appContext, url).post(strArr);
            PreferenceStore instance2 = PreferenceStore.getInstance(appContext);
            // Widget clicks flagged in preferences go out with the daily report, each through
            // reportClick.
            if (instance2.isClkWigtOpt1()) {
                reportClick("CLK_WIGT_OPT_1");
            }
            if (instance2.isClkWigtSot1()) {
                reportClick("CLK_WIGT_SOT_1");
            }
            // Saved right after the request is issued; the outcome of post is not checked.
            instance.setReportActiveTime(calendar2.getTimeInMillis());
        }
    }

    /**
     * Both builders share the device, version, channel and display fields; this one adds newer and
     * intime (today as yyyyMMdd) and fixes click to REPORT_ACTIVE. pid joins the device id and the
     * stored uuid, and intype is 16 for a system app, else 32.
     */
    private static String[][] buildActiveParams() {
        PreferenceStore instance = PreferenceStore.getInstance(appContext);
        return new String[][]{
                {"actionname", "kbd_main"},
                {"kbdver", SystemInfo.getVersionName(appContext)},
                {"pid", DeviceUtils.getDeviceId(appContext) + instance.getKbdUuid()},
                {"mode", android.os.Build.MODEL},
                {"andver", android.os.Build.VERSION.RELEASE},
                {"click", "REPORT_ACTIVE"},
                {"newer", instance.takeIsNewer()},
                {"intime", DateUtils.formatNow("yyyyMMdd")},
                {"channel", DeviceUtils.getChannel(appContext)},
                {"display", DeviceUtils.getScreenResolution(appContext)},
                {"intype", DeviceUtils.isSystemApp(appContext) ? "16" : "32"}
        };
    }

    /**
     * Package-private so that StatSendThread can build the same query; click carries the given
     * event name.
     */
    static String[][] buildClickParams(String str) {
        PreferenceStore instance = PreferenceStore.getInstance(appContext);
        return new String[][]{
                {"actionname", "kbd_main"},
                {"kbdver", SystemInfo.getVersionName(appContext)},
                {"pid", DeviceUtils.getDeviceId(appContext) + instance.getKbdUuid()},
                {"mode", android.os.Build.MODEL},
                {"andver", android.os.Build.VERSION.RELEASE},
                {"click", str},
                {"channel", DeviceUtils.getChannel(appContext)},
                {"display", DeviceUtils.getScreenResolution(appContext)},
                {"intype", DeviceUtils.isSystemApp(appContext) ? "16" : "32"}
        };
    }

    public final void reportClick(String str) {
        // The async path skips the network check here, since StatSendThread only writes to the
        // local file and uploadStatistics checks the network itself.
        if (asyncReport) {
            new StatSendThread(this, str).start();
            return;
        }
        if (!SystemInfo.isNetworkConnected(appContext)) {
            return;
        }
        String[][] params = buildClickParams(str);
        String url = "http://report.example/sj/data.gif?";
        HttpRequester requester = HttpRequester.create(appContext, url);
        requester.postWithCallback(params, new ReportCallback(this, requester, params));
    }

    static int countStatisticLines() {
        int lineNumber = 0;
        try {
            // Any failure, such as a missing file, is printed and the lines counted so far are
            // returned, 0 if the file never opened; closing the BufferedReader also closes the
            // FileReader.
            FileReader fr = new FileReader(new File(StatReporter.storageDir + "statistics.txt"));
            BufferedReader br = new BufferedReader(fr);
            try {
                while ((br.readLine()) != null) {
                    lineNumber++;
                }
            } finally {
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lineNumber;
    }
}
