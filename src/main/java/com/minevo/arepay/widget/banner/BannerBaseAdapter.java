/*
 * Keeps its own copy of the item list and builds one page view per item through the subclass's
 * createView. Each page reports down and up/cancel touches without consuming them, so its click
 * listener still fires and reports the item. getItemPosition returns POSITION_NONE, which makes
 * the pager destroy and re-create every page after setData.
 */
package com.minevo.arepay.widget.banner;

import android.annotation.SuppressLint;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of items, one page each; reports touches and taps on a page to the
 * OnPageTouchListener.
 */
public abstract class BannerBaseAdapter<T> extends PagerAdapter {
    private final List<T> mData = new ArrayList<>();
    private OnPageTouchListener<T> mListener;

    protected abstract View createView(ViewGroup container, T t);

    public void setData(List<T> data) {
        mData.clear();
        // Later changes to the caller's list don't reach the pager until setData is called again;
        // a null list throws.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnPageTouchListener(OnPageTouchListener<T> listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The listeners capture position, and that stays valid because any data change rebuilds
        // all pages.
        final T t = mData.get(position);
        View view = createView(container, t);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mListener != null) {
                    int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_DOWN) {
                        mListener.onPageDown(position);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        mListener.onPageUp(position);
                    }
                }
                // Returning false leaves the view's normal click handling running, so onPageClick
                // still follows an up.
                return false;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // id is the page view's id, View.NO_ID unless createView set one.
                    mListener.onPageClick(position, t, v.getId());
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, which is also why isViewFromObject
        // can compare by identity.
        container.removeView((View) object);
    }

    /** Pages are rebuilt when the data changes. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public interface OnPageTouchListener<T> {
        void onPageDown(int pos);

        void onPageUp(int pos);

        void onPageClick(int pos, T t, int id);
    }
}
