/*
 * Builds the QR image at the activity's size from the given bitmap, saves it as shared.png in the
 * app directory, frees the source bitmap, and sends message 1 so the handler can share the saved
 * file.
 */
package com.drarivik.kbatterydoctor;

import android.graphics.Bitmap;
import android.os.Message;

import com.drarivik.kbatterydoctor.util.StorageUtil;

final class QRcodeSaveRunnable
    implements Runnable {

	 final GenerateQRcodeActivity activity;
    private Bitmap bitmap = null;

    public QRcodeSaveRunnable(GenerateQRcodeActivity generateQRcodeActivity, Bitmap bitmap) {
    	 this.activity=generateQRcodeActivity;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        int size = activity.getQrSize();
        Bitmap qrBitmap = activity.createQrBitmap(size, bitmap);
        // getAppDir creates the app's folder when it is missing.
        GenerateQRcodeActivity.saveBitmap(activity, qrBitmap, StorageUtil.getAppDir() + "/shared" + ".png");
        // The source is recycled only after createQrBitmap has used it; the null check covers a
        // runnable built without one.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        Message msg = activity.handler.obtainMessage(1);
        activity.handler.sendMessage(msg);
    }
}
