/*
 * Shows a single repayment task. The task id comes from the launching Intent, and once the view is
 * built it is POSTed to the GetRepayTaskDetail method together with the member id from SPHelper's
 * stored login data. A "00" status fills the card header, the summary counts and amounts, and the
 * per-step rows drawn by TaskDetailAdapter. The list and adapter are created before the request
 * starts, so the callback always has them to update.
 */
package com.minevo.arepay.ui.intellectpay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.config.Constant;
import com.minevo.arepay.glide.GlideUtils;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.TaskDetailResponse;
import com.minevo.arepay.ui.intellectpay.adapter.TaskDetailAdapter;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.widget.Watermark;

import java.util.ArrayList;
import java.util.List;

public class TaskDetailActivity extends BaseActivity {

    @Inject(R.id.ivCardLogo)
    ImageView ivCardLogo;
    @Inject(R.id.tvBankName)
    TextView tvBankName;
    @Inject(R.id.tvBillDay)
    TextView tvBillDay;
    @Inject(R.id.tvRepDay)
    TextView tvRepDay;
    @Inject(R.id.tvTotalrepaynumber)
    TextView tvTotalrepaynumber;
    @Inject(R.id.tvRepaytotalmoney)
    TextView tvRepaytotalmoney;
    @Inject(R.id.tvTotalhandlingcharge)
    TextView tvTotalhandlingcharge;
    @Inject(R.id.tvRepayednumber)
    TextView tvRepayednumber;
    @Inject(R.id.tvRepayedmoney)
    TextView tvRepayedmoney;
    @Inject(R.id.tvHandlingcharge)
    TextView tvHandlingcharge;
    @Inject(R.id.taskDetailRecycle)
    RecyclerView taskDetailRecycle;
    @Inject(R.id.tvDebitName)
    TextView tvDebitName;

    /**
     * Overwritten in onGetIntent by the "repaytaskid" extra, which is null when the extra is
     * absent; whatever it holds is sent with the request unchanged.
     */
    String repaytaskid = "";
    /**
     * Rows behind TaskDetailAdapter. Created once in initTaskAdapter, then only cleared and
     * refilled, never reassigned.
     */
    private List<TaskDetailResponse.DataBean.RepayTaskInfoBean> list;
    TaskDetailAdapter taskDetailAdapter;

    @Override
    protected void onGetIntent(Intent intent) {
        repaytaskid = getIntent().getStringExtra("repaytaskid");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_task_detail);
        Watermark.getInstance().show(this, Constant.getWatermark());
    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Adapter setup must come first: the response callback clears list and notifies
        // taskDetailAdapter, and both would be null if the request ran earlier.
        initTaskAdapter();
        getRepayTaskDetail();
    }

    /**
     * Requests the task detail and binds it. Only the success callback is handled here, and a
     * status other than "00" leaves every view unchanged.
     */
    private void getRepayTaskDetail() {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        param.add("repaytaskid", repaytaskid);

        showLoading("加载中", this);
        HttpUtils.getInstance().method("GetRepayTaskDetail").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String str) {
                super.onHttpSuccess(str);
                // The loading dialog is dismissed before parsing, so a malformed body or a missing
                // field, caught below, does not leave it on screen.
                dismissLoading();

                try {
                    TaskDetailResponse res = GsonUtil.GsonToBean(str, TaskDetailResponse.class);

                    if ("00".equals(res.getStatus())) {
                        TaskDetailResponse.DataBean data = res.getData();
                        GlideUtils.showImgNoGlideCache(TaskDetailActivity.this, res.getData().getBankicon(), ivCardLogo, R.mipmap.icon_default_credit);
                        tvDebitName.setText(String.format("到账卡：%s", data.getGatheringbankcardinfo()));
                        // The card label is the bank name followed by the last four characters of
                        // the card number in parentheses, e.g. name "X" and number
                        // "1234567812345678" give "X(5678)".
                        tvBankName.setText(String.format("%s(%s)", data.getBankname(), data.getBankcardnumber().substring(data.getBankcardnumber().length() - 4)));
                        tvBillDay.setText(String.format("账单日：每月%s日", data.getBillday()));
                        tvRepDay.setText(String.format("还款日：每月%s日", data.getRepayday()));
                        tvTotalrepaynumber.setText(String.format("还款总次数：%s次", data.getTotalrepaynumber()));
                        tvRepaytotalmoney.setText(String.format("还款总金额：%s元", data.getRepaytotalmoney()));
                        tvTotalhandlingcharge.setText(String.format("预计手续费：%s元", data.getTotalhandlingcharge()));
                        tvRepayednumber.setText(String.format("已还次数：%s次", data.getRepayednumber()));
                        tvRepayedmoney.setText(String.format("已还金额：%s元", data.getRepayedmoney()));
                        tvHandlingcharge.setText(String.format("已扣手续费：%s元", data.getHandlingcharge()));

                        // Clearing before addAll replaces the rows rather than appending, so
                        // repeated loads don't duplicate steps; the list object stays the one the
                        // adapter was built with.
                        list.clear();

                        list.addAll(res.getData().getRepayTaskInfo());

                        taskDetailAdapter.notifyDataSetChanged();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void initTaskAdapter() {
        list = new ArrayList<>();
        taskDetailAdapter = new TaskDetailAdapter(list, this);
        taskDetailRecycle.setLayoutManager(new LinearLayoutManager(this));
        taskDetailRecycle.setAdapter(taskDetailAdapter);
    }

    /**
     * Public and takes a View, so it can serve as a view click callback; it only delegates to the
     * normal back navigation.
     */
    public void back(View view) {
        onBackPressed();
    }
}
