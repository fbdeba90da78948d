/*
 * A bottom sheet that offers send to a friend, share to moments, save locally and cancel. Each of
 * the three actions is forwarded to the Listener when one is set, and the dialog stays open, so
 * the caller must dismiss it. Only cancel dismisses the dialog here.
 */
package com.minevo.arepay.ui.share;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseDialog;
import com.minevo.arepay.utils.inject.Inject;

public class ShareTypeDialog extends BaseDialog {
    @Inject(R.id.ivSendToF)
    TextView ivSendToF;// 发送至好友
    @Inject(R.id.ivShareToQ)
    TextView ivShareToQ;//分享至朋友圈
    @Inject(R.id.ivSaveToL)
    TextView ivSaveToL;//保存至本地
    @Inject(R.id.ivCancle)
    TextView ivCancle;//取消


    public ShareTypeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_sharetype);
    }

    @Override
    protected void initViews() {
        // Full width; a height factor of 0 keeps the window's own height. Same call as
        // ShowShareDialog.
        initWindow(1f, 0f, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        ivSendToF.setOnClickListener(this);
        ivShareToQ.setOnClickListener(this);
        ivCancle.setOnClickListener(this);
        ivSaveToL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // An action tapped while no listener is set does nothing.
        switch (v.getId()) {
            case R.id.ivSendToF:
                if(listener!=null){
                    listener.onSendToF();
                }
                break;
            case R.id.ivShareToQ:
                if(listener!=null){
                    listener.onShareToQ();
                }
                break;
            case R.id.ivSaveToL:
                if(listener!=null){
                    listener.onSaveToL();
                }
                break;
            case R.id.ivCancle:
                // Cancel dismisses the dialog directly and calls no listener method.
                dismiss();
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
     * Empty default bodies let a caller override only the actions it handles.
     */
    public static class Listener {
        public void onSendToF() {}
        public void onShareToQ() {}
        public void onSaveToL() {}
        public void onCancle() {}
    }
}
