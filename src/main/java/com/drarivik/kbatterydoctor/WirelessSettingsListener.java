/*
 * Dialog button handler that opens the system wireless settings screen through the
 * android.settings.WIRELESS_SETTINGS action, whichever button was pressed.
 */
package com.drarivik.kbatterydoctor;

import android.content.DialogInterface;
import android.content.Intent;

final class WirelessSettingsListener implements DialogInterface.OnClickListener {
    final BatteryTabActivity activity;

    WirelessSettingsListener(BatteryTabActivity batteryTabActivity) {
        activity = batteryTabActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
    }
}
