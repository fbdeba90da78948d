package com.minevo.segment;

/** Taps on the tabs of a {@link SlidingTabLayout}. */
public interface OnTabSelectListener {
    /** A tab other than the current one was tapped; the pager has moved to it. */
    void onTabSelect(int position);

    /** The current tab was tapped again. */
    void onTabReselect(int position);
}
