/*
 * Turns a download result code into feedback for the user on the handler's own thread;
 * message.what is a string resource id sent by UpdateDownloadThread. Every branch dismisses
 * updateManager, so any result ends the progress dialog.
 */
package com.drarivik.kbatterydoctor;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drarivik.kbatterydoctor_jp.R;

final class UpdateResultHandler extends Handler {
    final BatteryTabActivity activity;

    UpdateResultHandler(BatteryTabActivity batteryTabActivity) {
        super();
        activity = batteryTabActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case R.string.update_result_failed_no_enough_disk_space:
            case R.string.update_result_failed_datafile_verify_failed:
            case R.string.update_result_failed_datafile_verify_failed_empty_file:
            case R.string.update_result_failed_verini_verify_failed:
            case R.string.update_result_failed_create_local_file_failed:
            case R.string.update_result_failed_access_local_file_failed:
                // Lack of space is told as such; a verify or local file failure by its own text.
                Toast.makeText(activity.getApplicationContext(), message.what == R.string.update_result_failed_no_enough_disk_space
                        ? R.string.update_result_failed_sdcard_no_enough_space : message.what, Toast.LENGTH_SHORT).show();
                activity.updateManager.dismiss();
                return;
            // Both network errors share one generic network toast instead of their own texts.
            case R.string.update_result_failed_net_access_error:
            case R.string.update_result_failed_net_addr_not_valid:
                Toast.makeText(activity.getApplicationContext(), R.string.update_result_failed_network_problem, Toast.LENGTH_SHORT).show();
                activity.updateManager.dismiss();
                return;
            // A pause shows its own text, which is the same resource id that arrived.
            case R.string.pause_download:
                Toast.makeText(activity.getApplicationContext(), R.string.pause_download, Toast.LENGTH_SHORT).show();
                activity.updateManager.dismiss();
                return;
            // Success shows no toast here, because UpdateDownloadThread has already opened the APK
            // before sending this.
            case R.string.update_result_download_success:
                activity.updateManager.dismiss();
                return;
            // Any other id, such as the failed install check, is shown as its own text, so what
            // must always be a valid string resource id.
            default:
                Toast.makeText(activity.getApplicationContext(), message.what, Toast.LENGTH_SHORT).show();
                activity.updateManager.dismiss();
                return;
        }
    }
}
