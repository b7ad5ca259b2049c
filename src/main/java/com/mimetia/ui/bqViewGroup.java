/*
 * Lays out children in two passes that must agree. onMeasure walks the visible children left to
 * right, starts a new row when the next child would pass the available width, and records the
 * widest row and the total height. onLayout repeats the same walk against the final width to place
 * each child. Gone children are skipped in both passes, and one fixed gap separates both children
 * and rows.
 */
package com.mimetia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A flow layout: children are placed left to right and wrap onto a new row when a row is full.
 * Used for the tab chips, the search history and the colour swatches.
 */
public class bqViewGroup extends ViewGroup {
    private final int spacing;

    public bqViewGroup(Context context) {
        this(context, null);
    }

    public bqViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 8 dp gap is converted to pixels once. For example, at density 2.75 it is (int) 22.0
        // = 22.
        spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // An UNSPECIFIED width sets no limit, so all children stay on one row while measuring.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = 0, y = 0, rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The x > 0 check stops a child wider than the row from wrapping again and again; such
            // a child sits alone on its row.
            if (!unbounded && x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += w + spacing;
            // x carries a trailing gap, which is taken off for the width. For example, children 50
            // and 30 wide with an 8 px gap give x = 96 and widest = 88.
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, h);
        }
        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // The height is the last row's top plus its tallest child; resolveSize then fits both sums
        // to the parent's specs.
        int height = resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // child.layout takes positions relative to this view, so the right limit is computed from
        // the view's own width.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Same wrap rule as onMeasure, counted from the left padding, so rows break where
            // measuring expected them to.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
