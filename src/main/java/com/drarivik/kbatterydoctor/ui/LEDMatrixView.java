/*
 * Draws a simulated LED dot-matrix clock. It paints a background panel, grid lines and a top
 * shadow, then four 5x7 digits, a two-dot colon and a text suffix, all placed on a grid of
 * mColumnNumber by mRowNumber cells. Every constructor reads optional XML attributes in init and
 * then builds the paints from the resulting colors in initPaint, so that order must hold.
 * onSizeChanged derives the cell size that getLED uses to turn grid coordinates into pixel
 * rectangles, and onDraw layers the parts from back to front. showNumbers stores four digits and
 * requests a redraw.
 */
package com.drarivik.kbatterydoctor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.drarivik.kbatterydoctor_jp.R;

import java.util.LinkedList;
import java.util.List;

public class LEDMatrixView extends View {

    /**
     * Size of one digit glyph in cells, 5 columns by 7 rows, so each glyph uses 35 bits.
     */
    private static final int NUMBER_MATRIX_X_MAX = 5;
    private static final int NUMBER_MATRIX_Y_MAX = 7;

    // 宽 X; 高 Y
    private final static int[] OFFSETXS = {2, 8, 18, 24};
    /**
     * OFFSETXS holds the left column of each digit cell, so the 5-wide glyphs cover columns 2–6,
     * 8–12, 18–22 and 24–28 and leave 13–17 for the colon. OFFSETY is the top row shared by all
     * digits, so glyph rows fill rows 2–8.
     */
    private final static int OFFSETY = 2;

    private int suffixRes = R.string.hour;
    /**
     * Each entry holds one digit's glyph in its low 35 bits, read from bit 0 upward: bit i lights
     * cell (i % 5, i / 5), so bits 0–4 form the top row from left to right.
     */
    private final static long[] NUMBERS = {
            15623448110L,    // 0
            15170932932L,    // 1
            33357578798L,    // 2
            15619854623L,    // 3
            8891181448L,     // 4
            15620127807L,    // 5
            15621129292L,    // 6
            2216829471L,     // 7
            15621113390L,    // 8
            6728664622L      // 9
    };

    private float mWidth, mHeight;
    /**
     * 覆盖层距离边框大小
     */
    private float mBottomShadowHeight = 2;
    /**
     * Area given to the grid: the full width, and the height minus mBottomShadowHeight.
     */
    private float mRealWidth, mRealHeight;
    /**
     * Depth of the top gradient, set in onSizeChanged to one fifteenth of the view width.
     */
    private float mBackgroundShadowHeight;
    /**
     * LED的长宽
     */
    private float mLedWidth, mLedHeight;
    /**
     * LED之间的间隔
     */
    private float mLedSpace = 2;
    /**
     * LED的行数量
     */
    private int mRowNumber = 11;
    /**
     * LED的列数量
     */
    private int mColumnNumber = 40;
    /**
     * LED颜色
     */
    private int mLedColor = 0xff8DCA00;
    /**
     * 格线颜色
     */
    private int mLineColor = 0xff2F4016;
    /**
     * 亮灯阴影颜色
     */
    private int mLedShadowColor = 0xAA000000;
    /**
     * 光晕颜色过滤
     */
    private int mLedHaloColorFilter = 0xAAFFFFFF;


    /**
     * 背景颜色
     */
    private int mBackgroundColor = 0xff1B211F;
    private int mBackgroundShadowColor = 0x88000000;

    private int mBackgroundHeightLightColor = 0xff7D8288;

    private Paint mLedPaint;
    private Paint mLedHaloPaint;

    /**
     * 显示的位数
     */
    private int mBitCount;

    /**
     * One digit per cell, with index 0 the leftmost. init fills it with zeros, so 0000 shows until
     * showNumbers is called.
     */
    private int[] mNumbers;

    /**
     * Each constructor runs init before initPaint because the paints copy mLedColor and
     * mLedShadowColor, which attributes may override.
     */
    public LEDMatrixView(Context context) {
        super(context);
        init(context, null);
        initPaint();
    }

    /**
     * 初始化，解析XML属性
     */
    private void init(Context context, AttributeSet attrs) {
        // The digit count is fixed at 4, matching the four OFFSETXS entries and the four
        // showNumbers arguments.
        mBitCount = 4;
        mNumbers = new int[mBitCount];
        // Attributes are read without a namespace. A non-numeric ledSpace, rows or columns value
        // throws NumberFormatException from the parse call.
        if (attrs != null) {
            String tmpLedSpace = attrs.getAttributeValue(null, "ledSpace");
            if (null != tmpLedSpace) {
                mLedSpace = Float.parseFloat(tmpLedSpace);
            }
            String tmpRowNumber = attrs.getAttributeValue(null, "rows");
            if (null != tmpRowNumber) {
                mRowNumber = Integer.parseInt(tmpRowNumber);
            }
            String tmpColumnNumber = attrs.getAttributeValue(null, "columns");
            if (null != tmpColumnNumber) {
                mColumnNumber = Integer.parseInt(tmpColumnNumber);
            }
            String tmpLedColor = attrs.getAttributeValue(null, "ledColor");
            if (null != tmpLedColor) {
                mLedColor = getXmlHexInt(tmpLedColor);
            }
            String tmpLineColor = attrs.getAttributeValue(null, "lineColor");
            if (null != tmpLineColor) {
                mLineColor = getXmlHexInt(tmpLineColor);
            }
            String tmpLedShadowColor = attrs.getAttributeValue(null, "ledShadowColor");
            if (null != tmpLedShadowColor) {
                mLedShadowColor = getXmlHexInt(tmpLedShadowColor);
            }
            String tmpBackgroundColor = attrs.getAttributeValue(null, "backgroundColor");
            if (null != tmpBackgroundColor) {
                mBackgroundColor = getXmlHexInt(tmpBackgroundColor);
            }
            String tmpBackgroundShadowColor = attrs.getAttributeValue(null, "backgroundShadowColor");
            if (null != tmpBackgroundShadowColor) {
                mBackgroundShadowColor = getXmlHexInt(tmpBackgroundShadowColor);
            }
            String tmpBackgroundHeightLightColor = attrs.getAttributeValue(null, "backgroundHeightLightColor");
            if (null != tmpBackgroundHeightLightColor) {
                mBackgroundHeightLightColor = getXmlHexInt(tmpBackgroundHeightLightColor);
            }
        }
    }

    /**
     * Parses a #AARRGGBB color. With the '#' stripped, "#FF8DCA00" parses as the long 0xFF8DCA00,
     * and intValue keeps its low 32 bits, giving the negative int that Integer.parseInt would
     * reject as too large. A string without a leading '#' gives 0, and an empty string throws from
     * charAt.
     */
    private int getXmlHexInt(String attr) {
        attr = attr.charAt(0) == '#' ? attr.substring(1) : "0";
        return Long.valueOf(attr, 16).intValue();
    }


    public LEDMatrixView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context, attr);
        initPaint();
    }

    public LEDMatrixView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init(context, attr);
        initPaint();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        // The halo paint draws a hairline stroke at alpha 0, so only its 10-pixel blurred shadow
        // shows. Masking with mLedHaloColorFilter caps the shadow alpha at 0xAA, so the default
        // 0xff8DCA00 gives 0xAA8DCA00.
        mLedHaloPaint = new Paint();
        mLedHaloPaint.setColor(mLedColor);
        mLedHaloPaint.setShadowLayer(10, 0, 0, mLedColor & mLedHaloColorFilter);
        mLedHaloPaint.setStyle(Paint.Style.STROKE);
        mLedHaloPaint.setStrokeWidth(0);
        mLedHaloPaint.setAlpha(0);

        mLedPaint = new Paint();
        mLedPaint.setColor(mLedColor);
        // LED bodies get a small drop shadow offset 2 pixels right and 3 down.
        mLedPaint.setShadowLayer(2, 2, 3, mLedShadowColor);
    }

    /**
     * 绘画边框
     *
     * @param canvas
     */
    private void drawBackground(Canvas canvas) {
        // The highlight rect runs 5 pixels past mRealHeight, beyond the view's bottom, and the
        // background is drawn over it afterwards. Only the strip below mRealHeight keeps the
        // highlight color. Corner radii follow the LED size, so the rounding scales with the grid.
        RectF line = new RectF(0, 0, mRealWidth, mRealHeight + 5.0f);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(mBackgroundHeightLightColor);
        canvas.drawRoundRect(line, mLedWidth, mLedHeight, paint);

        RectF background = new RectF(0, 0, mRealWidth, mRealHeight);
        paint.setColor(mBackgroundColor);
        canvas.drawRoundRect(background, mLedWidth, mLedHeight, paint);
    }

    /**
     * 背景阴影
     *
     * @param canvas
     */
    private void drawBackgroundShadow(Canvas canvas) {
        RectF background = new RectF(0, 0, mRealWidth, mBackgroundShadowHeight);
        Paint paint = new Paint();
        // The gradient fades from mBackgroundShadowColor at the top edge to transparent at
        // mBackgroundShadowHeight. Because onDraw calls this after drawLines, it also darkens the
        // top of the grid lines.
        paint.setShader(new LinearGradient(0, 0, 0, mBackgroundShadowHeight,
                new int[]{mBackgroundShadowColor, 0x00000000},
                null, Shader.TileMode.REPEAT));
        canvas.drawRoundRect(background, mLedWidth, mLedHeight, paint);
    }

    private void drawHalo(RectF led, Paint paint, Canvas canvas) {
        // Grows the LED by a sixth of its width and height on every side. With the halo paint,
        // only the blurred shadow of this outline is visible.
        RectF p = new RectF(led.left - (mLedWidth / 6.0f), led.top - (mLedHeight / 6.0f),
                led.right + (mLedWidth / 6.0f), led.bottom + (mLedHeight / 6.0f));
        canvas.drawRect(p, paint);
    }

    private void litLED(RectF led, Paint paint, Canvas canvas) {
        canvas.drawRect(led, paint);
    }

    /**
     * Maps grid cell (x, y) to pixels using a pitch of LED size plus spacing: with 13.05-pixel
     * LEDs and 2-pixel spacing, column 15 starts at 15 × 15.05 = 225.75. Returns null when x or y
     * reaches the column or row count; negative values are not checked.
     */
    private RectF getLED(int x, int y) {

        RectF rect = null;
        if (x >= mColumnNumber) {
            return rect;
        }
        if (y >= mRowNumber) {
            return rect;
        }

        float left = x * (mLedWidth + mLedSpace);
        float top = y * (mLedHeight + mLedSpace);
        float right = left + mLedWidth;
        float bottom = top + mLedHeight;
        rect = new RectF(left, top, right, bottom);
        return rect;
    }

    /**
     * Returns false for digits above 9 and for cell indexes of 4 or more. A negative digit throws
     * ArrayIndexOutOfBoundsException on the NUMBERS lookup.
     */
    private boolean drawNumber(int number, int bitIndex, Canvas canvas) {
        if (number > 9) {
            return false;
        }
        if (bitIndex >= 4) {
            return false;
        }

        long v = NUMBERS[number];
        int offsetX = OFFSETXS[bitIndex];

        List<RectF> ledRects = new LinkedList<RectF>();
        // Walks the 35 glyph bits from the lowest, shifting v right each step. Bit 7 lies at glyph
        // cell (2, 1), so in cell 2 (offset 18) it lights LED (20, 3). The grid needs more than 28
        // columns and 8 rows, or getLED returns null for some cells.
        for (int i = 0; i < NUMBER_MATRIX_X_MAX * NUMBER_MATRIX_Y_MAX; i++) {
            if ((v & 0x01L) == 1) {
                int gridX = i % NUMBER_MATRIX_X_MAX;
                int gridY = i / NUMBER_MATRIX_X_MAX;

                ledRects.add(getLED(offsetX + gridX, OFFSETY + gridY));
            }
            v >>= 1;
        }

        // 灯光光晕
        for (RectF rectF : ledRects) {
            drawHalo(rectF, mLedHaloPaint, canvas);
        }

        // 灯
        Paint paint = new Paint();
        paint.setColor(mLedColor);
        paint.setShadowLayer(2, 2, 3, mLedShadowColor);

        // Bodies are drawn only after every halo, so no glow covers a neighbouring LED.
        for (RectF rectF : ledRects) {
            litLED(rectF, mLedPaint, canvas);
        }

        return true;
    }

    private void drawNumbers(Canvas canvas) {
        // drawNumber skips any digit above 9 without drawing it.
        for (int i = 0; i < mBitCount; i++) {
            drawNumber(mNumbers[i], i, canvas);
        }
    }

    private void drawPoints(Canvas canvas) {
        // The colon sits in column 15, centred in the 13–17 gap between the second and third
        // digits, on rows 4 and 7 inside digit rows 2–8. A grid under 16 columns or 8 rows makes
        // getLED return null here.
        RectF upper = getLED(15, 4);
        RectF lower = getLED(15, 7);

        // 灯光光晕
        drawHalo(upper, mLedHaloPaint, canvas);
        drawHalo(lower, mLedHaloPaint, canvas);

        // 灯
        canvas.drawRect(upper, mLedPaint);
        canvas.drawRect(lower, mLedPaint);
    }

    private void drawSuffix(Canvas canvas) {
        // The text starts at the left edge of column 30, just right of the last digit, and its
        // baseline lies at the top of row 8. Its size is four column pitches.
        float offsetX = 30.0f * (mLedWidth + mLedSpace);
        float offsetY = 8.0f * (mLedHeight + mLedSpace);

        Paint mPaint = new Paint();
        mPaint.setColor(mLedColor);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize((mLedWidth + mLedSpace) * 4);
        mPaint.setAntiAlias(true);
        // Glow pass: the text itself is invisible and only its shadow shows. As for the halo, the
        // shadow color is masked so that it keeps its own alpha and not the zero paint alpha.
        // setColor below restores full alpha for the second, drop-shadowed pass.
        mPaint.setAlpha(0);
        mPaint.setShadowLayer(3, 0, 0, mLedColor & mLedHaloColorFilter);
        canvas.drawText(this.getContext().getString(suffixRes), offsetX, offsetY, mPaint);

        // 灯
        mPaint.setColor(mLedColor);
        // The second pass draws at full alpha with a tight shadow offset 2 pixels down and right.
        mPaint.setShadowLayer(1, 2, 2, mLedShadowColor);
        canvas.drawText(this.getContext().getString(suffixRes), offsetX, offsetY, mPaint);
    }

    /**
     * 绘画屏幕上的格线
     */
    private void drawLines(Canvas canvas) {

        // Drawing Vertical Lines
        Paint paint = new Paint();
        paint.setColor(mLineColor);

        paint.setStrokeWidth(mLedSpace);
        paint.setStyle(Paint.Style.STROKE);
        // Draws one line per gap between neighbouring columns, so 40 columns give 39 lines, each
        // stroked mLedSpace wide and stepped by the column pitch. The horizontal pass below does
        // the same for rows, drawing 10 lines for 11 rows.
        float startX = mLedWidth;
        float startY = 0;
        float stopX = startX;
        float stopY = mRealHeight;

        int amount = mColumnNumber - 1;
        float offset = mLedWidth + mLedSpace;
        for (int i = 0; i < amount; i++) {
            canvas.drawLine(startX, startY, stopX, stopY, paint);
            startX += offset;
            stopX = startX;
        }

        // Drawing Horizontal Lines
        startX = 0;
        startY = mLedHeight;
        stopX = mRealWidth;
        stopY = startY;

        amount = mRowNumber - 1;
        offset = mLedHeight + mLedSpace;
        for (int i = 0; i < amount; i++) {
            canvas.drawLine(startX, startY, stopX, stopY, paint);
            startY += offset;
            stopY = startY;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Back-to-front order: panel, grid, top shadow, then lit content, so the LEDs and text
        // cover the lines and the shadow.
        drawBackground(canvas);
        drawLines(canvas);
        drawBackgroundShadow(canvas);

        // LED文本
        drawNumbers(canvas);
        drawPoints(canvas);
        drawSuffix(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mHeight = h;
        mWidth = w;

        mRealWidth = mWidth;
        // The bottom mBottomShadowHeight pixels are kept out of the LED grid.
        mRealHeight = mHeight - mBottomShadowHeight;

        // 计算LED拍扣的长宽
        mLedWidth = (mRealWidth + mLedSpace) / mColumnNumber - mLedSpace;
        // Cell size is solved from columns × w + (columns − 1) × space = width. A 600 × 200 view
        // with 2-pixel spacing gives (600 + 2) / 40 − 2 = 13.05 wide and (198 + 2) / 11 − 2 ≈
        // 16.18 high.
        mLedHeight = (mRealHeight + mLedSpace) / mRowNumber - mLedSpace;

        // The shadow depth follows the width, not the height: a 600-pixel width gives 40.
        mBackgroundShadowHeight = mWidth / 15.0f;
    }

    /**
     * 根据time显示对应的时钟
     *
     * @param num1 千级别
     * @param num2 百级别
     * @param num3 十级别
     * @param num4 个级别
     */
    public void showNumbers(int num1, int num2, int num3, int num4) {
        // num1 fills the leftmost cell. Values are stored unchecked, and digits above 9 are not
        // drawn. postInvalidate lets this be called from any thread.
        mNumbers[0] = num1;
        mNumbers[1] = num2;
        mNumbers[2] = num3;
        mNumbers[3] = num4;
        postInvalidate();
    }

}
