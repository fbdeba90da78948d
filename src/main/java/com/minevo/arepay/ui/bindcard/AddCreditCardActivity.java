/*
 * Binds a credit card in two round trips. The bank name and card number arrive in the intent. The
 * user enters the reserved phone number and security code, and picks the expiry month, bill day
 * and repay day. Requesting a code posts BindTradeCard; on status "00" the screen keeps the
 * returned bindcardid and starts a 60-second countdown. Confirming needs a locally stored pay
 * password, a non-empty bindcardid and a matching password entry. Then ConfirmBindTradeCard is
 * posted with bindcardid and the typed code, and on success the screen returns to CardListActivity
 * after two half-second delays.
 */
package com.minevo.arepay.ui.bindcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.dialog.PayPassWordDailog;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.IdentifyCreditResponse;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.ui.safe.SetPayPasswordActivity;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.CountDownTimerUtils;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.QuickClickUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.TimeUtil;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.datepick.DatePickerDialog2;
import com.minevo.datepick.DatePickerDialog3;

import java.util.List;

public class AddCreditCardActivity extends BaseActivity {
    @Inject(R.id.bankName)
    TextView tvBankName;
    @Inject(R.id.bankCardPhone)
    EditText bankCardPhone;
    @Inject(R.id.tvSafeCode)
    EditText tvSafeCode;
    @Inject(R.id.tvValidate)
    TextView tvValidate;
    @Inject(R.id.tvBillday)
    TextView tvBillday;
    @Inject(R.id.tvRepayDay)
    TextView tvRepayDay;
    @Inject(R.id.tvIdentifyCode)
    EditText tvIdentifyCode;
    @Inject(R.id.tvGetIdentify)
    TextView tvGetIdentify;
    @Inject(R.id.tvConfirm)
    TextView tvConfirm;
    @Inject(R.id.llVaDay)
    LinearLayout llVaDay;
    @Inject(R.id.llBillday)
    LinearLayout llBillday;
    @Inject(R.id.llRepday)
    LinearLayout llRepday;
    /**
     * These request values are fields because the date dialogs fill validdate, billday and
     * repayday at different times. Confirming later reads the bindcardid and verifycode set by
     * earlier steps.
     */
    String bankName = "";
    String memberid = "";
    String bankcardnumber = "";
    String mobilenumber = "";
    String accountname = "";
    String certificatenumber = "";
    String securitycode = "";
    String validdate = "";
    String billday = "";
    String repayday = "";
    String bindcardid = "";
    String verifycode = "";

    private PayPassWordDailog passWordDailog;
    private TipDialog tipDialog;
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // bankName is filled in onGetIntent, so this shows the intent's name only if that hook has
        // already run.
        tvBankName.setText(bankName);
    }

    @Override
    protected void onSetListener() {
        tvGetIdentify.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        llVaDay.setOnClickListener(this);
        llBillday.setOnClickListener(this);
        llRepday.setOnClickListener(this);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        bankName = intent.getStringExtra("bank_card_name");
        bankcardnumber = intent.getStringExtra("bank_card_no");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_add_credit);
    }

    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The handler goes on only when QuickClickUtil.isFastClick returns true; otherwise the
        // click is dropped.
        if (!QuickClickUtil.isFastClick())
            return;
        switch (v.getId()){
            case R.id.llVaDay:
                // Each picker starts from today's date, as TimeUtil.getDateForString parses it
                // from the current short date string.
                showStartDateDialog2(TimeUtil.getDateForString(TimeUtil.getStringDateShort()), tvValidate);
                break;
            case R.id.llBillday:
                showStartDateDialog3(TimeUtil.getDateForString(TimeUtil.getStringDateShort()), tvBillday);
                break;
            case R.id.llRepday:
                showStartDateDialog3(TimeUtil.getDateForString(TimeUtil.getStringDateShort()), tvRepayDay);
                break;
            case R.id.tvGetIdentify:
                getIdentifyCode();
                break;
            case R.id.tvConfirm:
                // Without a stored pay password the user is sent to set one, and nothing is bound.
                if (CommonUtil.isEmpty(SPHelper.getPayPsw())){
                    showTipDialog();
                }else {
                    verifycode = tvIdentifyCode.getText().toString().trim();
                    // An empty bindcardid means no BindTradeCard reply has succeeded yet, so there
                    // is nothing to confirm the typed code against.
                    if (CommonUtil.isEmpty(bindcardid))
                        showToast("请先获取验证码");
                    else
                        showPassWordDialog();
                }

                break;
        }
    }

    private void showPassWordDialog() {
        // The dialog is created lazily, and its listener is replaced on each show. After a correct
        // entry the field is nulled, so the next confirmation builds a new dialog.
        if (passWordDailog == null)
            passWordDailog = new PayPassWordDailog(this);
        passWordDailog.setListener(new PayPassWordDailog.Listener(){
            @Override
            public void onConfirm(String inputPwd) {
                super.onConfirm(inputPwd);
                // The entry is compared with the locally stored pay password. A mismatch shows a
                // toast, clears the entry and leaves the dialog open.
                if (inputPwd.equals(SPHelper.getPayPsw())){
                    passWordDailog.dismiss();
                    passWordDailog = null;
                    bindCreditCard();
                }else {
                    Toast.makeText(AddCreditCardActivity.this, "密码输入错误，请重新输入", Toast.LENGTH_SHORT).show();
                    passWordDailog.clearPsw();
                }
            }
        });
        passWordDailog.show();
        passWordDailog.setPayMoneyViewGone();
    }

    private void showStartDateDialog2(List<Integer> startDate, final TextView tvDate) {
        // The initial selection is each part of today's date minus one.
        DatePickerDialog2.Builder builder = new DatePickerDialog2.Builder(this);
        builder.setOnDateSelectedListener(new DatePickerDialog2.OnDateSelectedListener() {

            @Override
            public void onDateSelected(int[] dates) {
                // For year 2031 and month 7 the label reads 2031-07; months above 9 are not
                // padded.
                String date = dates[0] + "-" + (dates[1]>9?dates[1]:("0" + dates[1]));
                tvDate.setText(date);
                // The stored expiry is month then two-digit year: year 2031, month 7 gives 0731.
                // It takes the year's digits after the first two, so it assumes a four-digit year.
                validdate = (dates[1]>9?dates[1]:("0" + dates[1]))+String.valueOf(dates[0]).substring(2);
            }
        }).setSelectYear(startDate.get(0) - 1)
                .setSelectMonth(startDate.get(1) - 1);
        builder.create().show();
    }

    private void showStartDateDialog3(List<Integer> startDate, final TextView tvDate) {
        DatePickerDialog3.Builder builder = new DatePickerDialog3.Builder(this);
        builder.setOnDateSelectedListener(new DatePickerDialog3.OnDateSelectedListener() {

            @Override
            public void onDateSelected(int[] dates) {
                // Only dates[0] is used. It is displayed padded to two digits but stored unpadded,
                // so day 5 shows as 05 and is sent as 5.
                String date = (dates[0]>9?dates[0]:("0" + dates[0]))+"";
                tvDate.setText((date));
                // The target view's id decides which field gets the day, so one dialog serves both
                // the bill-day and repay-day rows.
                switch (tvDate.getId()){
                    case R.id.tvBillday:
                        billday = dates[0]+"";
                        break;
                    case R.id.tvRepayDay:
                        repayday = dates[0]+"";
                        break;
                }

            }
        }).setSelectDay(startDate.get(2) - 1);

        builder.create().show();
    }



    private void getIdentifyCode() {
        // Name and certificate number come from saved login data. The card number is the one from
        // the intent and is not checked here.
        memberid = SPHelper.getLoginData().getData().getMemberid();
        mobilenumber = bankCardPhone.getText().toString().trim();
        accountname = SPHelper.getLoginData().getData().getName();
        certificatenumber = SPHelper.getLoginData().getData().getCertificatenumber();
        securitycode = tvSafeCode.getText().toString().trim();
        // Checks run in the order phone, security code, expiry, bill day, repay day; the first
        // empty value shows its toast and stops the request.
        if (CommonUtil.isEmpty(mobilenumber)){
            showToast("请输入银行预留手机号码");
            return;
        }
        if (CommonUtil.isEmpty(securitycode)){
            showToast("请输入卡背面数字后三位");
            return;
        }
        if (CommonUtil.isEmpty(validdate)){
            showToast("请选择有效期");
            return;
        }
        if (CommonUtil.isEmpty(billday)){
            showToast("请选择账单日");
            return;
        }
        if (CommonUtil.isEmpty(repayday)){
            showToast("请选择还款日");
            return;
        }
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", memberid);
        param.add("mobilenumber", mobilenumber);
        param.add("bankcardnumber", bankcardnumber);
        param.add("accountname", accountname);
        param.add("certificatenumber", certificatenumber);
        param.add("securitycode", securitycode);
        param.add("validdate", validdate);
        param.add("billday", billday);
        param.add("repayday", repayday);
        showLoading("正在获取中", this);
        HttpUtils.getInstance().method("BindTradeCard")
                .params(param)
                .executePost(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable t) {
                        super.onException(t);
                        dismissLoading();
                    }

                    @Override
                    public void onHttpSuccess(String response) {
                        super.onHttpSuccess(response);
                        dismissLoading();
                        try {
                            IdentifyCreditResponse baseResponse = GsonUtil.GsonToBean(response, IdentifyCreditResponse.class);
                            String msg = baseResponse.getMsg();
                            // The server message is shown whatever the status.
                            showToast(msg);
                            // Only status "00" starts the countdown and stores a new bindcardid,
                            // which unlocks confirming. Any other status leaves the earlier
                            // bindcardid unchanged.
                            if ("00".equals(baseResponse.getStatus())){
                                deal();
                                bindcardid = baseResponse.getData().getBindcardid();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private CountDownTimerUtils mCountDownTimerUtils;
    private void deal() { //验证码倒计时
        // One timer is created and reused; it counts down 60000 ms in 1000 ms steps on the
        // get-code view.
        if (mCountDownTimerUtils == null)
            mCountDownTimerUtils = new CountDownTimerUtils(tvGetIdentify, 60000, 1000, R.color.white);
        mCountDownTimerUtils.start();
    }

    private void showTipDialog() {
        if (tipDialog == null)
            tipDialog = new TipDialog(this);
        tipDialog.setContent("为保证交易安全，请设置交易密码");
        tipDialog.setListener(new TipDialog.Listener() {
            @Override
            public void onConfirm() {
                // Confirming closes the tip and opens the screen for setting a pay password; this
                // screen stays underneath.
                super.onConfirm();
                tipDialog.dismiss();
                Intent intent = new Intent(AddCreditCardActivity.this, SetPayPasswordActivity.class);
                startActivity(intent);
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }


    private void bindCreditCard() {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("bindcardid", bindcardid);
        param.add("verifycode", verifycode);
        showLoading("正在绑定", this);
        HttpUtils.getInstance().method("ConfirmBindTradeCard")
                .params(param)
                .executePost(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable t) {
                        super.onException(t);
                        dismissLoading();
                    }

                    @Override
                    public void onHttpSuccess(final String response) {
                        super.onHttpSuccess(response);
                        try {
                            // The try covers only posting the runnable; parsing runs 500 ms later,
                            // outside it.
                            tvConfirm.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ResponseResult baseResponse = GsonUtil.GsonToBean(response, ResponseResult.class);
                                    String status = baseResponse.getStatus();
                                    if ("00".equals(status)){
                                        // On success the server message replaces the loading text
                                        // for another 500 ms before navigating.
                                        showLoading(baseResponse.getMsg(), AddCreditCardActivity.this);
                                        tvConfirm.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissLoading();
                                                Intent intent = new Intent(AddCreditCardActivity.this, CardListActivity.class);
                                                // CLEAR_TOP brings back an existing CardListActivity
                                                // in the task and removes the screens above it;
                                                // finish() also closes this one.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }, 500);
                                    }else {
                                        // Any status other than "00" just closes the loading
                                        // dialog and shows no message.
                                        dismissLoading();
                                    }
                                }
                            }, 500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


}
