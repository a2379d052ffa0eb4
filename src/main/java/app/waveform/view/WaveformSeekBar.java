/*
 * Draws a filled shape whose top edge runs flat and bends into a curve centred on bezierX, and
 * animates that curve between two forms as progress moves. onMeasure builds sourcePoints, a short
 * bump rising toward the top. updateTargetPoints builds targetPoints, a deeper dip toward the
 * bottom. Each array holds 11 points, traced as two lines, two cubic curves and three closing
 * lines. setProgress fills currentPoints by blending the curve points' y values between the two
 * arrays, so it needs a measure pass first. onDraw traces targetPoints when progress is 0 and
 * currentPoints otherwise.
 */
package app.waveform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;

import app.call.AppUtils;

/**
 * WaveformSeekBar.
 */
public final class WaveformSeekBar extends View {

  public float progress; // 0 : 초기화, 0~1 : expand, 1~2 : contracts

  /**
   * Indices 2 to 6 form the two cubic curves meeting at index 4; 1 and 7 are the outer flat
   * points, and 8 to 10 close the area at the right and bottom.
   */
  public PointF[] sourcePoints;
  public PointF[] targetPoints;
  public PointF[] currentPoints;

  public float screenScale;

  public float width;
  public float height;

  public Paint paint;
  public Path path;

  public float span;
  public float margin;
  public float padding;

  public int shadowColor;

  /**
   * Horizontal centre of the curve in pixels; indices 1 to 7 are placed relative to it.
   */
  public float bezierX;

  /**
   * Only 1 and 5 change the layout, replacing the divisor 2 of the left or right outer point with
   * screenScale.
   */
  public int selectedId;

  public WaveformSeekBar(Context context) {
    super(context);
    initScreenScale(context);
    init();
  }

  @SuppressLint("DrawAllocation")
  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    width = MeasureSpec.getSize(widthMeasureSpec);
    height = MeasureSpec.getSize(heightMeasureSpec);

    float waveSpace = DensityUtils.dpIntToPxFloat(getContext(),72);

    float radius = DensityUtils.dpIntToPxFloat(getContext(),8);

    span = DensityUtils.dpIntToPxFloat(getContext(),100);
    margin = DensityUtils.dpIntToPxFloat(getContext(), 16);

    if(sourcePoints == null) return;


    // With waveSpace 144 px and screenScale 3, a selected id of 1 puts the left point at bezierX -
    // 48 instead of bezierX - 72.
    float scale0 = 2;
    if(selectedId == 1){
      scale0 = screenScale;
    }
    float scale2 = 2;
    if(selectedId == 5) {
      scale2 = screenScale;
    }


    // The flat line sits radius below padding and the curve's top reaches padding, so the source
    // bump rises 8 dp.
    sourcePoints[0] = new PointF(0,padding+radius); //S
    sourcePoints[1] = new PointF(bezierX-waveSpace/scale0, padding+radius); //P1
    sourcePoints[2] = new PointF(bezierX-waveSpace/4,padding+radius);    //start
    sourcePoints[3] = new PointF(bezierX-waveSpace/4,padding);              //cp1
    sourcePoints[4] = new PointF(bezierX,padding);                          //cp2
    sourcePoints[5] = new PointF(bezierX+waveSpace/4,padding);              //cp3
    sourcePoints[6] = new PointF(bezierX+waveSpace/4,padding+radius);   //end
    sourcePoints[7] = new PointF(bezierX+waveSpace/scale2,padding+radius); //P2
    sourcePoints[8] = new PointF(width,padding+radius);
    sourcePoints[9] = new PointF(width, height);
    sourcePoints[10] = new PointF(0, height);
  }

  @Override public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (path == null) return;
    // The path is reset each frame and starts at the origin, since it begins with lineTo and no
    // moveTo; the fill style closes the contour back to that start.
    path.reset();
    if (progress == 0) {
      drawTargetShape(canvas, false);
    }else {
      drawCurrentShape(canvas, false);
    }
  }

  public final float interpolate(float p0, float p1) {
    // Progress in (1, 2] is shifted to (0, 1], so both halves use the same linear blend. Progress
    // 1.5 with p0 10 and p1 30 gives 10 + 20 * 0.5 = 20.
    float div = progress;
    if (div > 1) {
      div = div - 1;
    }

    float ret = (p1-p0)*div;
    ret += p0;


    // Near the end of either half, targetPoints is rebuilt with new objects from the current
    // bezierX, span and height.
    if (div >= 0.9f && div <= 1) {
      updateTargetPoints();
    }

    return ret;
  }

  public final void updateTargetPoints() {
    float scale0 = 2;
    if(selectedId == 1){
      scale0 = screenScale;
    }
    float scale2 = 2;
    if(selectedId == 5) {
      scale2 = screenScale;
    }

    targetPoints[0] = new PointF(0,margin+padding);
    targetPoints[1] = new PointF(bezierX-span/scale0, margin+padding);

    // The target curve drops from the baseline at margin+padding down to height-padding, and its
    // width uses span instead of waveSpace.
    targetPoints[2] = new PointF(bezierX-span/4,margin+padding);    //start
    targetPoints[3] = new PointF(bezierX-span/4,height-padding);              //cp1
    targetPoints[4] = new PointF(bezierX,height-padding);                          //cp2
    targetPoints[5] = new PointF(bezierX+span/4,height-padding);              //cp3
    targetPoints[6] = new PointF(bezierX+span/4,margin+padding);   //end

    targetPoints[7] = new PointF(bezierX+span/scale2, margin+padding);

    targetPoints[8] = new PointF(width,margin+padding);
    targetPoints[9] = new PointF(width, height);
    targetPoints[10] = new PointF(0, height);
  }

  public final void drawTargetShape(Canvas canvas, boolean isShadow) {
    Paint paint = this.paint;
    Path path = this.path;

    updateTargetPoints();
    if (path == null || targetPoints == null)   return;

    path.lineTo(targetPoints[0].x, targetPoints[0].y);                                       //S
    path.lineTo(targetPoints[1].x, targetPoints[1].y);                                       //P1
    path.cubicTo(targetPoints[2].x,targetPoints[2].y,
            targetPoints[3].x,targetPoints[3].y,
            targetPoints[4].x,targetPoints[4].y);

    path.cubicTo(targetPoints[5].x,targetPoints[5].y,
            targetPoints[6].x,targetPoints[6].y,
            targetPoints[7].x,targetPoints[7].y);

    path.lineTo(targetPoints[8].x, targetPoints[8].y);
    path.lineTo(targetPoints[9].x, targetPoints[9].y);
    path.lineTo(targetPoints[10].x, targetPoints[10].y);
    // clone copies only the array, so currentPoints shares the PointF objects of targetPoints
    // until updateTargetPoints replaces them.
    currentPoints = targetPoints.clone();
    canvas.drawPath(path, paint);
  }

  public final void drawCurrentShape(Canvas canvas, boolean isShadow) {
    Paint paint = this.paint;
    Path path = this.path;

    PointF[] cp = currentPoints;

    path.lineTo(cp[0].x, cp[0].y);                                       //S
    path.lineTo(cp[1].x, cp[1].y);                                       //P1
    path.cubicTo(cp[2].x, cp[2].y,
            cp[3].x, cp[3].y,
            cp[4].x, cp[4].y);                                          //B1 Curve
    path.cubicTo(cp[5].x, cp[5].y,
            cp[6].x, cp[6].y,
            cp[7].x, cp[7].y);  //B2 Curve
    path.lineTo(cp[8].x, cp[8].y);
    path.lineTo(cp[9].x, cp[9].y);
    path.lineTo(cp[10].x, cp[10].y);


    canvas.drawPath(path, paint);
  }

  public final void init() {

    padding = DensityUtils.dpIntToPxFloat(getContext(), 13);
    // Clearing the will-not-draw flag makes onDraw run for this View.
    setWillNotDraw(false);
    path = new Path();

    // The arrays hold 11 entries to match the indices used elsewhere. They are filled so that
    // setProgress can write into them before the first draw.
    sourcePoints = new PointF[11];
    targetPoints = new PointF[11];
    currentPoints = new PointF[11];

    for (int i=0; i<sourcePoints.length ; i++) {
      sourcePoints[i] = new PointF();
      targetPoints[i] = new PointF();
      currentPoints[i] = new PointF();
    }

    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStrokeWidth(0);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);

    // color and shadowColor still hold 0 here, so the paint is fully transparent until setColor
    // gets another value.
    paint.setColor(color);
    setColor(color);

    setShadowColor(shadowColor);

  }

  // Scale used for the outer curve points of the first and last selectable items
  public final void initScreenScale(Context context) {
    // Divides 1233 by the screen width in dp. At 411 dp this gives 3.0, which is used as a divisor
    // of span or waveSpace.
    screenScale = (float)1233/AppUtils.getScreenSizeDp(context).x;
  }

  public void setSelectedId(int seletedId) {
    this.selectedId = seletedId;
  }


  public final float getBezierX() {
    return bezierX;
  }

  public final void setBezierX(float bezierX) {
    if (bezierX == this.bezierX) return;
    this.bezierX = bezierX;
    invalidate();
  }

  public int color;

  public final int getColor() {
    return color;
  }

  public final void setColor(int color) {
    this.color = color;

    if (paint != null) {
      paint.setColor(color);
    }

    invalidate();
  }

  public final int getShadowColor() {
    return shadowColor;
  }

  public final void setShadowColor(int shadowColor) {
    this.shadowColor = shadowColor;
    invalidate();
  }


  public final float getProgress() {
    return progress;
  }

  public final void setProgress(float progress) {
    // A repeated value returns early, so it neither changes points nor requests a redraw.
    if (progress == this.progress) return;
    this.progress = progress;

    if (currentPoints == null) return;

    float scale0 = 2;
    if(selectedId == 1){
      scale0 = screenScale;
    }
    float scale2 = 2;
    if(selectedId == 5) {
      scale2 = screenScale;
    }

    // The x values follow the current bezierX and span on every call; only the y values of indices
    // 2 to 6 animate.
    currentPoints[1].x = bezierX - span/scale0;
    currentPoints[2].x = bezierX - span/4;
    currentPoints[3].x = bezierX - span/4;
    currentPoints[4].x = bezierX;
    currentPoints[5].x = bezierX + span/4;
    currentPoints[6].x = bezierX + span/4;
    currentPoints[7].x = bezierX + span/scale2;


    for(int i=2 ; i<=6 ; i++){
      // Up to 1, the curve moves from the target y values toward the source ones; above 1 it moves
      // back, so a run from 0 to 2 goes out and returns.
      if (this.progress <= 1) {
        currentPoints[i].y = interpolate(targetPoints[i].y, sourcePoints[i].y);
      } else {
        currentPoints[i].y = interpolate(sourcePoints[i].y, targetPoints[i].y);
      }
    }


    // Reaching exactly 2 resets progress to 0, so the next onDraw draws the target shape and
    // refreshes currentPoints.
    if (this.progress == 2.0f) this.progress = 0;
    invalidate();
  }
}
