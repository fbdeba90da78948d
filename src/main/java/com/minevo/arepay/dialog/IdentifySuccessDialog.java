/*
 * Shows a non-cancelable success notice with one confirm button and forwards its press to an
 * optional Listener. The back key is consumed, and this class contains no dismiss call, so the
 * listener's handler is where the caller closes the dialog.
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

public class IdentifySuccessDialog extends BaseDialog {
    @Inject(R.id.btnConfirm)
    TextView btnConfirm;
    private Listener listener;

    public IdentifySuccessDialog(Context context) {
        super(context);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_identify_success);
    }

    @Override
    protected void initViews() {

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

    /**
     * Every click that reaches here goes to onConfirm without a view id check; only btnConfirm is
     * registered, in onSetListener.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (listener!=null){
            listener.onConfirm();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public static class Listener {
        public void onConfirm() {
        }

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
