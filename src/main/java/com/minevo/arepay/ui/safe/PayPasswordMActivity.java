/*
 * Opens a password dialog when the change row is tapped and compares what is typed with the
 * payment password SPHelper keeps on the device; no request is sent. A match opens
 * SetPayPasswordActivity and closes this screen, and a miss clears the dialog for another try.
 */
package com.minevo.arepay.ui.safe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.dialog.PayPassWordDailog;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;

/**
 * Changes the payment password: the current one is checked first, then a new one is set on
 * SetPayPasswordActivity.
 */
public class PayPasswordMActivity extends BaseActivity {
    @Inject(R.id.llChangePayPsw)
    LinearLayout llChangePayPsw;

    private PayPassWordDailog passWordDailog;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_pay_password_m);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onSetListener() {
        llChangePayPsw.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.llChangePayPsw) {
            showPassWordDialog();
        }
    }

    /**
     * The dialog is built once and reused, but its listener is set again on each open.
     */
    private void showPassWordDialog() {
        if (passWordDailog == null) {
            passWordDailog = new PayPassWordDailog(this);
        }
        passWordDailog.setListener(new PayPassWordDailog.Listener() {
            @Override
            public void onConfirm(String inputPwd) {
                super.onConfirm(inputPwd);
                if (inputPwd.equals(SPHelper.getPayPsw())) {
                    passWordDailog.dismiss();
                    // Clearing the field makes the next open build a fresh dialog instead of
                    // reusing this one.
                    passWordDailog = null;
                    startActivity(new Intent(PayPasswordMActivity.this, SetPayPasswordActivity.class));
                    // Because of finish(), back from the new screen skips this one.
                    finish();
                } else {
                    showToast("密码输入错误，请重新输入");
                    // The dialog stays open with its digits cleared, so the user can retype at
                    // once.
                    passWordDailog.clearPsw();
                }
            }
        });
        passWordDailog.show();
        passWordDailog.setPayMoneyViewGone();
    }

    public void back(View v) {
        onBackPressed();
    }
}
