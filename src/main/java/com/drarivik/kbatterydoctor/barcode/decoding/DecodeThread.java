/*
 * Runs a Looper on its own thread so frame decoding stays off the UI thread. The constructor fixes
 * the reader's hints once. run builds the handler that frame messages target, and getHandler
 * blocks its callers until that handler exists. Each DECODE message crops the frame, tries to
 * decode it and sends exactly one success or failure message back to CaptureHandler; QUIT ends the
 * loop and with it the thread.
 */
package com.drarivik.kbatterydoctor.barcode.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarivik.kbatterydoctor.barcode.camera.CameraManager;
import com.drarivik.kbatterydoctor.ui.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames with ZXing's MultiFormatReader, one frame per DECODE
 * message, and reports each outcome to the CaptureHandler.
 */
final class DecodeThread extends Thread {
    static final String BARCODE_BITMAP = "barcode_bitmap";

    private final CaptureHandler captureHandler;
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    /**
     * Counted down in run right after handler is assigned; getHandler waits on it so callers do
     * not read handler before the looper exists.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(CaptureHandler captureHandler, final ViewfinderView viewfinderView, Vector decodeFormats,
                 String characterSet) {
        this.captureHandler = captureHandler;
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        // A null or empty format list falls back to QR codes only; otherwise the caller's list is
        // used as given.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            // The app shares its modes as QR codes.
            decodeFormats = new Vector();
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Points found on the way are shown on the viewfinder.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                viewfinderView.addPossibleResultPoint(point);
            }
        });
        // Set once here, so decodeWithState reuses these hints for every frame instead of taking
        // them per call.
        multiFormatReader.setHints(hints);
    }

    Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            // Returns what is there.
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case CaptureHandler.DECODE:
                        decode((byte[]) message.obj, message.arg1, message.arg2);
                        break;
                    case CaptureHandler.QUIT:
                        // Ends Looper.loop, so run returns and the join in
                        // CaptureHandler.quitSynchronously can finish.
                        Looper.myLooper().quit();
                        break;
                    default:
                        break;
                }
            }
        };
        handlerReady.countDown();
        Looper.loop();
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // No code in this frame.
        } finally {
            // Runs whether or not decoding threw, clearing the reader's state before the next
            // frame.
            multiFormatReader.reset();
        }
        if (rawResult != null) {
            Message message = Message.obtain(captureHandler, CaptureHandler.DECODE_SUCCEEDED, rawResult);
            Bundle bundle = new Bundle();
            // renderThumbnail gives packed ARGB ints for a reduced copy of the crop, so the
            // thumbnail width serves as both the stride and the bitmap width.
            Bitmap thumbnail = Bitmap.createBitmap(source.renderThumbnail(), 0, source.getThumbnailWidth(),
                    source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            bundle.putParcelable(BARCODE_BITMAP, thumbnail);
            message.setData(bundle);
            message.sendToTarget();
        } else {
            // Sent when nothing was found too, so CaptureHandler always gets one reply per frame
            // and can request the next one.
            Message.obtain(captureHandler, CaptureHandler.DECODE_FAILED).sendToTarget();
        }
    }
}
