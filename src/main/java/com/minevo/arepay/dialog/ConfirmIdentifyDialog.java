/*
 * Asks the user to confirm an identity step, with a close control and a confirm button wired to a
 * ConfirmListener. Close dismisses the dialog and then calls onCancle. Confirm calls
 * onConfirm(true) and leaves the dialog open. The dialog is non-cancelable and consumes back key
 * presses in onKeyDown.
 */
package com.minevo.arepay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseDialog;
import com.minevo.arepay.utils.inject.Inject;

public class ConfirmIdentifyDialog extends BaseDialog {
    @Inject(R.id.rlClose)
    RelativeLayout rlClose;
    @Inject(R.id.btnConfirm)
    TextView btnConfirm;

    private ConfirmListener listener;

    public ConfirmIdentifyDialog(Context context) {
        super(context);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.confirm_identify_dialog);
    }

    @Override
    protected void initViews() {
        setAnimate(R.style.custom_dialog_anim);
    }

    @Override
    protected void onSetListener() {
        rlClose.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
            // Dismiss runs first, so the dialog is already closed when onCancle runs; with no
            // listener set, only the dismiss happens.
            case R.id.rlClose: {
                dismiss();
                if (listener != null) {
                    listener.onCancle();
                }
            }
            break;
            // The dialog is not dismissed on this path, so the listener decides when to close it.
            case R.id.btnConfirm: {
                if (listener != null) {
                    listener.onConfirm(true);
                }
            }
            break;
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

    /**
     * Reports cancellation before the default back handling, so onCancle fires ahead of any close
     * that super performs.
     */
    @Override
    public void onBackPressed() {
        if (listener != null) {
            listener.onCancle();
        }
        super.onBackPressed();
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onConfirm(boolean isConfirm);

        void onCancle();
    }
}
