/*
 * Collects the old password and the new one twice, checks them on the device, posts them to
 * UpdatePassword and ends the session on a "00" reply. Only emptiness and the match between the
 * two new entries are checked here, and all input is trimmed first. The member id comes from the
 * login data held by SPHelper.
 */
package com.minevo.arepay.ui.safe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minevo.arepay.HomeTabActivity;
import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;

import cn.jpush.android.api.JPushInterface;

/**
 * Changes the login password; on success the stored login is cleared and the user logs in again.
 */
public class ChangePassWordActivity extends BaseActivity {
    @Inject(R.id.etOldPwd)
    EditText etOldPwd;
    @Inject(R.id.etNewPwd)
    EditText etNewPwd;
    @Inject(R.id.etNewPwdRep)
    EditText etNewPwdRep;
    @Inject(R.id.tvConfirm)
    TextView tvConfirm;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_change_password);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onSetListener() {
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvConfirm) {
            changePassword();
        }
    }

    /**
     * The checks run in field order and stop at the first failure, each with its own toast.
     * Example: old "abc", new "123456" and repeat "123457" pass the three empty checks and stop at
     * the mismatch.
     */
    private void changePassword() {
        // Trimming means " 123456 " is sent as "123456", so spaces around a password never become
        // part of it.
        String oldPassword = etOldPwd.getText().toString().trim();
        String password = etNewPwd.getText().toString().trim();
        String passwordConfirm = etNewPwdRep.getText().toString().trim();
        if (CommonUtil.isEmpty(oldPassword)) {
            showToast("请输入原密码");
            return;
        }
        if (CommonUtil.isEmpty(password)) {
            showToast("请设置6~12位为数字、字母密码");
            return;
        }
        if (CommonUtil.isEmpty(passwordConfirm)) {
            showToast("请输入密码，两次输入需保持一致");
            return;
        }
        if (!password.equals(passwordConfirm)) {
            showToast("两次输入不一致");
            return;
        }
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        param.add("oldpassword", oldPassword);
        param.add("password", password);
        showLoading("提交中", this);
        HttpUtils.getInstance().method("UpdatePassword").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable ex) {
                super.onException(ex);
                dismissLoading();
            }

            // Unlike the exception path, this does not dismiss the loading view at once: on
            // success it stays up to show the reply's message until the delayed step runs.
            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                try {
                    ResponseResult resp = GsonUtil.GsonToBean(result, ResponseResult.class);
                    if ("00".equals(resp.getStatus())) {
                        // As after a logout: the message stays 500 ms, then home opens the login
                        // screen in a new task.
                        showLoading(resp.getMsg(), ChangePassWordActivity.this);
                        // Clearing the stored data and stopping push happen at once, before the
                        // 500 ms delay, so the old login is gone before the message closes.
                        SPHelper.clearAllData();
                        JPushInterface.stopPush(ChangePassWordActivity.this);
                        tvConfirm.postDelayed(() -> {
                            dismissLoading();
                            Intent intent = new Intent(ChangePassWordActivity.this, HomeTabActivity.class);
                            intent.putExtra("showLogin", true);
                            // NEW_TASK together with CLEAR_TASK drops every activity in the task,
                            // so back cannot return to screens that used the old login.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }, 500);
                    } else {
                        // Any other status just closes the loading view; no message is shown here.
                        dismissLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void back(View v) {
        onBackPressed();
    }
}
