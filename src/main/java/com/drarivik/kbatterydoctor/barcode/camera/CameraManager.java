/*
 * Wraps the legacy android.hardware.Camera API for scanning. openDriver must run first, then
 * startPreview. requestPreviewFrame and requestAutoFocus each arm a one-shot callback that posts a
 * single message to the given handler and then forgets that handler, so callers must ask again
 * after every frame or focus run. stopPreview disarms both callbacks before closeDriver releases
 * the camera. The framing rectangle is computed once from the display size; the viewfinder draws
 * it, and buildLuminanceSource maps it into preview-frame coordinates.
 */
package com.drarivik.kbatterydoctor.barcode.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Owns the camera for the scan screen: opens it on the preview surface, starts and stops the
 * preview, hands single preview frames and autofocus results to a handler, and crops a frame to
 * the framing rectangle the viewfinder shows. One instance, made by init.
 */
public final class CameraManager {
    /**
     * Set once by init and never cleared; get returns null until init has run.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Rect framingRect;
    private int previewWidth;
    private int previewHeight;
    private final FrameCallback frameCallback = new FrameCallback();
    private final FocusCallback focusCallback = new FocusCallback();

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Later calls are ignored, so the first context passed in is the one whose display metrics are
     * used from then on.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Opens the camera and shows its preview on the holder. Camera.open throws RuntimeException
     * when the camera is in use or not allowed; a device without a back camera gives null.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // Calling this again while the camera is open does nothing, not even binding the new
        // holder.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            // The decoder reads the luminance plane that NV21 frames start with.
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            // Read back after setParameters because frames arrive at the size the camera actually
            // uses; FrameCallback reports these values as arg1 and arg2.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            // Resetting both fields lets a later openDriver and startPreview start from scratch.
            camera = null;
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Disarming the one-shot callback and both handlers means a frame or focus result that
            // arrives late posts nothing to the old handlers.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            frameCallback.setHandler(null, 0);
            focusCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    /** The next preview frame goes to handler as message what (arg1 width, arg2 height, obj data). */
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            frameCallback.setHandler(handler, what);
            camera.setOneShotPreviewCallback(frameCallback);
        }
    }

    /** Focuses once; handler gets message what a moment after the focus ends. */
    public void requestAutoFocus(Handler handler, int what) {
        if (camera != null && previewing) {
            focusCallback.setHandler(handler, what);
            try {
                camera.autoFocus(focusCallback);
            } catch (RuntimeException e) {
                // A fixed-focus camera has no autofocus; scanning goes on without it.
            }
        }
    }

    /** The centred square, in screen pixels, that the user aims at the code. */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // On a 480x800 screen, side is 360, left 60 and top 220, which gives the rectangle
            // (60,220)-(420,580). The result is cached and reused on later calls.
            int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /** Crops a preview frame to the framing rectangle, scaled from screen to preview pixels. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Rect rect = getFramingRect();
        // Each screen edge is scaled along its own axis. With that 480x800 screen and a 640x480
        // frame: left = 60*640/480 = 80, right = min(640, 560) = 560, top = 220*480/800 = 132,
        // bottom = min(480, 348) = 348, a 480x216 crop. The min calls keep the crop inside the
        // frame.
        int left = rect.left * width / metrics.widthPixels;
        int right = Math.min(width, rect.right * width / metrics.widthPixels);
        int top = rect.top * height / metrics.heightPixels;
        int bottom = Math.min(height, rect.bottom * height / metrics.heightPixels);
        return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top, false);
    }

    /**
     * An inner class, not a static one, so it can read the outer preview size when the frame
     * arrives.
     */
    private final class FrameCallback implements Camera.PreviewCallback {
        private Handler handler;
        private int what;

        void setHandler(Handler handler, int what) {
            this.handler = handler;
            this.what = what;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (handler != null) {
                // Clearing the handler means each request delivers at most one frame, even if the
                // camera calls back again.
                handler.obtainMessage(what, previewWidth, previewHeight, data).sendToTarget();
                handler = null;
            }
        }
    }

    /**
     * Static because it needs nothing from the outer instance.
     */
    private static final class FocusCallback implements Camera.AutoFocusCallback {
        // Time between two focus runs while scanning.
        private static final long FOCUS_INTERVAL_MS = 1500L;
        private Handler handler;
        private int what;

        void setHandler(Handler handler, int what) {
            this.handler = handler;
            this.what = what;
        }

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (handler != null) {
                // Posted 1500 ms late with the Boolean success as obj. That delay spaces out the
                // repeated focus runs that CaptureHandler's AUTO_FOCUS case requests.
                handler.sendMessageDelayed(handler.obtainMessage(what, success), FOCUS_INTERVAL_MS);
                handler = null;
            }
        }
    }
}
