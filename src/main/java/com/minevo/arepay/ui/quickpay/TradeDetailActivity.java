/*
 * Shows one trade's details. The amount passed in by the caller is shown at once, then a
 * GetOrderDetail POST fills in the status label and icon, order number, both bank cards and the
 * fee. onGetIntent stores the money, istoday and orderid extras before afterOnCreate uses them,
 * and each pull-to-refresh sends the same request again. Both request callbacks stop the refresh
 * spinner, and only a response with status "00" changes the views.
 */
package com.minevo.arepay.ui.quickpay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.config.Constant;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.TradeDetailResponse;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;

public class TradeDetailActivity extends BaseActivity {
    @Inject(R.id.tvOrderMoney)
    TextView tvOrderMoney;
    @Inject(R.id.tvOrderStatus)
    TextView tvOrderStatus;
    @Inject(R.id.tvCreditNum)
    TextView tvCreditNum;
    @Inject(R.id.tvDebitNum)
    TextView tvDebitNum;
    @Inject(R.id.tvOrderCharge)
    TextView tvOrderCharge;
    @Inject(R.id.ivTradeState)
    ImageView ivTradeState;
    @Inject(R.id.tvOrdernumber)
    TextView tvOrdernumber;
    @Inject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * These empty defaults are replaced by whatever getStringExtra returns, so an extra missing
     * from the intent leaves the field null.
     */
    String money = "";
    String isToday = "";
    String orderid = "";

    @Override
    protected void onGetIntent(Intent data) {
        try {
            // The three extras are put by the item click in TradeListActivity, where money is the
            // tapped row's order amount.
            money = getIntent().getStringExtra("money");
            isToday = getIntent().getStringExtra("istoday");
            orderid = getIntent().getStringExtra("orderid");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_trade_detail);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The amount appears from the extra before any response arrives, so the screen shows a
        // value even if the request fails.
        tvOrderMoney.setText(String.format("%s元", CommonUtil.getDoubleDigit(money)));
        getGetOrderDetail();
    }

    @Override
    protected void onSetListener() {
        swipeRefreshLayout.setColorSchemeResources(R.color.main_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGetOrderDetail();
            }
        });
    }

    /**
     * Sends memberid from the stored login with this order's orderid, and forwards istoday
     * unchanged from the list screen.
     */
    private void getGetOrderDetail() {
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        // Requires a stored login, because the getLoginData chain is dereferenced with no null
        // check.
        requestParam.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        requestParam.add("orderid", orderid);
        requestParam.add("istoday",isToday);
        HttpUtils.getInstance().method("GetOrderDetail").params(requestParam).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                // The spinner is stopped only when a pull-to-refresh started it; the first load
                // from afterOnCreate does not set it.
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                try {
                    TradeDetailResponse response = GsonUtil.GsonToBean(result, TradeDetailResponse.class);
                    // Any other status, or a parse failure caught below, leaves every view as it
                    // was.
                    if ("00".equals(response.getStatus())) {
                        TradeDetailResponse.DataBean bean = response.getData();
                        // Status codes map to a label and icon: "0" processing, "1" success, "2"
                        // failure. Any other code leaves both unchanged, and a null code throws in
                        // the switch and is caught below.
                        switch (bean.getOrderstatus()) {
                            case "0":
                                tvOrderStatus.setText("处理中");
                                ivTradeState.setImageResource(R.mipmap.trade_wait);
                                break;
                            case "1":
                                tvOrderStatus.setText("交易成功");
                                ivTradeState.setImageResource(R.mipmap.icon_trade_success);
                                break;
                            case "2":
                                tvOrderStatus.setText("交易失败");
                                ivTradeState.setImageResource(R.mipmap.trade_cross);
                                break;
                        }
                        // The amount is rewritten from the intent extra, not from the response.
                        tvOrderMoney.setText(String.format("%s元", CommonUtil.getDoubleDigit(money)));
                        tvOrdernumber.setText(bean.getOrdernumber());
                        // Constant.getShowName builds each card's display text from a bank name
                        // and card number: the trade bank here, and the gathering bank on the next
                        // line.
                        tvCreditNum.setText(Constant.getShowName(bean.getTradebankname(), bean.getTradebankcardnumber()));
                        tvDebitNum.setText(Constant.getShowName(bean.getGatheringbankname(), bean.getGatheringbankcardnumber()));
                        // The fee from the response gets the same getDoubleDigit formatting and
                        // unit suffix as the amount.
                        tvOrderCharge.setText(String.format("%s元", CommonUtil.getDoubleDigit(bean.getTradehandlingcharge())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * It is public and takes a View, so it can be bound as a click handler; it acts like the back
     * key.
     */
    public void back(View view) {
        onBackPressed();
    }
}
