/*
 * Handles a pick from a share list: only row 0, and only while activity.gmailInstalled is true,
 * opens the Gmail compose activity with the share subject and message prefilled; every other pick
 * does nothing here.
 */
package com.drarivik.kbatterydoctor;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.drarivik.kbatterydoctor_jp.R;

final class GmailShareListener implements DialogInterface.OnClickListener {
    final BatteryTabActivity activity;

    GmailShareListener(BatteryTabActivity batteryTabActivity) {
        activity = batteryTabActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (activity.gmailInstalled && i == 0) {
            ComponentName componentName = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.setComponent(componentName);
            intent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.share_subject));
            intent.putExtra("android.intent.extra.TEXT", activity.getString(R.string.share_message));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If the component cannot be started despite the flag, a short toast replaces the
                // crash that ActivityNotFoundException would cause.
                Toast.makeText(activity.getApplicationContext(), R.string.cannot_find_gmail_client, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
