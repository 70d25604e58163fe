/*
 * Turns a non-empty string into a QR code bitmap off the main thread. The constructor fixes the
 * text and the side length, which it takes from the activity. setHandler both takes the handler
 * and starts a new thread, so each call encodes again and sends its own message. encode gets a bit
 * matrix from ZXing's QRCodeWriter and paints each module black or white into an ARGB_8888 bitmap.
 */
package com.drarivik.kbatterydoctor.share.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.drarivik.kbatterydoctor.GenerateQRcodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * Encodes the share text as a QR code on a worker thread. The handler gets message 32 with the
 * code's Bitmap, or 33 when the text cannot be encoded.
 */
public final class QrCodeShareTask {
    /**
     * The message what codes the receiving handler must match.
     */
    private static final int MSG_QR_READY = 32;
    private static final int MSG_QR_FAILED = 33;
    /**
     * Opaque ARGB colours: the alpha byte is FF, so the code has no transparent pixels.
     */
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    private final String contents;
    private final int size;

    /** The intent that opened the share screen is not needed to encode. */
    public QrCodeShareTask(GenerateQRcodeActivity activity, Intent intent, String contents) {
        // Empty text is rejected here, so the worker thread is never started on nothing.
        if (contents == null || contents.length() == 0) {
            throw new IllegalArgumentException("nothing to encode");
        }
        this.contents = contents;
        // The same value is used for both width and height, so the requested code is square.
        this.size = activity.getQrSize();
    }

    /** Starts encoding; the result goes to handler. */
    public void setHandler(final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The Bitmap travels as the message's obj and is read on the handler's thread,
                    // not on this one.
                    handler.obtainMessage(MSG_QR_READY, encode()).sendToTarget();
                } catch (WriterException e) {
                    // Only a WriterException produces the failure message.
                    handler.obtainMessage(MSG_QR_FAILED).sendToTarget();
                }
            }
        }.start();
    }

    private Bitmap encode() throws WriterException {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        // The UTF-8 hint lets non-Latin share text be encoded as bytes that a scanner can turn
        // back into the same text.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, size, size, hints);
        // Width and height are read back from the matrix instead of reusing size, so the pixel
        // array always matches what was encoded.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: pixel (x, y) sits at y * width + x. For example, (3, 2) in a
                // 100-wide matrix is index 203.
                pixels[y * width + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
