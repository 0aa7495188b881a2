/*
 * Draws max stars from one shared path, each grey with a gold overlay clipped to its share of the
 * rating, and turns touches into a whole rating from 1 to max. The rating updates while the finger
 * moves, but the listener hears only on release.
 */
package com.ellatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ellatec.listener.ClearListener;

/**
 * A row of stars, filled up to the rating (fractions fill part of a star). A touch sets a whole
 * star count and reports it through ClearListener.clear; a disabled bar only displays.
 */
public class StarBarView extends View {
    private int max = 5;
    private float rating;
    private ClearListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();

    public StarBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStarMaxNumber(int max) {
        this.max = max;
        requestLayout();
        invalidate();
    }

    public void setStarRating(float rating) {
        this.rating = rating;
        invalidate();
    }

    public float getStarRating() {
        return rating;
    }

    public void setLinstener(ClearListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (18 * getResources().getDisplayMetrics().density);
        // Stars are square with a quarter-size gap. Example: height 40, max 5: 40 × 5 + 10 × 4 =
        // 240.
        setMeasuredDimension(resolveSize(size * max + size / 4 * (max - 1), widthMeasureSpec), size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float s = getHeight(), step = s * 1.25f;
        star.reset();
        // Ten points alternate between outer radius s/2 and inner radius s/5, 36 degrees apart
        // starting from the top, pushed down by 5% of s.
        for (int i = 0; i < 10; i++) {
            double a = Math.PI * i / 5 - Math.PI / 2;
            float r = i % 2 == 0 ? s / 2 : s / 5;
            float x = s / 2 + (float) (r * Math.cos(a)), y = s / 2 + 0.05f * s + (float) (r * Math.sin(a));
            if (i == 0) star.moveTo(x, y); else star.lineTo(x, y);
        }
        star.close();
        for (int i = 0; i < max; i++) {
            canvas.save();
            canvas.translate(i * step, 0);
            paint.setColor(Color.parseColor("#dddddd"));
            canvas.drawPath(star, paint);
            // Example: rating 3.5 gives star 3 a fill of 0.5, so gold covers its left half;
            // restore then undoes the translate and clip.
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                canvas.clipRect(0, 0, s * fill, s);
                paint.setColor(Color.parseColor("#ffb400"));
                canvas.drawPath(star, paint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Example: height 40, step 50, touch at x 130 gives 2 + 1 = 3; touches past either end are
        // clamped to 1 or max.
        int n = Math.max(1, Math.min(max, (int) (event.getX() / (getHeight() * 1.25f)) + 1));
        if (n != rating) {
            setStarRating(n);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.clear(n);
        }
        // Returning true keeps the rest of the gesture coming here, so moves and the final up
        // arrive.
        return true;
    }
}
