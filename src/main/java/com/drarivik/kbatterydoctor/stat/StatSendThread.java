/*
 * Writes one asynchronous click event: the click query plus the current time in milliseconds goes
 * as a line into statistics.txt, and once the file holds 20 or more lines it is uploaded.
 */
package com.drarivik.kbatterydoctor.stat;

import com.drarivik.kbatterydoctor.util.DeviceUtils;

final class StatSendThread extends Thread {
    final StatReporter owner;
    final String actionName;

    StatSendThread(StatReporter owner, String actionName) {
        super();
        this.owner = owner;
        this.actionName = actionName;
    }

    @Override
    public final void run() {
        String queryString = DeviceUtils.buildQuery(StatReporter.buildClickParams(actionName))
                + "&actiontime=" + System.currentTimeMillis() + "\n";
        StatReporter.appendStatistic(queryString);

        // 写入文件，上传后清空日志.
        if (StatReporter.countStatisticLines() >= 20) {
            StatReporter.uploadStatistics();
        }
    }

}
