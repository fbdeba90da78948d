/*
 * Binds a debit card with a single BindSettleCard request. The request uses the card number from
 * the intent, the typed phone number, and the name and certificate number from saved login data.
 * Confirming first requires a locally stored pay password and sends the user to set one if it is
 * missing, but it never asks the user to enter it. On status "00" the server message is shown for
 * half a second after a half-second delay, then the screen returns to CardListActivity.
 */
package com.minevo.arepay.ui.bindcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.ui.safe.SetPayPasswordActivity;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.QuickClickUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;

public class AddDebitCardActivity extends BaseActivity {
    @Inject(R.id.bankName)
    TextView tvBankName;
    @Inject(R.id.tvConfirm)
    TextView tvConfirm;
    @Inject(R.id.bankCardNum)
    EditText bankCardNum;
    private TipDialog tipDialog;
    String bankName = "";
    String memberid = "";
    String bankcardnumber = "";
    String mobilenumber = "";
    String accountname = "";
    String certificatenumber = "";
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        tvBankName.setText(bankName);
    }

    @Override
    protected void onSetListener() {
        tvConfirm.setOnClickListener(this);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        bankName = intent.getStringExtra("bank_card_name");
        bankcardnumber = intent.getStringExtra("bank_card_no");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_add_debit);
    }

    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The click goes on only when QuickClickUtil.isFastClick returns true.
        if (!QuickClickUtil.isFastClick())
            return;
        switch (v.getId()){
            case R.id.tvConfirm:
                // An empty stored pay password shows the tip dialog and blocks binding.
                if (CommonUtil.isEmpty(SPHelper.getPayPsw())){
                    showTipDialog();
                }else{
                    bindDebitCard();
                }

                break;
        }
    }

    private void showTipDialog() {
        if (tipDialog == null)
            tipDialog = new TipDialog(this);
        tipDialog.setContent("为保证交易安全，请设置交易密码");
        tipDialog.setListener(new TipDialog.Listener() {
            @Override
            public void onConfirm() {
                // Confirming closes the tip and opens the screen for setting a pay password.
                super.onConfirm();
                tipDialog.dismiss();
                Intent intent = new Intent(AddDebitCardActivity.this, SetPayPasswordActivity.class);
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

    private void bindDebitCard() {
        memberid = SPHelper.getLoginData().getData().getMemberid();
        // The phone number sent as mobilenumber is read from the bankCardNum field, and only its
        // emptiness is checked.
        mobilenumber = bankCardNum.getText().toString().trim();
        accountname = SPHelper.getLoginData().getData().getName();
        certificatenumber = SPHelper.getLoginData().getData().getCertificatenumber();
        if (CommonUtil.isEmpty(mobilenumber)){
            showToast("请输入银行预留手机号码");
            return;
        }
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", memberid);
        // The card number is the one from the intent and is not checked here.
        param.add("bankcardnumber", bankcardnumber);
        param.add("mobilenumber", mobilenumber);
        param.add("accountname", accountname);
        param.add("certificatenumber", certificatenumber);
        showLoading("正在绑定", this);
        HttpUtils.getInstance().method("BindSettleCard")
                .params(param)
                .executePost(new HttpUtils.HttpListener() {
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
                                    // A null parse result is handled the same way as a status
                                    // other than "00".
                                    String status = baseResponse == null ? null : baseResponse.getStatus();
                                    if ("00".equals(status)){
                                        // On success the server message replaces the loading text
                                        // for another 500 ms before navigating.
                                        showLoading(baseResponse.getMsg(), AddDebitCardActivity.this);
                                        tvConfirm.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissLoading();
                                                Intent intent = new Intent(AddDebitCardActivity.this, CardListActivity.class);
                                                // CLEAR_TOP brings back an existing CardListActivity
                                                // in the task and removes the screens above it;
                                                // finish() also closes this one.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }, 500);
                                    }else {
                                        // A failed status just closes the loading dialog and shows
                                        // no message.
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
