/*
 * Draws a battery icon, horizontal or vertical, whose coloured fill shrinks or grows with a
 * percentage and over which a light or fog image sweeps. The constructor decodes the bitmaps for
 * the orientation, rescales them by a density-based factor and takes the view size from the top
 * image. Each computeScroll moves the shown level one unit toward the target from setVolume and
 * advances a Scroller whose position and alpha place the light. When a sweep ends, computeScroll
 * rebuilds the fill and posts the next sweep after 1000 ms. onDraw layers fill, cap, light, frame
 * and extras, and returns early once onDestroy has recycled the bitmaps.
 */
package com.drarivik.kbatterydoctor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;

import com.drarivik.attrs.ViewAttrs;
import com.drarivik.kbatterydoctor.util.DeviceUtils;
import com.drarivik.kbatterydoctor_jp.R;

/**
 * 电池图样
 */
public class BatteryAnimation extends View {
    /**
     * Values of mOrientation and of the orientation attribute, which is parsed from its string
     * form; any value other than 1 decodes and draws the vertical image set.
     */
    public static final int ORIENTATION_VERTICAL = 0;

    public static final int ORIENTATION_HOTIZONTAL = 1;

    /**
     * Target level that computeScroll steps volumeCurrent toward; it starts at 1 until setVolume
     * or the public constructor changes it.
     */
    private int mVolume = 1;

    /**
     * Level actually shown: it sets the fill scale, fill colour and text. It starts at 100, so an
     * animated view counts down to its target.
     */
    private int volumeCurrent = 100;

    private boolean isCharging;

    /**
     * When false, volumeCurrent starts at the target, computeScroll does not step the level,
     * onDraw rebuilds the fill every frame and the vertical icon draws no light.
     */
    private boolean mAnimation = true;

    private int mOrientation;

    private Bitmap batteryRed;

    private Bitmap batteryVolumeTopRed;

    private Bitmap batteryOrange;

    private Bitmap batteryVolumeTopOrange;

    private Bitmap batteryGreen;

    private Bitmap batteryVolumeTopGreen;

    private Bitmap batteryTop;

    private Bitmap batteryShade;

    private Bitmap batteryBottom;

    private Bitmap batteryLight;

    private Bitmap batteryFog;

    private Bitmap batteryPlug;

    private Bitmap batteryVolumeTop;

    private Context mContext;

    private int mWidth;

    private int mHeight;

    /**
     * Colour thresholds used by scaleBatteryVolume: levels up to 20 are red, 21 to 50 orange,
     * above 50 green.
     */
    private int volume4Orange = 50;

    private int volume4Red = 20;

    /**
     * Screen density; it picks the scale bucket in getScale, the text size and the low-density
     * offsets.
     */
    private float density = 1;

    /**
     * Drives the light position; created last in the constructor, so it is null whenever
     * construction failed.
     */
    Scroller mScroller;

    /**
     * Paint for the light and fog images; computeScroll sets its alpha from mAlaph each frame of a
     * sweep.
     */
    Paint mPaint;

    /**
     * Fill bitmap made by scaleBatteryVolume from the red, orange or green image, shrunk along one
     * axis by the level.
     */
    private Bitmap scaleBatteryVolume;

    /**
     * Alpha for mPaint, computed per sweep frame in computeScroll and clamped to 0..255 before
     * use.
     */
    float mAlaph = 2;

    // 是否随着手机屏幕缩放电池图片
    private boolean mIsScale = true;

    // 电频值增长梯度
    private static final int STEP = 1;

    /**
     * 电量图片垂直偏移
     */
    private int deltaV = 10;

    /**
     * 电量图片向右偏移
     */
    private int deltaH = 3;


    /**
     * The bitmaps are decoded and scaled inside the delegated constructor, with the orientation
     * and auto-scale given here.
     */
    public BatteryAnimation(Context context, int orientation,
            int batteryVolume, boolean isCharging, boolean canAnimation,
            boolean autoScale) {
        this(context, null, orientation, autoScale);
        // These fields restate what the delegated constructor already used; setting mIsScale here
        // does not rescale, since getScale already ran.
        mOrientation = orientation;
        mVolume = batteryVolume;
        this.isCharging = isCharging;
        mAnimation = canAnimation;
        mIsScale = autoScale;
        // Without animation the shown level starts at the target, so no counting happens.
        if (!mAnimation)
            volumeCurrent = batteryVolume;
    }

    /**
     * Layout constructor: vertical, auto-scaled, animated, with target 1 and shown level 100, so
     * the level counts down until setVolume is called.
     */
    public BatteryAnimation(Context context, AttributeSet attrs) {
        this(context, attrs, ORIENTATION_VERTICAL, true);
    }

    /**
     * An orientation attribute in attrs overrides the orientation given.
     */
    private BatteryAnimation(Context context, AttributeSet attrs,
            int orientation, boolean autoScale) {
        super(context, attrs);
        mContext = context;
        mOrientation = orientation;
        mIsScale = autoScale;

        // Any Exception or Error below is only printed, leaving mScroller null and the size 0.
        try {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    ViewAttrs.singleAttrIds);
            if (array != null) {
                // Index 0 is read as the orientation; a non-numeric string makes Integer.valueOf
                // throw before any bitmap is decoded.
                if (array.getString(0) != null) {
                    mOrientation = Integer.valueOf(array.getString(0));
                }
            }

            try {
                // The horizontal set has no shade image, so batteryShade stays null and is scaled
                // only for the vertical set.
                if (mOrientation == ORIENTATION_HOTIZONTAL) {
                    batteryTop = BitmapFactory.decodeResource(getResources(),
                            R.drawable.battery_horizontal_top);
                    batteryBottom = BitmapFactory.decodeResource(
                            getResources(),
                            R.drawable.battery_horizontal_bottom);
                    batteryGreen = BitmapFactory.decodeResource(getResources(),
                            R.drawable.battery_horizontal_green);
                    batteryOrange = BitmapFactory.decodeResource(getResources(),
                            R.drawable.battery_horizontal_orange);
                    batteryRed = BitmapFactory.decodeResource(getResources(),
                            R.drawable.battery_horizontal_red);

                    batteryVolumeTopRed = BitmapFactory.decodeResource(
                            this.getResources(),
                            R.drawable.battery_horizontal_red_top);
                    batteryVolumeTopOrange = BitmapFactory.decodeResource(
                            this.getResources(),
                            R.drawable.battery_horizontal_orange_top);
                    batteryVolumeTopGreen = BitmapFactory.decodeResource(
                            this.getResources(),
                            R.drawable.battery_horizontal_green_top);

                    batteryLight = BitmapFactory.decodeResource(getResources(),
                            R.drawable.battery_light_h);
                    batteryFog = BitmapFactory.decodeResource(getResources(),
                            R.drawable.battery_fog_h);
                } else {
                    batteryGreen = BitmapFactory.decodeResource(getResources(),
                            R.drawable.battery_vertical_volume_green);
                    batteryOrange = BitmapFactory.decodeResource(getResources(),
                            R.drawable.battery_vertical_volume_orange);
                    batteryRed = BitmapFactory.decodeResource(getResources(),
                            R.drawable.battery_vertical_volume_red);
                    batteryTop = BitmapFactory.decodeResource(getResources(),
                            R.drawable.battery_vertical_top);
                    batteryBottom = BitmapFactory.decodeResource(getResources(),
                            R.drawable.battery_vertical_bottom);
                    batteryShade = BitmapFactory.decodeResource(getResources(),
                            R.drawable.battery_vertical_shade);
                    batteryVolumeTopRed = BitmapFactory.decodeResource(
                            this.getResources(),
                            R.drawable.battery_vertical_volume_red_top);// 电量顶部
                    batteryVolumeTopOrange = BitmapFactory.decodeResource(
                            this.getResources(),
                            R.drawable.battery_vertical_volume_orange_top);// 电量顶部
                    batteryVolumeTopGreen = BitmapFactory.decodeResource(
                            this.getResources(),
                            R.drawable.battery_vertical_volume_green_top);// 电量顶部

                    batteryFog = BitmapFactory.decodeResource(getResources(),
                            R.drawable.battery_fog_v);
                    batteryLight = BitmapFactory.decodeResource(getResources(),
                            R.drawable.battery_light_v);
                }
                // Decoded for both orientations, but drawn only by the horizontal icon while
                // charging.
                batteryPlug = BitmapFactory.decodeResource(getResources(),
                        R.drawable.battery_horizontal_bottom_plug);

            } catch (Exception e) {
                // onDestroy nulls every decoded bitmap, so the scaling below then throws a
                // NullPointerException that the outer catch takes.
                onDestroy();
            }

            // Black text at alpha 180, used only for the horizontal percentage.
            paintText = new Paint();
            paintText.setColor(0xFF000000);
            paintText.setAlpha(180);
            paintText.setFakeBoldText(true); // 加粗
            paintText.setAntiAlias(true);// 抗锯齿
            mPaint = new Paint();

            density = DeviceUtils.getScreenDensity(mContext);

            // 低密度时调整电量图片位置
            if (density <= 0.75) {
                deltaV = 5;
                deltaH = 0;
            }
            // One factor for every bitmap, for example 0.9 for a vertical icon at density 2 or a
            // horizontal one at density 1.
            float scaleValue = getScale();
            Matrix scale = new Matrix();
            scale.postScale(scaleValue, scaleValue);
            if (mOrientation == ORIENTATION_VERTICAL)
                batteryShade = Bitmap.createBitmap(batteryShade, 0, 0,
                        batteryShade.getWidth(), batteryShade.getHeight(),
                        scale, true);
            // Each bitmap is replaced by a filtered copy scaled by the factor.
            batteryFog = Bitmap.createBitmap(batteryFog, 0, 0,
                    batteryFog.getWidth(), batteryFog.getHeight(), scale, true);
            batteryTop = Bitmap.createBitmap(batteryTop, 0, 0,
                    batteryTop.getWidth(), batteryTop.getHeight(), scale, true);
            batteryBottom = Bitmap.createBitmap(batteryBottom, 0, 0,
                    batteryBottom.getWidth(), batteryBottom.getHeight(), scale,
                    true);
            batteryGreen = Bitmap.createBitmap(batteryGreen, 0, 0,
                    batteryGreen.getWidth(), batteryGreen.getHeight(), scale,
                    true);
            batteryOrange = Bitmap.createBitmap(batteryOrange, 0, 0,
                    batteryOrange.getWidth(), batteryOrange.getHeight(), scale,
                    true);

            batteryRed = Bitmap.createBitmap(batteryRed, 0, 0,
                    batteryRed.getWidth(), batteryRed.getHeight(), scale, true);

            batteryVolumeTopRed = Bitmap.createBitmap(batteryVolumeTopRed, 0,
                    0, batteryVolumeTopRed.getWidth(),
                    batteryVolumeTopRed.getHeight(), scale, true);
            batteryVolumeTopOrange = Bitmap.createBitmap(batteryVolumeTopOrange,
                    0, 0, batteryVolumeTopOrange.getWidth(),
                    batteryVolumeTopOrange.getHeight(), scale, true);
            batteryVolumeTopGreen = Bitmap.createBitmap(batteryVolumeTopGreen,
                    0, 0, batteryVolumeTopGreen.getWidth(),
                    batteryVolumeTopGreen.getHeight(), scale, true);

            batteryPlug = Bitmap.createBitmap(batteryPlug, 0, 0,
                    batteryPlug.getWidth(), batteryPlug.getHeight(), scale,
                    true);

            array.recycle();
            // The view size is the scaled top frame; the other images are positioned inside it.
            mHeight = batteryTop.getHeight();
            mWidth = batteryTop.getWidth();
            // The accelerate interpolator makes the light speed up along each sweep.
            mScroller = new Scroller(mContext, new AccelerateInterpolator());
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        // The sizes the constructor took from the top image; 0 when decoding failed there.
        setMeasuredDimension(mWidth, mHeight);
        
    }

    /**
     * 绘制出来水平方向Widget样式
     */
    private void draw4horizontal(Canvas canvas) {
        // Text is drawn after the bitmaps so it sits above the frame.
        drawBitmap4Horizontal(canvas);
        drawText(canvas);
        canvas.save();
    }

    /**
     * 绘制出来垂直方向Widget样式
     */
    private void draw4vertical(Canvas canvas) {
        // Restores the state saved at the start of onDraw before drawing.
        canvas.restore();
        drawBitmap4Vertical(canvas);
        drawText(canvas);
        canvas.save();
    }

    /**
     * 绘制文本
     */
    private void drawText(Canvas canvas) {
        // The text shows volumeCurrent, so it counts along with the fill.
        String volume = getContext().getString(R.string.percentage_value,
                volumeCurrent);
        switch (mOrientation) {
        // Only the horizontal icon shows a percentage; the vertical case draws no text.
        case ORIENTATION_HOTIZONTAL:
            Rect textBounds = new Rect();
            // Text size grows with density: 45 * 2 = 90 px at density 2, 34 px at density 1.
            if (density > 1) {
                paintText.setTextSize(45 * density);
            } else {
                paintText.setTextSize(34 * density);
            }
            paintText.getTextBounds(volume, 0, volume.length(), textBounds);
            textWidth = textBounds.width();
            textHeight = textBounds.height();
            // Centred on the bottom image: a 300 px wide bottom and 80 px text give x = 110, with
            // the baseline at two thirds of its height.
            canvas.drawText(volume,
                    batteryBottom.getWidth() / 2 - textWidth / 2,
                    batteryBottom.getHeight() * 2 / 3, paintText);
            break;
        default:
        }
    }

    /**
     * 绘制水平方向电池图片
     */
    private void drawBitmap4Horizontal(Canvas canvas) {
        // The fill starts a fifth of the way along the bottom image, shifted by deltaH.
        canvas.drawBitmap(scaleBatteryVolume, batteryBottom.getWidth() * 2 / 10
                + deltaH, 0, null);
        // The cap overlaps the end of the fill by two thirds of its width: bottom 300, fill 120,
        // cap 30 give x = 60 + 120 - 20 = 160; deltaH is not added here.
        canvas.drawBitmap(batteryVolumeTop, batteryBottom.getWidth() * 2 / 10
                + scaleBatteryVolume.getWidth() - batteryVolumeTop.getWidth()
                * 2 / 3, 0, null);
        if (isCharging) {
            // Charging shows one fog image; otherwise three light glints at offsets scaled from a
            // 328 x 152 frame.
            canvas.drawBitmap(batteryFog, lightX, lightY, mPaint);
        } else {
            canvas.drawBitmap(batteryLight, lightX, lightY, mPaint);
            canvas.drawBitmap(batteryLight, lightX - batteryTop.getWidth() * 6
                    / 328, lightY + batteryTop.getHeight() * 27 / 152, mPaint);
            canvas.drawBitmap(batteryLight, lightX + 5, lightY
                    + batteryTop.getHeight() * 135 / 152, mPaint);
        }
        // Bottom and top frame are drawn after fill and lights so they cover them.
        canvas.drawBitmap(batteryBottom, 0, 0, null);
        canvas.drawBitmap(batteryTop, 0, 0, null);
        if (isCharging) {
            canvas.drawBitmap(batteryPlug, 0, 0, null);
        }
    }

    /**
     * 绘制垂直方向电池图片
     */
    private void drawBitmap4Vertical(Canvas canvas) {
        // At 8 or less only the cap is drawn.
        if (volumeCurrent > 8) {
            // The fill hangs from the level line: green height 200, level 60, deltaV 10 and cap
            // height 20 put the cap at y = 90 and the 120 px fill at y = 98.
            canvas.drawBitmap(
                    scaleBatteryVolume,
                    0,
                    batteryGreen.getHeight()
                            * (1 - volumeCurrent / (float) 100) + deltaV
                            + batteryVolumeTop.getHeight() * 2 / 5, null);
        }
        canvas.drawBitmap(
                batteryVolumeTop,
                0,
                batteryGreen.getHeight()
                        * (1 - volumeCurrent / (float) 100) + deltaV, null);

        // Lights are drawn only for an animated icon, using positions computeScroll keeps
        // updating.
        if (mAnimation) {
            if (!isCharging) {
                canvas.drawBitmap(batteryLight, lightX, lightY, mPaint);
                canvas.drawBitmap(batteryLight, lightX + batteryTop.getWidth()
                        * 120 / 225, lightY + batteryTop.getHeight() * 6 / 222,
                        mPaint);
                // The third glint sits 10/222 of the height above the light but never above
                // 20/222; with height 222, lightY 40 gives 30, lightY 25 is held at 20.
                if (lightY - batteryTop.getHeight() * 10 / 222 >= batteryTop
                        .getHeight() * 20 / 222) {
                    canvas.drawBitmap(batteryLight, lightX + batteryTop.getWidth()
                            * 149 / 225, lightY - batteryTop.getHeight() * 10 / 222,
                            mPaint);
                } else {
                    canvas.drawBitmap(batteryLight, lightX + batteryTop.getWidth()
                            * 149 / 225, batteryTop.getHeight() * 20 / 222,
                            mPaint);
                }
            } else {
                canvas.drawBitmap(batteryFog, lightX, lightY, mPaint);
            }

        }

        // With green height 200, deltaV 10 and bottom height 30, the bottom image is drawn at y =
        // 200, overlapping the fill end by a third.
        canvas.drawBitmap(batteryBottom, 0, deltaV + batteryGreen.getHeight()
                - batteryBottom.getHeight() / 3, null);

        canvas.drawBitmap(batteryTop, 0, 0, null);
        // actionDown is set from outside; when true the shade is laid over the frame.
        if (actionDown) {
            canvas.drawBitmap(batteryShade, 0, 0, null);
        }
    }

    /**
     * Recycles and nulls each bitmap that is still live; onDraw then returns early because its
     * required bitmaps are null.
     */
    public void onDestroy() {
        if (batteryGreen != null && batteryGreen.isRecycled() == false) {
            batteryGreen.recycle();
            batteryGreen = null;
        }
        if (batteryRed != null && batteryRed.isRecycled() == false) {
            batteryRed.recycle();
            batteryRed = null;
        }

        if (batteryOrange != null && batteryOrange.isRecycled() == false) {
            batteryOrange.recycle();
            batteryOrange = null;
        }

        if (scaleBatteryVolume != null && scaleBatteryVolume.isRecycled() == false) {
            scaleBatteryVolume.recycle();
            scaleBatteryVolume = null;
        }

        if (batteryTop != null && batteryTop.isRecycled() == false) {
            batteryTop.recycle();
            batteryTop = null;
        }
        if (batteryBottom != null && batteryBottom.isRecycled() == false) {
            batteryBottom.recycle();
            batteryBottom = null;
        }
        if (batteryShade != null && batteryShade.isRecycled() == false) {
            batteryShade.recycle();
            batteryShade = null;
        }

        if (batteryPlug != null && batteryPlug.isRecycled() == false) {
            batteryPlug.recycle();
            batteryPlug = null;
        }
        // batteryVolumeTop is the same object as one of the three coloured cap fields, so that
        // field is then skipped by the isRecycled check and keeps its reference.
        if (batteryVolumeTop != null && batteryVolumeTop.isRecycled() == false) {
            batteryVolumeTop.recycle();
            batteryVolumeTop = null;
        }
        if (batteryVolumeTopGreen != null
                && batteryVolumeTopGreen.isRecycled() == false) {
            batteryVolumeTopGreen.recycle();
            batteryVolumeTopGreen = null;
        }

        if (batteryVolumeTopOrange != null
                && batteryVolumeTopOrange.isRecycled() == false) {
            batteryVolumeTopOrange.recycle();
            batteryVolumeTopOrange = null;
        }

        if (batteryVolumeTopRed != null
                && batteryVolumeTopRed.isRecycled() == false) {
            batteryVolumeTopRed.recycle();
            batteryVolumeTopRed = null;
        }

        if (batteryLight != null && batteryLight.isRecycled() == false) {
            batteryLight.recycle();
            batteryLight = null;
        }
        if (batteryFog != null && batteryFog.isRecycled() == false) {
            batteryFog.recycle();
            batteryFog = null;
        }
    }

    /**
     * Top-left of the light or fog image, set by computeScroll from the Scroller or from the start
     * of the next sweep.
     */
    private int lightX;

    private int lightY;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before construction succeeds or after onDestroy.
        if (batteryGreen == null || batteryBottom == null || batteryOrange == null
                || batteryRed == null || batteryTop == null) {
            return;
        }
        canvas.save();

        // Without animation the fill is rebuilt every frame; with it, only while the shown level
        // still differs from the target.
        if (!mAnimation) {
            scaleBatteryVolume();
        } else {
            if (mVolume != volumeCurrent) {
                scaleBatteryVolume();
            }
        }

        // Values other than the two constants draw the vertical icon.
        switch (mOrientation) {
        case ORIENTATION_HOTIZONTAL:
            draw4horizontal(canvas);
            break;
        case ORIENTATION_VERTICAL:
            draw4vertical(canvas);

            break;
        default:
            draw4vertical(canvas);
        }
    }

    /**
     * Returns 0.9 when auto-scaling is off; otherwise a factor chosen by density bucket and
     * orientation, where each horizontal value equals the vertical value of the next higher
     * bucket.
     */
    private float getScale() {
        if (!mIsScale)
            return 0.9f;
        float result = 1.0f;
        // Buckets: 0.75 and below, below 1, exactly 1, above 1; for example density 0.8 vertical
        // gives 0.7289999.
        if (density <= 0.75) {
            if (mOrientation == ORIENTATION_VERTICAL) {
                result = 0.6560999f;
            } else {
                result = 0.7289999f;
            }
        } else if (density < 1) {
            if (mOrientation == ORIENTATION_VERTICAL) {
                result = 0.7289999f;
            } else {
                result = 0.80999994f;
            }
        } else if (density == 1) {
            if (mOrientation == ORIENTATION_VERTICAL) {
                result = 0.80999994f;
            } else {
                result = 0.9f;
            }
        } else {
            if (mOrientation == ORIENTATION_VERTICAL) {
                result = 0.9f;
            } else {
                result = 1.0f;
            }
        }
        return result;
    }

    /**
     * Rebuilds scaleBatteryVolume and picks the matching cap; each call makes a new bitmap.
     */
    private void scaleBatteryVolume() {
        Matrix matix = new Matrix();
        if (mOrientation == ORIENTATION_HOTIZONTAL) {
            // The scale is floored at 0.01, so level 0 or below still gives a 1% sliver and a
            // bitmap larger than zero.
            matix.postScale(volumeCurrent / (float) 100 > 0.01f ? volumeCurrent
                    / (float) 100 : 0.01f, 1);
        } else {
            matix.postScale(1, volumeCurrent / (float) 100 > 0.01f ? volumeCurrent
                    / (float) 100 : 0.01f);
        }
        // Boundaries: 20 is red, 21 and 50 are orange, 51 is green.
        if (volumeCurrent <= volume4Red) {
            scaleBatteryVolume = Bitmap.createBitmap(batteryRed, 0, 0,
                    batteryRed.getWidth(), batteryRed.getHeight(), matix, true);
            batteryVolumeTop = batteryVolumeTopRed;
        } else if (volumeCurrent <= volume4Orange) {
            scaleBatteryVolume = Bitmap.createBitmap(batteryOrange, 0, 0,
                    batteryOrange.getWidth(), batteryOrange.getHeight(), matix,
                    true);
            batteryVolumeTop = batteryVolumeTopOrange;

        } else {
            scaleBatteryVolume = Bitmap.createBitmap(batteryGreen, 0, 0,
                    batteryGreen.getWidth(), batteryGreen.getHeight(), matix,
                    true);
            batteryVolumeTop = batteryVolumeTopGreen;

        }
    }

    public int getVolume() {
        return mVolume;
    }

    public int getmHeight() {
        return mHeight;
    }

    public int getmWidth() {
        return mWidth;
    }

    private Paint paintText;

    private int textWidth;

    private int textHeight;

    /**
     * Only stores the target; the next computeScroll steps the shown level toward it.
     */
    public void setVolume(int volume) {
        mVolume = volume;
    }

    /**
     * Sets the shown level directly; when animating, computeScroll then moves it toward the target
     * again.
     */
    public void setVolumeCurrent(int volume) {
        volumeCurrent = volume;
    }

    public void setCharging(boolean isCharging) {
        this.isCharging = isCharging;
        // Ending the sweep makes the next computeScroll take the restart branch, so the next path
        // matches the new charging state. mScroller is null when the constructor failed.
        if (mScroller != null)
            mScroller.abortAnimation();
    }

    /**
     * Read only by the vertical drawing to decide on the shade overlay.
     */
    public boolean actionDown;

    // Set while a finished sweep waits its 1000 ms for the next one to start.
    private boolean mSweepScheduled;

    /**
     * View滚动函数
     */
    @Override
    public void computeScroll() {
        if (mAnimation) {
            // One unit per call, each call posting another redraw: target 40 from 100 takes 60
            // calls. It never steps below 0, and a target above 100 is never stepped up to.
            if (volumeCurrent > 0 && volumeCurrent > mVolume) {
                volumeCurrent -= STEP;
                postInvalidate();
            } else if (mVolume <= 100) {
                if (volumeCurrent < mVolume) {
                    volumeCurrent += STEP;
                    postInvalidate();
                }
            }
        }

        // mScroller is set last in the constructor, so it is null when decoding failed there; no
        // sweep runs then.
        if (mScroller == null) {
            return;
        }
        // While the sweep runs, the light follows the Scroller and its alpha is recomputed.
        if (mScroller.computeScrollOffset()) {
            lightX = mScroller.getCurrX();
            lightY = mScroller.getCurrY();
            if (isCharging) {
                if (mOrientation == ORIENTATION_HOTIZONTAL) {
                    int startX = mScroller.getStartX();
                    int finalX = mScroller.getFinalX();
                    // Positions of 0 or less are held at 1.
                    lightX = lightX <= 0 ? 1 : lightX;
                    // Charging fades linearly from 255 at the start to 0 at the end: start 50,
                    // final 250, x 150 gives 127.5.
                    mAlaph = (1 - (lightX - startX) / (float) (finalX - startX))
                            * 255f;
                } else {
                    int startY = mScroller.getStartY();
                    int finalY = mScroller.getFinalY();
                    lightY = lightY <= 0 ? 1 : lightY;
                    // Vertical sweeps move upward, so the distance travelled is startY - lightY;
                    // alpha again falls from 255 to 0.
                    mAlaph = (1 - (startY - lightY) / (float) (startY - finalY))
                            * 255f;
                }
            } else {
                if (mOrientation == ORIENTATION_HOTIZONTAL) {
                    // With width 328 the fade starts at x 200 with 127.5 and reaches 0 at x 250,
                    // 225 giving 63.75; before that point mAlaph keeps its earlier value.
                    if(lightX >= batteryTop.getWidth()*200/328){
                        mAlaph = (batteryTop.getWidth() * 250 / 328 - lightX)
                                / (float) (batteryTop.getWidth() * 50 / 328)
                                * 0.5f * 255f;
                    }
                } else if (lightY <= batteryTop.getHeight() / 3) {
                    // With height 222 the third is 74: lightY 37 gives 112.5, rising to 225 at 74.
                    mAlaph = (lightY / (float) (batteryTop.getHeight() / 3)) * 225;
                }
            }
            mAlaph = mAlaph <= 0 ? 0 : mAlaph;
            mAlaph = mAlaph >= 255 ? 255 : mAlaph;
            mPaint.setAlpha((int) mAlaph);
            postInvalidate();
        } else {
            // The sweep has ended or never started: rebuild the fill and work out the next sweep's
            // start and distance.
            int startX;
            int startY;
            int dx;
            int dy;
            scaleBatteryVolume();
            if (mOrientation == ORIENTATION_HOTIZONTAL) {
                if (isCharging) {
                    // The light is centred at 73/328 of the frame width; charging travels the fill
                    // width, so a fuller battery gives a longer path.
                    startX = batteryTop.getWidth() * 73 / 328
                            - batteryLight.getWidth() / 2;
                    startY = 0;
                    dx = scaleBatteryVolume.getWidth();
                    dy = 0;
                    lightX = batteryTop.getWidth() * 73 / 328
                            - batteryLight.getWidth() / 2;
                    lightY = 0;
                } else {
                    startX = batteryTop.getWidth() * 73 / 328
                            - batteryLight.getWidth() / 2;
                    // The idle horizontal light is centred at 4/152 of the height and travels
                    // 172/328 of the width.
                    startY = batteryTop.getHeight() * 4 / 152
                            - batteryLight.getHeight() / 2;
                    dx = batteryTop.getWidth() * 172 / 328;
                    dy = 0;
                    lightX = batteryTop.getWidth() * 73 / 328
                            - batteryLight.getWidth() / 2;
                    lightY = batteryTop.getHeight() * 4 / 152
                            - batteryLight.getHeight() / 2;
                }
            } else {
                if (isCharging) {
                    startX = 0;
                    // Vertical sweeps start at 168/222 of the height and move up; charging rises
                    // by the fill height less 6, so fill 120 at height 222 goes from 168 to 54.
                    startY = batteryTop.getHeight() * 168 / 222;
                    dx = 0;
                    dy = -scaleBatteryVolume.getHeight() + 6;
                    lightX = 0;
                    lightY = batteryTop.getHeight() * 168 / 222;
                } else {
                    startX = batteryTop.getWidth() * 36 / 225
                            - batteryLight.getWidth() / 2;
                    startY = batteryTop.getHeight() * 168 / 222;
                    dx = 0;
                    // The idle vertical light rises 160/222 of the height: at height 222 from 168
                    // to 8.
                    dy = -batteryTop.getHeight() * 160 / 222;
                    lightX = batteryTop.getWidth() * 36 / 225
                            - batteryLight.getWidth() / 2;
                    lightY = batteryTop.getHeight() * 168 / 222;
                }
            }

            // Frames during the wait rebuild the fill but schedule no further sweep.
            if (mSweepScheduled) {
                return;
            }
            mSweepScheduled = true;
            // Each finished sweep schedules the next one on the UI thread, the thread that reads
            // the Scroller in computeScroll.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Duration reads mOrientation and isCharging when the runnable runs, while the
                    // start and distance were fixed when it was posted.
                    int duration = 0;
                    if (mOrientation == ORIENTATION_HOTIZONTAL) {
                        duration = 1400;
                    } else {
                        if (isCharging) {
                            duration = 1250;
                        } else {
                            duration = 1400;
                        }
                    }
                    mScroller.startScroll(startX, startY, dx, dy, duration);
                    mSweepScheduled = false;
                    postInvalidate();
                }
            }, 1000);

        }
    }

}
