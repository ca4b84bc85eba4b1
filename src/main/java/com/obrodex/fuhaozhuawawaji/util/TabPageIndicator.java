/*
 * setTab builds one TextView per title in the strip, and setViewPager maps each selected page p to
 * tab p - 1. A tap or setCurrentPosition moves the pager to tab + 1 and selects that tab. select
 * is the one place that restyles every tab, scrolls the chosen tab toward the centre and redraws
 * the strip. The strip's dispatchDraw then paints the slider under child current. Each style
 * setter stores its value and reruns select(current).
 */
package com.obrodex.fuhaozhuawawaji.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * A scrolling strip of tab titles bound to a ViewPager: tab i shows page i + 1, the pager's first
 * page (the home list) having no tab, and the selected tab is drawn in its own text size and
 * colour over a slider line.
 */
public class TabPageIndicator extends HorizontalScrollView {
    private final LinearLayout strip;
    private final Paint sliderPaint = new Paint();
    private final int sliderHeight;
    private ViewPager viewPager;
    private int current;
    private float textSize = 14f;
    private float selectTextSize = 14f;
    private int selectTextColor = Color.BLACK;
    private int unSelectTextColor = Color.GRAY;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // 2 dp rounded to pixels, e.g. density 3 gives 6 px.
        sliderHeight = Math.round(2 * getResources().getDisplayMetrics().density);
        sliderPaint.setColor(Color.BLACK);
        strip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // current is -1 on the pager's first page, or past the last tab after a shorter
                // setTab; getChildAt gives null for such an index, so no slider is drawn.
                View tab = getChildAt(current);
                if (tab != null) {
                    // The slider spans the tab's left-to-right extent along the bottom
                    // sliderHeight pixels of the strip.
                    canvas.drawRect(tab.getLeft(), getHeight() - sliderHeight, tab.getRight(), getHeight(), sliderPaint);
                }
            }
        };
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTab(ArrayList<String> titles) {
        strip.removeAllViews();
        // 12 dp of horizontal padding on each side, e.g. 36 px at density 3.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.size(); i++) {
            // Tapping tab i calls setCurrentPosition(i), which shows page i + 1.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentPosition(position);
                }
            });
            strip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Keeps the earlier selection index; if the new list has fewer tabs, none is highlighted.
        select(current);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 gives -1, so no tab is selected; page 3 selects tab 2.
                select(position - 1);
            }
        });
    }

    /** Shows page position + 1 and selects its tab, tab position. */
    public void setCurrentPosition(int position) {
        if (viewPager != null) {
            // When the page changes, the listener above also calls select(position + 1 - 1), so
            // select runs twice with the same index and the same result.
            viewPager.setCurrentItem(position + 1);
        }
        select(position);
    }

    public void setSliderColor(int color) {
        sliderPaint.setColor(color);
        strip.invalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        select(current);
    }

    public void setSelectTextSize(float selectTextSize) {
        this.selectTextSize = selectTextSize;
        select(current);
    }

    public void setSelectTextColor(int selectTextColor) {
        this.selectTextColor = selectTextColor;
        select(current);
    }

    public void setUnSelectTextColor(int unSelectTextColor) {
        this.unSelectTextColor = unSelectTextColor;
        select(current);
    }

    private void select(int position) {
        current = position;
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            // Sizes are in sp, so the user's font scale applies.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == position ? selectTextSize : textSize);
            tab.setTextColor(i == position ? selectTextColor : unSelectTextColor);
        }
        View tab = strip.getChildAt(position);
        if (tab != null) {
            // The target puts the tab's centre at the view's centre: a tab at left 400 and width
            // 100 in a 300-wide view gives 400 - 100 = 300, and the tab then sits at 100..200.
            // HorizontalScrollView clamps the target to its scroll range, so tabs near either end
            // stay at the edge.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        // Redraws the strip so the slider moves under the new tab.
        strip.invalidate();
    }
}
