/*
 * Success dialog that can only be left through its confirm button: afterOnCreate turns off
 * cancelling and outside-touch cancelling, and onKeyDown swallows the back key. A confirm click
 * forwards to the Listener set with setListener, if one is set, and the dialog does not dismiss
 * itself.
 */
package com.minevo.arepay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseDialog;
import com.minevo.arepay.utils.inject.Inject;

public class SetPayPWSuccessDialog extends BaseDialog {

    @Inject(R.id.btnConfirm)
    TextView btnConfirm;


    public SetPayPWSuccessDialog(Context mContext) {
        super(mContext);
    }

    public static class Listener {

        /**
         * 点击确定的回调
         */
        public void onConfirm() {
        }

    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_setpw_success);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click routed here counts as confirm, since btnConfirm is the only view given this
        // listener.
        if (listener != null) {
            listener.onConfirm();
        }
    }

    @Override
    protected void onSetListener() {
        btnConfirm.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){//屏蔽返回
            // Returning true consumes the back key, so it never reaches the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击事件接口
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
