/*
 * Registers a new account face to face. The screen collects a mobile number, an SMS code and a
 * password typed twice, and shows the logged-in user's own mobile number as the invite code.
 * Tapping the code button posts GetCheckCode and, on status "00", starts a countdown on that
 * button. Tapping commit checks the fields in order and posts Register behind a loading overlay.
 * Both taps pass through QuickClickUtil first, and every tap rereads the text views into the
 * string fields, so those fields hold only the values of the last attempt.
 */
package com.minevo.arepay.ui.share;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.CountDownTimerUtils;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.QuickClickUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.widget.ClearEditText;

public class FacetofResgistActivity extends BaseActivity {

    @Inject(R.id.etNewMobile)
    ClearEditText etNewMobile;
    @Inject(R.id.etIdentifyCode)
    ClearEditText etIdentifyCode;
    @Inject(R.id.tvBtnGetIdentify)
    TextView tvBtnGetIdentify;
    @Inject(R.id.passwordEdt)
    EditText passwordEdt;
    @Inject(R.id.newPwRep)
    EditText newPwRep;
    @Inject(R.id.newShareCode)
    TextView newShareCode;
    @Inject(R.id.commitBtn)
    TextView commitBtn;
    private CountDownTimerUtils mCountDownTimerUtils;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_facetoface_register);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The invite code comes from the stored login data when the screen opens, so login data
        // must exist before this activity starts; register() later reads the code back from this
        // view.
        newShareCode.setText(SPHelper.getLoginData().getData().getMobilenumber());
    }

    @Override
    protected void onSetListener() {
        tvBtnGetIdentify.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Handling continues only when QuickClickUtil.isFastClick() returns true; otherwise the
        // tap is dropped before any request is built.
        if (!QuickClickUtil.isFastClick()) return;
        switch (v.getId()) {
            case R.id.tvBtnGetIdentify://获取验证码
                getIdentifyCode();
                break;
            case R.id.commitBtn://注册
                register();
                break;
        }
    }

    /**
     * 获取验证码
     */
    String mobilenumber = "";

    private void getIdentifyCode() {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        // Shared with register(), which overwrites it with the field's current text.
        mobilenumber = etNewMobile.getText().toString().trim();
        param.add("mobilenumber", mobilenumber);
        // Sent as the constant "1" on every code request from this screen.
        param.add("useobject", "1");
        HttpUtils.getInstance()
                .method("GetCheckCode").params(param)
                .executePost(new HttpUtils.HttpListener() {
                    @Override
                    public void onHttpSuccess(String result) {
                        super.onHttpSuccess(result);
                        try {
                            ResponseResult resp = GsonUtil.GsonToBean(result, ResponseResult.class);
                            // Only status "00" starts the countdown and shows the toast. Any other
                            // status, or a body that fails to parse, leaves the button unchanged
                            // and shows no message.
                            if ("00".equals(resp.getStatus())) {
                                deal();
                                showToast("发送验证码成功，请查收");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void deal() {
        // The timer is created on the first successful send and then reused, so later sends
        // restart the same timer on the same button with 60000 and 1000 as its total and step.
        if (mCountDownTimerUtils == null) {
            mCountDownTimerUtils = new CountDownTimerUtils(tvBtnGetIdentify
                    , 60000, 1000,R.color.main_color);
        }
        mCountDownTimerUtils.start();
    }

    /**
     * 注册
     */
    String verifycode = "";
    String password = "";
    String invitecode = "";
    String passwordConfirm = "";

    private void register() {
        // Each value is trimmed, so the passwords "abc123 " and "abc123" count as equal and
        // "abc123" is sent.
        mobilenumber = etNewMobile.getText().toString().trim();
        verifycode = etIdentifyCode.getText().toString().trim();
        password = passwordEdt.getText().toString().trim();
        invitecode = newShareCode.getText().toString().trim();
        passwordConfirm = newPwRep.getText().toString().trim();
        // The checks run in this order and stop at the first failure with its own toast: mobile,
        // code, password, confirmation, then equality. No request is made until all of them pass.
        if (CommonUtil.isEmpty(mobilenumber)) {
            showToast("请输入手机号");
            return;
        }
        if (CommonUtil.isEmpty(verifycode)) {
            showToast("请输入验证码");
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
        param.add("mobilenumber", mobilenumber);
        param.add("verifycode", verifycode);
        param.add("password", password);
        param.add("invitecode", invitecode);
        // This overlay is dismissed by onException, by the non-"00" branch, or 500 ms after the
        // success text appears.
        showLoading("注册中",this);
        HttpUtils.getInstance()
                .method("Register").params(param)
                .executePost(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable ex) {
                        super.onException(ex);
                        dismissLoading();
                    }

                    @Override
                    public void onHttpSuccess(String result) {
                        super.onHttpSuccess(result);
                        try {
                            // Parsing happens inside the delayed runnable, outside this try block;
                            // an empty body parses to null there.
                            commitBtn.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ResponseResult resp = GsonUtil.GsonToBean(result, ResponseResult.class);
                                    // The null check covers a body that parses to nothing. Any
                                    // status other than "00" just closes the overlay, without a
                                    // message.
                                    if (resp != null && "00".equals(resp.getStatus())) {
                                        showLoading("注册成功",FacetofResgistActivity.this);
                                        commitBtn.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissLoading();
                                            }
                                        },500);
                                    } else {
                                        dismissLoading();
                                    }
                                }
                            },500);
                        } catch (Exception e) {
                            dismissLoading();
                            e.printStackTrace();
                        }
                    }
                });
    }


    public void back(View view) {
        onBackPressed();
    }
}
