/*
 * Draws a battery-level chart: a grid of alternating bands with percentage labels on the left and
 * time labels below, overlaid with a polyline through the BatterySample points supplied by
 * clearDatas and addSample. The constructors fix the row and column counts, margins and density,
 * and initPaints builds every paint from that density. caculatePosition, run on a size change or
 * by the fixed-size constructor, turns the view size into row and column spacing. onDraw then
 * paints the background and the sample line from that shared geometry.
 */
package com.drarivik.kbatterydoctor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.drarivik.attrs.ViewAttrs;
import com.drarivik.kbatterydoctor.util.BatterySample;

import java.util.ArrayList;

public class BatteryInfoGraph extends View {
	// 坐标系轴向顶点发出的线的长度
	private static final int AXES_LINE_OVER_LEN = 5;
	// 坐标轴上表示数字的线与线之间的距离
	private static final int NUMBER_LINE_LEVEL_SPACE = 5;
	private static final int NUMBER_LINE_TIME_SPACE = 10;
	/**
	 * Left-axis labels, top row first; drawBackground reads one per row, so it covers up to five
	 * rows.
	 */
	private static final String BATTERY_LEVEL[] = new String[] { "100", "80",
			"60", "40", "20" };
	/**
	 * Bottom-axis labels, one per column boundary including the axis itself; drawBackground reads
	 * mColumns + 1 of them, so it covers up to six columns.
	 */
	private static final String TIME_LEVEL[] = new String[] { "00:00", "04:00",
			"08:00", "12:00", "16:00", "20:00", "24:00" };

	private static final int BATTERY_LEVEL_COLOR = Color.rgb(56, 56, 56);
	// 坐标系横向
	private Paint mAxisPaint;
	private static final int AXES_LINE_COLOR = Color.rgb(147, 148, 150);
	// 坐标系纵向
	private Paint mAxisVerticalPaint;
	private static final int VERTICAL_AXIS_LINE_COLOR = Color.rgb(180, 183, 183);
	// 灰色背景色块
	private Paint mGreyPaint;
	private static final int GREY_BG_COLOR = Color.rgb(213, 216, 217);
	// 白色背景色块
	private Paint mWhitePaint;
	private static final int WHITE_BG_COLOR = Color.rgb(240, 240, 241);
	// 折线
	private Paint mLinePaint;
	private Paint mDottedLinePaint;
	private static final int GREEN_LINE_COLOR = Color.rgb(112, 185, 7);
	private static final int GREY_LINE_COLOR = Color.rgb(140, 140, 140);
	//折线节点
	private static final int GREEN_CIRCLE_COLOR = Color.rgb(127, 155, 61);
	private static final int GREY_CIRCLE_COLOR = Color.rgb(140, 140, 140);
	// 文本显示
	private Paint mNumberPaint;
	/**
	 * Grid shape and spacing in pixels; the two intervals stay 0 until caculatePosition runs.
	 */
	private int mRows = 0, mColumns = 0, mRowInterval = 0, mColInterval = 0;
	/**
	 * Margins are raw pixels and are not scaled by mDensity.
	 */
	private int mTopSpace = 0, mBottomSpace = 0, mLeftSpace = 0,
			mRightSpace = 0;
	private int mTableStartX = 0, mTableStartY = 0;
	/**
	 * Bounds of the glyph "0" at the label text size, filled in initPaints and used to offset
	 * label baselines by the text height.
	 */
	Rect mRect0 = new Rect();
	private float mDensity = 1.0f;
	/**
	 * BatterySample objects in plotting order; a sample's list position sets its x coordinate, one
	 * sample per quarter column.
	 */
	private ArrayList mDataList = new ArrayList(25);

	public void clearDatas(){ //clear all datas, and then add new battery samples.
		if(mDataList != null){
			mDataList.clear();
		}
	}
	
	public void addSample(BatterySample sample) { //add one sample to the line of battery info.
		if(mDataList == null)
			mDataList = new ArrayList(25);
		// The view is not invalidated here, so the new sample shows on the next draw.
		mDataList.add(sample);
	}
	
	//point1 - current point, point2 - next drawn point.
	//if there are bad points between point1 and point2, a dotted line is displayed.
	private void drawLine(Canvas canvas, Point point1, Point point2, boolean flagsolid) {
		if(flagsolid){
			// drawCircle leaves mLinePaint white, green or grey, so the line color is reset before
			// every solid segment.
			mLinePaint.setColor(GREEN_LINE_COLOR);
			canvas.drawLine(point1.x, point1.y, point2.x,
					point2.y, mLinePaint);
		}else{
			drawDottedLine(canvas, point1, point2);
		}
	}
	
	private void drawDottedLine(Canvas canvas, Point point1, Point point2) {
		Path path = new Path();
		path.moveTo(point1.x, point1.y);
		path.lineTo(point2.x,
				point2.y);
		canvas.drawPath(path, mDottedLinePaint);
	}
	
	/**
	 * Draws a sample marker: a white disc of radius 4 × mDensity, a ring that is green for enabled
	 * samples and grey otherwise, and for enabled samples a green dot of radius 2 × mDensity.
	 * mLinePaint is shared, so its style and color stay changed afterwards.
	 */
	private void drawCircle(Canvas canvas, Point point, boolean enabled) {
		//draw center white circle
		mLinePaint.setColor(Color.WHITE);
		mLinePaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(point.x, point.y, 4.0f * mDensity, mLinePaint);
		//draw round circle
		mLinePaint.setStyle(Paint.Style.STROKE);
		if(enabled){
			mLinePaint.setColor(GREEN_CIRCLE_COLOR);
		}else{
			mLinePaint.setColor(GREY_CIRCLE_COLOR);
		}
		canvas.drawCircle(point.x, point.y, 4.0f * mDensity, mLinePaint);
		//draw center circle
		if(enabled){
			mLinePaint.setStyle(Paint.Style.FILL);
			mLinePaint.setColor(GREEN_LINE_COLOR);
			canvas.drawCircle(point.x, point.y, 2.0f * mDensity, mLinePaint);
		}
	}
	
	/**
	 * Joins each enabled sample to the previous segment end. index is where the current segment
	 * starts and offset counts the disabled samples after it; each pass either grows offset or
	 * draws from index to index + offset + 1 and restarts there. Because index + offset + 1 grows
	 * by exactly one per pass, it equals i + 1, so the i < size - 1 check keeps every get in
	 * range. Disabled samples after the last enabled one are never drawn, and fewer than two
	 * samples draw nothing.
	 */
	private void drawBatteryInfoLine(Canvas canvas) {
		int x = mTableStartX;
		int y = mTableStartY;

		// dy is the grid's bottom edge (level 0); dx is a quarter column, e.g. a 50 px column
		// gives 12.5 px per sample.
		int dy = y + mRowInterval * mRows;
		float dx = (float) (mColInterval) / 4;

		int interval = dy - y;
		int size = mDataList.size();
		int offset = 0; // the offset of bad points
		for (int index = 0, i = 0; i < size; i++) {
			if (i < (size - 1)) {
				BatterySample point = (BatterySample) mDataList.get(index);
				int lastIndex = index + offset;
				BatterySample lastpoint = (BatterySample) mDataList.get(lastIndex + 1);
				
				if(lastpoint.enabled == true){
					//draw a line between the two points.
					Point p1 = new Point();
					// level is scaled as a percentage of the full plot height, e.g. level 60 with
					// interval 200 puts the point 120 px above the bottom.
					int y1 = ((point.level * interval) / 100);
					p1.x = (int) (x + index * dx);
					p1.y = dy - y1;
					Point p2 = new Point();
					int y2 = ((lastpoint.level * interval) / 100);
					p2.x = (int) (x + (lastIndex + 1) * dx);
					p2.y = dy - y2;
					// Solid only when no samples were skipped and the starting sample is enabled;
					// any other segment is dotted.
					boolean flagsolid = (offset>0)?false:true;
					if(point.enabled == false && offset ==0){ //first point is a bad point.
						flagsolid = false;				
					}
					drawLine(canvas, p1, p2, flagsolid);
					
					if(point.visible)
						drawCircle(canvas, p1, point.enabled);
					if(lastpoint.visible)
						drawCircle(canvas, p2, lastpoint.enabled);
					
					// Skipped samples are placed on the straight line from p1 to p2 and drawn as
					// grey markers, leaving out hidden ones.
					if(offset>0){
						//draw the points after index up to lastIndex
						int sy = y1 - y2;
						for(int j = index+1; j<=lastIndex; j++){
							BatterySample tmpPoint = (BatterySample) mDataList.get(j);
							if(tmpPoint.visible == false){
								continue;
							}
							Point tmp = new Point();
							tmp.x = (int) (x + dx * j);
							// Linear interpolation: j = index would give p1.y and j = lastIndex +
							// 1 gives p2.y. E.g. index 2, offset 1, y1 120, y2 60: j = 3 gives (4
							// - 3) / 2 × 60 = 30, so y = dy - 90, halfway between.
							tmp.y = dy - ((int) (((float)(lastIndex+1 - j) / (offset+1) * sy))) - y2;
							drawCircle(canvas, tmp,false);
						}
					}
					
					// The next segment starts at the enabled sample just drawn to.
					index = index + offset + 1;
					offset = 0;
				}else{
					//bad point: no line is drawn to it, skip over it.
					offset++;
				}
			}
		}
	}

	private void drawBackground(Canvas canvas) {
		int x = mTableStartX;
		int y = mTableStartY;

		// Here dx and dy are the grid's right and bottom edges.
		int dx = x + mColInterval * mColumns;
		int dy = y + mRowInterval * mRows;

		// 绘制灰白背景色块
		int tmpdx = x;
		int tmpdy = mRowInterval + mTableStartY;
		int tmpy = mTableStartY;
		// Bands run top to bottom starting with white, e.g. five rows give white, grey, white,
		// grey, white.
		for (int i = 0; i < mRows; i++) {
			if (i % 2 == 0)
				canvas.drawRect(tmpdx, tmpy, dx, tmpdy, mWhitePaint);
			else
				canvas.drawRect(tmpdx, tmpy, dx, tmpdy, mGreyPaint);
			tmpy += mRowInterval;
			tmpdy += mRowInterval;
		}

		// 绘制水平和垂直坐标系
		canvas.drawLine(
				mTableStartX,
				mTableStartY - AXES_LINE_OVER_LEN,
				mTableStartX,
				mTableStartY
						+ (mRowInterval * mRows),
				mAxisPaint);
		// The horizontal axis runs along the grid bottom and AXES_LINE_OVER_LEN past the right
		// edge, as the vertical axis starts that far above the top.
		canvas.drawLine(mTableStartX, mTableStartY
				+ (mRowInterval * mRows), mTableStartX
				+ (mColInterval * mColumns) + AXES_LINE_OVER_LEN,
				mTableStartY + (mRowInterval * mRows),
				mAxisPaint);

		// 绘制坐标系内纵向的线
		int startx = mTableStartX + mColInterval, starty = mTableStartY;
		// One line per column boundary right of the axis; the last falls on the grid's right edge.
		for (int i = 0; i < mColumns; i++) {
			canvas.drawLine(startx, starty, startx, y + (mRowInterval * mRows),
					mAxisVerticalPaint);
			startx += mColInterval;
		}
	
		// 绘制坐标系内左侧的电量数字
		mNumberPaint.setTextAlign(Paint.Align.RIGHT);
		mNumberPaint.setColor(BATTERY_LEVEL_COLOR);
		startx = mTableStartX - NUMBER_LINE_LEVEL_SPACE;
		// Labels are right-aligned just left of the axis with the baseline half a text height
		// below each row's top edge, so the digits center on that grid line; the bottom edge gets
		// no label.
		starty = mTableStartY + (mRect0.height() / 2);
		for (int i = 0; i < mRows; i++) {
			canvas.drawText(BATTERY_LEVEL[i], startx, starty, mNumberPaint);
			starty += mRowInterval;
		}
		
		// 绘制坐标系内下侧的时间数字
		mNumberPaint.setTextAlign(Paint.Align.CENTER);
		mNumberPaint.setColor(Color.BLACK);
		startx = mTableStartX;
		// Time labels are centered under every column boundary, axis included, with the baseline a
		// text height plus 10 px below the grid.
		starty = mTableStartY + (mRowInterval * mRows)
				+ NUMBER_LINE_TIME_SPACE + mRect0.height();
		for (int i = 0; i <= mColumns; i++) {
			canvas.drawText(TIME_LEVEL[i], startx, starty, mNumberPaint);
			startx += mColInterval;
		}
	}

	private void initPaints() {
		// paint for horizontal axis
		mAxisPaint = new Paint();
		mAxisPaint.setColor(AXES_LINE_COLOR);
		mAxisPaint.setStrokeWidth(mDensity * 2.0f);
		// paint for vertical axis
		mAxisVerticalPaint = new Paint();
		mAxisVerticalPaint.setColor(VERTICAL_AXIS_LINE_COLOR);
		mAxisVerticalPaint.setStrokeWidth(1);
		// pain for background grey
		mGreyPaint = new Paint();
		mGreyPaint.setColor(GREY_BG_COLOR);
		// pain for background white
		mWhitePaint = new Paint();
		mWhitePaint.setColor(WHITE_BG_COLOR);
		// painter for battery level number
		mNumberPaint = new Paint();
		mNumberPaint.setColor(Color.BLACK);
		mNumberPaint.setAntiAlias(true);
		mNumberPaint.setTextSize(12.0f * mDensity);
		// Measured after setTextSize so the label offsets match the drawn size.
		mNumberPaint.getTextBounds("0", 0, 1, mRect0);
		// pain for green line
		mLinePaint = new Paint();
		mLinePaint.setColor(GREEN_LINE_COLOR);
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStrokeWidth(1.5f * mDensity);
		// pain for dotted line
		mDottedLinePaint =  new Paint(); 
		mDottedLinePaint.setColor(GREY_LINE_COLOR); 
		mDottedLinePaint.setStyle(Paint.Style.STROKE); 
		mDottedLinePaint.setAntiAlias(true);
		mDottedLinePaint.setStrokeWidth(2.0f * mDensity);
		// Dashes of 2 px on and 4 px off with phase 1, in unscaled pixels.
		DashPathEffect effects = new DashPathEffect(new float[]{2,4},1);  
		mDottedLinePaint.setPathEffect(effects);
	}

	private void initSize(Context context) {
		// Must be set before initPaints, which scales stroke widths and text size by it.
		mDensity = context.getResources().getDisplayMetrics().density;

		mTopSpace = 10;
		mBottomSpace = 25;
		mLeftSpace = 30;
		mRightSpace = 20;

		mTableStartX = mLeftSpace;
		mTableStartY = mTopSpace;
	}

	private boolean init(Context context, AttributeSet attrs, int defStyle) {
		boolean result = true;

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				ViewAttrs.pairAttrIds, defStyle, 0);
		if (typedArray != null) {
			mColumns = typedArray.getInt(0, 0);
			mRows = typedArray.getInt(1, 0);
			// recycle hands the array back, so it must not be read after this.
			typedArray.recycle();
		} else {
			result = false;
		}
		// false only when no TypedArray was returned; the constructors ignore the result.
		return result;
	}

	/**
	 * Splits the space inside the margins evenly and drops any remainder: width 350 gives (350 -
	 * 30 - 20) / 6 = 50 px columns, height 235 gives (235 - 10 - 25) / 5 = 40 px rows. mRows and
	 * mColumns must be non-zero.
	 */
	private void caculatePosition(int width, int height) {
		int dx = width - mLeftSpace - mRightSpace;
		mRowInterval = (height - mTopSpace - mBottomSpace) / mRows;
		mColInterval = (dx / mColumns);
	}

	/*
	 * Draw view according the arguments which are from xml file
	 */
	public BatteryInfoGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
		// initSize must come before initPaints, which reads mDensity.
		initSize(context);
		initPaints();
	}

	public BatteryInfoGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
		initSize(context);
		initPaints();
	}

	/*
	 * Draw view according the static value.
	 */
	public BatteryInfoGraph(Context context, int width, int height) {
		// Fixed layout of 5 rows by 6 columns at density 1, with spacing computed at once from the
		// given size instead of from XML attributes.
		super(context, null);
		mRows = 5;
		mColumns = 6;
		mDensity = 1.0f;
		mTopSpace = 10;
		mBottomSpace = 25;
		mLeftSpace = 30;
		mRightSpace = 20;
		mTableStartX = mLeftSpace;
		mTableStartY = mTopSpace;

		caculatePosition(width, height);
		initPaints();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawBackground(canvas);
		// Background first so the sample line and markers paint over the bands and grid.
		drawBatteryInfoLine(canvas);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth,
			int oldHeight) {
		// Recomputes spacing from the laid-out size; XML-inflated views get their intervals only
		// here.
		caculatePosition(width, height);
	}
}
