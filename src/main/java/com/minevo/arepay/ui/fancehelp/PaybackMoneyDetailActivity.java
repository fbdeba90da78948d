/*
 * Shows the repayment details of one task and offers a cash-out step. onGetIntent copies the task
 * id and card fields sent by the list screen. afterOnCreate shows the bank name with the card's
 * last four digits and the card icon, sets up a list without paging, and fetches the detail by
 * memberid and repaytaskid. A "00" response stores the whole response and fills the total amount
 * and the rows. It also passes the mark to the adapter as its status, and hides the cash-out
 * button when the mark is "提现完成". The cash-out button passes the stored total and the card fields
 * to CashoutPayBackActivity and closes this screen.
 */
package com.minevo.arepay.ui.fancehelp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.glide.GlideUtils;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.PaybackDetailResponse;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.widget.GridItemDecoration;
import com.minevo.refreshloadmore.SuperRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PaybackMoneyDetailActivity extends BaseActivity {
    @Inject(R.id.paybackRecyclerview)
    SuperRefreshRecyclerView payBackDetailRecycle;
    @Inject(R.id.tvCashout)
    TextView tvCashout;
    @Inject(R.id.tvPayBackMoney)
    TextView tvPayBackMoney;
    @Inject(R.id.tvBankName)
    TextView tvBankName;
    @Inject(R.id.ivCardLogo)
    ImageView ivCardLogo;
    /**
     * getStringExtra replaces these "" defaults with the extras, which are null when a key is
     * absent.
     */
    String repaytaskid = "", bankname = "", banknum = "", bankIcon = "", memberrepaybagid = "", gatheringbankcardinfo = "";
    private PaybackDetailAdapter paybackDetailAdapter;
    private List<PaybackDetailResponse.DataBean.RepaydetailinfoBean> dataBeanList;
    /**
     * Given to the adapter as "" at construction. It is replaced by the response's mark and pushed
     * to the adapter through setStatus.
     */
    private String status = "";
    /**
     * Stays null until a "00" response arrives. The cash-out click reads the total from it.
     */
    PaybackDetailResponse detailResponse = null;

    @Override
    protected void onGetIntent(Intent mIntent) {
        try {
            repaytaskid = mIntent.getStringExtra("repaytaskid");
            bankname = mIntent.getStringExtra("bankname");
            banknum = mIntent.getStringExtra("banknum");
            bankIcon = mIntent.getStringExtra("bankIcon");
            memberrepaybagid = mIntent.getStringExtra("memberrepaybagid");
            gatheringbankcardinfo = mIntent.getStringExtra("gatheringbankcardinfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_payback_detail);
    }

    @Override
    protected void afterOnCreate(Bundle mSavedInstanceState) {
        try {
            // Shows the last four characters of the card number, so "12345678" gives
            // "bankname(5678)". A number shorter than four characters throws here. The catch then
            // also skips the list setup and the request.
            tvBankName.setText(String.format("%s(%s)", bankname, banknum.substring(banknum.length() - 4)));
            GlideUtils.showImgNoGlideCache(this, bankIcon, ivCardLogo, R.mipmap.icon_default_credit);
            initPaybackDetailAdapter();
            getMemberRepayBagDetail();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPaybackDetailAdapter() {
        dataBeanList = new ArrayList<>();
        paybackDetailAdapter = new PaybackDetailAdapter(dataBeanList, status);
        // No refresh or load-more callbacks, and both gestures are off, since the detail arrives
        // in one response.
        payBackDetailRecycle.init(new LinearLayoutManager(this), null, null);
        payBackDetailRecycle.setRefreshEnabled(false);
        payBackDetailRecycle.setLoadingMoreEnable(false);
        GridItemDecoration divider = new GridItemDecoration.Builder(PaybackMoneyDetailActivity.this)
                .setHorizontalSpan(R.dimen.common_vew_column_padding)
                .setColorResource(R.color.cDEDEDE)
                .setShowLastLine(false)
                .build();
        payBackDetailRecycle.addItemDecoration(divider);
        payBackDetailRecycle.setAdapter(paybackDetailAdapter);
        showEmpty();
    }

    /**
     * 还款详情
     */
    private void getMemberRepayBagDetail() {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        param.add("repaytaskid", repaytaskid);
        // Both listener paths dismiss this loading dialog.
        showLoading("加载中", this);
        HttpUtils.getInstance().method("GetMemberRepayBagDetail").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                dismissLoading();
                try {
                    PaybackDetailResponse response = GsonUtil.GsonToBean(result, PaybackDetailResponse.class);
                    if ("00".equals(response.getStatus())) {
                        detailResponse = response;
                        // Clears the list before adding, so a later response replaces the rows
                        // instead of appending.
                        dataBeanList.clear();
                        status = response.getData().getMark();
                        tvPayBackMoney.setText(response.getData().getTotalwithdrawmoney());
                        dataBeanList.addAll(response.getData().getRepaydetailinfo());
                        // The adapter was built with the "" status, so the mark must be set before
                        // the notify for rows to reflect it.
                        paybackDetailAdapter.setStatus(status);
                        paybackDetailAdapter.notifyDataSetChanged();
                        if ("提现完成".equals(status)) {
                            tvCashout.setVisibility(View.GONE);
                        } else {
                            tvCashout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Runs for every status, so a non-"00" response with no rows yet shows the
                    // placeholder.
                    if (dataBeanList.size() != 0) {
                        showHasData();
                    } else {
                        showEmpty();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onSetListener() {
        tvCashout.setOnClickListener(v -> {
            Intent intent = new Intent(PaybackMoneyDetailActivity.this, CashoutPayBackActivity.class);
            // Uses the total from the last "00" response, not the text in tvPayBackMoney.
            intent.putExtra("money", detailResponse.getData().getTotalwithdrawmoney());
            intent.putExtra("bankname", bankname);
            intent.putExtra("banknum", banknum);
            intent.putExtra("bankIcon", bankIcon);
            intent.putExtra("gatheringbankcardinfo", gatheringbankcardinfo);
            intent.putExtra("memberrepaybagid", memberrepaybagid);
            startActivity(intent);
            // Closes this screen after starting cash-out, so going back from there does not return
            // here.
            finish();

        });
    }

    private void showHasData() {
        payBackDetailRecycle.showData();
    }

    /**
     * 显示占位符
     */
    private void showEmpty() {
        // Inflates a fresh placeholder on each call, as the list screen does.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_intellect_pay_empty, null);
        payBackDetailRecycle.setEmptyView(emptyView);
        payBackDetailRecycle.showEmpty(null);
    }

    /**
     * Takes a View argument, as a click handler would, and only calls onBackPressed.
     */
    public void back(View view) {
        onBackPressed();
    }
}
