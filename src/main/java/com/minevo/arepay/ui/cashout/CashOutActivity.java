/*
 * Lets the member withdraw wallet balance to a bank card. The balance and default card come from a
 * CashDataBuilder intent extra, and the member may pick another card from CardListActivity.
 * Confirm runs a chain of steps: amount check, agreement checkbox, MemberWithdrawPreview request,
 * preview dialog, local pay-password check, then the MemberWalletWithdraw request. After a
 * successful withdrawal the shown balance is refreshed from GetMemberWallet. Any server popup
 * shown through showCommonDialog closes the screen when confirmed.
 */
package com.minevo.arepay.ui.cashout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minevo.arepay.R;
import com.minevo.arepay.WebViewActivity;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.config.Constant;
import com.minevo.arepay.dialog.CommonConfirmDialog;
import com.minevo.arepay.dialog.PayPassWordDailog;
import com.minevo.arepay.glide.GlideUtils;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.CardDataResponse;
import com.minevo.arepay.response.MerStatusResponse;
import com.minevo.arepay.response.PreviewResponse;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.ui.bindcard.CardListActivity;
import com.minevo.arepay.utils.CashierInputFilter;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.QuickClickUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.widget.Watermark;

import java.io.Serializable;

import org.json.JSONObject;

public class CashOutActivity extends BaseActivity implements Serializable {
    @Inject(R.id.tvCashOutAll)
    TextView tvCashOutAll;
    @Inject(R.id.tvCashOutMoney)
    EditText tvCashOutMoney;
    @Inject(R.id.tvCashAmount)
    TextView tvCashAmount;
    @Inject(R.id.ivCardLogo)
    ImageView ivCardLogo;
    @Inject(R.id.tvHint)
    TextView tvHint;
    @Inject(R.id.tvBankName)
    TextView tvBankName;
    @Inject(R.id.tvCardNum)
    TextView tvCardNum;
    @Inject(R.id.tvConfirm)
    TextView tvConfirm;
    @Inject(R.id.tvDetail)
    TextView tvDetail;
    @Inject(R.id.rlChooseOtherDebit)
    RelativeLayout rlChooseOtherDebit;
    @Inject(R.id.checkBox)
    CheckBox checkBox;
    @Inject(R.id.tvCheckedControl)
    TextView tvCheckedControl;
    @Inject(R.id.tvAgree)
    TextView tvAgree;
    private CommonConfirmDialog commonConfirmDialog;

    /**
     * Read from the "cashData" extra; stays null when the extra is absent, and a failed cast is
     * caught, so afterOnCreate skips filling the balance and card views.
     */
    CashDataBuilder cashDataBuilder;
    /**
     * Card picked in CardListActivity; once set, onCashOut sends its number instead of the
     * intent's card number.
     */
    CardDataResponse.DataBean debitData;

    private PreviewDialog previewDialog;
    private PayPassWordDailog passWordDailog;


    /**
     * Applied to the amount field in afterOnCreate, so typed input goes through CashierInputFilter
     * before it reaches the preview request.
     */
    InputFilter[] filters = {new CashierInputFilter()};
    /**
     * Withdrawable amount from the last successful GetMemberWallet call; stays empty until a
     * withdrawal succeeds.
     */
    String canwithdrawmoney = "";

    @Override
    protected void onGetIntent(Intent intent) {
        try {
            cashDataBuilder = (CashDataBuilder) intent.getSerializableExtra("cashData");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_cash_out);

        Watermark.getInstance().show(this, Constant.getWatermark());
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        tvCashOutMoney.setFilters(filters);
        if (cashDataBuilder != null) {
            // Appends the currency suffix to the raw string, e.g. "12.50" is shown as "12.50元".
            tvCashAmount.setText(String.format("%s元", cashDataBuilder.getMoney()));//余额
            setDebitData(cashDataBuilder.getBankName(), cashDataBuilder.getCardNum(), cashDataBuilder.getBankIcon());
        }
        // Runs on every creation; the popup it may open finishes the screen when confirmed.
        getMemberStatus();
    }

    private void setDebitData(String name, String cardNum, String iconUrl) {
        tvBankName.setText(name);
        tvCardNum.setText(CommonUtil.getCardString(cardNum));
        GlideUtils.showImgNoGlideCache(this, iconUrl, ivCardLogo, R.mipmap.icon_default_debit);
    }

    private void getMemberStatus() {

        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("memberid", SPHelper.getLoginData().getData().getMemberid());

        HttpUtils.getInstance().method("GetMemberStatus").params(requestParam).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                try {
                    MerStatusResponse statusResponse = GsonUtil.GsonToBean(response, MerStatusResponse.class);
                    // Acts only when status is "00" and ispopup is "1"; any other value, or a
                    // parse failure, leaves the screen open.
                    if ("00".equals(statusResponse.getStatus())) {
                        if ("1".equals(statusResponse.getData().getIspopup())) {
                            showCommonDialog(statusResponse.getData().getPopcontent(), CashOutActivity.this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts to the UI thread so HTTP callbacks can call it. Each call replaces the content and
     * listener on one shared dialog, and confirming always dismisses it and finishes this
     * activity.
     */
    @Override
    public void showCommonDialog(final String tips, final Activity activity) {
        if (activity == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Created once and reused, so a second call overwrites the text of a dialog
                    // that may still be showing.
                    if (commonConfirmDialog == null) {
                        commonConfirmDialog = new CommonConfirmDialog(activity);
                    }
                    commonConfirmDialog.setContent(tips);
                    commonConfirmDialog.setListener(new CommonConfirmDialog.Listener() {
                        @Override
                        public void onConfirm() {
                            super.onConfirm();
                            commonConfirmDialog.dismiss();
                            finish();
                        }
                    });
                    commonConfirmDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // A click is handled only when isFastClick returns true; otherwise it is dropped.
        if (!QuickClickUtil.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.tvCashOutAll) {
            try {
                // An exact string compare: "0.00" counts as no balance, but "0" or "0.0" would
                // still be copied into the field.
                if (!"0.00".equals(cashDataBuilder.getMoney())) {
                    tvHint.setVisibility(View.GONE);
                    tvCashOutMoney.setText(cashDataBuilder.getMoney());
                    // Puts the cursor after the copied amount, e.g. "12.50" puts it at index 5.
                    tvCashOutMoney.setSelection(cashDataBuilder.getMoney().length());
                } else {
                    // The hint is only shown again when the field is still empty, so amounts
                    // already typed stay untouched.
                    if (CommonUtil.isEmpty(tvCashOutMoney.getText().toString()))
                        tvHint.setVisibility(View.VISIBLE);
                    showToast("可提现余额不足");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.tvConfirm) {
            String price = tvCashOutMoney.getText().toString().trim();
            // Only emptiness is checked here; the amount format comes from the input filter, and
            // the checkbox rule is enforced in getMemberWithdrawPreview.
            if (CommonUtil.isEmpty(price)) {
                showToast("请输入提现金额");
                return;
            }

            getMemberWithdrawPreview(price);

        } else if (v.getId() == R.id.tvDetail) {
            startActivity(new Intent(this, CashOutListActivity.class));
        } else if (v.getId() == R.id.rlChooseOtherDebit) {
            Intent intent = new Intent(this, CardListActivity.class);
            intent.putExtra("key_quick", "1");
            // Request code 100 is the one onActivityResult handles; "key_quick" is also the extra
            // name the chosen card comes back under.
            startActivityForResult(intent, 100);
        } else if (v.getId() == R.id.tvCheckedControl) {
            checkBox.setChecked(!checkBox.isChecked());
        } else if (v.getId() == R.id.tvAgree) {
            Intent intent2 = new Intent();
            intent2.putExtra("url", "file:///android_asset/共享经济合作伙伴协议.html");
            intent2.setClass(this, WebViewActivity.class);
            startActivity(intent2);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 100 is handled; a cancelled pick or a null intent keeps
        // the current card.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        try {
                            // A missing or wrong-typed extra throws inside the try and is only
                            // logged.
                            debitData = (CardDataResponse.DataBean) data.getSerializableExtra("key_quick");
                            setDebitData(debitData.getBankname(), debitData.getBankcardnumber(), debitData.getBankicon());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Blocks the request until the agreement box is ticked. A status other than "00" opens no
     * dialog and gives no message.
     */
    private void getMemberWithdrawPreview(final String money) {
        if (!checkBox.isChecked()) {
            showToast("请确认勾选共享经济合作伙伴协议");
            return;
        }

        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        requestParam.add("withdrawmoney", money);

        HttpUtils.getInstance().method("MemberWithdrawPreview").params(requestParam).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                try {
                    PreviewResponse previewResponse = GsonUtil.GsonToBean(response, PreviewResponse.class);
                    if ("00".equals(previewResponse.getStatus())) {
                        showPreviewDialog(previewResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The dialog is built once and refilled from each preview. Confirm passes this same response
     * on to the password step.
     */
    private void showPreviewDialog(final PreviewResponse previewResponse) {
        if (previewDialog == null) {
            previewDialog = new PreviewDialog(this);
        }
        // Fee and tax point both come from the server's preview, not from local arithmetic.
        previewDialog.setTvWithdrawfee(previewResponse.getData().getWithdrawtaxpoint(), previewResponse.getData().getWithdrawfee());
        previewDialog.setWithdrawAmount(previewResponse.getData().getWithdrawmoney());
        previewDialog.setActualMoney(previewResponse.getData().getActualmoney());
        previewDialog.setListener(new PreviewDialog.PreviewDialogListener() {
            @Override
            public void onConfirm() {
                previewDialog.dismiss();
                showPassWordDialog(previewResponse);
            }

            @Override
            public void onCancle() {
                previewDialog.dismiss();
            }
        });
        previewDialog.show();

    }

    /**
     * The entered password is compared with the value SPHelper.getPayPsw returns. On a mismatch
     * the dialog stays open with its input cleared, and on a match the withdrawal uses the
     * previewed amount, not the text in the field.
     */
    private void showPassWordDialog(final PreviewResponse previewResponse) {
        if (passWordDailog == null) {
            passWordDailog = new PayPassWordDailog(this);
        }
        passWordDailog.setListener(new PayPassWordDailog.Listener() {
            @Override
            public void onConfirm(String psw) {
                super.onConfirm(psw);
                if (psw.equals(SPHelper.getPayPsw())) {
                    passWordDailog.dismiss();
                    onCashOut(previewResponse.getData().getWithdrawmoney());
                } else {

                    Toast.makeText(CashOutActivity.this, "密码输入错误，请重新输入", Toast.LENGTH_SHORT).show();
                    passWordDailog.clearPsw();

                }
            }
        });
        passWordDailog.show();
        passWordDailog.setPayMoneyViewGone();
    }

    /**
     * Uses the picked card when there is one, else the card from the intent. The loading indicator
     * stays up until the delayed runnable runs.
     */
    private void onCashOut(final String money) {
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        requestParam.add("withdrawmoney", money);
        requestParam.add("bankcardnumber", debitData != null ? debitData.getBankcardnumber() : cashDataBuilder.getCardNum());
        showLoading("正在提现中", this);
        HttpUtils.getInstance().method("MemberWalletWithdraw").params(requestParam).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(final String response) {
                super.onHttpSuccess(response);
                try {
                    // View.postDelayed runs the runnable on the main thread about 500 ms later, so
                    // the views can be updated there. Parsing errors inside the runnable are
                    // outside this try.
                    tvCashOutAll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            ResponseResult responseResult = GsonUtil.GsonToBean(response, ResponseResult.class);
                            // On "00" the field is cleared and the balance reloaded. The server
                            // message is shown whatever the status, and confirming it finishes the
                            // screen.
                            if ("00".equals(responseResult.getStatus())) {
                                tvCashOutMoney.setText(null);
                                getWalletAccount();
                            }
                            showCommonDialog(responseResult.getMsg(), CashOutActivity.this);

                        }
                    }, 500);
                } catch (Exception e) {
                    dismissLoading();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses the reply twice: once into ResponseResult for the status, and once as raw JSON to
     * read data.canwithdrawmoney.
     */
    private void getWalletAccount() {
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        HttpUtils.getInstance().method("GetMemberWallet").params(requestParam).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                try {
                    ResponseResult responseResult = GsonUtil.GsonToBean(response, ResponseResult.class);
                    if ("00".equals(responseResult.getStatus())) {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing "data" object makes optJSONObject return null; the call
                        // chained on it then throws, the catch logs it, and the label stays
                        // unchanged.
                        canwithdrawmoney = jsonObject.optJSONObject("data").optString("canwithdrawmoney", "");
                        // An empty value keeps the previous balance text.
                        if (!CommonUtil.isEmpty(canwithdrawmoney))
                            tvCashAmount.setText(String.format("%s元", canwithdrawmoney));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every clickable view routes to onClick, which tells them apart by view id.
     */
    @Override
    protected void onSetListener() {

        tvCheckedControl.setOnClickListener(this);
        tvAgree.setOnClickListener(this);
        tvCashOutAll.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvDetail.setOnClickListener(this);
        rlChooseOtherDebit.setOnClickListener(this);

        tvCashOutMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the hint in step with the field, including when "withdraw all" or a
                // successful withdrawal sets the text.
                if (!TextUtils.isEmpty(s.toString())) {
                    tvHint.setVisibility(View.GONE);
                } else
                    tvHint.setVisibility(View.VISIBLE);
            }
        });
    }

    public void back(View view) {
        onBackPressed();
    }
}
