/*
 * Paints its own white background shape under a bottom navigation bar. onSizeChanged derives two
 * cubic curves that meet at the top centre, using the view size and CURVE_CIRCLE_RADIUS. onDraw
 * joins those curves with straight edges into a closed path and fills it. init makes the view's
 * own background transparent so that only the painted path shows. The curve points are all (0,0)
 * until onSizeChanged has run.
 */
package com.bd.easytraxstandard.custom_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

public class CurvedBottomNavigationView extends BottomNavigationViewEx {

    private Paint mPaint;
    private Path mPath;
    public int mNavigationBarWidth;
    public int mNavigationBarHeight;
    /**
     * Every curve point is derived from this radius; at 0 all four curve ends and control points
     * fall on the top centre, so the filled shape is a plain rectangle.
     */
    public final int CURVE_CIRCLE_RADIUS  = 0;

    // the coordinates of the first curve
    public Point mFirstCurveStartPoint = new Point();
    public Point mFirstCurveEndPoint = new Point();
    public Point mFirstCurveControlPoint2 = new Point();
    public Point mFirstCurveControlPoint1 = new Point();

    // the coordinates of the second curve
    public Point mSecondCurveStartPoint = new Point();
    public Point mSecondCurveEndPoint = new Point();
    public Point mSecondCurveControlPoint1 = new Point();
    public Point mSecondCurveControlPoint2 = new Point();

    /**
     * Every constructor calls init, so the paint and path exist whichever constructor creates the
     * view.
     */
    public CurvedBottomNavigationView(Context context) {
        super(context);
        init();
    }

    public CurvedBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CurvedBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mPath = new Path();

        mPaint = new Paint();
        // FILL_AND_STROKE fills the closed path, so the whole area inside the outline is painted
        // white.
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(Color.WHITE);

        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mNavigationBarWidth = getWidth();
        mNavigationBarHeight = getHeight();

        // The first curve starts 2.5 radii left of centre; with width 1080 and a radius of 40 it
        // starts at 540 - 80 - 20 = 440 and ends at 540.
        mFirstCurveStartPoint.set((mNavigationBarWidth/2)-(CURVE_CIRCLE_RADIUS*2)-(CURVE_CIRCLE_RADIUS/2), 0);
        mFirstCurveEndPoint.set(mNavigationBarWidth/2, 0);

        // This makes both fields refer to one Point object, so setting either one moves the other.
        mSecondCurveStartPoint = mFirstCurveEndPoint;
        // This mirrors the first curve's start; with the same numbers it ends at 540 + 100 = 640.
        mSecondCurveEndPoint.set((mNavigationBarWidth/2)+(CURVE_CIRCLE_RADIUS*2)+(CURVE_CIRCLE_RADIUS/2), 0);

        // With width 1080 and radius 40 the control x values are 520 and 500 for the first curve
        // and 580 and 600 for the second; every y is 0, the same as the curve ends.
        mFirstCurveControlPoint1.set(mFirstCurveStartPoint.x + CURVE_CIRCLE_RADIUS + CURVE_CIRCLE_RADIUS, mFirstCurveStartPoint.y);
        mFirstCurveControlPoint2.set(mFirstCurveEndPoint.x - (CURVE_CIRCLE_RADIUS*2) + CURVE_CIRCLE_RADIUS, mFirstCurveEndPoint.y);
        mSecondCurveControlPoint1.set(mSecondCurveStartPoint.x + (CURVE_CIRCLE_RADIUS*2) - CURVE_CIRCLE_RADIUS, mSecondCurveStartPoint.y);
        mSecondCurveControlPoint2.set(mSecondCurveEndPoint.x - CURVE_CIRCLE_RADIUS, mSecondCurveEndPoint.y);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is rebuilt on every draw, so it must be reset; otherwise each frame would
        // append another outline to the previous ones.
        mPath.reset();

        // The outline runs along the top edge from left to right through both curves, then down
        // the right side, along the bottom and back to the start.
        mPath.moveTo(0, 0);
        mPath.lineTo(mFirstCurveStartPoint.x, mFirstCurveStartPoint.y);
        mPath.cubicTo(mFirstCurveControlPoint1.x, mFirstCurveControlPoint1.y,
                mFirstCurveControlPoint2.x, mFirstCurveControlPoint2.y,
                mFirstCurveEndPoint.x, mFirstCurveEndPoint.y);

        mPath.cubicTo(mSecondCurveControlPoint1.x, mSecondCurveControlPoint1.y,
                mSecondCurveControlPoint2.x, mSecondCurveControlPoint2.y,
                mSecondCurveEndPoint.x, mSecondCurveEndPoint.y);

        mPath.lineTo(mNavigationBarWidth, 0);
        mPath.lineTo(mNavigationBarWidth, mNavigationBarHeight);
        mPath.lineTo(0, mNavigationBarHeight);
        mPath.close();

        canvas.drawPath(mPath, mPaint);
    }
}
