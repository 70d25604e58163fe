/*
 * Watchdog for a summary refresh. When it runs it checks the activity's mRefreshLock, which is
 * still set if the refresh has not finished, and only then asks the refresh handler to report the
 * timeout.
 */
package com.drarivik.kbatterydoctor.powermanager;

/**
 * Posted when a refresh starts; if the refresh is still running 10 s later it reports
 * REFRESH_TIMEOUT (102).
 */
final class RefreshTimeoutTask implements Runnable {
    final PowerUsageSummaryListActivity activity;

    RefreshTimeoutTask(PowerUsageSummaryListActivity powerUsageSummaryListActivity) {
        this.activity = powerUsageSummaryListActivity;
    }

    @Override
    public void run() {
        if (activity.mRefreshLock) {
            activity.mRefreshHandler.sendEmptyMessage(PowerUsageSummaryListActivity.REFRESH_TIMEOUT);
        }
    }
}
