/*
 * A bottom sheet with two share choices, send to a friend and share to moments. Each choice is
 * forwarded to the Listener when one is set. Neither choice dismisses the dialog, so the caller
 * has to do it.
 */
package com.minevo.arepay.ui.share;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseDialog;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.inject.Inject;

public class ShowShareDialog extends BaseDialog {
    @Inject(R.id.llSendToF)
    LinearLayout llSendToF;// 发送至好友
    @Inject(R.id.llShareWxq)
    LinearLayout llShareWxq;//分享微信圈


    public ShowShareDialog(Context context) {
        super(context);
    }

    @Override
    protected void onSetContentView() {
        // Hides the system bottom navigation on this dialog's window before the content view is
        // set.
        CommonUtil.hideBottomUIMenu(getWindow());
        setContentView(R.layout.dialog_share_central);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0f, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        llShareWxq.setOnClickListener(this);
        llSendToF.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llShareWxq:
                if(listener!=null){listener.onShareWxq();}
                break;
            case R.id.llSendToF:
                if(listener!=null){listener.onSendToF();}
                break;
        }
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    /**
     * Empty default bodies let a caller override only one of the two choices.
     */
    public static class Listener {
        public void onShareWxq() {
        }

        public void onSendToF() {
        }
    }
}
