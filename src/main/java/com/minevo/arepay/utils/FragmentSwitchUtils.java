package com.minevo.arepay.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Shows one of several pages in a container: a page is added the first time it is shown and
 * later only hidden and shown, so its state is kept.
 */
public class FragmentSwitchUtils {
    private final FragmentManager mManager;
    private final List<FragmentSwitchBean> mBeans;
    private final int mContainerId;
    private int mCurrent = -1;

    /**
     * @param context the FragmentActivity that holds the container
     */
    public FragmentSwitchUtils(Context context, List<FragmentSwitchBean> beans, int containerId) {
        // context must be a FragmentActivity, or this throws ClassCastException.
        mManager = ((FragmentActivity) context).getSupportFragmentManager();
        mBeans = beans;
        mContainerId = containerId;
    }

    public void switchFragment(int position) {
        FragmentTransaction transaction = mManager.beginTransaction();
        // Every other page already added is hidden, so only the page at position shows. A position
        // out of range hides all pages and is still stored as current.
        for (int i = 0; i < mBeans.size(); i++) {
            Fragment fragment = mBeans.get(i).fragment;
            if (i == position) {
                if (fragment.isAdded()) {
                    transaction.show(fragment);
                } else {
                    // The tag lets the fragment be found again with findFragmentByTag.
                    transaction.add(mContainerId, fragment, mBeans.get(i).tag);
                }
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        // committed at once, so isAdded() is right on the next switch
        transaction.commitNowAllowingStateLoss();
        mCurrent = position;
    }

    /**
     * Position of the page shown, -1 before the first switch.
     */
    public int reCurrFragmentPosition() {
        return mCurrent;
    }

    public static class FragmentSwitchBean {
        final Fragment fragment;
        final String tag;

        public FragmentSwitchBean(Fragment fragment, String tag) {
            this.fragment = fragment;
            this.tag = tag;
        }
    }
}
