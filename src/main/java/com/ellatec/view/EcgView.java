/*
 * A custom view that draws a scrolling waveform. Callers push points through AddPoint, which
 * shifts every stored point left by a fixed step, appends the new one, keeps at most 251 points
 * and requests a redraw. onDraw then joins neighbouring points with white lines. Both methods lock
 * the view, so adding and drawing never overlap.
 */
package com.ellatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.bangqu.base.activity.BangquApplication;

import java.util.ArrayList;
import java.util.List;

public class EcgView extends View {

	/**
	 * Horizontal step per added point, using integer division: a width of 1080 gives 4 pixels.
	 */
	private int X_INTERVAL = BangquApplication.width/270;
	public int Height = 0;
	private Paint paint = new Paint();
	private List<Point> listpoints;

	public EcgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(BangquApplication.width/216);
		paint.setAntiAlias(true);
		listpoints = new ArrayList<Point>();
	}

	public EcgView(Context context) {
		this(context, null);
	}

	public EcgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public synchronized void AddPoint(Point point) {
		// At 251 points the oldest is dropped before appending, so the size stays at 251.
		if (listpoints.size() > 250) {
			listpoints.remove(0);
			for (int i = 0; i < listpoints.size(); i++) {
				if (i == 0) {
					listpoints.get(i).x -= X_INTERVAL - 2;
				} else {
					listpoints.get(i).x -= X_INTERVAL;
				}
			}
			listpoints.add(point);
		} else {
			for (int i = 0; i < listpoints.size(); i++) {
				listpoints.get(i).x -= X_INTERVAL;
			}
			listpoints.add(point);
		}
		// postInvalidate lets points be added from a non-UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawCurve(canvas);
	}

	// 绘制波形
	private synchronized void drawCurve(Canvas canvas) {
		Height = getHeight();
		if (listpoints != null && listpoints.size() >= 2) {
			// Walks from the newest point backward, drawing each segment from point i to point
			// i-1.
			for (int i = listpoints.size() - 1; i > 1; i--) {
				canvas.drawLine(listpoints.get(i).x, listpoints.get(i).y,
						listpoints.get(i - 1).x, listpoints.get(i - 1).y, paint);
			}
		}
	}
}
