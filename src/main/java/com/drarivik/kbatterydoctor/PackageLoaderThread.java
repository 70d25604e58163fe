/*
 * Runs on its own thread to build the whitelist screen's app list. For each installed package that
 * is neither a system app nor com.drarivik.kbatterydoctor_jp, it creates an AppInfoItem with icon,
 * label and paths, marks it checked when whiteAppList holds the package, and appends it to
 * activity.appList. When the loop ends, it sends message 1 to the given handler.
 */
package com.drarivik.kbatterydoctor;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.drarivik.kbatterydoctor.model.AppInfoItem;

import java.util.Iterator;
import java.util.List;

/**
 * Thread to asynchronously load package information.
 */
final class PackageLoaderThread extends Thread {

    final CleanWhiteListActivity activity;
    private Handler handler = null;
    
    
    public PackageLoaderThread(CleanWhiteListActivity activity, Handler h) {
        this.activity = activity;
        handler = h;
    }

    @Override
    public final void run() {
        PackageManager pkgmanager = activity.getPackageManager();
        List packages = pkgmanager.getInstalledPackages(0);
        Iterator iter = packages.iterator();
        while (iter.hasNext()) {
            // Checked before each package, so a closed screen stops the scan at once; in that case
            // message 1 is never sent.
            if (activity.destroyed) {
                return;
            }
            
            PackageInfo packageInfo = (PackageInfo) iter.next();
            ApplicationInfo appinfo = packageInfo.applicationInfo;
            // A package with FLAG_SYSTEM set is skipped; a null applicationInfo is kept and gets
            // the default app icon and its package name as label below.
            if (appinfo != null && (appinfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                continue;
            }
            
            String pkgname = packageInfo.packageName;
            if (pkgname.equals("com.drarivik.kbatterydoctor_jp")) {
                continue;
            }
            final AppInfoItem item = new AppInfoItem();
            item.setPackageName(pkgname);
            if (appinfo != null) {
                item.setIcon(appinfo.loadIcon(pkgmanager));
                item.setLabel(appinfo.loadLabel(pkgmanager).toString());
                item.setPublicSourceDir(appinfo.publicSourceDir);
                item.setDataDir(appinfo.dataDir);
            } else {
                item.setIcon(activity.getResources().getDrawable(android.R.drawable.sym_def_app_icon));
                item.setLabel(pkgname);
            }
            if (appinfo == null || (appinfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                // Checked state 1 marks a package already in whiteAppList, and 0 marks one that is
                // not.
                if (activity.whiteAppList.contains(pkgname)) {
                    item.setCheckedState(1);
                } else {
                    item.setCheckedState(0);
                }
                // appList is filled from this worker thread; the message sent after the loop is
                // what tells the handler the list is complete.
                activity.appList.add(item);
            }     
        }

        // load complete
        Message m = new Message();
        m.what = 1;
        handler.sendMessage(m);
    }
}
