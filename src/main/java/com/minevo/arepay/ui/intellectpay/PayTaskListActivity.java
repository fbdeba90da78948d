/*
 * A screen that lists repayment tasks in five tabs: all, not started, in progress, cancelled and
 * ended. Each tab is a fragment inside a ViewPager that is linked to a SlidingTabLayout.
 * afterOnCreate builds the fragments into mFragments in the same order as mTitles. The pager
 * adapter reads both by position, so the two must stay aligned. A watermark is shown over the
 * activity right after its layout is set.
 */
package com.minevo.arepay.ui.intellectpay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.config.Constant;
import com.minevo.arepay.ui.intellectpay.taskfragments.AllTaskFragment;
import com.minevo.arepay.ui.intellectpay.taskfragments.CancledFragment;
import com.minevo.arepay.ui.intellectpay.taskfragments.CompleteFragment;
import com.minevo.arepay.ui.intellectpay.taskfragments.OnGoingFragment;
import com.minevo.arepay.ui.intellectpay.taskfragments.UnStartFragment;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.widget.Watermark;
import com.minevo.segment.SlidingTabLayout;

import java.util.ArrayList;

public class PayTaskListActivity extends BaseActivity {
    @Inject(R.id.slidingTabLayout)
    SlidingTabLayout slidingTabLayout;
    @Inject(R.id.vp)
    ViewPager viewPager;

    /**
     * The tab order here must match the order in which initTaskFragment adds fragments. Otherwise
     * a title labels the wrong list.
     */
    public static String[] mTitles = {"全部", "未开始", "进行中", "已取消", "已结束"};

    /**
     * Stays -1 until afterOnCreate copies the title count. That happens before the adapter is
     * attached, so getCount reports five pages.
     */
    int length=-1;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_pay_task_list);
        Watermark.getInstance().show(this, Constant.getWatermark());
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        length=mTitles.length;
        initTaskFragment();
    }

    private void initTaskFragment() {
        allTaskFragment=new AllTaskFragment();
        unStartFragment=new UnStartFragment();
        onGoingFragment=new OnGoingFragment();
        cancledFragment=new CancledFragment();
        completeFragment=new CompleteFragment();
        mFragments.add(allTaskFragment);
        mFragments.add(unStartFragment);
        mFragments.add(onGoingFragment);
        mFragments.add(cancledFragment);
        mFragments.add(completeFragment);
        MyPagerAdapter adapter=new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The pager opens on the "all" tab.
        viewPager.setCurrentItem(0);
        slidingTabLayout.setViewPager(viewPager);
    }

    private AllTaskFragment allTaskFragment;
    private UnStartFragment unStartFragment;
    private OnGoingFragment onGoingFragment;
    private CancledFragment cancledFragment;
    private CompleteFragment completeFragment;
    ArrayList<Fragment> mFragments = new ArrayList<>();

    private class MyPagerAdapter extends FragmentPagerAdapter {


        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return length;


        }
        @Override
        public CharSequence getPageTitle(int position) {

            return mTitles[position];
        }

        /**
         * Returns the prebuilt instance for the position instead of creating a new one.
         * FragmentPagerAdapter calls this only when it holds no fragment for that position yet.
         */
        @Override
        public Fragment getItem(int position) {
                return mFragments.get(position);
        }
        /**
         * Because super is not called, pages that scroll out of range are not detached. All five
         * fragments and their views stay attached while the activity lives.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //不销毁页面，保留已创建的Fragment
        }
    }
    @Override
    protected void onSetListener() {

    }

    /**
     * Public and taking a View so a layout's onClick attribute can refer to it. It behaves like
     * the system back key.
     */
    public void back(View v) {
        onBackPressed();
    }
}
