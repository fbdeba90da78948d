/*
 * Collects the password twice through an on-screen keypad whose keys all use this activity as
 * their click listener, and PasswordEditText reports when the entry is full. The first full entry
 * is held in firstPsw and the second is compared with it. On a match the password is stored
 * through SPHelper, and a success dialog then closes the screen.
 */
package com.minevo.arepay.ui.safe;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.dialog.SetPayPWSuccessDialog;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.widget.PasswordEditText;

/**
 * Sets the payment password: six digits typed twice on the screen's keypad. It is kept on the
 * device only, where every payment screen checks it.
 */
public class SetPayPasswordActivity extends BaseActivity implements PasswordEditText.PasswordFullListener {
    @Inject(R.id.tvPswTip)
    TextView tvPswTip;
    @Inject(R.id.passwordEdt)
    PasswordEditText passwordEdt;
    @Inject(R.id.keyboard)
    LinearLayout keyboard;

    /**
     * null while the first entry is awaited; holds that entry while the repeat is awaited.
     */
    private String firstPsw;
    private SetPayPWSuccessDialog successDialog;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_set_pay_password);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        tvPswTip.setText("请设置6位数字交易密码");
    }

    @Override
    protected void onSetListener() {
        passwordEdt.setPasswordFullListener(this);
        setKeyListener(keyboard);
    }

    /**
     * Walks the keypad tree depth first and gives only leaf views the listener, so keys inside
     * nested rows are reached while the row containers get none.
     */
    private void setKeyListener(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setKeyListener(((ViewGroup) view).getChildAt(i));
            }
        } else {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Digit keys are TextViews, the delete key is the ImageView.
        if (v instanceof TextView) {
            // The key's own label is the digit added, so each digit key's text must be exactly
            // that digit.
            passwordEdt.addPassword(((TextView) v).getText().toString().trim());
        } else if (v instanceof ImageView) {
            passwordEdt.deletePassword();
        }
    }

    @Override
    public void passwordFull(String password) {
        // Cleared first, so either outcome starts the next entry empty.
        passwordEdt.setText("");
        if (firstPsw == null) {
            firstPsw = password;
            tvPswTip.setText("请再次输入交易密码");
        } else if (firstPsw.equals(password)) {
            SPHelper.setPayPsw(password);
            showSuccessDialog();
        } else {
            // A mismatch drops the first entry as well, so both must be typed again: 123456
            // followed by 123457 returns to the first prompt.
            firstPsw = null;
            tvPswTip.setText("请设置6位数字交易密码");
            showToast("两次输入不一致");
        }
    }

    private void showSuccessDialog() {
        if (successDialog == null) {
            successDialog = new SetPayPWSuccessDialog(this);
        }
        successDialog.setListener(new SetPayPWSuccessDialog.Listener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                successDialog.dismiss();
                finish();
            }
        });
        successDialog.show();
    }

    public void back(View v) {
        onBackPressed();
    }
}
