package com.drarivik.kbatterydoctor;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drarivik.kbatterydoctor_jp.R;

/**
 * Messages 1, 3, 4 and 5 finish the activity. 32 and 33 only update the QR view, and 2 opens
 * dialog 2.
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
