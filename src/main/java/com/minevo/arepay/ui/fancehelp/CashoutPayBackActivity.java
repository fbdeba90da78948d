/*
 * Withdrawal screen that shows the source card and amount passed in the Intent, then runs a chain
 * of steps on confirm. A preview request goes to the server, and only a "00" status opens
 * PreviewDialog with the fee and amounts. Its confirm opens the pay-password dialog, a matching
 * password sends the withdrawal request, and the result message appears in a confirm dialog that
 * closes this screen when the status was "00". The three dialogs are created once and reused, with
 * listeners set again each time so they refer to the latest preview response.
 */
package com.minevo.arepay.ui.fancehelp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.dialog.CommonConfirmDialog;
import com.minevo.arepay.dialog.PayPassWordDailog;
import com.minevo.arepay.glide.GlideUtils;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.PreviewResponse;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.ui.cashout.PreviewDialog;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.QuickClickUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;

/**
 * 提现页
 */
public class CashoutPayBackActivity extends BaseActivity {

    @Inject(R.id.ivCardLogo)
    ImageView ivCardLogo;
    @Inject(R.id.tvBankName)
    TextView tvBankName;
    @Inject(R.id.tvCardNum)
    TextView tvCardNum;
    @Inject(R.id.tvCashOutMoney)
    TextView tvCashOutMoney;
    @Inject(R.id.tvDaoZhangCard)
    TextView tvDaoZhangCard;
    @Inject(R.id.tvConfirm)
    TextView tvConfirm;

    /**
     * These default to empty, but getStringExtra returns null for a missing extra, so after
     * onGetIntent any of them may be null.
     */
    String money = "";
    String bankname = "";
    String banknum = "";
    String bankIcon = "";
    String memberrepaybagid = "";
    String gatheringbankcardinfo = "";

    private PreviewDialog previewDialog;
    private PayPassWordDailog passWordDailog;
    private CommonConfirmDialog commonConfirmDialog;


    @Override
    protected void onGetIntent(Intent intent) {
        try {
            money = intent.getStringExtra("money");
            bankname = intent.getStringExtra("bankname");
            banknum = intent.getStringExtra("banknum");
            bankIcon = intent.getStringExtra("bankIcon");
            memberrepaybagid = intent.getStringExtra("memberrepaybagid");
            gatheringbankcardinfo = intent.getStringExtra("gatheringbankcardinfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_cashout_payback);
    }

    /**
     * Uses the fields filled by onGetIntent; the card number is formatted by
     * CommonUtil.getCardString, and icon_default_credit is passed as the default logo image.
     */
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        try {
            tvBankName.setText(bankname);
            tvCardNum.setText(CommonUtil.getCardString(banknum));
            tvCashOutMoney.setText(money);
            tvDaoZhangCard.setText(String.format("到账卡：%s", gatheringbankcardinfo));
            GlideUtils.showImgNoGlideCache(this, bankIcon, ivCardLogo, R.mipmap.icon_default_credit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSetListener() {
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The handler continues only when QuickClickUtil.isFastClick() returns true; otherwise the
        // tap is ignored.
        if (!QuickClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tvConfirm:
                try {
                    // The amount is the trimmed displayed text, which afterOnCreate set from the
                    // money extra.
                    getMemberWithdrawPreview(tvCashOutMoney.getText().toString().trim(), memberrepaybagid, gatheringbankcardinfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The member id comes from the saved login data. The preview sends gatheringbankcardinfo,
     * while the later withdrawal request sends banknum as bankcardnumber. On a status other than
     * "00", or a parse failure, nothing is shown.
     */
    private void getMemberWithdrawPreview(String withdrawMoney, String memberRepayBagId, String gatheringBankCardInfo) {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        param.add("withdrawmoney", withdrawMoney);
        param.add("gatheringbankcardinfo", gatheringBankCardInfo);
        param.add("memberrepaybagid", memberRepayBagId);
        HttpUtils.getInstance().method("MemberRepayBagWithdrawPreview").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                try {
                    final PreviewResponse previewResponse = GsonUtil.GsonToBean(result, PreviewResponse.class);
                    if ("00".equals(previewResponse.getStatus())) {
                        showPreviewDialog(previewResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showPreviewDialog(final PreviewResponse previewResponse) {
        if (previewDialog == null) {
            previewDialog = new PreviewDialog(this);
        }
        // An empty tax rate makes the dialog show the fee-only sentence.
        previewDialog.setTvWithdrawfee("", previewResponse.getData().getWithdrawfee());
        previewDialog.setWithdrawAmount(previewResponse.getData().getWithdrawmoney());
        previewDialog.setActualMoney(previewResponse.getData().getActualmoney());
        // The listener is replaced on each call, so confirm continues with this response rather
        // than one from an earlier preview.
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

    private void showPassWordDialog(final PreviewResponse previewResponse) {
        if (passWordDailog == null) {
            passWordDailog = new PayPassWordDailog(this);
        }

        passWordDailog.setListener(new PayPassWordDailog.Listener() {

            @Override
            public void onConfirm(String psw) {
                super.onConfirm(psw);
                // The typed password is compared with the one from SPHelper.getPayPsw(); on a
                // mismatch the dialog stays open with its input cleared for another try.
                if (psw.equals(SPHelper.getPayPsw())) {
                    passWordDailog.dismiss();
                    // The withdrawal uses the amount returned by the preview, not the text on
                    // screen.
                    onCashOut(previewResponse.getData().getWithdrawmoney());
                } else {
                    Toast.makeText(CashoutPayBackActivity.this, "密码输入错误，请重新输入", Toast.LENGTH_SHORT).show();
                    passWordDailog.clearPsw();
                }
            }
        });
        passWordDailog.show();
        passWordDailog.setPayMoneyViewGone();
    }

    /**
     * The loading indicator shown here is dismissed in the delayed runnable on success or in the
     * catch block.
     */
    private void onCashOut(String withdrawMoney) {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        param.add("memberrepaybagid", memberrepaybagid);
        param.add("bankcardnumber", banknum);
        param.add("withdrawmoney", withdrawMoney);
        showLoading("正在提现中", this);
        HttpUtils.getInstance().method("MemberRepayBagWithdraw").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(final String result) {
                super.onHttpSuccess(result);
                try {
                    // Waits 500 ms through the button's handler on the main thread before hiding
                    // the loading indicator and parsing the response.
                    tvConfirm.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            final ResponseResult responseResult = GsonUtil.GsonToBean(result, ResponseResult.class);
                            // A refusal is shown too; only "00" closes the screen on confirm.
                            showCashSuccessDialog(responseResult.getMsg(), responseResult.getStatus());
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
     * data is the server message used as the dialog content; status decides whether confirming
     * also finishes the activity.
     */
    private void showCashSuccessDialog(String data, final String status) {
        if (commonConfirmDialog == null) {
            commonConfirmDialog = new CommonConfirmDialog(this);
        }
        commonConfirmDialog.setContent(data);
        commonConfirmDialog.setListener(new CommonConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                commonConfirmDialog.dismiss();
                if ("00".equals(status)) {
                    finish();
                }
            }
        });
        commonConfirmDialog.show();
    }

    public void back(View view) {
        onBackPressed();
    }
}
