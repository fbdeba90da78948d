/*
 * Runs a card payment: the user enters an amount, picks a credit card to charge, a debit card to
 * receive the funds and a trade area, then confirms a server preview and the stored payment
 * password before the order is submitted. On start it filters the amount input, loads the member's
 * cards, taking the default card of each type, and loads the province and city list. Submitting
 * goes through previewPay, showPreviewPayDialog, either a prompt to set a password or
 * showPassWordDialog, then onQuickPay and finally a prompt offering the order detail. Card choices
 * can also come back from CardListActivity through onActivityResult, and the chosen area code is
 * kept in tradeareacode.
 */
package com.minevo.arepay.ui.quickpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.config.Constant;
import com.minevo.arepay.dialog.PayPassWordDailog;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.CardDataResponse;
import com.minevo.arepay.response.ProviceCityReponse;
import com.minevo.arepay.response.QuickPreviewDialogResponse;
import com.minevo.arepay.response.TradeResultResponse;
import com.minevo.arepay.ui.bindcard.CardListActivity;
import com.minevo.arepay.ui.safe.SetPayPasswordActivity;
import com.minevo.arepay.utils.CashierInputFilter;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.widget.Watermark;

import java.util.ArrayList;
import java.util.List;

public class QuickPayActivity extends BaseActivity {


    /**
     * 钱的输入
     */
    @Inject(R.id.et_nocard)
    EditText etNoCard;
    /**
     * 借记卡
     */
    @Inject(R.id.ll_choose_debit)
    LinearLayout llDebitCard;
    @Inject(R.id.tv_name_debit)
    TextView tvNameDebit;
    /**
     * 贷记卡
     */
    @Inject(R.id.ll_choose_credit)
    LinearLayout llCreditCard;
    @Inject(R.id.tv_name_credit)
    TextView tvNameCredit;

    /**
     * 提交订单
     */
    @Inject(R.id.btnCommit)
    TextView btnCommit;

    @Inject(R.id.tvBtnTradeRecode)
    TextView tvBtnTradeRecode;
    /**
     * 当日交易
     */
    @Inject(R.id.tvBtnTradeRecodeCurrent)
    TextView tvBtnTradeRecodeCurrent;

    @Inject(R.id.llAreaCode)
    LinearLayout llAreaCode;
    @Inject(R.id.tvAreaCode)
    TextView tvAreaCode;
    ProviceCityDialog proviceCityDialog;
    /**
     * previewPayDialog and tipDialog are created once and reused; passWordDailog is dropped after
     * a correct password so the next payment builds a fresh one, and proviceCityDialog is rebuilt
     * on every opening.
     */
    private PreviewPayDialog previewPayDialog;
    private PayPassWordDailog passWordDailog;
    /**
     * tipDialog asks the user to set a payment password; tipDialog2 offers the order detail after
     * a successful payment.
     */
    private TipDialog tipDialog,tipDialog2;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_qiuck_pay);
        Watermark.getInstance().show(this, Constant.getWatermark());

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        etNoCard.setFilters(filters);
        // Both requests start here and are answered later through callbacks; only the card load
        // shows a loading indicator.
        getCardList();
        getProvinceAndCity();
    }


    InputFilter[] filters = {new CashierInputFilter()};

    @Override
    protected void onSetListener() {
        llCreditCard.setOnClickListener(this);
        llDebitCard.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        llAreaCode.setOnClickListener(this);
        tvBtnTradeRecode.setOnClickListener(this);
        tvBtnTradeRecodeCurrent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Checks run in a fixed order and stop at the first gap: amount, then debit card, then
            // credit card, then trade area; the preview is requested only when all four are
            // present.
            case R.id.btnCommit:
                String tradeMoney = etNoCard.getText().toString();
                if (CommonUtil.isEmpty(tradeMoney)) {
                    showToast("请输入支付金额");
                    return;
                }
                if (debitData == null) {
                    showToast("请选择要到账的结算卡");
                    return;
                }
                if (creditData == null) {
                    showToast("请选择要支付的信用卡");
                    return;
                }
                if (CommonUtil.isEmpty(tradeareacode)) {
                    showToast("请选择交易地区");
                    return;
                }
                previewPay(tradeMoney);
                break;
            case R.id.llAreaCode:
                showProviceCityDialog();
                break;
            // The "key_quick" extra tells the card list which type to offer ("2", the same value
            // getCardList treats as credit), and request code 100 routes the result to creditData
            // in onActivityResult.
            case R.id.ll_choose_credit:
                Intent intent = new Intent(this, CardListActivity.class);
                intent.putExtra("key_quick", "2");
                startActivityForResult(intent, 100);
                break;
            // Extra "1" matches the debit card type in getCardList, and request code 200 routes
            // the result to debitData.
            case R.id.ll_choose_debit:
                Intent intent2 = new Intent(this, CardListActivity.class);
                intent2.putExtra("key_quick", "1");
                startActivityForResult(intent2, 200);
                break;
            // "istoday" is "0" for the full record here and "1" for today's trades in the next
            // case.
            case R.id.tvBtnTradeRecode:
                Intent intent3 = new Intent(this, TradeListActivity.class);
                intent3.putExtra("istoday","0");
                startActivity(intent3);
                break;
            case R.id.tvBtnTradeRecodeCurrent:
                Intent intent4 = new Intent(this, TradeListActivity.class);
                intent4.putExtra("istoday","1");
                startActivity(intent4);
                break;
            default:
                break;
        }
    }

    /**
     * 预览支付
     * @param tradeMoney
     */
    private void previewPay(String tradeMoney) {
        // Sends only the member id and the amount; the preview dialog opens only when the status
        // is "00", and any other status is ignored here.
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        String memberid = SPHelper.getLoginData().getData().getMemberid();
        requestParam.add("memberid", memberid);
        requestParam.add("trademoney", tradeMoney);

        HttpUtils.getInstance().method("PreviewQuickPay").params(requestParam).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
            }
            @Override
            public void onHttpSuccess(String s) {
                super.onHttpSuccess(s);
                QuickPreviewDialogResponse quickPreviewDialogResponse = GsonUtil.GsonToBean(s, QuickPreviewDialogResponse.class);
                if ("00".equals(quickPreviewDialogResponse.getStatus())) {
                    showPreviewPayDialog(quickPreviewDialogResponse);
                }
            }
        });
    }

    /**
     * 支付预览dialog
     */
    private void showPreviewPayDialog(final QuickPreviewDialogResponse quickPreviewDialogResponse) {
        // Later payments reuse this dialog, and setQuickPreviewDialogResponse refreshes its labels
        // whether or not its views exist yet.
        if (previewPayDialog == null) {
            previewPayDialog = new PreviewPayDialog(this);
        }
        previewPayDialog.setQuickPreviewDialogResponse(quickPreviewDialogResponse);
        // A new listener is installed each time so onConfirm captures this response; cancel is not
        // overridden, because the dialog dismisses itself on cancel.
        previewPayDialog.setListener(new PreviewPayDialog.Listener(){
            @Override
            public void onConfirm() {
                super.onConfirm();
                previewPayDialog.dismiss();
                //判断是不是有交易密码
                String payPsw = SPHelper.getPayPsw();
                // An empty stored payment password means none has been set, so the user is sent to
                // set one instead of being asked for it.
                if (CommonUtil.isEmpty(payPsw)) {
                    showTipDialog();
                } else {
                    showPassWordDialog(quickPreviewDialogResponse.getData().getTrademoney());
                }
            }
        });
        previewPayDialog.show();
    }

    /**
     * 显示输入交易密码dialog
     *
     * @param money
     */
    private void showPassWordDialog(String money) {
        // The entered password is compared with the locally stored one: a match dismisses and
        // drops the dialog and then submits the order, while a mismatch shows a message and clears
        // the input so the user can try again.
        if (passWordDailog == null) {
            passWordDailog = new PayPassWordDailog(this);
        }
        passWordDailog.setMoney(CommonUtil.getDoubleDigit(money));
        passWordDailog.setListener(new PayPassWordDailog.Listener() {
            @Override
            public void onConfirm(String password) {
                super.onConfirm(password);
                //进行密码校验
                if (password.equals(SPHelper.getPayPsw())) {
                    //隐藏
                    passWordDailog.dismiss();
                    // Clearing the field makes the next payment build a new dialog.
                    passWordDailog = null;
                    onQuickPay();
                } else {
                    Toast.makeText(QuickPayActivity.this, "密码输入错误，请重新输入", Toast.LENGTH_SHORT).show();
                    passWordDailog.clearPsw();
                }
            }
        });
        passWordDailog.show();
    }

    /**
     * 显示互动框
     */
    private void showTipDialog() {
        // Reused across payments, with its listener reinstalled on each call. Confirm opens
        // SetPayPasswordActivity; the payment is not resumed here, so the user has to press commit
        // again afterwards.
        if (tipDialog == null) {
            tipDialog = new TipDialog(this);
        }
        tipDialog.setContent("为保证交易安全，请设置交易密码");
        tipDialog.setListener(new TipDialog.Listener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                tipDialog.dismiss();
                //去设置密码
                Intent intent = new Intent(QuickPayActivity.this, SetPayPasswordActivity.class);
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

    private void showProviceCityDialog() {
        // getProvinceAndCity answers asynchronously, so a dialog opened right after an empty list
        // finds no data; the list is filled in place when the response arrives and is used at the
        // next opening.
        if (proviceCityBeanList.size()==0)
            getProvinceAndCity();

        proviceCityDialog = null;
        proviceCityDialog = new ProviceCityDialog(this, proviceCityBeanList);
        proviceCityDialog.setProviceCityListener(new ProviceCityDialog.ProviceCityListener(){
            @Override
            public void onItemSelected(String provinceName, String provinceId, String cityName, String tradeareacode) {
                super.onItemSelected(provinceName, provinceId, cityName, tradeareacode);
                proviceCityDialog.dismiss();
                QuickPayActivity.this.tradeareacode = tradeareacode;
                tvAreaCode.setText(String.format("%s\t\t%s", provinceName, cityName));
            }

            @Override
            public void onCancled() {
                super.onCancled();
                proviceCityDialog.dismiss();
            }
        });
        if (proviceCityDialog!=null)
        proviceCityDialog.show();
    }

    /**
     * merchantid holds the member id from the last load; tradeareacode stays empty until a city is
     * confirmed, which blocks submission. proviceCityBeanList is the same list object handed to
     * ProviceCityDialog.
     */
    String merchantid="";
    String tradeareacode="";
    List<ProviceCityReponse.DataBean> proviceCityBeanList=new ArrayList<>();
    public void getProvinceAndCity() {
        // Clearing first makes a repeated call replace the data rather than append to it; the list
        // stays empty until a "00" response arrives, and if the login data cannot be read the
        // method returns without sending a request.
        proviceCityBeanList.clear();
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        try {
            merchantid = SPHelper.getLoginData().getData().getMemberid();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        requestParam.add("memberid", merchantid);
        HttpUtils.getInstance().method("GetProvinceAndCity").params(requestParam).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String s) {
                super.onHttpSuccess(s);
                try {
                    ProviceCityReponse providceCityResponse = GsonUtil.GsonToBean(s, ProviceCityReponse.class);
                    if (providceCityResponse.getStatus().equals("00")) {
                        proviceCityBeanList.addAll(providceCityResponse.getData());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    CardDataResponse.DataBean creditData, debitData;

    /**
     * Only cards flagged isdefaultcard "1" are taken: type "2" becomes creditData and type "1"
     * becomes debitData, and each one fills its label. With several defaults of one type the last
     * in the response wins; with none the field stays null and commit asks the user to choose.
     */
    public void getCardList() {
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        merchantid = SPHelper.getLoginData().getData().getMemberid();
        requestParam.add("memberid", merchantid);
        // The loading indicator is dismissed on both success and exception.
        showLoading("加载中", this);
        HttpUtils.getInstance().method("GetCardInfo").params(requestParam).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String s) {
                super.onHttpSuccess(s);
                dismissLoading();
                try {
                    CardDataResponse cardDataResponse = GsonUtil.GsonToBean(s, CardDataResponse.class);

                    for (CardDataResponse.DataBean dataBean : cardDataResponse.getData()) {
                        String cardType = dataBean.getCardtype();

                        String isdefaultcard = dataBean.getIsdefaultcard();
                        boolean defaultcard = "1".equals(isdefaultcard);
                        if (defaultcard) {
                            if ("2".equals(cardType)) {
                                creditData = dataBean;
                                tvNameCredit.setText(Constant.getShowName(creditData.getBankname(),creditData.getBankcardnumber()));
                            } else if ("1".equals(cardType)) {
                                debitData = dataBean;
                                tvNameDebit.setText(Constant.getShowName(debitData.getBankname(),debitData.getBankcardnumber()));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 提交订单
     */
    private void onQuickPay() {
        // Relies on commit's checks having found both cards. Sends the credit card number as the
        // paying card, the debit card number as the receiving account, the amount as it stands in
        // the input field now, and the chosen trade area code.
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        requestParam.add("bankcardnumber", creditData.getBankcardnumber());
        requestParam.add("gatheringbankaccount", debitData.getBankcardnumber());
        requestParam.add("money", etNoCard.getText().toString());
        requestParam.add("tradeareacode", tradeareacode);

        showLoading("正在交易中", this);
        HttpUtils.getInstance().method("QuickPay").params(requestParam).setActivity(this).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String s) {
                super.onHttpSuccess(s);
                dismissLoading();
                try {
                    TradeResultResponse responseResult = GsonUtil.GsonToBean(s, TradeResultResponse.class);
                    // Only status "00" leads to the follow-up prompt; any other status ends with
                    // just the loading indicator dismissed.
                    if ("00".equals(responseResult.getStatus())) {
                        showAfterCommitQuick(responseResult);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 提交交易成功后
     */
    private void showAfterCommitQuick(final TradeResultResponse responseResult) {
        // Reused dialog whose text, buttons and listener are set again each time. Confirm opens
        // TradeDetailActivity with the entered amount, the order id from the response and
        // "istoday" "1".
        if (tipDialog2 == null) {
            tipDialog2 = new TipDialog(this);
        }
        tipDialog2.setContent("是否查看订单详情?");
        tipDialog2.setCancle("取消");
        tipDialog2.setConfirm("去查看");
        tipDialog2.setListener(new TipDialog.Listener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                tipDialog2.dismiss();
                //去订单详情
                Intent intent = new Intent();
                intent.putExtra("money",etNoCard.getText().toString());
                intent.putExtra("orderid", responseResult.getData().getOrderid());
                intent.putExtra("istoday", "1");
                intent.setClass(QuickPayActivity.this, TradeDetailActivity.class);
                startActivity(intent);
            }
            @Override
            public void onDismiss() {
                super.onDismiss();
                tipDialog2.dismiss();
            }
        });
        tipDialog2.show();
    }


    /**
     * 回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an absent result Intent leaves the current cards unchanged; the
        // chosen card comes back as a serializable extra under "key_quick".
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 100:
                    creditData = (CardDataResponse.DataBean) data.getSerializableExtra("key_quick");
                    if (creditData != null) {
                        tvNameCredit.setText(Constant.getShowName(creditData.getBankname(),creditData.getBankcardnumber()));
                    }
                    break;
                case 200:
                    debitData = (CardDataResponse.DataBean) data.getSerializableExtra("key_quick");
                    if (debitData != null) {
                        tvNameDebit.setText(Constant.getShowName(debitData.getBankname(),debitData.getBankcardnumber()));
                    }
                    break;
            }
        }

    }

    /**
     * Delegates to onBackPressed, so it behaves like the system back key.
     */
    public void back(View view) {
        onBackPressed();
    }

}
