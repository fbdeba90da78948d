/*
 * Builds one TextView tab per page of a ViewPager's adapter and registers itself as the pager's
 * page-change listener. Page scrolls update the current index and scroll fraction, from which
 * onDraw slides a rounded 2 dp bar between tabs. Page selection recolours the texts and scrolls
 * the row so the chosen tab is centred. Tab taps move the pager and report to an optional
 * OnTabSelectListener. setViewPager, with the pager's adapter already set, must run before taps or
 * setCurrentTab.
 */
package com.minevo.segment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of tabs bound to a ViewPager, titled by the pager adapter's page titles, with an indicator under the
 * current one. The tabs share the width when they fit and scroll when they don't.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private static final int SELECTED_COLOR = 0xff27a4ff;
    private static final int UNSELECTED_COLOR = 0xff666666;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF indicatorRect = new RectF();
    private final float density;
    private ViewPager viewPager;
    private OnTabSelectListener onTabSelectListener;
    /**
     * Index of the leftmost page in view, and how far (0 to 1) the pager has moved from it toward
     * the next; onDraw reads both.
     */
    private int currentTab;
    private float currentOffset;
    private float indicatorCornerRadius;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // Keeps the tab row at least as wide as this view, so the weighted tabs can spread over
        // spare width.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default, and the indicator is drawn there.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Removing first keeps a repeated call from registering this view twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        currentTab = viewPager.getCurrentItem();
        tabsContainer.removeAllViews();
        // Count and titles are read once here, so a later change to the adapter needs another
        // setViewPager.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        updateTabs();
    }

    /** Gives the pager an adapter over the fragments, titled by titles, then binds to it. */
    public void setViewPager(ViewPager viewPager, final String[] titles, FragmentActivity activity, final ArrayList<Fragment> fragments) {
        // Serves fragments and titles by position, so titles needs at least as many entries as
        // fragments.
        viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        setViewPager(viewPager);
    }

    /** In dp. */
    public void setIndicatorCornerRadius(float radius) {
        // Kept in pixels: 2 dp at density 3 gives 6 px.
        indicatorCornerRadius = radius * density;
        invalidate();
    }

    public void setCurrentTab(int position) {
        viewPager.setCurrentItem(position);
    }

    public void setOnTabSelectListener(OnTabSelectListener onTabSelectListener) {
        this.onTabSelectListener = onTabSelectListener;
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) (15 * density);
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compared with the pager rather than currentTab, which also moves mid-swipe.
                // setCurrentItem delivers onPageSelected before onTabSelect runs.
                if (viewPager.getCurrentItem() != position) {
                    viewPager.setCurrentItem(position);
                    if (onTabSelectListener != null) {
                        onTabSelectListener.onTabSelect(position);
                    }
                } else if (onTabSelectListener != null) {
                    onTabSelectListener.onTabReselect(position);
                }
            }
        });
        // WRAP_CONTENT with weight 1 means that when the tabs fit, spare width is split equally;
        // when they don't, each keeps its text width and the row scrolls.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
    }

    private void updateTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == currentTab ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Swiping from page 1 to 2 keeps position 1 while the offset grows toward 1. Text colours
        // stay until onPageSelected.
        currentTab = position;
        currentOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        currentOffset = 0;
        updateTabs();
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab by subtracting half the spare width from its left edge: width 1080,
            // tab at 900 and 200 wide gives 900 - 440 = 460. The scroll view clamps this to its
            // range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        // No tab at this index, as before setViewPager or with an empty adapter, so nothing is
        // drawn.
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentTab + 1);
        // The edges move toward the next tab's: left 100 and right 200, with the next tab at 200
        // to 320 and offset 0.5, gives 150 to 260.
        if (next != null && currentOffset > 0) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        float inset = 10 * density;
        // 10 dp is trimmed from each side over the bottom 2 dp; at density 2 the example above
        // becomes 170 to 240.
        indicatorRect.set(left + inset, getHeight() - 2 * density, right - inset, getHeight());
        canvas.drawRoundRect(indicatorRect, indicatorCornerRadius, indicatorCornerRadius, indicatorPaint);
    }
}
