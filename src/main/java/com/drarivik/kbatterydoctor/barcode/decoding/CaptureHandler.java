/*
 * Drives the scan loop between the UI thread, the decode thread and the camera. Each cycle asks
 * CameraManager for one preview frame, which goes to the decode thread. A DECODE_FAILED reply asks
 * for the next frame, and a DECODE_SUCCEEDED reply ends the loop; autofocus repeats alongside
 * while the state is preview. The state field gates everything: AUTO_FOCUS and RESTART_PREVIEW act
 * only in the matching state, and quitSynchronously moves the state to done.
 */
package com.drarivik.kbatterydoctor.barcode.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.drarivik.kbatterydoctor.CaptureActivity;
import com.drarivik.kbatterydoctor.barcode.camera.CameraManager;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * Runs the scan on the screen's thread: starts the decode thread and the preview, feeds preview
 * frames to the decoder until one holds a code, then hands the result to the activity.
 * Message 5 (sent by the retry button) restarts the preview and decoding.
 */
public final class CaptureHandler extends Handler {
    static final int AUTO_FOCUS = 1;
    static final int DECODE_SUCCEEDED = 3;
    static final int DECODE_FAILED = 4;
    static final int RESTART_PREVIEW = 5;
    static final int DECODE = 6;
    static final int QUIT = 7;

    private static final int STATE_PREVIEW = 0;
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_DONE = 2;

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    private int state;

    public CaptureHandler(CaptureActivity activity, Vector decodeFormats, String characterSet) {
        this.activity = activity;
        decodeThread = new DecodeThread(this, activity.getViewfinderView(), decodeFormats, characterSet);
        decodeThread.start();
        // Starting in the success state lets the restartPreviewAndDecode call below pass its guard
        // and begin the first cycle.
        state = STATE_SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // Focus again and again while frames are being decoded.
                if (state == STATE_PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                // Leaving the preview state stops the autofocus loop and lets a later
                // RESTART_PREVIEW begin a new cycle.
                state = STATE_SUCCESS;
                Bitmap barcode = message.getData().getParcelable(DecodeThread.BARCODE_BITMAP);
                activity.handleDecode((Result) message.obj, barcode);
                break;
            case DECODE_FAILED:
                // No code in this frame: decode the next one.
                state = STATE_PREVIEW;
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
                break;
            default:
                break;
        }
    }

    /** Stops the preview and the decode thread and drops the messages still queued. */
    public void quitSynchronously() {
        state = STATE_DONE;
        // Stopping the preview first means no new frames reach the decode thread while it is
        // shutting down.
        CameraManager.get().stopPreview();
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            // Leaving anyway.
        }
        // Done after join, so success or failure messages the decode thread sent before quitting
        // are dropped as well.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(AUTO_FOCUS);
    }

    private void restartPreviewAndDecode() {
        // Does nothing while already previewing or after quit, so repeated retry presses start
        // only one cycle.
        if (state == STATE_SUCCESS) {
            state = STATE_PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            activity.drawViewfinder();
        }
    }
}
