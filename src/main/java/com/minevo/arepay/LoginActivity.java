/*
 * Checks the two fields and posts them to the "Login" method. On status "00" it stores the reply
 * and chains a "GetMemberStatus" request for the returned memberid. The loading dialog opened
 * before the login request is dismissed on that request's success or exception; the second request
 * runs without one. close() is reached only through the status request, so the screen ends with
 * RESULT_OK only after a "00" login, whether the status request answers or fails.
 */
package com.minevo.arepay;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.LoginResponse;
import com.minevo.arepay.response.MerStatusResponse;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;

/**
 * Logs in with mobile number and password; on success the reply is stored as the login and the
 * screen closes with RESULT_OK.
 */
public class LoginActivity extends BaseActivity {
    @Inject(R.id.etMobile)
    EditText etMobile;
    @Inject(R.id.etPassword)
    EditText etPassword;
    @Inject(R.id.tvLogin)
    TextView tvLogin;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void onSetListener() {
        tvLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvLogin) {
            login();
        }
    }

    private void login() {
        // Both values are trimmed before the emptiness checks and before being sent.
        String mobilenumber = etMobile.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        // The phone is checked first, so with both fields empty only its toast shows.
        if (CommonUtil.isEmpty(mobilenumber)) {
            showToast("请输入手机号");
            return;
        }
        if (CommonUtil.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("mobilenumber", mobilenumber);
        param.add("password", password);
        showLoading("登录中", this);
        HttpUtils.getInstance().method("Login").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                // A failed request only hides the loading dialog; the screen stays open for
                // another try.
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String res) {
                super.onHttpSuccess(res);
                dismissLoading();
                try {
                    ResponseResult result = GsonUtil.GsonToBean(res, ResponseResult.class);
                    if ("00".equals(result.getStatus())) {
                        // Stored at once: HttpUtils compares the reply's deviceid with the stored
                        // login right after this callback.
                        LoginResponse login = GsonUtil.GsonToBean(res, LoginResponse.class);
                        SPHelper.setLoginData(login);
                        loadMemberStatus(login.getData().getMemberid());
                    } else {
                        // Any status other than "00" shows the server's msg and keeps the screen
                        // open.
                        showToast(result.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The tabs read the stored member status without a check, so it is loaded before the screen
     * closes with RESULT_OK.
     */
    private void loadMemberStatus(String memberid) {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", memberid);
        HttpUtils.getInstance().method("GetMemberStatus").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                close();
            }

            @Override
            public void onHttpSuccess(String res) {
                super.onHttpSuccess(res);
                MerStatusResponse status = GsonUtil.GsonToBean(res, MerStatusResponse.class);
                if ("00".equals(status.getStatus())) {
                    SPHelper.setMerstatusData(status);
                }
                // Reached for any parsed reply, "00" or not, so a failed status lookup still ends
                // the login; only "00" replaces the stored status.
                close();
            }
        });
    }

    private void close() {
        // RESULT_OK tells the starting screen the login has been stored.
        setResult(RESULT_OK);
        finish();
    }

    public void back(View v) {
        onBackPressed();
    }
}
