/*
 * Rotates a view in 3D about a vertical axis using android.graphics.Camera. initialize creates the
 * Camera once the animation is attached to a view. applyTransformation builds each frame's matrix:
 * it interpolates the angle, pushes the view along z, rotates it, copies out the matrix, then
 * shifts the matrix so the turn is centred on (centerX, centerY).
 */
package com.drarivik.kbatterydoctor.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the vertical axis through (centerX, centerY) from fromDegrees to toDegrees.
 * With reverse set the view also moves away while turning (first half of a flip), otherwise it
 * comes back to its place (second half).
 */
public final class FlipAnimation extends Animation {
    /**
     * How far along z the view is pushed at its deepest point, in the Camera's units.
     */
    private static final float DEPTH_Z = 310.0f;
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final boolean reverse;
    private Camera camera;

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: from 0 to 90 degrees at time 0.5 gives 45.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        // save and restore bracket the translate and rotate, so the camera is back at its saved
        // state for the next frame.
        camera.save();
        if (reverse) {
            camera.translate(0.0f, 0.0f, DEPTH_Z * interpolatedTime);
        } else {
            // Starts at full depth and returns to 0, so at time 1 the view is flat in its own
            // place.
            camera.translate(0.0f, 0.0f, DEPTH_Z * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Turn about the centre instead of the top left corner.
        matrix.preTranslate(-centerX, -centerY);
        // preTranslate moves the centre to the origin before the camera matrix applies;
        // postTranslate moves it back afterwards.
        matrix.postTranslate(centerX, centerY);
    }
}
