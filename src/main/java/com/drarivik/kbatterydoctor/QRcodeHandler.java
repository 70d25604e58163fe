package com.drarivik.kbatterydoctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drarivik.kbatterydoctor.util.StorageUtil;
import com.drarivik.kbatterydoctor_jp.R;

import java.io.File;

/**
 * Messages 1, 3, 4 and 5 finish the activity; 1 first hands the saved card to a sharing app. 32
 * and 33 only update the QR view, and 2 opens dialog 2.
 */
final class QRcodeHandler extends Handler {

	final GenerateQRcodeActivity activity;
	 QRcodeHandler(GenerateQRcodeActivity activity) {
    	 this.activity=activity;
     }
    
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 5:// collect info error.
                Toast.makeText(activity, activity.getString(R.string.info_error), Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            case 1:// save finished.
                // Only the save-finished path closes the progress dialog here.
                activity.progressDialog.dismiss();
                // A save that failed (4 or 5) has closed the screen already; otherwise the card is
                // handed to a sharing app, or 3 tells there is none.
                if (activity.isFinishing()) {
                    break;
                }
                Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(new File(StorageUtil.getAppDir(), "shared.png")));
                if (send.resolveActivity(activity.getPackageManager()) == null) {
                    handleMessage(obtainMessage(3));
                    break;
                }
                activity.startActivity(Intent.createChooser(send, activity.getString(R.string.shared_setting)));
                activity.finish();
                break;
            case 3:// no activity to do
                // sharing.
                Toast.makeText(activity, activity.getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            case 4:// no sdcard.
                Toast.makeText(activity, activity.getString(R.string.sdcard_not_ready), Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            case 32:// refresh qrcode image view
                // For what 32, msg.obj must hold a Bitmap.
                activity.showQrBitmap((Bitmap) msg.obj);
                break;
            case 33:// qrcode error.
                activity.showQrError();
                break;
            case 2:
                activity.showDialog(2);
                break;
            default:
                break;
        }
    }
}
