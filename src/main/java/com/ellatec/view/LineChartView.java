/*
 * Draws a fixed-size grid and a single polyline of integer values. The view sizes itself from its
 * own attributes and ignores the parent's measure specs; mxInterval is both column width and row
 * height, so cells are square. setTime and setMaxYValue only store values while setYItem also
 * invalidates, so the first two belong before setYItem for a draw to show them.
 */
package com.ellatec.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ellatec.R;

import java.util.ArrayList;

/**
 * 折线图: the ChartView grid (31 square cells across) with the values drawn as one line from the
 * start time to the end time, scaled so maxYValue reaches the top row.
 */
public class LineChartView extends View {
    private int mLineColor, dividerCount, mxInterval, mLeftInterval, mBottomInterval, mTopInterval;
    private float fontSize;
    private String starttime = "", endtime = "";
    private int maxYValue;
    private ArrayList<Integer> mYAxis;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ChartView's attributes; unset ones take ChartView's stated defaults.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LineChartView, 0, 0);
        float d = getResources().getDisplayMetrics().density, sp = getResources().getDisplayMetrics().scaledDensity;
        mLineColor = a.getColor(R.styleable.LineChartView_lineColor, 0xFFFF0000);
        dividerCount = a.getInt(R.styleable.LineChartView_dividerCount, 5);
        mxInterval = a.getDimensionPixelSize(R.styleable.LineChartView_xInterval, (int) (16 * d));
        mLeftInterval = a.getDimensionPixelSize(R.styleable.LineChartView_leftInterval, (int) (16 * d));
        mBottomInterval = a.getDimensionPixelSize(R.styleable.LineChartView_bottomInterval, (int) (16 * d));
        mTopInterval = a.getDimensionPixelSize(R.styleable.LineChartView_topInterval, (int) (16 * d));
        fontSize = a.getDimensionPixelSize(R.styleable.LineChartView_yAxisFontSize, (int) (16 * sp));
        a.recycle();
        axisPaint.setColor(Color.parseColor("#999999"));
        axisPaint.setTextSize(fontSize);
        linePaint.setColor(mLineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4.0f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example with the 16dp defaults at density 2 (32 px) and dividerCount 5: width 31 × 32 +
        // 2 × 32 = 1056, height 32 + 32 + 5 × 32 = 224.
        setMeasuredDimension(31 * mxInterval + mLeftInterval * 2, mTopInterval + mBottomInterval + dividerCount * mxInterval);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // base is the bottom grid line; right is the end of the 31st column.
        int base = getHeight() - mBottomInterval, right = mLeftInterval + mxInterval * 31;
        for (int i = 0; i <= dividerCount; i++) {
            canvas.drawLine(mLeftInterval, base - mxInterval * i, right, base - mxInterval * i, axisPaint);
        }
        // 32 vertical lines bound 31 columns.
        for (int i = 0; i < 32; i++) {
            int x = mLeftInterval + mxInterval * i;
            canvas.drawLine(x, base, x, base - mxInterval * dividerCount, axisPaint);
        }
        canvas.drawText(starttime, mLeftInterval, base + fontSize, axisPaint);
        canvas.drawText(endtime, mLeftInterval + mxInterval * 30 - axisPaint.measureText(endtime) / 2, base + fontSize, axisPaint);
        // A zero maximum returns here, before the division by maxYValue below.
        if (mYAxis == null || mYAxis.isEmpty() || maxYValue == 0) {
            return;
        }
        int n = mYAxis.size();
        float h = mxInterval * dividerCount;
        path.reset();
        for (int i = 0; i < n; i++) {
            // Points are spread evenly over 30 columns; a single point sits at the left edge,
            // which also avoids dividing by zero.
            float x = mLeftInterval + (n == 1 ? 0 : mxInterval * 30f * i / (n - 1));
            // Values above maxYValue are capped at the top line. Example: max 100, value 50, h 160
            // puts the point 80 px above base.
            float y = base - h * Math.min(mYAxis.get(i), maxYValue) / maxYValue;
            if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        canvas.drawPath(path, linePaint);
    }

    public void setYItem(ArrayList<Integer> yItem) {
        mYAxis = yItem;
        invalidate();
    }

    public void setTime(String starttime, String endtime) {
        this.starttime = starttime;
        this.endtime = endtime;
    }

    public void setMaxYValue(int maxYValue) {
        this.maxYValue = maxYValue;
    }
}
