package com.minevo.arepay.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minevo.arepay.utils.inject.InjectUtil;

/**
 * Base for every tab and page: onCreateView runs onSetContentView, field injection from the root
 * view, afterOnCreate and onSetListener in that order, as BaseActivity does for screens.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Set only by setContentView, which subclasses must call in onSetContentView. onCreateView
     * inflates it immediately after.
     */
    private int layoutResId;
    private View rootView;

    protected abstract void onSetContentView();

    protected abstract void afterOnCreate(Bundle savedInstanceState);

    protected abstract void onSetListener();

    protected void setContentView(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onSetContentView();
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        rootView = inflater.inflate(layoutResId, container, false);
        // Injection runs before afterOnCreate, so injected views are already set there.
        InjectUtil.injectObjectFields(this, rootView);
        afterOnCreate(savedInstanceState);
        onSetListener();
        // A ViewPager marks its current page visible before the page has a view.
        if (getUserVisibleHint()) {
            onVisible();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that setUserVisibleHint skips onVisible while no view exists.
        rootView = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before the view exists is handled by the check in onCreateView, so
        // each showing calls onVisible once.
        if (isVisibleToUser && rootView != null) {
            onVisible();
        }
    }

    /**
     * Called each time this fragment's page is shown in a ViewPager (and once when a fragment
     * outside a ViewPager gets its view).
     */
    public void onVisible() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The host screen; before this fragment is attached (callers load fresh fragments right after
     * creating them) the screen in front stands in.
     */
    private BaseActivity getBaseActivity() {
        // The host, or the screen in front, must be a BaseActivity, or this cast throws
        // ClassCastException. The result is null when no screen is in front.
        return (BaseActivity) (getActivity() != null ? getActivity() : App.getCurActivity());
    }

    public void showToast(String msg) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showToast(msg);
        }
    }

    public void showLoading(String msg, Activity activity) {
        BaseActivity host = getBaseActivity();
        if (host != null) {
            // A null activity argument falls back to the host.
            host.showLoading(msg, activity != null ? activity : host);
        }
    }

    public void dismissLoading() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.dismissLoading();
        }
    }

    public void showCommonDialog(String content, Activity activity) {
        BaseActivity host = getBaseActivity();
        if (host != null) {
            host.showCommonDialog(content, activity);
        }
    }
}
