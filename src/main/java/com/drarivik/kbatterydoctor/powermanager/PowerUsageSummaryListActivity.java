/*
 * Shows a ranked list of per-app power drain gathered by PowerUsageRankService. A refresh, run on
 * create and from the refresh button, sets mRefreshLock, clears the list, binds and starts the
 * service and posts a timeout task. The service reports back through mCallBack, whose methods only
 * take effect while the lock is set. The complete and failed callbacks post messages to
 * mRefreshHandler, which ends the refresh by stopping, unbinding and killing the service, rebuilds
 * the per-row arrays to the new list size and refreshes the adapter. Row names and icons are
 * resolved one position at a time by getNameIcon as the adapter draws rows, and tapping a row
 * opens a detail screen or the system app details.
 */
package com.drarivik.kbatterydoctor.powermanager;

import android.app.ActivityManager;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.kbatterydoctor.antivirus.AntiVirusFunc;
import com.drarivik.kbatterydoctor.service.PowerUsageControler;
import com.drarivik.kbatterydoctor.service.PowerUsageControlerStub;
import com.drarivik.kbatterydoctor.service.PowerUsageRankService;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor.util.ProgressDialogHelper;
import com.drarivik.kbatterydoctor_jp.R;

import java.util.ArrayList;
import java.util.List;

public class PowerUsageSummaryListActivity extends ListActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Uids above this value are treated as installed apps in onItemClick; the value matches the
     * platform's first application uid.
     */
    private final static int FIRST_APPLICATION_UID = 10000;
    private final static int REFRESH_COMPLETE = 100;
    private final static int REFRESH_FAILED = 101;
    final static int REFRESH_TIMEOUT = 102;
    private final static int REFRESH_SERVICE_DISCONNECTED = 103;
    private final static int REFRESH_CANCEL = 104;
    /**
     * Milliseconds before mTimerTask runs after a refresh starts, unless endGetUseageList removes
     * it first.
     */
    private final static int REFRESH_TIMEOUT_TIME = 10000;
    TextView mEmptyText;
    TextView mStatsDuration;
    /**
     * Sum of drain reported by the service, used as the divisor for each row's percentage in the
     * adapter and in onItemClick.
     */
    double mTotalPower;
    PowerUsageListAdapter mAdapter;
    String[] mMd5s;
    /**
     * Pid reported by the service, -1 until then; killService does nothing while it is -1.
     */
    int mServicePid = -1;
    private Context mApplication;
    PowerUsageControler mServiceControler;
    private ActivityManager mActivityManager;
    private List mServiceList = new ArrayList();
    private List mActivityList = new ArrayList();
    /**
     * Raw list of BatterySipper rows. setData overwrites it during a refresh, and the adapter
     * reads it by position.
     */
    List mUsageList = new ArrayList();
    /**
     * mIcons, mDefaultPackageNames, mNames and mMd5s are parallel per-row arrays indexed like
     * mUsageList. They are allocated together at REFRESH_COMPLETE and filled slot by slot by
     * getNameIcon.
     */
    Drawable[] mIcons;
    String[] mDefaultPackageNames;
    String[] mNames;
    double mMaxPower = 1.0;
    long mStatsPeriod = 0;
    private boolean mItemClicked = false;
    private RelativeLayout mProgressLayout;
    private RelativeLayout mContentLayout;
    private TextView mRefresh;
    private ProgressDialogHelper pDlgCtrler;
    String mLabel = null;
    /**
     * True from beiginGetUseageList until endGetUseageList. It blocks a second refresh, makes the
     * adapter report no rows and gates every service callback.
     */
    boolean mRefreshLock = false;
    private RefreshTimeoutTask mTimerTask = new RefreshTimeoutTask(this);

    /**
     * Built during activity construction, so its messages run on that thread. Each message first
     * sets the empty-view text to the no-data string, which the ListView shows only when there are
     * no rows.
     */
    Handler mRefreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            mEmptyText.setText(R.string.battery_charging_nodata);
            switch (msg.what) {
            case REFRESH_COMPLETE:
                // Ending the refresh first clears mRefreshLock, so the adapter's count becomes the
                // real list size. The old arrays are then dropped and new empty ones are sized to
                // the list, for the adapter to fill lazily.
                endGetUseageList();
                cleanArray();
                // A refresh that delivered no label falls back to the after_os_boot caption.
                if (mLabel == null) {
                    mLabel = getString(R.string.after_os_boot);
                }
                int size = mUsageList.size();
                mIcons = new Drawable[size];
                mNames = new String[size];
                mMd5s = new String[size];
                mDefaultPackageNames = new String[size];
                mAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetInvalidated();
                mStatsDuration.setText(mLabel);
                break;

            case REFRESH_FAILED:
            case REFRESH_TIMEOUT:
            case REFRESH_SERVICE_DISCONNECTED:
            case REFRESH_CANCEL:
                // Failure paths keep whatever list and arrays exist, and the duration caption
                // stays only when the list still has rows.
                endGetUseageList();
                if (mUsageList.size() > 0) {
                    mStatsDuration.setText(mLabel);
                } else {
                    mStatsDuration.setText(null);
                }
                mAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetInvalidated();
                break;

            default:
                break;
            }
        }
    };
    /**
     * Binder callback registered with the service in onServiceConnected. complete and failed
     * become handler messages, while the setters store values directly; all of them ignore calls
     * once mRefreshLock is false.
     */
    PowerUsageCallback mCallBack = new PowerUsageCallback.Stub() {

        @Override
        public void complete() {
            if (mRefreshLock) {
                mRefreshHandler.sendEmptyMessage(REFRESH_COMPLETE);
            }
        }

        @Override
        public void failed() {
            if (mRefreshLock) {
                mRefreshHandler.sendEmptyMessage(REFRESH_FAILED);
            }
        }

        @Override
        public void setData(byte[] data) {
            // As with the values below, a delivery after the refresh ended is dropped: the list
            // would no longer match the per-row arrays built at REFRESH_COMPLETE.
            if (!mRefreshLock) {
                return;
            }
            // unmarshall leaves the read position at the end, so it is reset before readTypedList
            // replaces the list contents with the parcelled sippers. The parcel is then returned
            // to the pool.
            Parcel p = Parcel.obtain();
            p.unmarshall(data, 0, data.length);
            p.setDataPosition(0);
            p.readTypedList(mUsageList, BatterySipper.CREATOR);
            p.recycle();
        }

        @Override
        public void setLabel(String label) {
            if (mRefreshLock) {
                mLabel = label;
            }
        }

        @Override
        public void setMaxPower(double maxPower) {
            if (mRefreshLock) {
                mMaxPower = maxPower;
            }
        }

        @Override
        public void setServicePid(int pid) {
            if (mRefreshLock) {
                mServicePid = pid;
            }
        }

        @Override
        public void setStatsPeriod(long period) {
            if (mRefreshLock) {
                mStatsPeriod = period;
            }
        }

        @Override
        public void setTotalPower(double totalPower) {
            if (mRefreshLock) {
                mTotalPower = totalPower;
            }
        }
    };

    /**
     * Starts one refresh unless one is already running. The list is cleared and the adapter
     * notified only after the lock is set, so the ListView shows no rows while the service works.
     */
    private void beiginGetUseageList() {
        if (mRefreshLock) {
            return;
        }
        mRefreshLock = true;
        mUsageList.clear();
        mEmptyText.setText(null);
        // Binding lets onServiceConnected register the callback. Starting keeps the service
        // running on its own until stopService, independent of the binding.
        bindService();
        startService();
        mRefreshHandler.postDelayed(mTimerTask, REFRESH_TIMEOUT_TIME);
        mServiceList.clear();
        mActivityList.clear();
        initRunningList();
        mAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetInvalidated();
        mStatsDuration.setText(null);
    }

    /**
     * Binds through the parent activity, so this activity must be embedded in one, because
     * getParent() is null otherwise; startService, stopService and unbindService rely on the same
     * parent.
     */
    private void bindService() {
        Intent intent = new Intent();
        intent.setClass(getParent(), PowerUsageRankService.class);
        getParent().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registering mCallBack is what lets results flow back. If this call throws, only the
            // stack trace is printed and no callbacks arrive for this refresh.
            mServiceControler = PowerUsageControlerStub.asInterface(service);
            try {
                mServiceControler.setCallback(mCallBack);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mServiceControler = null;
            if (mRefreshLock) {
                mRefreshHandler.sendEmptyMessage(REFRESH_SERVICE_DISCONNECTED);
            }
        }
    };

    /**
     * Clears and drops the four per-row arrays. They are only allocated together with one length,
     * so mIcons stands for all of them, and a null mIcons means there is nothing to clear.
     */
    final void cleanArray() {
        if (mIcons != null) {
            int len = mIcons.length;
            for (int i = 0; i < len; i++) {
                mIcons[i] = null;
                mDefaultPackageNames[i] = null;
                mNames[i] = null;
                mMd5s[i] = null;
            }
            mIcons = null;
            mDefaultPackageNames = null;
            mNames = null;
            mMd5s = null;
        }
    }

    /**
     * mRefreshLock makes repeated calls harmless, so the handler and onDestroy can both call this.
     * It swaps the progress view back for the content, cancels the pending timeout, stops and
     * unbinds the service, and kills the service process if a pid was reported.
     */
    final void endGetUseageList() {
        if (mRefreshLock) {
            mRefreshLock = false;
            if (mProgressLayout.getVisibility() == View.VISIBLE) {
                mProgressLayout.setVisibility(View.GONE);
                mContentLayout.setVisibility(View.VISIBLE);
            }
            mRefreshHandler.removeCallbacks(mTimerTask);
            stopService();
            unbindService();
            killService();
        }
    }

    private void initRunningList() {
        // Collects the package names of up to 30 running services and the names of running app
        // processes into mServiceList and mActivityList, which beiginGetUseageList emptied just
        // before.
        List<ActivityManager.RunningServiceInfo> seriveList = mActivityManager.getRunningServices(30);
        if (seriveList.size() > 0) {
            for (int j = 0; j < seriveList.size(); j++) {
                mServiceList.add(seriveList.get(j).service.getPackageName());
            }
        }

        List<ActivityManager.RunningAppProcessInfo> appList = mActivityManager.getRunningAppProcesses();
        if (appList.size() > 0) {
            for (int i = 0; i < appList.size(); i++) {
                mActivityList.add(appList.get(i).processName);
            }
        }
    }

    /**
     * Returns true when a kill was sent to the reported pid, and false when no pid was reported.
     */
    private boolean killService() {
        if (mServicePid == -1) {
            return false;
        } else {
            android.os.Process.killProcess(mServicePid);
        }
        return true;
    }

    private void startService() {
        Intent i = new Intent();
        i.setClass(getParent(), PowerUsageRankService.class);
        getParent().startService(i);
    }

    private void stopService() {
        Intent i = new Intent();
        i.setClass(getParent(), PowerUsageRankService.class);
        getParent().stopService(i);
    }

    private void unbindService() {
        // Unbinding with no registered binding throws. The exception is swallowed so that
        // endGetUseageList still goes on to kill the service.
        try {
            getParent().unbindService(mServiceConnection);
        } catch (Exception e) {
        }
    }

    /**
     * Resolves the display name, icon, icon package and, before Ice Cream Sandwich, the apk MD5
     * for one row, writing into slot index of the per-row arrays, which must already extend past
     * index. A negative uid leaves all four slots null. The name falls back from the app label or
     * shared-user label to packageName, then to the chosen icon package.
     */
    public void getNameIcon(String packageName, int uid, int iconId, int index) {
        mIcons[index] = null;
        mNames[index] = null;
        mDefaultPackageNames[index] = null;
        mMd5s[index] = null;
        if (uid >= 0) {
            // A resource icon from the sipper is only a starting point; an installed package that
            // has its own icon replaces it below.
            if (iconId > 0) {
                mIcons[index] = mApplication.getResources().getDrawable(iconId);
            }
            final PackageManager pm = mApplication.getPackageManager();
            String[] packages = pm.getPackagesForUid(uid);
            if (packages != null) {
                String label = null;
                // Walks the uid's packages until one has an icon; that package supplies the icon
                // and the icon package. The label kept is the one loaded on that last pass, and
                // packages that are no longer installed are skipped.
                for (int i = 0; i < packages.length; i++) {
                    try {
                        final ApplicationInfo ai = pm.getApplicationInfo(packages[i], 0);
                        final CharSequence pkgLable = ai.loadLabel(pm);
                        if (pkgLable != null) {
                            label = pkgLable.toString();
                        }
                        if (ai.icon != 0) {
                            mDefaultPackageNames[index] = packages[i];
                            mIcons[index] = ai.loadIcon(pm);
                            String res = ai.publicSourceDir;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                AntiVirusFunc avf = new AntiVirusFunc();
                                mMd5s[index] = avf.computeMd5(res);
                            }
                            break;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
                if (mIcons[index] == null) {
                    mIcons[index] = pm.getDefaultActivityIcon();
                }

                // A uid with one package is named by its label. A shared uid is named by the first
                // package whose sharedUserLabel resolves to text, which may also swap in that
                // package's icon; if none resolves, mNames stays null and the fallbacks below
                // apply.
                if (packages.length == 1) {
                    mNames[index] = label;
                } else {
                    for (String pkgName : packages) {
                        try {
                            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
                            if (packageInfo.sharedUserLabel != 0) {
                                CharSequence nm = pm.getText(pkgName, packageInfo.sharedUserLabel,
                                        packageInfo.applicationInfo);
                                if (nm != null) {
                                    mNames[index] = nm.toString();
                                    if (packageInfo.applicationInfo.icon != 0) {
                                        mDefaultPackageNames[index] = pkgName;
                                        mIcons[index] = packageInfo.applicationInfo.loadIcon(pm);
                                    }
                                    break;
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                    }
                }
            } else {
                // With no packages for the uid, uid 0 is named as the kernel and the mediaserver
                // process gets its own label. Other such uids get only the name fallback, and all
                // of them get the system icon if none was set.
                if (uid == 0) {
                    mNames[index] = mApplication.getResources().getString(R.string.process_kernel_label);
                } else if ("mediaserver".equals(packageName)) {
                    mNames[index] = mApplication.getResources().getString(R.string.process_mediaserver_label);
                }
                if (mIcons[index] == null) {
                    mIcons[index] = mApplication.getResources().getDrawable(R.drawable.ic_power_system);
                }
            }

            // For example, a shared uid with two packages and no sharedUserLabel reaches this
            // point with a null name and takes packageName, the sipper's name. Only if that is
            // also null or empty is the icon package used.
            if (mNames[index] == null || "".equals(mNames[index])) {
                mNames[index] = packageName;
            }
            if (mNames[index] == null || "".equals(mNames[index])) {
                mNames[index] = mDefaultPackageNames[index];
            }
        }
    }

    /**
     * Must run before beiginGetUseageList, which needs mActivityManager. The activity serves as
     * both the adapter's data source and its context.
     */
    public void init() {
        mAdapter = new PowerUsageListAdapter(this, this);
        this.getListView().setAdapter(mAdapter);
        this.getListView().setOnItemClickListener(this);
        this.getListView().setOnScrollListener(this);
        this.getListView().setSelector(R.drawable.list_item_selector);
        mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.goto_battery_info:
            // The progress view covers the content until endGetUseageList swaps them back. A tap
            // during a refresh only shows the progress view again, because beiginGetUseageList
            // returns at once.
            if (mProgressLayout.getVisibility() == View.GONE) {
                mContentLayout.setVisibility(View.GONE);
                mProgressLayout.setVisibility(View.VISIBLE);
            }
            beiginGetUseageList();
            break;

        default:
            break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_list_powergauge);
        mProgressLayout = (RelativeLayout) findViewById(R.id.Powerusage_progress_layout);
        mContentLayout = (RelativeLayout) findViewById(R.id.Powerusage_content_layout);
        TextView titleTextView = (TextView) findViewById(R.id.custom_title_txt);
        titleTextView.setText(R.string.power_usage);
        mStatsDuration = (TextView) findViewById(R.id.battery_stats_duration);
        mEmptyText = (TextView) this.getListView().getEmptyView();
        mRefresh = (TextView) findViewById(R.id.goto_battery_info);
        mRefresh.setBackgroundResource(R.drawable.refresh_power_usage_selector);
        findViewById(R.id.goto_battery_setting).setVisibility(View.GONE);
        mRefresh.setOnClickListener(this);
        mStatsDuration.setText(null);
        if (DeviceUtils.isMiuiDevice() && !DeviceUtils.isMonitorHistoryOn(getContentResolver())) {
            DeviceUtils.setMonitorHistory(getContentResolver(), 1);
        }
        // Must be set before any row is drawn, since getNameIcon reads resources and the package
        // manager through it.
        mApplication = this.getApplicationContext();
        init();
        beiginGetUseageList();
    }

    @Override
    protected void onDestroy() {
        // Ends any running refresh, so the timeout is cancelled and the service is stopped,
        // unbound and killed along with the activity.
        endGetUseageList();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A Back key-up is reported as unhandled without reaching super.onKeyUp, so the default
        // back handling done there is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (mAdapter != null) {
            BatterySipper b = (BatterySipper) mAdapter.getItem(position);
            Intent showInfo = new Intent(this, PowerUsageDetail.class);
            showInfo.putExtra("title", mNames[position]);
            showInfo.putExtra("percent", b.mValue * 100 / mTotalPower);
            showInfo.putExtra("duration", mStatsPeriod);
            showInfo.putExtra("iconPackage", mDefaultPackageNames[position]);
            showInfo.putExtra("iconId", b.iconId);
            showInfo.putExtra("noCoverage", b.noCoveragePercent);

            // A negative uid is left out of the intent instead of being passed on.
            if (b.mUid >= 0) {
                showInfo.putExtra("uid", b.mUid);
            }
            showInfo.putExtra("drainType", b.drainType);
            int[] types;
            double[] values;

            // Each drain type picks parallel arrays of label resource ids and values for the
            // detail screen, and APP rows for installed apps skip that screen entirely.
            switch (b.drainType) {
            case APP: {
                final int uid = b.mUid;
                types = new int[] { R.string.usage_type_cpu, R.string.usage_type_cpu_foreground,
                        R.string.usage_type_gps, R.string.usage_type_data_send, R.string.usage_type_data_recv,
                        R.string.usage_type_audio, R.string.usage_type_video };
                // Audio and video have labels but their values are 0 here.
                values = new double[] { b.cpuTime, b.cpuFgTime, b.gpsTime, b.tcpBytesSent, b.tcpBytesReceived,
                        0, 0 };
                showInfo.putExtra("report_details", b.result_EXTRA_REPORT_DETAILS);
                showInfo.putExtra("report_checkin_details", b.result_EXTRA_REPORT_CHECKIN_DETAILS);

                String[] packages = getPackageManager().getPackagesForUid(uid);
                // Uids above 10000 open the system app details for the uid's first package and
                // return without starting PowerUsageDetail. Uid 10000 itself and lower uids fall
                // through to the detail screen.
                if (uid > FIRST_APPLICATION_UID) {
                    if (packages != null) {
                        PowerUsageDetail.showInstalledAppDetails(this, packages[0]);
                    }
                    return;
                }
            }
                break;
            case CELL:
                types = new int[] { R.string.usage_type_on_time, R.string.usage_type_no_coverage };
                values = new double[] { b.usageTime, b.noCoveragePercent };
                break;
            default:
                types = new int[] { R.string.usage_type_on_time };
                values = new double[] { b.usageTime };
                break;
            }
            showInfo.putExtra("types", types);
            showInfo.putExtra("values", values);
            startActivity(showInfo);
        }
    }
}
