/*
 * Measures and places children in rows, wrapping to a new row when the next child's width with
 * margins would pass the available width. onMeasure and onLayout apply the same wrap rule, so the
 * measured height matches the rows laid out; both skip GONE children. Children need this class's
 * LayoutParams, whose margins count in every width and height.
 */
package com.ellatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Flow layout: children are placed left to right and wrap onto a new row when the width runs
 * out; gravity places each child vertically within its row (TOP, CENTER_VERTICAL or BOTTOM).
 */
public class FluidLayout extends ViewGroup {
    private int gravity = Gravity.TOP;

    public FluidLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width there is no limit, so nothing wraps and all children form one
        // row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0, y = 0, rowH = 0, w = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE) continue;
            measureChildWithMargins(c, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) c.getLayoutParams();
            int cw = c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int ch = c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // x > 0 keeps the first child of a row on that row even when it alone is wider than
            // max. Example: max 100, children 40, 40, 40 wide: x goes 40, 80, then 80 + 40 > 100
            // starts row two.
            if (bounded && x > 0 && x + cw > max) {
                y += rowH;
                x = 0;
                rowH = 0;
            }
            x += cw;
            rowH = Math.max(rowH, ch);
            w = Math.max(w, x);
        }
        // Height is the finished rows (y) plus the last row's height; width is the widest row;
        // resolveSize fits each to its spec.
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowH + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // max is the right edge measured from the left, since x starts at the left padding rather
        // than zero.
        int max = r - l - getPaddingRight(), n = getChildCount(), y = getPaddingTop(), i = 0;
        while (i < n) {
            // One row: find how many children fit and the row height, then place them.
            int x = getPaddingLeft(), rowH = 0, j = i;
            for (; j < n; j++) {
                View c = getChildAt(j);
                if (c.getVisibility() == GONE) continue;
                LayoutParams lp = (LayoutParams) c.getLayoutParams();
                int cw = c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                // On a break, j is the first child that did not fit and starts the next row; the
                // first visible child is always taken, so each pass advances.
                if (x > getPaddingLeft() && x + cw > max) break;
                x += cw;
                rowH = Math.max(rowH, c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            x = getPaddingLeft();
            for (; i < j; i++) {
                View c = getChildAt(i);
                if (c.getVisibility() == GONE) continue;
                LayoutParams lp = (LayoutParams) c.getLayoutParams();
                int ch = c.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                int v = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                // Example: row height 50, child height 30: CENTER_VERTICAL moves it down 10,
                // BOTTOM by 20, anything else leaves it at the top.
                int top = y + lp.topMargin + (v == Gravity.CENTER_VERTICAL ? (rowH - ch) / 2 : v == Gravity.BOTTOM ? rowH - ch : 0);
                c.layout(x + lp.leftMargin, top, x + lp.leftMargin + c.getMeasuredWidth(), top + c.getMeasuredHeight());
                x += c.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            y += rowH;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins are copied when the source has them; otherwise only width and height carry over.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }
}
