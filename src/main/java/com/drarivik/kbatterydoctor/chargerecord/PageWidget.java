/*
 * Renders a page-curl flip of bitmapCurrent over bitmapNext, shaped by touchPoint relative to the
 * corner picked by updateCornerState. handleTouchDrag moves touchPoint during a drag. After a long
 * enough release or an animateFlip call, the Scroller drives it instead, copied in by
 * computeScroll each frame. Each change posts an invalidate, and onDraw rebuilds the fold geometry
 * from scratch. handleTapOrSwipe separately classifies a gesture as a day tap, a swipe, or a
 * corner press left for dragging, and calls the listeners. setScreenSize and setBitmaps must run
 * before drawing, since sizes start at 0 and onDraw draws both bitmaps.
 */
package com.drarivik.kbatterydoctor.chargerecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region.Op;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.lang.reflect.Method;

public class PageWidget extends View {

    private int viewWidth = 0;

    /**
     * 屏幕高
     */
    private int viewHeight = 0;

    /**
     * 拖拽点对应的页脚
     */
    private int cornerX = 0;

    /**
     * 拖拽点对应的页角
     */
    private int cornerY = 0;

    /**
     * 绘制Path
     */
    private Path pathFront;
    /**
     * Reused twice in each onDraw: first as the region between the fold chord and the corner,
     * where the next page shows, then rebuilt as the folded-back flap.
     */
    private Path pathBack;

    /**
     * 贝塞尔曲线起始点
     */
    PointF startPoint = new PointF();

    /**
     * 贝塞尔曲线控制点
     */
    PointF controlPoint = new PointF();

    /**
     * anchorA and anchorB are the midpoints of the two fold curves; with the crossPoint fields
     * they outline the flap and the uncovered region in onDraw.
     */
    PointF anchorA = new PointF();

    /**
     * End of the first fold curve: where the line from touchPoint to controlPoint meets the line
     * from startPoint to endPoint; crossPoint2 does the same for controlPoint2.
     */
    PointF crossPoint = new PointF();

    PointF endPoint = new PointF();

    PointF controlPoint2 = new PointF();

    PointF anchorB = new PointF();

    PointF crossPoint2 = new PointF();

    /**
     * Angle in degrees, set in onDraw, by which the canvas turns around startPoint before each
     * shadow strip is drawn.
     */
    float rotateAngle;

    int[] darkColors;

    int[] lightColors;

    /**
     * 背面颜色组
     */
    GradientDrawable foldLeftDark;
    GradientDrawable foldRightDark;

    GradientDrawable foldLeftLight;
    GradientDrawable foldRightLight;
    GradientDrawable foldTopLight;
    GradientDrawable foldBottomLight;

    /**
     * 两页之间阴影
     */
    GradientDrawable leftShadow;
    GradientDrawable rightShadow;

    Paint paint;

    ColorMatrixColorFilter colorFilter;

    Matrix matrix;

    /**
     * 3x3 matrix values in row order; onDraw rewrites only entries 0, 1, 3 and 4, so the
     * translation entries stay 0 and the last stays 1.
     */
    float[] matrixValues = new float[]{0, 0, 0, 0, 0, 0, 0, 0, 1.0f,};

    /**
     * True when the dragged corner is bottom-left or top-right; it puts both shadow strips on the
     * right of startPoint instead of the left.
     */
    boolean isReverse;

    float midX;

    float midY;

    /**
     * Distance from touchPoint to the corner, set by each onDraw; handleTouchDrag reads it on
     * release, so it reflects the last frame drawn, not the release point itself.
     */
    float dragDistance;

    /**
     * Page diagonal: caps the first shadow width at a quarter of itself and sets the length of
     * both shadow strips.
     */
    float maxDistance;

    /**
     * 页角的宽度和高度
     */
    private static int cornerWidth = 50;
    /**
     * isInCornerArea overwrites both sizes on each call, so the 50 px values hold only before the
     * first call; being static, they are shared by every PageWidget.
     */
    private static int cornerHeight = 50;


    /**
     * 当前页
     */
    Bitmap bitmapCurrent = null;

    /**
     * 后一页
     */
    Bitmap bitmapNext = null;

    /**
     * Current drag point in view pixels, the input to all fold geometry in onDraw.
     */
    PointF touchPoint = new PointF();

    /**
     * Animates touchPoint after a release or an animateFlip call; computeScroll copies its
     * position into touchPoint.
     */
    Scroller scroller;

    /**
     * 点击监听
     */
    private DayClickListener clickListener;

    /**
     * 左右滑动监听
     */
    private PageTurnListener pageTurnListener;

    /**
     * 翻页监听
     */
    private FlipListener flipListener;

    /**
     * view尺寸变化监听
     */
    private SizeChangeListener sizeListener;

    public PageWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pathFront = new Path();
        pathBack = new Path();
        // viewWidth and viewHeight are still 0 here, so maxDistance is 0 until setScreenSize runs.
        maxDistance = (float) Math.hypot(viewWidth, viewHeight);
        // Both shadow gradients fade from fully transparent to alpha 0xb0 of the same grey, in
        // opposite directions.
        int[] shadowColors = new int[]{0x00333333, 0xb0333333};

        (leftShadow = new GradientDrawable(Orientation.RIGHT_LEFT,
                shadowColors)).setGradientType(GradientDrawable.LINEAR_GRADIENT);

        (rightShadow = new GradientDrawable(Orientation.LEFT_RIGHT,
                shadowColors)).setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // The dark fold shades fade from opaque to clear; the light ones below start from half
        // alpha 0x80 instead.
        int opaqueShade = 0xff111111;
        int clearShade = 0x00111111;
        darkColors = new int[]{opaqueShade, clearShade};

        (foldLeftDark = new GradientDrawable(Orientation.RIGHT_LEFT,
                darkColors)).setGradientType(GradientDrawable.LINEAR_GRADIENT);

        (foldRightDark = new GradientDrawable(Orientation.LEFT_RIGHT,
                darkColors)).setGradientType(GradientDrawable.LINEAR_GRADIENT);

        int halfShade = 0x80111111;
        lightColors = new int[]{halfShade, clearShade};

        (foldLeftLight = new GradientDrawable(Orientation.LEFT_RIGHT,
                lightColors)).setGradientType(GradientDrawable.LINEAR_GRADIENT);

        (foldRightLight = new GradientDrawable(Orientation.RIGHT_LEFT,
                lightColors)).setGradientType(GradientDrawable.LINEAR_GRADIENT);

        (foldTopLight = new GradientDrawable(Orientation.TOP_BOTTOM,
                lightColors)).setGradientType(GradientDrawable.LINEAR_GRADIENT);

        (foldBottomLight = new GradientDrawable(Orientation.BOTTOM_TOP,
                lightColors)).setGradientType(GradientDrawable.LINEAR_GRADIENT);

        paint = new Paint();
        paint.setStyle(Style.FILL);
        ColorMatrix colorMatrix = new ColorMatrix();
        // Each colour channel becomes 0.55 * c + 80 and alpha becomes 0.2 * a: white 255 turns
        // into about 220, black into 80, and an opaque pixel into alpha 51, so the page back is
        // drawn washed out and translucent.
        colorMatrix.set(new float[]{
                0.55F, 0, 0, 0, 80.0F,
                0, 0.55F, 0, 0, 80.0F,
                0, 0, 0.55F, 0, 80.0F,
                0, 0, 0, 0.2F, 0});

        colorFilter = new ColorMatrixColorFilter(colorMatrix);
        matrix = new Matrix();
        scroller = new Scroller(getContext());
        // Starting a hair off the origin keeps touchPoint from equalling a corner at (0, 0): with
        // the corner there, midX is 0.005, so cornerX - midX, which onDraw divides by, is not
        // zero.
        touchPoint.x = 0.01F;
        touchPoint.y = 0.01F;
        // onDraw clips out the fold path, which needs a software layer. setLayerType is called by
        // reflection, and any failure is ignored, leaving the default layer type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Method layerTypeMethod = null;

            try {
                layerTypeMethod = this.getClass().getMethod("setLayerType",
                        int.class, Paint.class);
            } catch (NoSuchMethodException e) {
            }

            if (layerTypeMethod != null) {
                try {
                    layerTypeMethod.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Intersects line p1-p2 with line p3-p4 by writing each as y = a x + b, with a the slope and b
     * the y-intercept, then solving a1 x + b1 = a2 x + b2. Example: p1 (0,0) and p2 (2,2) give a1
     * = 1, b1 = 0; p3 (0,2) and p4 (2,0) give a2 = -1, b2 = (0 - 4) / (0 - 2) = 2; so x = (2 - 0)
     * / (1 + 1) = 1 and y = 1.
     */
    private static PointF computeCrossPoint(PointF p1,
                                            PointF p2, PointF p3, PointF p4) {
        PointF result = new PointF();

        float a1 = (p2.y - p1.y)
                / (p2.x - p1.x);
        float b1 = (p1.x * p2.y - p2.x
                * p1.y)
                / (p1.x - p2.x);
        float a2 = (p4.y - p3.y)
                / (p4.x - p3.x);
        float b2 = (p3.x * p4.y - p4.x
                * p3.y)
                / (p3.x - p4.x);

        result.x = ((b2 - b1) / (a1 - a2));
        result.y = (a1 * result.x + b1);

        return result;
    }

    /**
     * Snaps the gesture to the nearest page corner by halves: cornerX becomes 0 or viewWidth and
     * cornerY becomes 0 or viewHeight. The halves use integer division, so with width 720 an x of
     * 360 picks the left side and 361 the right. isReverse then marks the two corners on the
     * anti-diagonal.
     */
    public final void updateCornerState(float x, float y) {
        if (x <= viewWidth / 2) {
            cornerX = 0;
        } else {
            cornerX = viewWidth;
        }

        if (y <= viewHeight / 2) {
            cornerY = 0;
        } else {
            cornerY = viewHeight;
        }

        if ((cornerX == 0 && cornerY == viewHeight)
                || (cornerX == viewWidth && cornerY == 0)) {
            isReverse = true;
        } else {
            isReverse = false;
        }
    }

    /**
     * Animates a flip from the bottom-right corner. With width 720 and height 1280, touchPoint
     * starts at (720, 1280) and the scroller moves it by dx = -(720 + 720) = -1440 and dy = 1 -
     * 1280 = -1279. It ends at (-720, 1), a full page width past the left edge, and flipListener
     * hears false.
     */
    public final void animateFlipLeft(int duration) {
        updateCornerState(viewWidth, viewHeight);
        touchPoint.x = viewWidth;
        touchPoint.y = viewHeight;

        int dx = -(int) (viewWidth + touchPoint.x);
        int dy = (int) (1.0F - touchPoint.y);

        scroller.startScroll((int) touchPoint.x, (int) touchPoint.y, dx, dy,
                duration);
        postInvalidate();

        flipListener.onFlip(false);
    }

    /**
     * Also sets maxDistance; for example, 720 x 1280 gives about 1468.6.
     */
    public final void setScreenSize(int x, int y) {
        viewWidth = x;
        viewHeight = y;
        maxDistance = (float) Math.hypot(viewWidth, viewHeight);
    }

    /**
     * Both bitmaps are drawn at (0, 0) without scaling in onDraw, so a bitmap smaller than the
     * view leaves part of it uncovered.
     */
    public final void setBitmaps(Bitmap current, Bitmap next) {
        bitmapCurrent = current;
        bitmapNext = next;
    }

    public final void setPageTurnListener(PageTurnListener listener) {
        pageTurnListener = listener;
    }

    public final void setClickListener(DayClickListener listener) {
        clickListener = listener;
    }

    public final void setFlipListener(FlipListener listener) {
        flipListener = listener;
    }

    public final void setSizeListener(SizeChangeListener listener) {
        sizeListener = listener;
    }

    /**
     * 页角：矩形的对角，拐角处
     *
     * @return true：按下点位于页角
     */
    public final boolean isInCornerArea() {
        // Uses touchDownPoint, which only handleTapOrSwipe records, so it reflects the last
        // ACTION_DOWN seen there. The corner boxes are width/14 by height/12, e.g. 50 by 100 on a
        // 700 x 1200 view, where a press at (30, 1150) counts as bottom-left because 1150 > 1100.
        // The comparisons are strict, so x exactly 50 is outside.
        int w = viewWidth;
        int h = viewHeight;

        // 页角宽度（内拐角的宽度）
        cornerWidth = w / 14;
        cornerHeight = h / 12;

        // down点的坐标
        int startX = (int) this.touchDownPoint.x;
        int startY = (int) this.touchDownPoint.y;

        if (startX < cornerWidth && startY < cornerHeight) {
            // 左上角
            return true;
        }

        if (startX < cornerWidth && startY > h - cornerHeight) {
            // 左下角
            return true;
        }

        if (startX > w - cornerWidth && startY < cornerHeight) {
            // 右上角
            return true;
        }

        if (startX > w - cornerWidth && startY > h - cornerHeight) {
            // 右下角
            return true;
        }

        return false;
    }

    /**
     * 处理点击与左右滑动
     *
     * @return true：已作为点击或滑动处理
     */
    public final boolean handleTapOrSwipe(MotionEvent event) {

        // DOWN starts a new gesture: it records the start point and marks it as a possible tap.
        // DOWN and MOVE events always end up returning false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownPoint.x = event.getX();
            touchDownPoint.y = event.getY();
            isClickCandidate = true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float eventX = event.getX();
            float eventY = event.getY();
            int offsetX = (int) (eventX - this.touchDownPoint.x);
            int offsetY = (int) (eventY - this.touchDownPoint.y);

            // Squared distance in whole pixels after truncating each offset; a squared move over
            // 6, e.g. offsets (2, 2) giving 8, stops the gesture counting as a tap.
            int len = offsetX * offsetX + offsetY * offsetY;
            if (len > 6) {
                isClickCandidate = false;
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            float eventX = event.getX();
            float eventY = event.getY();
            int offsetX = (int) (eventX - this.touchDownPoint.x);
            int offsetY = (int) (eventY - this.touchDownPoint.y);

            int len = offsetX * offsetX + offsetY * offsetY;
            // No two whole-number squares sum to 6, so a tap means squared movement of at most 5,
            // such as (2, 1), with no MOVE in between going further. A tap returns true even with
            // no clickListener, and it passes the release point, not the down point.
            if (len < 6 && isClickCandidate) {
                // 点击每天
                if (clickListener != null) {
                    clickListener.onDayClick((int) eventX, (int) eventY);// 精确的点
                }
                return true;
            }

            // 页角
            if (isInCornerArea()) {
                return false; // 继续拖拽翻页
            }

            // A horizontal move over 80 px calls previousPage() to the right and nextPage() to the
            // left. The vertical offset is ignored.
            int threshold = 80;
            // 上一页（左）
            if (offsetX > threshold) {
                if (pageTurnListener != null) {
                    pageTurnListener.previousPage();
                }

                return true;
            }

            // 下一页（右）
            if (offsetX < -threshold) {
                if (pageTurnListener != null) {
                    pageTurnListener.nextPage();
                }
                return true;
            }
        }

        // Reached by DOWN and MOVE events and by releases that are neither a tap, a corner press
        // nor a swipe.
        return false;
    }

    /**
     * Aborting leaves touchPoint at its last animated position, because computeScroll only copies
     * the scroller's position while computeScrollOffset reports a running animation.
     */
    public final void stopAnimation() {
        if (scroller.isFinished()) {
            return;
        }

        scroller.abortAnimation();
    }

    /**
     * Mirror of animateFlipLeft from the bottom-left corner. With width 720 and height 1280,
     * touchPoint starts at (0, 1280) and moves by dx = 720 - 0 + 720 = 1440 and dy = -1279, ending
     * at (1440, 1). flipListener hears true.
     */
    public final void animateFlipRight(int duration) {
        updateCornerState(0.0F, viewHeight);
        touchPoint.x = 0.0F;
        touchPoint.y = viewHeight;

        int dx = (int) (viewWidth - touchPoint.x + viewWidth);
        int dy = (int) (1.0F - touchPoint.y);

        scroller.startScroll((int) touchPoint.x, (int) touchPoint.y, dx, dy,
                duration);
        postInvalidate();

        flipListener.onFlip(true);
    }

    /**
     * 拖拽翻页
     *
     * @return 始终为 true
     */
    public final boolean handleTouchDrag(MotionEvent event) {

        // Only one of the three action checks matches per event. MOVE follows the finger and
        // redraws; DOWN only sets the start point and leaves the redraw to the next MOVE.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();

            postInvalidate();
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // dragDistance comes from the last onDraw; the flip completes when it exceeds a tenth
            // of the width in integer division, e.g. more than 72 px for width 720.
            if (dragDistance > viewWidth / 10) {
                int dx;
                int dy;

                // The scroll ends a page width beyond the far edge: x = -viewWidth for a right
                // corner or 2 * viewWidth for a left one, and y = viewHeight - 1 for a bottom
                // corner or 1 for a top one.
                dx = (cornerX > 0) ? -(int) (viewWidth + touchPoint.x)
                        : (int) (viewWidth - touchPoint.x + viewWidth);

                dy = (cornerY > 0) ? (int) (viewHeight - touchPoint.y - 1.0F)
                        : (int) (1.0F - touchPoint.y);

                scroller.startScroll((int) touchPoint.x, (int) touchPoint.y,
                        dx, dy, 1200);

                if (flipListener != null) {
                    if (isCornerOnLeft()) {
                        flipListener.onFlip(true);
                    } else {
                        flipListener.onFlip(false);
                    }
                }
            } else {
                // A short drag snaps the fold back to 0.09 less than the corner's coordinates
                // rather than onto them, which keeps cornerX - midX and cornerY - midY nonzero in
                // onDraw.
                touchPoint.x = ((float) cornerX - 0.09F);
                touchPoint.y = ((float) cornerY - 0.09F);
            }

            postInvalidate();
        }

        return true;
    }

    /**
     * True for a left corner, cornerX being 0; handleTouchDrag reports it to flipListener as the
     * flip direction.
     */
    public final boolean isCornerOnLeft() {
        return cornerX <= 0;
    }

    /**
     * While the scroller runs, its position becomes touchPoint on each call, and another
     * invalidate keeps frames coming until it finishes.
     */
    public void computeScroll() {
        super.computeScroll();

        if (scroller.computeScrollOffset()) {
            float x = scroller.getCurrX();
            float y = scroller.getCurrY();

            touchPoint.x = x;
            touchPoint.y = y;
            postInvalidate();
        }
    }

    /**
     * Rebuilds every fold point from touchPoint and the corner, then draws in three clipped
     * layers. First comes the current page outside the fold, then the next page in the uncovered
     * region, then the mirrored, dimmed back of the current page on the flap. Each of the last two
     * layers gets a gradient shadow along the fold.
     */
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xffaaaaaa);

        // controlPoint and controlPoint2 are where the perpendicular bisector of the
        // touch-to-corner segment meets the corner's horizontal and vertical edges. Example:
        // corner (720, 1280) and touch (520, 1180) give mid (620, 1230), so controlPoint.x = 620 -
        // 50² / 100 = 595 and controlPoint2.y = 1230 - 100² / 50 = 1030.
        midX = (touchPoint.x + cornerX) / 2.0f;
        midY = (touchPoint.y + cornerY) / 2.0f;
        controlPoint.x = midX - (cornerY - midY) * (cornerY - midY)
                / (cornerX - midX);
        controlPoint.y = cornerY;
        controlPoint2.x = cornerX;
        controlPoint2.y = midY - (cornerX - midX) * (cornerX - midX)
                / (cornerY - midY);
        // startPoint sits half the control-to-corner distance beyond controlPoint: in the example
        // 595 - (720 - 595) / 2 = 532.5. endPoint below follows the same rule: 1030 - 250 / 2 =
        // 905.
        startPoint.x = (controlPoint.x - (cornerX - controlPoint.x) / 2.0f);
        startPoint.y = cornerY;
        // If the fold would start off the page while the finger is inside it, touchPoint is pulled
        // toward the corner along its own line. A negative startPoint.x is first mirrored to
        // viewWidth - startPoint.x. The x distance to the corner is then scaled by viewWidth /
        // startPoint.x, the y distance by the same ratio, and the fold points are recomputed.
        if ((touchPoint.x > 0) && (touchPoint.x < viewWidth)) {
            if ((startPoint.x < 0) || (startPoint.x > viewWidth)) {
                if (startPoint.x < 0) {
                    startPoint.x = (viewWidth - startPoint.x);
                }

                // 起始点超出页面时，按比例收回拖拽点
                float cornerDistX = Math.abs(cornerX - touchPoint.x);
                float limitedX = viewWidth * cornerDistX / startPoint.x;
                touchPoint.x = Math.abs(cornerX - limitedX);
                float cornerDistY = Math.abs(cornerX - touchPoint.x) * Math.abs(cornerY - touchPoint.y) / cornerDistX;
                touchPoint.y = Math.abs(cornerY - cornerDistY);
                midX = ((touchPoint.x + cornerX) / 2.0f);
                midY = ((touchPoint.y + cornerY) / 2.0f);
                controlPoint.x = (midX - (cornerY - midY) * (cornerY - midY)
                        / (cornerX - midX));
                controlPoint.y = cornerY;
                controlPoint2.x = cornerX;
                controlPoint2.y = (midY - (cornerX - midX) * (cornerX - midX)
                        / (cornerY - midY));
                startPoint.x = (controlPoint.x - (cornerX - controlPoint.x) / 2.0f);
            }
        }

        endPoint.x = cornerX;
        endPoint.y = (controlPoint2.y - (cornerY - controlPoint2.y) / 2.0F);
        // Stored for handleTouchDrag's release check; in the example hypot(200, 100) is about
        // 223.6.
        dragDistance = (float) Math.hypot(touchPoint.x - cornerX, touchPoint.y
                - cornerY);
        crossPoint = computeCrossPoint(touchPoint, controlPoint, startPoint,
                endPoint);
        crossPoint2 = computeCrossPoint(touchPoint, controlPoint2, startPoint,
                endPoint);
        // (P0 + 2 P1 + P2) / 4 is a quadratic Bezier's point at t = 0.5, so the anchors are the
        // midpoints of the two fold curves.
        anchorA.x = ((startPoint.x + controlPoint.x * 2.0F + crossPoint.x) / 4.0F);
        anchorA.y = ((controlPoint.y * 2.0F + startPoint.y + crossPoint.y) / 4.0F);
        anchorB.x = ((endPoint.x + controlPoint2.x * 2.0F + crossPoint2.x) / 4.0F);
        anchorB.y = ((controlPoint2.y * 2.0F + endPoint.y + crossPoint2.y) / 4.0F);
        Bitmap curPage = bitmapCurrent;
        // The front path outlines the lifted corner: a curve from startPoint to crossPoint,
        // straight lines to touchPoint and crossPoint2, a curve to endPoint, then the corner.
        // pathFore refers to the same object.
        Path pathFore = pathFront;// 被拖拽的页面
        pathFront.reset();
        pathFront.moveTo(startPoint.x, startPoint.y);
        pathFront.quadTo(controlPoint.x, controlPoint.y, crossPoint.x,
                crossPoint.y);
        pathFront.lineTo(touchPoint.x, touchPoint.y);
        pathFront.lineTo(crossPoint2.x, crossPoint2.y);
        pathFront.quadTo(controlPoint2.x, controlPoint2.y, endPoint.x,
                endPoint.y);
        pathFront.lineTo(cornerX, cornerY);
        pathFront.close();
        canvas.save();
        canvas.clipOutPath(pathFore);
        canvas.drawBitmap(curPage, 0.0F, 0.0F, null);
        canvas.restore();
        Bitmap nextPage = bitmapNext;
        // Region cut off by the chord through the curve midpoints: startPoint, anchorA, anchorB,
        // endPoint and the corner. Intersected with the front path below, it is where the next
        // page shows.
        pathBack.reset();
        pathBack.moveTo(startPoint.x, startPoint.y);
        pathBack.lineTo(anchorA.x, anchorA.y);
        pathBack.lineTo(anchorB.x, anchorB.y);
        pathBack.lineTo(endPoint.x, endPoint.y);
        pathBack.lineTo(cornerX, cornerY);
        pathBack.close();
        this.rotateAngle = ((float) Math.toDegrees(Math.atan2(controlPoint.x
                - cornerX, controlPoint2.y - cornerY)));
        float shadowWidth;

        // The shadow is a quarter of the drag wide, capped at a quarter of the diagonal; the
        // example's 223.6 gives about 55.9.
        if (dragDistance > maxDistance) {
            shadowWidth = (maxDistance / 4.0F);
        } else {
            shadowWidth = (dragDistance / 4.0F);
        }

        GradientDrawable foldShadow;
        int l, r;
        if (isReverse) {
            l = (int) startPoint.x;
            r = (int) (shadowWidth + startPoint.x);
            foldShadow = foldRightDark;

        } else {
            l = (int) (startPoint.x - shadowWidth);
            r = (int) startPoint.x;
            foldShadow = foldLeftDark;
        }

        canvas.save();
        canvas.clipPath(pathFore);
        canvas.clipPath(pathBack, Op.INTERSECT);
        canvas.drawBitmap(nextPage, 0.0F, 0.0F, null);
        canvas.rotate(rotateAngle, startPoint.x, startPoint.y);
        // The strip is drawn upright from startPoint, maxDistance long, after the canvas was
        // turned by rotateAngle around startPoint.
        foldShadow.setBounds(l, (int) startPoint.y, r,
                (int) (maxDistance + startPoint.y));
        foldShadow.draw(canvas);
        canvas.restore();

        Bitmap sPage = this.bitmapCurrent;
        // The inner shadow width is the smaller of two gaps: between controlPoint and the midpoint
        // of startPoint and controlPoint, and between controlPoint2 and the midpoint of endPoint
        // and controlPoint2. Each sum is truncated to int and halved by integer division. Example:
        // (int)(532.5 + 595) / 2 = 563 and |563 - 595| = 32; 1935 / 2 = 967 and |967 - 1030| = 63;
        // so the width is 32.
        shadowWidth = Math.min(
                Math.abs(((int) (startPoint.x + controlPoint.x)) / 2
                        - controlPoint.x),
                Math.abs(((int) (endPoint.y + controlPoint2.y)) / 2
                        - controlPoint2.y));

        // Rebuilt as the folded flap: the chord from anchorB to anchorA, then crossPoint,
        // touchPoint and crossPoint2.
        pathBack.reset();
        pathBack.moveTo(anchorB.x, anchorB.y);
        pathBack.lineTo(anchorA.x, anchorA.y);
        pathBack.lineTo(crossPoint.x, crossPoint.y);
        pathBack.lineTo(touchPoint.x, touchPoint.y);
        pathBack.lineTo(crossPoint2.x, crossPoint2.y);
        pathBack.close();

        int innerLeft, innerRight;
        GradientDrawable inShadow;

        if (isReverse) {
            // The extra pixel on each side widens the shadow band by 1 px past both of its edges.
            innerLeft = (int) (startPoint.x - 1);
            innerRight = (int) (shadowWidth + startPoint.x + 1);
            inShadow = rightShadow;
        } else {
            innerLeft = (int) (startPoint.x - shadowWidth - 1);
            innerRight = (int) (startPoint.x + 1);
            inShadow = leftShadow;
        }

        canvas.save();
        canvas.clipPath(pathFore);
        canvas.clipPath(pathBack, Op.INTERSECT);
        // The dimming filter is set for the flap bitmap only and cleared right after, so it does
        // not stay on paint for later frames.
        paint.setColorFilter(colorFilter);
        // 以折线为轴的镜像矩阵
        float edgeLength = (float) Math.hypot(cornerX - controlPoint.x, controlPoint2.y
                - cornerY);
        float cosAngle = (cornerX - controlPoint.x) / edgeLength;
        float sinAngle = (controlPoint2.y - cornerY) / edgeLength;
        // Reflection across the line through controlPoint and controlPoint2. With (cos, sin) as
        // that line's unit direction, the 2x2 part is [[1 - 2 sin², 2 sin cos], [2 sin cos, 1 - 2
        // cos²]]. The pre- and post-translations make controlPoint the fixed point, so each pixel
        // of the current page lands at its mirror image over the fold.
        matrixValues[0] = (1.0F - 2.0F * sinAngle * sinAngle);
        matrixValues[1] = (2.0F * (sinAngle * cosAngle));
        matrixValues[3] = matrixValues[1];
        matrixValues[4] = (1.0F - 2.0F * cosAngle * cosAngle);
        matrix.reset();
        matrix.setValues(matrixValues);
        matrix.preTranslate(-controlPoint.x, -controlPoint.y);
        matrix.postTranslate(controlPoint.x, controlPoint.y);
        canvas.drawBitmap(sPage, matrix, paint);
        paint.setColorFilter(null);
        canvas.rotate(rotateAngle, startPoint.x, startPoint.y);
        inShadow.setBounds(innerLeft, (int) startPoint.y, innerRight,
                (int) (startPoint.y + maxDistance));
        inShadow.draw(canvas);
        canvas.restore();
    }

    /**
     * Passes the new size to sizeListener; viewWidth and viewHeight themselves change only through
     * setScreenSize.
     */
    protected void onSizeChanged(int w, int h,
                                 int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sizeListener.onSizeChanged(w, h);
    }

    /**
     * Down position from handleTapOrSwipe, used for tap and swipe offsets and by isInCornerArea.
     */
    private PointF touchDownPoint = new PointF();

    /**
     * Set on each DOWN and cleared once a MOVE strays past the tap distance; read on release.
     */
    public boolean isClickCandidate = false;
}
