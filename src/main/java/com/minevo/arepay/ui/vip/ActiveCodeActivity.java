/*
 * Shows a member's activation codes in three swipeable tabs, each backed by its own
 * ActiveCodeFragment in a ViewPager. The tab position decides the filter passed to getActiveCode:
 * position 0 sends an empty string, 1 sends "0" and 2 sends "1". The first tab is loaded right
 * after setup. Later loads happen whenever a tab is tapped or a page is swiped to.
 */
package com.minevo.arepay.ui.vip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.segment.OnTabSelectListener;
import com.minevo.segment.SlidingTabLayout;

import java.util.ArrayList;

public class ActiveCodeActivity extends BaseActivity {

    @Inject(R.id.slidingTabLayout)
    SlidingTabLayout slidingTabLayout;

    @Inject(R.id.vp)
    ViewPager viewPager;

    /**
     * Tab titles; their count fixes how many fragments are created, and their order must match the
     * filter chosen per position in both listeners below.
     */
    public static String[] mTitles = {
            "全部",
            "未激活",
            "已使用"};

    ArrayList<Fragment> mFragments = new ArrayList<>();

    /**
     * Holds only the last fragment created in the loop; the listeners reach fragments through
     * mFragments by position.
     */
    ActiveCodeFragment activeCodeFragment;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_active_code);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        for (int i = 0; i < mTitles.length; i++) {
            activeCodeFragment = new ActiveCodeFragment();
            mFragments.add(activeCodeFragment);
        }
        slidingTabLayout.setViewPager(viewPager, mTitles, ActiveCodeActivity.this, mFragments);
        slidingTabLayout.setIndicatorCornerRadius(5);
        slidingTabLayout.setCurrentTab(0);

        ((ActiveCodeFragment) mFragments.get(0)).getActiveCode("");

        slidingTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Same position-to-filter mapping as onPageSelected; a tap and a swipe each
                // trigger a reload of the selected page.
                if (position == 0) {
                    ((ActiveCodeFragment) mFragments.get(position)).getActiveCode("");
                } else if (position == 1) {
                    ((ActiveCodeFragment) mFragments.get(position)).getActiveCode("0");
                } else if (position == 2) {
                    ((ActiveCodeFragment) mFragments.get(position)).getActiveCode("1");
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    ((ActiveCodeFragment) mFragments.get(position)).getActiveCode("");
                } else if (position == 1) {
                    ((ActiveCodeFragment) mFragments.get(position)).getActiveCode("0");
                } else if (position == 2) {
                    ((ActiveCodeFragment) mFragments.get(position)).getActiveCode("1");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void onSetListener() {

    }

    public void back(View v) {
        onBackPressed();
    }
}
