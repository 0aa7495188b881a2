/*
 * Draws a fixed-size chart with two polylines, an up series and a down series. They sit over a
 * grid of horizontal lines, 32 vertical ticks, two dashed reference lines labelled 150 and 50, and
 * start and end time labels. The constructor reads sizes and the line color from the LineChartView
 * styled attributes, init builds the paints, and callers hand in data through setUpDown, setTime
 * and setMaxYValue. onMeasure switches to the data-driven size only once the down list is set. The
 * setters only store references and request no layout or redraw themselves.
 */
package com.ellatec.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.ellatec.R;

import java.util.ArrayList;

/**
 * 折线图视图
 */
public class BloodView extends View {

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
     * Text size for both axis paints; it is read in init, so it must already be set by the
     * three-argument constructor before init runs.
     */
    private float upFontSize;
    String starttime;
    String endtime;
    /**
     * Value that maps to the top of the plotting band; it is a divisor in onDraw, so it must be
     * nonzero before data is drawn.
     */
    private int maxYValue;

    private Paint linePaint; // 线条画笔
    /**
     * Paint for the down series, fixed to the same purple as the lower dashed reference line.
     */
    private Paint linePaint2;
    private Paint axisPaint; // 刻度画笔
    private Paint axisTextPaint; //文字画笔
    private Path mpolylinePath; // 绘制折线的轨迹
    private Path mpolylinePath2;
    /**
     * Up series; only the first 16 entries are drawn, one every two X intervals.
     */
    private ArrayList<Integer> up;
    private ArrayList<Integer> down;




    public BloodView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        // The cases are positions in R.styleable.LineChartView, the attribute set ChartView also
        // reads.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,R.styleable.LineChartView,defStyleAttr,0);

        int n = array.length();

        // Every attribute is visited, so an unset one takes the default named below.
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
                    upFontSize = array.getDimensionPixelSize(attr,
                            (int)TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));

                    break;

            }

        }

        array.recycle();  // 释放对象池

    }

    /**
     * Chains through the two-argument constructor, so init runs twice on this path and each run
     * replaces the paints with identical ones.
     */
    public BloodView(Context context) {
        this(context, null);
        init(context);
    }

    /**
     * Attributes are read by the three-argument constructor first, so init sees the final font
     * size and line color.
     */
    public BloodView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context);
    }

    /**
     * Builds the paints and paths from fields already filled by the constructor; changing the
     * color or font fields later does not reach these paints, except that onDraw reapplies
     * mLineColor to linePaint.
     */
    private void init(Context context) {
        // 刻度画笔设置
        axisPaint = new Paint();
        axisPaint.setTextSize(upFontSize);
        axisPaint.setColor(Color.parseColor("#999999"));
        // 文字画笔设置
        axisTextPaint = new Paint();
        axisTextPaint.setTextSize(upFontSize);
        axisTextPaint.setColor(Color.parseColor("#999999"));
        // 线条画笔设置
        linePaint = new Paint();
        linePaint.setColor(mLineColor);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(mStrokeWidth);
        mpolylinePath = new Path();

        linePaint2 = new Paint();
        linePaint2.setColor(Color.parseColor("#9900ff"));
        linePaint2.setAntiAlias(true);
        linePaint2.setStyle(Paint.Style.STROKE);
        linePaint2.setStrokeWidth(mStrokeWidth);
        mpolylinePath2 = new Path();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Ignores the measure spec for width: width is 31 X intervals plus both left margins, e.g.
     * mxInterval 48 and left 48 give 1488 + 96 = 1584 px.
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

        // Before data arrives the height follows the spec, while the width stays at its last
        // computed value, which is 0 on the first pass.
        mHeight = heightSize;
        // 数据检测
        if (null == down) {
            Log.d(TAG, "mWidth:" + mWidth + ",mHeight:" + mHeight + "down:" + down);
            setMeasuredDimension(mWidth, mHeight);
            return;
        }
        mWidth = 31 * mxInterval + mLeftInterval * 2;
        // Height is the top and bottom margins plus one X interval per divider, e.g. 48 + 48 + 5 ×
        // 48 = 336; myInterval is then set equal to mxInterval, so grid cells are square.
        mHeight = mTopInterval + mBottomInterval + dividerCount * mxInterval;
        myInterval = mxInterval;


        setMeasuredDimension(mWidth, mHeight);

    }


    /**
     * Draws the grid, the reference lines and labels, the X ticks and then the two series, in that
     * order so the lines paint over the grid.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // 绘制坐标刻度
        for (int i = 0; i <= dividerCount; i++) {
            //各个刻度
            canvas.drawLine(mLeftInterval, mHeight - mBottomInterval - (myInterval * i), mLeftInterval + mxInterval * 31,
                    mHeight - mBottomInterval - (myInterval * i), axisPaint);

        }
        // axisPaint is switched to a dashed stroke only for the two reference lines and is
        // restored below, so the next frame's grid and ticks come out solid grey.
        axisPaint.setColor(Color.parseColor("#ff3d3d"));
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setPathEffect(new DashPathEffect(new float[]{15, 5}, 0));
        // Integer math runs left to right: with myInterval 48 and dividerCount 5, 48 × 5 × 2 =
        // 480, then 480 / 3 = 160 px above the baseline; the 1/3 line below gives 240 / 3 = 80.
        canvas.drawLine(mLeftInterval, mHeight - mBottomInterval - (myInterval * dividerCount * 2/3), mLeftInterval + mxInterval * 31,
                mHeight - mBottomInterval - (myInterval * dividerCount * 2/3), axisPaint);
        axisPaint.setColor(Color.parseColor("#9900ff"));
        canvas.drawLine(mLeftInterval, mHeight - mBottomInterval - (myInterval * dividerCount * 1/3), mLeftInterval + mxInterval * 31,
                mHeight - mBottomInterval - (myInterval * dividerCount * 1/3), axisPaint);
        // The unit label sits one interval above the top grid line, inside the top margin.
        canvas.drawText("bp(mmHg)", 0, mHeight - mBottomInterval - (myInterval * (dividerCount + 1)), axisTextPaint);
        canvas.drawText("150", 0, mHeight - mBottomInterval - (myInterval * dividerCount * 2/3), axisTextPaint);
        canvas.drawText("50", 0, mHeight - mBottomInterval - (myInterval * dividerCount * 1/3), axisTextPaint);
        axisPaint.setStyle(Paint.Style.FILL);
        axisPaint.setPathEffect(null);
        axisPaint.setColor(Color.parseColor("#999999"));

        // X坐标刻度
        int[] vXPoints = new int[32];
        // 32 ticks at left + i × mxInterval for i = 0..31; only tick 0 gets the start time and
        // tick 30 the end time.
        for (int i = 0; i < 32; i++) {
            //各个刻度
            float xTextWidth = axisPaint.measureText(i + "") / 2;
            // Shifts left by half the width of the digit string of i, so a label drawn at xfloat
            // starts there.
            float xfloat = mxInterval * i + mLeftInterval - xTextWidth;
            vXPoints[i] = (int) (xfloat + xTextWidth);
            float xvfloat = mxInterval * i + mLeftInterval;
            canvas.drawLine(xvfloat, mHeight - mBottomInterval, xvfloat,
                    mHeight - mBottomInterval - myInterval * dividerCount, axisPaint);
            if(i == 0){

                canvas.drawText(starttime,xfloat,mHeight - mBottomInterval+upFontSize,axisTextPaint);
            }else if(i==30){
                canvas.drawText(endtime,xfloat,mHeight - mBottomInterval+upFontSize,axisTextPaint);
            }
        }


        // 数据检测
        if (down.size() == 0 || up.size() == 0) {
            Log.e(TAG, "数据异常");
            return;
        }
        // Values are scaled into dividerCount − 1 intervals, leaving the top grid row unused; for
        // 48 px and 5 dividers that is 192 px.
        int max = myInterval * (dividerCount - 1); // Y轴最大刻度
        // 绘制折线
        linePaint.setColor(mLineColor);
        // Both paths are cleared each frame; otherwise the points would pile up on the previous
        // frame's paths.
        mpolylinePath.reset();
        mpolylinePath2.reset();
        for (int i = 0; i < (up.size() > 16 ? 16 : up.size()); i++) {
            // 通过当前项数据与最大数据占比关系，换算出当前项Y坐标
            int y = mHeight - (mBottomInterval + up.get(i) * max/maxYValue)  ;
            if (i == 0) {
                mpolylinePath.moveTo(mLeftInterval, y);
            } else {
                // Points are two X intervals apart, so the 16th point (i = 15) lands on tick 30,
                // under the end time label.
                mpolylinePath.lineTo(mLeftInterval + 2 * mxInterval * i, y);
            }

        }
        canvas.drawPath(mpolylinePath, linePaint);

        // Same scaling as the up series, drawn with the purple paint.
        for (int i = 0; i < (down.size() > 16 ? 16 : down.size()); i++) {
            // 通过当前项数据与最大数据占比关系，换算出当前项Y坐标
            int y = mHeight - (mBottomInterval + down.get(i) * max/maxYValue)  ;
            if (i == 0) {
                mpolylinePath2.moveTo(mLeftInterval, y);
            } else {
                mpolylinePath2.lineTo(mLeftInterval + 2 * mxInterval * i, y);
            }

        }
        canvas.drawPath(mpolylinePath2, linePaint2);

    }


    /**
     * Stores the list references as given; later changes to these lists show up on the next draw.
     */
    public void setUpDown(ArrayList<Integer> up, ArrayList<Integer> down) {
        this.up = up;
        this.down = down;
    }

    /**
     * Both strings are drawn on every frame under ticks 0 and 30.
     */
    public void setTime(String starttime, String endtime) {
        this.starttime = starttime;
        this.endtime = endtime;
    }

    public void setMaxYValue(int maxYValue) {
        this.maxYValue = maxYValue;
    }
}
