/*
 * Draws a fixed-size grid with 32 vertical ticks and, for up to 16 values, one colored cell per
 * value placed on the grid row the value reaches rather than a full-height bar. Layout attributes
 * come from the same LineChartView styleable as BloodView, init builds the paints, and data
 * arrives through setYItem, setTime and setMaxYValue. onMeasure switches to the data-driven size
 * only once the value list is set, and onDraw relies on that size to turn each value into a row
 * index that also picks the cell's color.
 */
package com.ellatec.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.ellatec.R;

import java.util.ArrayList;

/**
 * 柱状图视图
 */
public class ChartView extends View {

    private static final String TAG = "LineChartView";
    private float mStrokeWidth = 4.0f; // 线条宽度

    private int mLineColor; // 线条颜色
    private int dividerCount; // 分割线段数
    private int mxInterval; // X轴间隔
    private int myInterval; // Y轴坐标间隔
    private int mWidth; // 控件宽度
    private int mHeight; // 控件高度
    private int mLeftInterval; // 控件左边距
    private int mBottomInterval; // 控件下边距
    private int mTopInterval; // 控件上边距
    /**
     * Text size for the level labels and time labels; init reads it, so it must be set before init
     * runs.
     */
    private float mYAxisFontSize;
    String starttime;
    String endtime;
    /**
     * Value that maps to the top of the plotting band; onDraw divides by it, so it must be nonzero
     * once data is present.
     */
    private int maxYValue;

    private Paint linePaint; // 线条画笔
    private Paint axisPaint; // 刻度画笔
    private Paint axisTextPaint; //文字画笔
    /**
     * Values to plot; only the first 16 are drawn.
     */
    private ArrayList<Integer> mYAxis;




    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        // Same styleable and case numbering as BloodView; every attribute is visited, so unset
        // ones take the defaults named below.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,R.styleable.LineChartView,defStyleAttr,0);

        int n = array.length();

        for(int i=0; i<n; i++) {

            int attr = i;

            switch (attr){

                case R.styleable.LineChartView_lineColor: // 线条颜色，默认红色
                    mLineColor = array.getColor(attr, 0xFFFF0000);
                    break;

                case R.styleable.LineChartView_dividerCount: // 分割段数，默认5段
                    dividerCount = array.getInt(attr, 5);
                    break;

                case R.styleable.LineChartView_xInterval: // X轴间隔，默认16dp
                    mxInterval = array.getDimensionPixelSize(attr,
                            (int)TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
                    break;

                case R.styleable.LineChartView_leftInterval: // 左边距，默认16dp
                    mLeftInterval = array.getDimensionPixelSize(attr,
                            (int)TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
                    break;

                case R.styleable.LineChartView_bottomInterval: // 下边距，默认16dp
                    mBottomInterval = array.getDimensionPixelSize(attr,
                            (int)TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
                    break;

                case R.styleable.LineChartView_topInterval: // 上边距，默认16dp
                    mTopInterval = array.getDimensionPixelSize(attr,
                            (int)TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
                    break;
                case R.styleable.LineChartView_yAxisFontSize: // 字体大小，默认16sp
                    mYAxisFontSize = array.getDimensionPixelSize(attr,
                            (int)TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));

                    break;

            }

        }

        array.recycle();  // 释放对象池

    }

    /**
     * Goes through the two-argument constructor, so init runs twice here and the second run
     * rebuilds the same paints.
     */
    public ChartView(Context context) {
        this(context, null);
        init(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context);
    }

    /**
     * Copies the font size and line color into new paints; onDraw later reuses axisPaint for the
     * bar cells and recolors it each frame.
     */
    private void init(Context context) {
        // 刻度画笔设置
        axisPaint = new Paint();
        axisPaint.setTextSize(mYAxisFontSize);
        axisPaint.setColor(Color.parseColor("#666666"));
        // 文字画笔设置
        axisTextPaint = new Paint();
        axisTextPaint.setTextSize(mYAxisFontSize);
        axisTextPaint.setColor(Color.parseColor("#666666"));
        // 线条画笔设置
        linePaint = new Paint();
        linePaint.setColor(mLineColor);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(mStrokeWidth);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Same sizing as BloodView: 31 X intervals plus two left margins wide, and the margins plus
     * dividerCount square cells tall.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

       MeasureSpec.getMode(widthMeasureSpec);
       MeasureSpec.getMode(heightMeasureSpec);

        /*取出宽度的确切数值*/
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        /*取出高度的确切数值*/
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        Log.d(TAG, "widthSize:" + widthSize + ",heightSize:" + heightSize);

        // Until setYItem is called, the height follows the spec and the width keeps its previous
        // value, 0 at first.
        mHeight = heightSize;
        // 数据检测
        if (null == mYAxis) {
            Log.d(TAG, "mWidth:" + mWidth + ",mHeight:" + mHeight + "mXAxis:" + mYAxis);
            setMeasuredDimension(mWidth, mHeight);
            return;
        }
        mWidth = 31 * mxInterval + mLeftInterval * 2;
        mHeight = mTopInterval + mBottomInterval + dividerCount * mxInterval;
        myInterval = mxInterval;


        setMeasuredDimension(mWidth, mHeight);

    }


    /**
     * Draws the grid and level labels, then the X ticks and time labels, then one colored cell per
     * value.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // Reset because the bar loop of the previous frame left axisPaint in a bar color.
        axisPaint.setColor(Color.parseColor("#666666"));
        // 绘制坐标刻度
        int j= 0;
        // j counts labelled lines, so the labels at i = 5, 10, 15 and 20 take the four levels in
        // order; from the fifth labelled line on, color stays 0 (fully transparent) and the title
        // is empty.
        for (int i = 0; i <= dividerCount; i++) {
            //各个刻度
            canvas.drawLine(mLeftInterval, mHeight - mBottomInterval - (myInterval * i), mLeftInterval + mxInterval * 31,
                    mHeight - mBottomInterval - (myInterval * i), axisPaint);

            // 每5格标注一个等级
            if (i % 5 == 0 && i != 0) {
               int color = 0;
                String title = "";
                if(j==0) {
                    color = Color.parseColor("#20a871");
                    title = "正常";

                }else if(j==1){
                    color = Color.parseColor("#96c0ec");
                    title = "偏高";
                }else if(j==2){
                    color = Color.parseColor("#ffe599");
                    title = "异常";
                }else if(j==3){
                    color = Color.parseColor("#ff3d3d");
                    title = "危险";
                }
                j++;
                axisTextPaint.setColor(color);
                canvas.drawText(title, 0, mHeight - mBottomInterval - (myInterval * i), axisTextPaint);
            }

        }

        // X坐标刻度
        int[] vXPoints = new int[32];
        for (int i = 0; i < 32; i++) {
            //各个刻度
            float xTextWidth = axisPaint.measureText(i + "") / 2;
            float xfloat = mxInterval * i + mLeftInterval - xTextWidth;
            vXPoints[i] = (int) (xfloat + xTextWidth);
            float xvfloat = mxInterval * i + mLeftInterval;
            canvas.drawLine(xvfloat, mHeight - mBottomInterval, xvfloat,
                    mHeight - mBottomInterval - myInterval * dividerCount, axisPaint);
            if(i == 0){

                canvas.drawText(starttime,xfloat,mHeight - mBottomInterval+mYAxisFontSize,axisTextPaint);
            }else if(i==30){
                // The end label is pulled left by one font size as well as by the half-width
                // shift.
                canvas.drawText(endtime,xfloat-mYAxisFontSize,mHeight - mBottomInterval+mYAxisFontSize,axisTextPaint);
            }
        }


        // 数据检测
        if (mYAxis.size() == 0) {
            Log.e(TAG, "数据异常");
            return;
        }
        // Values are scaled into dividerCount − 1 intervals, e.g. 48 px × 19 = 912 for 20
        // dividers.
        int max = myInterval * (dividerCount - 1); // Y轴最大刻度
        // 绘制数据矩形
        axisPaint.setColor(mLineColor);
        for (int i = 0; i < (mYAxis.size() > 16 ? 16 : mYAxis.size()); i++) {
            // 通过当前项数据与最大数据占比关系，换算出当前项Y坐标
            int y = mHeight - (mBottomInterval + mYAxis.get(i) * max/maxYValue)  ;
            Rect mRect = new Rect();
            // Cells are two X intervals apart and one interval wide, leaving a one-interval gap
            // between them.
            mRect.left = mLeftInterval + i * 2*mxInterval;  // left座标
            mRect.right = mLeftInterval + i*2*mxInterval + mxInterval;  // right座标
            // Converts the height into a row counted from the top, minus one. With dividerCount
            // 20, myInterval 48, maxYValue 200 and value 100: the scaled height is 456, y − top =
            // 960 − 456 = 504, 504 / 48 = 10, so count = 9. This assumes mHeight was set from the
            // data in onMeasure.
            int count = ((y - mTopInterval)/ myInterval) - 1;
            // The cell is one grid row tall and snapped to row count, so its top edge lies on a
            // grid line rather than at the exact value.
            mRect.top = mTopInterval + count * myInterval;  // 上边坐标
            mRect.bottom = mRect.top + myInterval;  // 底边坐标
            // 按所在格数选择颜色
            int color;
            // Rows are counted from the top, so a larger count means a cell lower on the chart;
            // row 15 and below is green, rows 10 to 14 blue, rows 5 to 9 yellow, and the example's
            // count 9 is yellow.
            if (15 <= count) {
                color = Color.parseColor("#20a871");

            } else if (10 <= count && count< 15) {
                color = Color.parseColor("#96c0ec");
            } else if (5 <= count && count< 10) {
                color = Color.parseColor("#ffe599");
            } else if (count > 5){
                return;
            } else{
                color = Color.parseColor("#ff3d3d");
            }
            axisPaint.setColor(color);
            // On API levels below LOLLIPOP no cells are drawn at all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.drawRect(mRect.left, mRect.top, mRect.right, mRect.bottom, axisPaint);
            }
        }

    }


    /**
     * Keeps the caller's list reference; later edits to the list show up on the next draw.
     */
    public void setYItem(ArrayList<Integer> yItem) {
        this.mYAxis = yItem;
    }

    public void setTime(String starttime, String endtime) {
        this.starttime = starttime;
        this.endtime = endtime;
    }

    /**
     * Sets the divisor used when scaling each value; zero would make onDraw divide by zero once
     * data is present.
     */
    public void setMaxYValue(int maxYValue) {
        this.maxYValue = maxYValue;
    }
}
