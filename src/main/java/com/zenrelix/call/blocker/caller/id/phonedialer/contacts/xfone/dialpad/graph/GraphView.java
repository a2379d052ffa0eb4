/*
 * Draws a call-count chart for the last dayCount days: a gradient-filled area under a rounded
 * line, dashed grid lines, a date label per day and tappable day markers. loadData starts
 * GraphDataTask, whose onDataLoaded stores the day list and asks for a redraw. onDraw derives the
 * layout from the measured size and scales the counts against the largest one seen. On its first
 * pass with data it creates one GraphSegment hit box per day, and later passes reuse those boxes
 * by position. onTouchEvent marks segments pressed or selected by hit-testing the boxes and
 * reports a tap through touchListener.
 */
package com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.dialpad.graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zenrelix.call.blocker.caller.id.phonedialer.contacts.xfone.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import logging.Logger;
import app.calls.ProgressListener;

public class GraphView extends View implements ProgressListener, GraphDataTask.GraphLoadListener, View.OnTouchListener {

	public Paint linePaint;
	public Paint curvePaint;
	public Paint dotPaint;
	public Paint selectedDotPaint;
	public Paint shadowPaint;
	public Paint ringPaint;
	public Paint dateLabelPaint;
	public Paint selectedDateLabelPaint;
	public Paint countLabelPaint;
	public Paint gridPaint;
	public Paint gridLabelPaint;

	public int viewWidth;
	public int viewHeight;
	public int graphBottom;
	public int graphTop;

	/**
	 * The sizes below are dp values, converted with dpToPx where they are used.
	 */
	public final int sideMargin = 16 + 10;
	public final int textLineSpacing = 11 + 3;
	public final int pointRadius = 11;
	public final int innerPointRadius = 6;
	public final int lineStrokeWidth = 5;
	public final int labelOffsetX = 10;
	public final int labelOffsetY = 10;
	public final int shadowOffset = 4;
	public final int labelTextSize = 14;
	public final int gridStrokeWidth = 5;
	public final int touchSlop = 8;
	public final int dateRadius = 9;
	public final int minDateWidth = 54;
	public final int bottomAxisHeight = 16 + 2;
	public final int dateTextOffset = 9;
	public final int gridLabelOffset = 8;
	public final int gridLabelPadding = 4;
	public final int minDayCount = 1;

	/**
	 * Number of days plotted. onDraw reads days at indexes 0 to dayCount-1, so the loaded list
	 * needs at least this many entries.
	 */
	public int dayCount = 7;
	/**
	 * Pixel distance between day columns, fixed on the first draw. Day n, counted from 1 at the
	 * oldest, sits at x = n * columnWidth.
	 */
	public int columnWidth = 1;
	/**
	 * Pixels per call, set to graphTop / maxCalls. It is 0 when no day has a call, which makes
	 * drawGridLines use the fixed labels 5, 10 and 15.
	 */
	public int unitScale = 1;
	/**
	 * Largest call count since the last load. Draws only ever raise it, and onDataLoaded resets
	 * it.
	 */
	public int maxCalls = 0;

	public final float topMargin = 5;
	public final float smallTopMargin = 18;
	public final float plotTopOffset = 16;
	public final float dotSpacing = 29 + 16 + 0.5f;
	public final float gridDashWidth = 0.8f;
	public final float gridDashLength = 1;
	public final float gridDashGap = 1 + 2;
	public final float gridLevelSpacing = 60;
	public final float gridLevelHigh = 29 + 4;
	public final float gridLevelMid = 93;
	public final float gridLevelLow = 153;
	public final float shadowDropOffset = 1;

	/**
	 * Set once the first draw has computed columnWidth and the gradient. Nothing clears it, so
	 * later size or colour changes do not recompute either value.
	 */
	public boolean scaleInitialized = false;
	/**
	 * Once true, onDraw updates the existing points by index instead of appending new ones.
	 */
	public boolean pointsCreated = false;


	// the data acquired from the loader task
	public ArrayList<DayCallStats> days = null;
	/**
	 * One GraphSegment per day column, oldest first, shared by drawing and touch handling.
	 */
	public ArrayList<GraphSegment> points;

	public touchListener listener = null;
	public float touchDownX;
	public float touchDownY;
	public long touchDownTime;

	/**
	 * Created on the thread that builds the view, and used to post the delayed press reset.
	 */
	public final Handler handler;
	public GraphColors colors = new GraphColors();

	public interface touchListener {
		void onPointClicked(GraphSegment point);
		void onDataChanged(GraphData data);
	}

	/**
	 * Each paint is configured once here. The colours taken from GraphColors are set again at the
	 * start of every onDraw, so new colours show up on the next redraw.
	 */
	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
		points = new ArrayList<>();
		handler = new Handler();
		final Resources resources = getResources();

		curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG) {
			{
				setStrokeWidth(12.0f);
				setAntiAlias(true);
				setColor(resources.getColor(R.color.white));
				setDither(true);
				// The 26 dp corner radius rounds the joints between straight segments, so the
				// polyline reads as a curve.
				setPathEffect(new CornerPathEffect(dpToPx(26)));
			}
		};

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG) {
			{
				setStrokeWidth(dpToPx(lineStrokeWidth));
				setStyle(Style.STROKE);
				setAntiAlias(true);
				setDither(true);
				setPathEffect(new CornerPathEffect(dpToPx(26)));
			}
		};

		dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG) {
			{
				setStyle(Style.FILL);
				setAntiAlias(true);
				setColor(resources.getColor(R.color.white));
				setDither(true);
			}
		};

		selectedDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG) {
			{
				setStyle(Style.FILL);
				setAntiAlias(true);
				setColor(resources.getColor(R.color.graph_yellow));
				setDither(true);
			}
		};

		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG) {
			{
				setStyle(Style.FILL);
				setAntiAlias(true);
				setDither(true);
			}
		};

		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG) {
			{
				setStrokeWidth(1.0f);
				setStyle(Style.STROKE);
				setAntiAlias(true);
				setDither(true);
			}
		};

		dateLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG) {
			{
				setAntiAlias(true);
				// The text size comes from labelOffsetX, giving 10 dp.
				setTextSize(dpToPx(labelOffsetX));
				setTextAlign(Align.CENTER);
				setDither(true);
			}
		};

		selectedDateLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG) {
			{
				setAntiAlias(true);
				setTextSize(dpToPx(labelOffsetX));
				setTextAlign(Align.CENTER);
				setColor(resources.getColor(R.color.white));
				setDither(true);
				setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			}
		};

		countLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG) {
			{
				setAntiAlias(true);
				setTextSize(dpToPx(labelTextSize));
				setDither(true);
			}
		};

		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG) {
			{
				setStrokeWidth(dpToPx(gridDashWidth));
				setStyle(Style.STROKE);
				setAntiAlias(true);
				setDither(true);
				// Dashes of 1 dp with 3 dp gaps.
				setPathEffect(new DashPathEffect(new float[]{dpToPx(1), dpToPx(3)}, 0));
			}
		};

		gridLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG) {
			{
				setAntiAlias(true);
				setTextSize(dpToPx(9));
				setTextAlign(Align.RIGHT);
				setDither(true);
			}
		};
	}

	/**
	 * Clears every selection and repaints only if one had been set. An exception while walking the
	 * list is printed and ignored.
	 */
	private void clearClickedFlags() {
		boolean hadSelected = false;
		try {
			for (int i = 0; i < points.size(); i++) {
				GraphSegment p = points.get(i);
				if (p.selected) {
					p.selected = false;
					hadSelected = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (hadSelected) {
			invalidate();
		}
	}

	private void clearPressedFlags() {
		boolean hadPressed = false;
		try {
			for (int i = 0; i < points.size(); i++) {
				GraphSegment p = points.get(i);
				if (p.pressed) {
					p.pressed = false;
					hadPressed = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (hadPressed) {
			invalidate();
		}
	}

	/**
	 * Called by GraphDataTask with its result. A null result keeps the previous days, but the
	 * listener is still told, with null.
	 */
	@Override
	public void onDataLoaded(GraphData data) {
		if (data != null) {
			days = data.getDays();
			// The scale follows the new counts, not the largest ever shown.
			maxCalls = 0;
			invalidate();
			refreshDrawableState();
		}
		if (listener != null) {
			listener.onDataChanged(data);
		}
	}

	// Keeps the y position of a curve point away from the bottom and top edges of the plot.
	public final int adjustLeftX(int originalX) {
		int x = originalX;
		// Example at density 2, where 7 dp is 14 px and 52.5 dp is 105 px. With graphBottom 300, a
		// y of 290 is 10 px from the bottom and moves up to 276. A y of 80 moves down to 94. Only
		// one of the two nudges can apply.
		if ((graphBottom - x) < dpToPx(7)) { // too close to the bottom
			x -= (dpToPx(7));
		} else if (x < dpToPx(52.5f)) {
			x += (dpToPx(7));
		}
		return x;
	}

	// Same as above, but for the y position of a point circle.
	public final int adjustRightX(int originalX) {
		// Unlike adjustLeftX, this pins the position instead of nudging it. With graphBottom 300
		// at density 2, a y of 295 becomes 295 - (28 - 5) = 272, exactly 14 dp above the bottom. A
		// y above 59.5 dp is clamped to 119 px.
		int x = originalX;
		if ((graphBottom - x) < dpToPx(14)) { // too close to the bottom
			x -= (int) dpToPx(14) - (graphBottom - x);
		} else if (x < dpToPx(59.5f)) {
			x = (int) dpToPx(59.5f);
		}
		return x;
	}

	/**
	 * Uses the current display density: 14 dp at density 2.0 gives 28 px.
	 */
	public float dpToPx(float dpValue) {
		final Resources r = getContext().getResources();
		return TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						dpValue,
						r.getDisplayMetrics()
				);
	}

	/**
	 * Returns the distance in dp, so the 15 threshold in onTouchEvent means the same physical
	 * distance on any screen.
	 */
	public final float distance(float x1, float y1, float x2, float y2) {
		float distanceDx = x1 - x2;
		float distanceDy = y1 - y2;
		return pxToDp((float) Math.sqrt(distanceDx * distanceDx + distanceDy * distanceDy));
	}

	/**
	 * Draws the shadow, the filled disc, the centre dot and the ring in that order, so each layer
	 * covers the one before. Today's marker is 14 dp with a 6 dp centre, and other markers are 11
	 * dp with a 5 dp centre.
	 */
	public void drawPoint(Canvas canvas, int x, int y, boolean today, final GraphSegment point) {
		if (today) {
			canvas.drawCircle(x, y + dpToPx(1), dpToPx(14), shadowPaint);
			canvas.drawCircle(x, y, dpToPx(14), dotPaint);
			canvas.drawCircle(x, y, dpToPx(innerPointRadius), selectedDotPaint);
			canvas.drawCircle(x, y, dpToPx(14), ringPaint);
		} else {
			canvas.drawCircle(x, y + dpToPx(1), dpToPx(pointRadius), shadowPaint);
			canvas.drawCircle(x, y, dpToPx(pointRadius), dotPaint);
			canvas.drawCircle(x, y, dpToPx(5), selectedDotPaint);
			canvas.drawCircle(x, y, dpToPx(pointRadius), ringPaint);
		}
		if (point.selected) {
			float textX;
			// The half-width uses integer division. With 7 days and a columnWidth of 100, half is
			// 3 * 100 = 300, so points at x <= 300 put their label on the right.
			if (x <= ((dayCount / 2) * columnWidth)) {
				// points in the left half get their count on the right side
				countLabelPaint.setTextAlign(Paint.Align.LEFT);
				textX = x + dpToPx(19);
			} else {
				// points in the right half get their count on the left side
				countLabelPaint.setTextAlign(Paint.Align.RIGHT);
				textX = x - dpToPx(19);
			}
			final Resources resources = getResources();
			// The count both picks the plural form and fills in the number.
			int count = point.data.callCount;
			canvas.drawText(
					resources.getQuantityString(R.plurals.calls_for_graph_days, count, count),
					textX, y + dpToPx(5), countLabelPaint
			);
		}
	}

	/**
	 * An unselected day shows its day of month in the date colour. A selected day in the 7-day
	 * view shows an abbreviated month and day on a rounded pill. In other views a selected day
	 * shows its day number on a 10 dp circle.
	 */
	public void drawDateLabel(Canvas canvas, DayCallStats day, int x, float textY, boolean selected) {
		String dateStr = "";
		if (selected) {
			if (dayCount == 7) {
				dateStr = DateUtils.formatDateTime(
						getContext(),
						day.timestamp,
						DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
				RectF rect = new RectF();
				// columnWidth is in px, so it is converted to dp before being capped at
				// minDateWidth. The pill is then centred on x.
				int width = Math.min((int) pxToDp(columnWidth), minDateWidth);
				float top = textY - dpToPx(13);
				float bottom = textY + dpToPx(5);
				float left = x - dpToPx(width / 2.0f);
				float right = x + dpToPx(width / 2.0f);
				rect.set(left, top, right, bottom);
				canvas.drawRoundRect(rect, dpToPx(dateRadius), dpToPx(dateRadius), selectedDotPaint);

			} else {
				Date date = new Date();
				date.setTime(day.timestamp);
				dateStr = new SimpleDateFormat("d", Locale.getDefault()).format(date);
				canvas.drawCircle(x, textY - dpToPx(4), dpToPx(10), selectedDotPaint);
			}
			canvas.drawText(dateStr, x, textY, selectedDateLabelPaint);
		} else {
			Date date = new Date();
			date.setTime(day.timestamp);
			dateStr = new SimpleDateFormat("d", Locale.getDefault()).format(date);
			canvas.drawText(dateStr, x, textY, dateLabelPaint);
		}
	}

	/**
	 * Draws three dashed lines at 33, 93 and 153 dp from the top. Each label sits at the right
	 * edge, 4 dp above its line.
	 */
	public final void drawGridLines(Canvas canvas) {
		canvas.drawLine(0, dpToPx(33), viewWidth, dpToPx(33), gridPaint);
		canvas.drawLine(0, dpToPx(93), viewWidth, dpToPx(+93), gridPaint);
		canvas.drawLine(0, dpToPx(153), viewWidth, dpToPx(153), gridPaint);
		int callsHigh, callsMid, callsLow;
		// With no calls the labels are fixed. With a maximum of 1 or 2, only the top and bottom
		// lines are labelled, as max + 1 and 0.
		if (unitScale == 0) {
			callsHigh = 15;
			callsLow = 5;
			callsMid = 10;
			canvas.drawText(String.valueOf(callsHigh), viewWidth - dpToPx(8), dpToPx(29), gridLabelPaint);
			canvas.drawText(String.valueOf(callsMid), viewWidth - dpToPx(8), dpToPx(89), gridLabelPaint);
			canvas.drawText(String.valueOf(callsLow), viewWidth - dpToPx(8), dpToPx(149), gridLabelPaint);
		} else if (maxCalls == 1 || maxCalls == 2) {
			callsHigh = maxCalls + 1;
			callsLow = 0;
			canvas.drawText(String.valueOf(callsHigh), viewWidth - dpToPx(8), dpToPx(29), gridLabelPaint);
			canvas.drawText(String.valueOf(callsLow), viewWidth - dpToPx(8), dpToPx(149), gridLabelPaint);

		} else {
			// These labels divide pixel offsets by unitScale, the pixels per call. callsHigh adds
			// to maxCalls the number of calls that fit in the plot height less 7 dp, and callsMid
			// is the integer midpoint of high and low.
			callsLow = (int) (graphBottom - dpToPx(gridLevelLow)) / unitScale;
			callsHigh = maxCalls + Math.round((graphBottom - graphTop - dpToPx(7)) / unitScale);
			callsMid = (callsHigh + callsLow) / 2;
			canvas.drawText(String.valueOf(callsHigh), viewWidth - dpToPx(8), dpToPx(29), gridLabelPaint);
			canvas.drawText(String.valueOf(callsLow), viewWidth - dpToPx(8), dpToPx(149), gridLabelPaint);
			canvas.drawText(String.valueOf(callsMid), viewWidth - dpToPx(8), dpToPx(89), gridLabelPaint);
		}
	}

	/**
	 * The task reports back through onDataLoaded. If execute throws a RuntimeException, a fresh
	 * task is started once, and any failure after that is logged.
	 */
	public void loadData(Context context, int count, int today) {
		try {
			AsyncTask<Integer, String, GraphData> task =
					new GraphDataTask(context, this, count, today);
			try {
				task.execute();
			} catch (RuntimeException ex) {
				// try starting the task once more
				new GraphDataTask(context, this, count, today).execute();
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
			linePaint.setColor(colors.getColorLine());
			shadowPaint.setColor(colors.getColorPointCircleShadow());
			ringPaint.setColor(colors.getColorPointCircleShadow());
			dateLabelPaint.setColor(colors.getColorDate());
			countLabelPaint.setColor(colors.getColorNumberOfCalls());
			gridPaint.setColor(colors.getColorGridLine());
			gridLabelPaint.setColor(colors.getColorGridText());

			viewWidth = getMeasuredWidth();
			// graphBottom leaves 18 dp for the date row and 16 dp more below the plot. graphTop
			// sits 45.5 dp above graphBottom.
			graphBottom = getMeasuredHeight()
					- (int) dpToPx(bottomAxisHeight)
					- (int) dpToPx(plotTopOffset);
			viewHeight = getMeasuredHeight();
			graphTop = graphBottom - (int) dpToPx(dotSpacing);
			if (!scaleInitialized) {
				// The 7-day view keeps the side margin on both edges, other views on one edge
				// only. For example, 720 px at density 2 with 7 days gives (720 - 104) / 7 = 88 px
				// columns.
				int width = (dayCount == 7) ? (int) (viewWidth - (dpToPx(0 + sideMargin) * 2))
						: (int) (viewWidth - dpToPx(0 + sideMargin));

				final Resources resources = getResources();
				// The fill fades from the line colour at 45.5 dp down to the background colour at
				// graphBottom.
				curvePaint.setShader(
						new LinearGradient(
								0, dpToPx(dotSpacing), 0, graphBottom,
								colors.getColorLine(), colors.getColorBackground(),
								Shader.TileMode.CLAMP
						)
				);
				columnWidth = width / dayCount;
				scaleInitialized = true;
			}

			if (days == null || days.size() == 0) {
				// nothing to paint
				return;
			}


			// maxCalls is only ever raised here, so between loads the scale never shrinks.
			for (int n = 0; n < dayCount; n++) {
				int callCount = days.get(n).callCount;
				if (callCount > maxCalls) {
					maxCalls = callCount;
				}
			}
			if (maxCalls > 0) {
				// This is integer division. With graphTop 200 px and 7 calls it gives 28 px per
				// call, so the busiest day sits near graphBottom - 196.
				unitScale = graphTop / maxCalls;
			} else {
				unitScale = 0;
			}

			int x = 0;
			int y = graphBottom;
			Path curvePath = new Path();
			curvePath.moveTo(x, y);
			int leftX = 0;
			int ptCount = 0;
			// the newest day is at index 0, so the curve is built from the end of the list
			for (int n = 1; n <= dayCount; n++) {
				// Each vertex is at column n, with a y of graphBottom - count * unitScale, nudged
				// by adjustLeftX.
				DayCallStats day = days.get(dayCount - n);
				int callCount = day.callCount;
				final int span = callCount * unitScale;
				leftX = graphBottom - span;
				leftX = adjustLeftX(leftX);
				curvePath.lineTo(x = columnWidth * n, leftX);
				if (day.today) {
					// Counts days flagged as today, which decides how far the line is extended.
					++ptCount;
				}
			}

			// The copy is taken before the shape is closed, so the stroked line lacks the closing
			// edges of the filled area.
			Path plotPath = new Path(curvePath);

			if (ptCount > 0) {
				// Extend line only to 'today'
				curvePath.lineTo(dayCount * columnWidth, graphBottom + dpToPx(2));
			} else {
				// extend line all the way to right side, (if today is not displayed)
				curvePath.lineTo(viewWidth + dpToPx(10), graphBottom + dpToPx(2));
				plotPath.lineTo(viewWidth + dpToPx(10), graphBottom + dpToPx(2));
			}

			// Returning to the start closes curvePath into a region for the gradient fill.
			curvePath.lineTo(0, y);
			canvas.drawPath(curvePath, curvePaint);
			canvas.drawPath(plotPath, linePaint);

			drawGridLines(canvas);
			// This pass uses adjustRightX, so the markers can sit at slightly different heights
			// from the curve vertices.
			for (int n = 1; n <= dayCount; n++) {
				DayCallStats day = days.get(dayCount - n);
				x = columnWidth * n;
				int callCount = day.callCount;
				final int span = callCount * unitScale;
				leftX = graphBottom - span;
				leftX = adjustRightX(leftX);
				canvas.drawLine(x, 0, x, viewHeight, gridPaint);
				// First pass: each day gets a 28 dp square hit box around its date label, lifted 4
				// dp. index holds the column x and span holds the marker y.
				if (!pointsCreated) {
					RectF bounds = new RectF();
					float centerY = viewHeight - (dpToPx(plotTopOffset));
					float halfSize = dpToPx(14);
					float lift = dpToPx(4);
					float top = centerY - halfSize - lift;
					float bottom = centerY + halfSize - lift;
					float left = x - halfSize;
					float right = x + halfSize;
					bounds.set(left, top, right, bottom);
					GraphSegment newPoint = new GraphSegment();
					newPoint.bounds = bounds;
					newPoint.data = day;
					newPoint.index = x;
					newPoint.span = leftX;
					points.add(newPoint);
					int circleY = leftX;
					// On the first pass only today gets a marker.
					if (day.today) {
						drawPoint(canvas, x, circleY, true, newPoint);
					}
					drawDateLabel(canvas, day, x, viewHeight - dpToPx(plotTopOffset), false);
				} else {
					// Segments are matched to days by position, which relies on dayCount being the
					// same as on the first pass.
					GraphSegment segment = points.get(n - 1);
					// Every day takes the newly loaded counts, so a tapped day reports them.
					segment.data = day;
					segment.span = leftX;
					// A marker shows for today and for a selected day. The date label is
					// highlighted while its day is pressed or selected.
					if (day.today || segment.selected) {
						drawPoint(canvas, x, leftX, day.today, segment);
					}
					drawDateLabel(canvas, day, x, viewHeight - dpToPx(plotTopOffset), segment.selected || segment.pressed);
				}
			}
			pointsCreated = true;
		} catch (Exception ex) {
			Logger.error(ex);
		}
	}

	/**
	 * Returning false lets the event go on to onTouchEvent, where it is actually handled.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Logger.debug("onTouch");
		return false;
	}

	/**
	 * A tap is a down then an up within 1000 ms and under 15 dp of movement. It is hit-tested at
	 * the down position, not the up position.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		boolean scheduleRepaint = false;
		if (action == MotionEvent.ACTION_DOWN) {
			touchDownTime = System.currentTimeMillis();
			touchDownX = event.getX();
			touchDownY = event.getY();
			for (int n = 0; n < points.size(); n++) {
				GraphSegment p = points.get(n);
				if (p.bounds.contains(touchDownX, touchDownY)) {
					p.pressed = true;
					invalidate();
					// The pressed highlight clears itself after one second even if no ACTION_UP
					// arrives.
					handler.postDelayed(clearPressRunnable, 1000);
					break;
				}
			}

		} else if (action == MotionEvent.ACTION_UP) {
			long timeDiff = System.currentTimeMillis() - touchDownTime;
			float diffX = distance(touchDownX, touchDownY, event.getX(), event.getY());
			if (timeDiff < 1000 && diffX < 15) {
				boolean selected = false;
				// Clears all flags and selects at most the first segment that contains the down
				// point, so a tap on empty space deselects everything.
				for (int n = 0; n < points.size(); n++) {
					GraphSegment p = points.get(n);
					if (p.selected) {
						p.selected = false;
					}
					if (p.pressed) {
						p.pressed = false;
					}
					if (selected) {
						continue; // don't check for click since we're
						// done already.
					}
					if (p.bounds.contains(touchDownX, touchDownY)) {
						Logger.debug("Click Detected, point: %d", n + 1);
						p.selected = true;
						selected = true;
						if (listener != null) {
							listener.onPointClicked(points.get(n));
						}
					}
				}
				invalidate();

			} else {
				// A long press or drag only clears the pressed flags and leaves any selection in
				// place.
				Logger.debug("Click NOT Detected");
				for (int n = 0; n < points.size(); n++) {
					GraphSegment p = points.get(n);
					if (p.pressed) {
						p.pressed = false;
						scheduleRepaint = true;
					}
				}
			}
		}
		if (scheduleRepaint) {
			invalidate();
		}
		// Consuming every event, including ACTION_DOWN, keeps the matching ACTION_UP coming to
		// this view.
		return true;
	}

	@Override
	public void onProgress(int progress, int total, int mode) {

	}

	/**
	 * Takes a pixel value and divides it by density: 30 px at density 2 gives 15 dp.
	 */
	public final float pxToDp(float dpValue) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float densityValue = displayMetrics.density;
		return dpValue / densityValue;
	}

	public void setCallback(touchListener callback) {
		listener = callback;
	}

	/**
	 * The paints pick up the new colours on the next onDraw. The gradient keeps the colours that
	 * were set when the first draw happened.
	 */
	public void setGraphColors(GraphColors colors) {
		this.colors = colors;
	}

	/**
	 * columnWidth and the segment list are built on the first draw, so call this before the view
	 * is first drawn.
	 */
	public void setGraphDays(int days) {
		this.dayCount = days;
	}

	/**
	 * onTouchEvent posts clearPressRunnable. Each runnable repaints only when a flag actually
	 * changed.
	 */
	public final Runnable clearClickRunnable = () -> clearClickedFlags();
	public final Runnable clearPressRunnable = () -> clearPressedFlags();
}
