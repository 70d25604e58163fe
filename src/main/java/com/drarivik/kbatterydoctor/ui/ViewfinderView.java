/*
 * Paints the scanning overlay over the camera preview. Each onDraw gets the framing rectangle from
 * CameraManager and shades the area around it. It then shows either the captured result bitmap, or
 * the white frame, a red line whose alpha steps through LASER_ALPHA on each frame, and yellow dots
 * for the candidate points. The decoder thread adds points under the object lock, and each draw
 * swaps in a fresh list, so each point is drawn once. After a live frame the view schedules its
 * own redraw of the frame area 100 ms later.
 */
package com.drarivik.kbatterydoctor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.drarivik.kbatterydoctor.barcode.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: darkens everything outside the framing rectangle, draws the
 * frame with a blinking red laser line and the points the decoder has found, or the frozen
 * frame of the code once one is read.
 */
public final class ViewfinderView extends View {
    private static final long ANIMATION_DELAY = 100L;
    /**
     * One pulse of the laser in eight steps, rising then falling, so a full blink takes 8 x 100 ms
     * = 800 ms.
     */
    private static final int[] LASER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};
    /**
     * The 0x60 alpha shades the outside lightly while scanning. RESULT_COLOR's 0xB0 darkens it
     * more once a result is shown.
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final int RESULT_COLOR = 0xB0000000;
    private static final int FRAME_COLOR = 0xFFFFFFFF;
    private static final int LASER_COLOR = 0xFFFF0000;
    private static final int POINT_COLOR = 0xC0FFFF00;

    private final Paint paint = new Paint();
    private Bitmap resultBitmap;
    private int laserAlphaIndex;
    private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>(5);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        CameraManager cameraManager = CameraManager.get();
        // Without a camera manager there is no frame to draw around, so the view stays empty.
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        // The four bands around the frame.
        paint.setAlpha(255);
        paint.setColor(resultBitmap != null ? RESULT_COLOR : MASK_COLOR);
        // The +1 offsets treat frame.right and frame.bottom as inclusive, so the bands meet the
        // frame with no gap. With top 100 and bottom 300, the side bands cover rows 100 to 300 and
        // the bottom band starts at 301.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            // The frame that held the code, shown until the scan restarts.
            canvas.drawBitmap(resultBitmap, null, frame, paint);
            return;
        }
        paint.setColor(FRAME_COLOR);
        // The top, left, right and bottom edges, each 2 px thick, drawn inside the frame's
        // inclusive bounds.
        canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
        canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
        canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
        canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);

        paint.setColor(LASER_COLOR);
        // setAlpha must follow setColor, because setColor replaces the alpha with the FF of
        // LASER_COLOR.
        paint.setAlpha(LASER_ALPHA[laserAlphaIndex]);
        // Wraps back to 0 after index 7.
        laserAlphaIndex = (laserAlphaIndex + 1) % LASER_ALPHA.length;
        // Example: top 100 and height 200 put the centre at row 200. The line is 3 px tall,
        // covering rows 199 to 201.
        int middle = frame.height() / 2 + frame.top;
        canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);

        List<ResultPoint> points;
        synchronized (this) {
            // The swap happens under the lock. The decoder then adds to the new list while this
            // draw walks the old one without locking.
            points = possibleResultPoints;
            possibleResultPoints = new ArrayList<ResultPoint>(5);
        }
        paint.setAlpha(255);
        paint.setColor(POINT_COLOR);
        for (ResultPoint point : points) {
            // Point coordinates are relative to the frame, so the frame's corner is added.
            canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0F, paint);
        }
        // Only the frame area needs redrawing for the laser.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /** Clears the frozen frame so the live scan shows again. */
    public void drawViewfinder() {
        // Clearing the bitmap brings back the live branch, which restarts the 100 ms redraw loop
        // on the next draw.
        resultBitmap = null;
        invalidate();
    }

    /** Shows the frame that held the code in place of the live view. */
    public void drawResultBitmap(Bitmap barcode) {
        // While a result bitmap is set, onDraw returns before scheduling a redraw, so the overlay
        // stops animating.
        resultBitmap = barcode;
        invalidate();
    }

    /** Called from the decode thread for each point found while looking for a code. */
    public synchronized void addPossibleResultPoint(ResultPoint point) {
        // Synchronized with the swap in onDraw, so no point is added to a list while it is being
        // replaced.
        possibleResultPoints.add(point);
    }
}
