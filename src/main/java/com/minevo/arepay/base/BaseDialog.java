/*
 * Base for the app's dialogs: onCreate runs a fixed template of layout, injection, view setup,
 * afterOnCreate and listeners, with each step supplied by a subclass. Window helpers size the
 * dialog as a share of the screen and set its gravity and animation. Toast and loading calls are
 * forwarded to the owning BaseActivity.
 */
package com.minevo.arepay.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.minevo.arepay.R;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.inject.InjectUtil;

@SuppressWarnings("all")
public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    /**
     * Owning activity; each constructor casts the context, so a context that is not a BaseActivity
     * throws ClassCastException at construction.
     */
    private BaseActivity mActivity;

    public BaseDialog(Context context) {
        // Defaults to the CommonDialog style.
        super(context, R.style.CommonDialog);
        mActivity = (BaseActivity) context;
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        mActivity = (BaseActivity) context;
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mActivity = (BaseActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection follows the layout and precedes initViews, so view setup sees the injected
        // fields.
        onSetContentView();
        injectView();
        initViews();
        afterOnCreate(savedInstanceState);
        onSetListener();
    }

    protected abstract void onSetContentView();

    protected abstract void initViews();

    protected abstract void afterOnCreate(Bundle savedInstanceState);

    protected abstract void onSetListener();

    public BaseActivity getThis() {
        return mActivity;
    }

    private void injectView() {
        InjectUtil.injectDialogFields(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Both public overloads always allow cancel on an outside touch; the two-argument one also
     * centres the dialog.
     */
    public void initWindow(float widthPercent, float heightPercent, int gravity) {
        initWindow(widthPercent, heightPercent, gravity, true);
    }

    public void initWindow(float widthPercent, float heightPercent) {
        initWindow(widthPercent, heightPercent, Gravity.CENTER, true);
    }

    /**
     * A percentage of 0 or less leaves that dimension unchanged; otherwise it scales the screen
     * size in pixels, so widthPercent 0.8 on a display 1080 pixels wide gives 864. Gravity 0 falls
     * back to centre, and the background is made transparent.
     */
    private void initWindow(float widthPercent, float heightPercent, int gravity,
                            boolean cancelable) {
        Window window = getWindow();
        WindowManager.LayoutParams p = null;
        if (window != null) {
            p = window.getAttributes();
            if (gravity == 0){
                window.setGravity(Gravity.CENTER);
            }else {
                window.setGravity(gravity);
            }
            window.setBackgroundDrawableResource(R.drawable.shape_transparent);
        }
        setCanceledOnTouchOutside(cancelable);

        if (p != null) {

            if (widthPercent > 0)
                p.width = (int) (CommonUtil.getDisplayMetrics(getContext()).widthPixels * widthPercent);
            if (heightPercent > 0)
                p.height = (int) (CommonUtil.getDisplayMetrics(getContext()).heightPixels * heightPercent);
            window.setAttributes(p);
        }
    }

    /**
     * Gravity 0 is treated as centre, as in initWindow.
     */
    public void setGravity(int gravity) {
        Window window = getWindow();
        if (window != null) {
            if (gravity == 0){
                window.setGravity(Gravity.CENTER);
            }else {
                window.setGravity(gravity);
            }
        }
    }

    public void setAnimate(int anim) {
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(anim);
        }
    }


    /**
     * Toast and loading calls go through the owning activity, so they share its single toast and
     * loading dialog.
     */
    public void showToast(String hint) {
        mActivity.showToast(hint);
    }

    public void showLoading(String hint, Activity activity) {
        mActivity.showLoading(hint, activity);
    }

    public void dismissLoading() {
        mActivity.dismissLoading();
    }
}
