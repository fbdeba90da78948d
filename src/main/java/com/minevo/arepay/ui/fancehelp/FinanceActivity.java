/*
 * Shows the finance helper screen: it loads the user's default cards and wallet balance, then
 * sends each tap to the matching screen. getCardList and getWalletAccount post requests keyed by
 * the logged-in member id and store their results in credittData, debittData and canwithdrawmoney.
 * onClick reads those fields, so what a tap does depends on whether the responses have arrived.
 * Both plan entries need a default credit card, and cash-out needs a non-empty withdrawable amount
 * and a default settlement card. Both requests run again in onResume, so cards bound or amounts
 * withdrawn on other screens show up on return.
 */
package com.minevo.arepay.ui.fancehelp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.CardDataResponse;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.ui.bindcard.CardListActivity;
import com.minevo.arepay.ui.cashout.CashDataBuilder;
import com.minevo.arepay.ui.cashout.CashOutActivity;
import com.minevo.arepay.ui.intellectpay.AddTaskActivity;
import com.minevo.arepay.ui.intellectpay.PayTaskListActivity;
import com.minevo.arepay.ui.quickpay.QuickPayActivity;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;

import org.json.JSONObject;

/**
 * package: com.minevo.arepay.ui.fancehelp
 * describe: 财务助手页面
 */
public class FinanceActivity extends BaseActivity {


    @Inject(R.id.cwMerQuick)
    RelativeLayout cwMerQuick;
    @Inject(R.id.llPlanList)
    LinearLayout llPlanList;      //跳转到计划列表页面
    @Inject(R.id.llSettle)
    LinearLayout llSettle;        //跳转到并表还款
    @Inject(R.id.llachieve)
    LinearLayout llachieve;       //跳转到我的业绩
    @Inject(R.id.cwMercash)
    RelativeLayout cwMercash;     //跳转到快捷还款页面
    @Inject(R.id.cwMerExact)
    RelativeLayout cwMerExact;     //信用卡墨刀计划页面 计划类型为1
    @Inject(R.id.tvMoney)
    TextView tvMoney;              //钱包余额
    @Inject(R.id.tvCashout)
    TextView tvCashout;            //跳转到提现界面

    /**
     * Created on the first missing-credit-card tap and reused afterwards, so repeated taps do not
     * build new dialogs.
     */
    private TipDialog creditDialog;
    /**
     * Default credit card (cardtype "2") and default debit card (cardtype "1") from the last card
     * list. Each stays null until a default card of that type is returned.
     */
    CardDataResponse.DataBean credittData;
    CardDataResponse.DataBean debittData;

    /**
     * Withdrawable amount from the last wallet response. It stays empty until that response
     * arrives, so an early cash-out tap gets the "balance too low" message.
     */
    String canwithdrawmoney = "";
    /**
     * 获取视图的layout Id
     */
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_finance);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Cards and balance are loaded in parallel. Neither request waits for the other, and each
        // fills its own fields.
        getCardList();
        getWalletAccount();
    }

    /**
     * 设置监听器
     */
    @Override
    protected void onSetListener() {
        llPlanList.setOnClickListener(this);            //计划列表
        llSettle.setOnClickListener(this);              //分润并表，代还款
        llachieve.setOnClickListener(this);             //我的业绩
        cwMercash.setOnClickListener(this);              //快捷还款
        cwMerExact.setOnClickListener(this);              //信用卡墨刀计划

        cwMerQuick.setOnClickListener(this);              //信用卡墨刀计划


        tvCashout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Stays null for an early return or an unmatched id, so the null check at the end starts
        // nothing in those cases.
        Intent intent = null;
        switch (view.getId()) {
            /**
             * 信用卡墨刀计划，计划类型为1
             */
            case R.id.cwMerExact:
                // Only the credit card is required. debittData may still be null and is then
                // passed as a null extra.
                if(credittData == null){
                    showBindCreditDialog();
                    return;
                }
                intent = new Intent(FinanceActivity.this, AddTaskActivity.class);
                intent.putExtra("payType", "1");
                intent.putExtra("credittData", credittData);
                intent.putExtra("debittData", debittData);
                break;


            /**
             * 信用卡墨刀计划，计划类型为2
             */
            case R.id.cwMerQuick:

                if(credittData == null){
                    showBindCreditDialog();
                    return;
                }

                intent = new Intent(FinanceActivity.this, AddTaskActivity.class);
                // Same checks and extras as cwMerExact. Only the payType value differs, "2"
                // instead of "1".
                intent.putExtra("payType", "2");
                intent.putExtra("credittData", credittData);
                intent.putExtra("debittData", debittData);
                break;

            case R.id.cwMercash:
                intent = new Intent(FinanceActivity.this, QuickPayActivity.class); //跳转到快捷还款页面
                break;
            case R.id.llPlanList:
                intent = new Intent(FinanceActivity.this, PayTaskListActivity.class);
                break;                                           //跳转到计划列表页面
            case R.id.llSettle:
                intent = new Intent(FinanceActivity.this, PaybackMoneyActivity.class);
                break;
            case R.id.llachieve:
                intent = new Intent(FinanceActivity.this, MineAchieveActivity.class);
                break;
            case R.id.tvCashout:

                // The amount is checked before the card, so a user with neither sees only the
                // balance message. Only an empty string is rejected; a value such as "0.00" passes
                // this check.
                if (CommonUtil.isEmpty(canwithdrawmoney)) {
                    showCommonDialog("当前可提现余额不足", FinanceActivity.this);
                    return;
                }

                if(debittData == null){
                    showCommonDialog("请先绑定结算卡", FinanceActivity.this);
                    return;
                }

                // The builder copies the amount and card fields as they are at tap time. A later
                // refresh does not change an intent that has already been sent.
                intent = new Intent(FinanceActivity.this, CashOutActivity.class);
                CashDataBuilder cashDataBuilder = new CashDataBuilder();

                cashDataBuilder.setMoney(canwithdrawmoney);
                cashDataBuilder.setBankName(debittData.getBankname());
                cashDataBuilder.setCardNum(debittData.getBankcardnumber());
                cashDataBuilder.setBankIcon(debittData.getBankicon());

                intent.putExtra("cashData", cashDataBuilder);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes cards and balance after returning from binding a card or cashing out. Each
        // card list replaces both default cards, so a card removed elsewhere is dropped.
        getCardList();
        getWalletAccount();
    }

    //    显示绑定信用卡的提示框
    private void showBindCreditDialog() {
        if(creditDialog == null){
            creditDialog = new TipDialog(FinanceActivity.this);
        }
        creditDialog.setConfirm("去绑卡");
        creditDialog.setContent("请先绑定一张信用卡");
        // A new listener replaces the old one on every call, so the callbacks always use the
        // current activity fields.
        creditDialog.setListener(new TipDialog.Listener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                creditDialog.dismiss();
                // After binding, returning to this screen runs onResume, which reloads the card
                // list and fills credittData.
                Intent intent = new Intent(FinanceActivity.this, CardListActivity.class);
                intent.putExtra("key_quick", "2");//传递值为2 代表信用卡快捷
                startActivity(intent);
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                creditDialog.dismiss();
            }
        });
        creditDialog.show();
    }

    public void getCardList(){
        HttpUtils.RequestParam mRequestParam = new HttpUtils.RequestParam();
        // The member id comes from the saved login data, so this request needs a logged-in
        // session.
        mRequestParam.add("memberid", SPHelper.getLoginData().getData().getMemberid());  //用户id
        showLoading("加载中",FinanceActivity.this);
        HttpUtils.getInstance()
                .method("GetCardInfo")
                .params(mRequestParam)
                .executePost(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        // The loading dialog shown above is closed on both the failure path and
                        // the success path.
                        dismissLoading();
                    }

                    @Override
                    public void onHttpSuccess(String result) {
                        super.onHttpSuccess(result);
                        dismissLoading();
                        try {
                            CardDataResponse cardDataResponse = GsonUtil.GsonToBean(result, CardDataResponse.class);
                            // Both cards are cleared before the scan, so a type with no default
                            // card in the new list becomes null rather than keeping the old card.
                            // If data is null, the old cards stay.
                            if (cardDataResponse.getData() != null) {
                                debittData = null;
                                credittData = null;
                            }
                            // Only cards with isdefaultcard "1" count. If two such cards share a
                            // type, the later one wins. For example, the list [debit A default,
                            // credit B not default, credit C default] gives debittData = A and
                            // credittData = C.
                            for (CardDataResponse.DataBean dataBean : cardDataResponse.getData()) {
                                String cardtype = dataBean.getCardtype();
                                /**
                                 * 1代表默认卡
                                 */
                                if("1".equals(dataBean.getIsdefaultcard())){
                                    if("1".equals(cardtype)){
                                        debittData = dataBean;
                                    }else if("2".equals(cardtype)){
                                        credittData = dataBean;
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
     * Unlike getCardList, no loading dialog is shown and failures are not handled, so the previous
     * balance text stays on error.
     */
    private void getWalletAccount() {
        HttpUtils.RequestParam mRequestParam = new HttpUtils.RequestParam();
        mRequestParam.add("memberid", SPHelper.getLoginData().getData().getMemberid());  //用户id

        HttpUtils.getInstance()
                .method("GetMemberWallet")
                .params(mRequestParam)
                .executePost(new HttpUtils.HttpListener() {

                    @Override
                    public void onHttpSuccess(String result) {
                        super.onHttpSuccess(result);
                        try {
                            ResponseResult responseResult = GsonUtil.GsonToBean(result, ResponseResult.class);
                            // Only status "00" updates anything. Any other status keeps the shown
                            // balance and canwithdrawmoney as they were.
                            if ("00".equals(responseResult.getStatus())) {
                                JSONObject jsonObject = new JSONObject(result);
                                // The raw JSON is parsed a second time to read data fields that
                                // the generic ResponseResult does not map. A missing key becomes
                                // "" through the default value.
                                String balance = jsonObject.optJSONObject("data").optString("balance", "");

                                //提现金额
                                canwithdrawmoney = jsonObject.optJSONObject("data").optString("canwithdrawmoney", "");

                                // An empty balance leaves the old text in place, while
                                // canwithdrawmoney above is overwritten even when empty.
                                if (!CommonUtil.isEmpty(balance)) {
                                    tvMoney.setText(CommonUtil.getDoubleDigit(balance));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }



    /**
     * Back action for the page's own button; it behaves the same as the system back key.
     */
    public void back(View view) {
        onBackPressed();
    }
}
