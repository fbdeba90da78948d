/*
 * Non-cancelable progress dialog with one message line, using the Custom_Progress theme.
 * setMessage stores the text and updates the label if it already exists, and afterOnCreate writes
 * the stored text.
 */
package com.minevo.arepay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseDialog;
import com.minevo.arepay.utils.inject.Inject;

public class CustomProgressDialog extends BaseDialog {
    @Inject(R.id.tv_message)
    private TextView tv_msg;
    private String msge;

    public CustomProgressDialog(Context context) {
        // The theme is fixed here; no constructor takes another one.
        super(context, R.style.Custom_Progress);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.progress_dialog);
    }

    @Override
    protected void onSetListener() {
    }

    @Override
    protected void initViews() {
        setAnimate(R.style.custom_dialog_anim);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // With no message set, a single space is shown instead of null.
        if (msge == null) {
            msge = " ";
        }
        tv_msg.setText(msge);
    }

    public void setMessage(String message) {
        this.msge = message;
        if (tv_msg != null) {
            tv_msg.setText(msge);
        }
    }

}
