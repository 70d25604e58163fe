/*
 * Installs itself as the process-wide uncaught-exception handler and writes one text report per
 * crash into a kbatterydoctor folder on external storage. It then hands the exception on to the
 * handler it replaced. init must run first: it saves the previous handler and caches the version
 * string, device id and application flags that every report contains. listCrashFiles uses the
 * filter and comparator to return reports oldest first, which deleteCrashFiles relies on when
 * pruning. uploadPendingCrashes starts CrashUploadThread on Wi-Fi only when the stored startup
 * version matches the current version name.
 */
package com.drarivik.kbatterydoctor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public final class CrashReporter
    implements java.lang.Thread.UncaughtExceptionHandler
{

    private static java.lang.Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Created lazily by getInstance. The constructor is public too, but the initialized guard is
     * static, so only the first init on any instance installs a handler.
     */
    private static CrashReporter instance = null;
    private static String imei;
    /**
     * Once set, every later init returns at once. Nothing in this class clears it.
     */
    private static boolean initialized = false;
    private static String userInfo;
    /**
     * Copy of ApplicationInfo.flags. It stays 0 until init reads it. Both the report header and
     * uploadPendingCrashes test its FLAG_DEBUGGABLE bit.
     */
    private static int appFlags = 0;

    public CrashReporter()
    {
    }

    public static synchronized CrashReporter getInstance()
    {
        if(instance == null)
        {
            instance = new CrashReporter();
        }
        return instance;
    }

    /**
     * Returns immediately without Wi-Fi. Once past that check, setServiceStartupVersion is always
     * called at the end, whether or not an upload thread was started.
     */
    public static void uploadPendingCrashes(Context context)
    {
        if(!SystemInfo.isWifiConnected(context))
        {
            return;
        }
        PreferenceStore preferencestore = PreferenceStore.getInstance(context);
        // The empty default means a missing stored value never equals the current version name, so
        // that case starts no upload.
        String s = preferencestore.getServiceStartupVersion("");
        if(!s.equals("") && s.equals(SystemInfo.getVersionName(context)))
        {
            ContextHolder contextholder = new ContextHolder(context);
            // Debuggable builds (FLAG_DEBUGGABLE) do not upload
            boolean debuggable = (ApplicationInfo.FLAG_DEBUGGABLE & getInstance().appFlags) != 0;
            if(!debuggable)
            {
                CrashUploadThread netthread = new CrashUploadThread(contextholder);
                netthread.start();
            }
        }
        preferencestore.setServiceStartupVersion(context);
    }

    /**
     * Order matters: the previous default handler is read before this one replaces it, so
     * uncaughtException can forward to it. If a later step throws (for example the device id
     * lookup), imei and userInfo are blanked but the handler stays installed. appFlags stays 0 in
     * that case, because it is read last.
     */
    public final void init(Context context)
    {
        if(initialized)
        {
            return;
        }
        initialized = true;
        imei = "";
        userInfo = "";
        appFlags = 0;
        try
        {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            userInfo = SystemInfo.getVersionNameWithCode(context);
            imei = ((TelephonyManager)context.getSystemService("phone")).getDeviceId();
            ApplicationInfo applicationinfo = context.getApplicationInfo();
            if(applicationinfo != null)
            {
                appFlags = applicationinfo.flags;
            }
        }
        catch(Exception exception)
        {
            imei = "";
            userInfo = "";
        }
    }

    /**
     * With flag true, every report is deleted. Otherwise the oldest files are removed until three
     * remain; for example, 5 files sorted oldest first lose indexes 0 and 1. uncaughtException
     * calls this with false before writing, so at most four reports exist afterwards.
     */
    public final void deleteCrashFiles(boolean flag)
    {
        File afile[] = listCrashFiles();
        if(afile != null)
        {
            if(flag)
            {
                for(int k1 = 0; k1 < afile.length; k1++)
                {
                    afile[k1].delete();
                }

            } else
            if(afile.length > 3)
            {
                int i1 = afile.length - 3;
                for(int j1 = 0; j1 < i1; j1++)
                {
                    afile[j1].delete();
                }

            }
        }
    }

    /**
     * Returns null rather than an empty array when the folder is missing or holds no crash_ files,
     * so every caller must check for null.
     */
    public final File[] listCrashFiles()
    {
        File file = new File(Environment.getExternalStorageDirectory() + "/kbatterydoctor/");
        if(!file.exists())
        {
            return null;
        }
        String as[] = file.list(new CrashFileFilter(this));
        if(as == null || as.length == 0)
        {
            return null;
        }
        Arrays.sort(as, new CrashFileComparator(this));
        File afile[] = new File[as.length];
        for(int i = 0; i < as.length; i++)
        {
            // Full paths are rebuilt from the sorted names, so the returned array keeps the
            // comparator's oldest-first order.
            afile[i] = new File((new StringBuilder(Environment.getExternalStorageDirectory() + "/kbatterydoctor/")).append(as[i]).toString());
        }

        return afile;
    }

    /**
     * All report writing sits in one try that swallows every exception. A failed write therefore
     * never stops the forwarding step below.
     */
    public final void uncaughtException(Thread thread, Throwable throwable)
    {
        try
        {
            deleteCrashFiles(false);
            // The timestamp has one-second resolution, so two crashes within the same second map
            // to the same file name and the later write replaces the earlier one.
            String s = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date());
            File file = new File(Environment.getExternalStorageDirectory() + "/kbatterydoctor/");
            if(!file.exists())
            {
                file.mkdir();
            }
            File file1 = new File((new StringBuilder(Environment.getExternalStorageDirectory() + "/kbatterydoctor/crash_")).append(s).append(".txt").toString());
            FileWriter filewriter = new FileWriter(file1);
            filewriter.write("-----infromation----\n");
            // Each build property falls back to "unknown", so every key=value line is present even
            // when a property is unset. The debug line repeats the FLAG_DEBUGGABLE test on
            // appFlags.
            filewriter.write((new StringBuilder("me=")).append(userInfo).append("\nappflags=").append(String.valueOf(appFlags)).append("\ndebug=").append(String.valueOf((ApplicationInfo.FLAG_DEBUGGABLE & appFlags) != 0)).append("\nimei=").append(imei).append("\nboard=").append(SystemProperties.get("ro.product.board", "unknown")).append("\nbootloader=").append(SystemProperties.get("ro.bootloader", "unknown")).append("\nbrand=").append(SystemProperties.get("ro.product.brand", "unknown")).append("\ncpu_abi=").append(SystemProperties.get("ro.product.cpu.abi", "unknown")).append("\ncpu_abi2=").append(SystemProperties.get("ro.product.cpu.abi2", "unknown")).append("\ndevice=").append(SystemProperties.get("ro.product.device", "unknown")).append("\ndisplay=").append(SystemProperties.get("ro.build.display.id", "unknown")).append("\nfingerprint=").append(SystemProperties.get("ro.build.fingerprint", "unknown")).append("\nhardware=").append(SystemProperties.get("ro.hardware", "unknown")).append("\nhost=").append(SystemProperties.get("ro.build.host", "unknown")).append("\nid=").append(SystemProperties.get("ro.build.id", "unknown")).append("\nmanufacturer=").append(SystemProperties.get("ro.product.manufacturer", "unknown")).append("\nmodel=").append(SystemProperties.get("ro.product.model", "unknown")).append("\nproduct=").append(SystemProperties.get("ro.product.name", "unknown")).append("\nradio=").append(SystemProperties.get("gsm.version.baseband", "unknown")).append("\ntags=").append(SystemProperties.get("ro.build.tags", "unknown")).append("\ntype=").append(SystemProperties.get("ro.build.type", "unknown")).append("\nuser=").append(SystemProperties.get("ro.build.user", "unknown")).append("\ncodename=").append(SystemProperties.get("ro.build.version.codename", "unknown")).append("\nincremental=").append(SystemProperties.get("ro.build.version.incremental", "unknown")).append("\nrelease=").append(SystemProperties.get("ro.build.version.release", "unknown")).append("\nsdk=").append(SystemProperties.get("ro.build.version.sdk", "unknown")).toString());
            filewriter.write("\n\n----exception localized message----\n");
            String s1 = throwable.getLocalizedMessage();
            if(s1 != null)
            {
                filewriter.write(s1);
            }
            filewriter.write("\n\n----exception stack trace----\n");
            PrintWriter printwriter = new PrintWriter(filewriter);
            // Prints the trace of the thrown exception, then of each cause in turn, until getCause
            // returns null.
            for(Throwable throwable1 = throwable; throwable1 != null; throwable1 = throwable1.getCause())
            {
                throwable1.printStackTrace(printwriter);
            }

            // Closing the PrintWriter flushes and closes the FileWriter beneath it, so the
            // following close has nothing left to do.
            printwriter.close();
            filewriter.close();
        }
        catch(Exception exception) { }
        // Forwarding to the saved handler lets the platform's normal crash handling run after the
        // report is on disk.
        if(defaultHandler != null)
        {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

}
