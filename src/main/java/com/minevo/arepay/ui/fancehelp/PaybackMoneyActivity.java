/*
 * Shows a member's repayment tasks for one month as a paged list with pull-to-refresh and
 * load-more, and opens a detail screen for a tapped row. afterOnCreate sets the month label and
 * the "yyyy-MM" month key to the current month, builds the adapter and requests a page. onResume
 * requests page 1 again. getPayBackList posts memberid, month, pagesize and startpage. Its
 * listener uses CURRENTMODE, which the refresh and load-more callbacks set, to decide whether a
 * response replaces or extends the list. The month picker changes the month key that every later
 * request sends.
 */
package com.minevo.arepay.ui.fancehelp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.config.Constant;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.PayBackResponse;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.TimeUtil;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.widget.GridItemDecoration;
import com.minevo.arepay.widget.Watermark;
import com.minevo.datepick.DatePickerDialog2;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;
import com.minevo.refreshloadmore.SuperRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * description:本月还款任务
 **/

public class PaybackMoneyActivity extends BaseActivity {
    @Inject(R.id.paybackRecycle)
    private SuperRefreshRecyclerView payBackRecycle;
    int pagesize = 10;//每页数据条数
    /**
     * Page number sent to the server, starting at 1. Load-more raises it, and refresh, resume and
     * a month change set it back to 1.
     */
    int startpage = 1;//页码
    /**
     * The starting value 0 matches neither REFRESH nor LOADMORE. A response in that mode closes no
     * spinner and clears nothing, so its rows are appended.
     */
    int CURRENTMODE = 0;//当前加载的模式(下拉、上拉)
    final int REFRESH = 1;
    final int LOADMORE = 2;
    private PayBackAdapter payBackAdapter;
    /**
     * Static, so every instance of this screen shares this one field. initAdapter gives it a fresh
     * list, which the adapter and the click handler both read.
     */
    private static List<PayBackResponse.DataBean> dataBeanList;

    @Inject(R.id.tvCurrentMonth)
    TextView tvCurrentMonth;
    @Inject(R.id.ivChooseMonth)
    RelativeLayout ivChooseMonth;
    /**
     * Month key sent as the "month" parameter. tvCurrentMonth shows the same month in the
     * "yyyy年MM月" form.
     */
    String month = "";

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_payback_money);
        Watermark.getInstance().show(this, Constant.getWatermark());
    }

    @Override
    protected void afterOnCreate(Bundle mSavedInstanceState) {
        tvCurrentMonth.setText(TimeUtil.getCurrentTime("yyyy年MM月"));
        month = TimeUtil.getCurrentTime("yyyy-MM");
        initAdapter();
        getPayBackList(month);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen reloads page 1 in REFRESH mode, so the response replaces
        // the list.
        CURRENTMODE = REFRESH;
        startpage = 1;
        getPayBackList(month);
    }


    @Override
    protected void onSetListener() {
        ivChooseMonth.setOnClickListener(v -> showSelectedDateDialog3(TimeUtil.getDateForString(TimeUtil.getStringDateShort()), tvCurrentMonth));
    }

    private void showSelectedDateDialog3(List<Integer> defauleDate, final TextView tvDate) {
        DatePickerDialog2.Builder builder = new DatePickerDialog2.Builder(PaybackMoneyActivity.this);
        builder.setOnDateSelectedListener(new DatePickerDialog2.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] date) {
                // Zero-pads a one-digit month: month 3 becomes "03" in both label and key, while
                // month 12 stays "12".
                String s = date[0] + "年" + (date[1] > 9 ? date[1] : "0" + date[1]) + "月";
                tvDate.setText(s);
                month = date[0] + "-" + (date[1] > 9 ? date[1] : "0" + date[1]);
                // Clears the old month's rows first, because a LOADMORE-mode response appends
                // instead of clearing, and starts the new month at page 1.
                dataBeanList.clear();
                payBackAdapter.notifyDataSetChanged();
                startpage = 1;
                getPayBackList(month);
            }
        });
        // The builder is given the year and month from defauleDate, each minus one.
        builder.setSelectYear(defauleDate.get(0) - 1)
                .setSelectMonth(defauleDate.get(1) - 1);
        DatePickerDialog2 dateDialog = builder.create();
        dateDialog.show();
    }

    private void initAdapter() {
        dataBeanList = new ArrayList<>();
        payBackAdapter = new PayBackAdapter(dataBeanList);
        // The first callback handles pull-to-refresh and the second handles load-more.
        payBackRecycle.init(new LinearLayoutManager(this), () -> {
            CURRENTMODE = REFRESH;
            startpage = 1;
            getPayBackList(month);
        }, () -> {
            CURRENTMODE = LOADMORE;
            // The page is advanced before the request. If the page comes back empty or the request
            // fails, the listener rolls it back.
            startpage += 1;
            getPayBackList(month);
        });
        GridItemDecoration divider = new GridItemDecoration.Builder(this)
                .setHorizontalSpan(R.dimen.common_vew_column_padding)
                .setColorResource(R.color.cDEDEDE)
                .setShowLastLine(false)
                .build();
        payBackRecycle.addItemDecoration(divider);
        payBackRecycle.setAdapter(payBackAdapter);
        // The placeholder stays until a response brings rows.
        showEmpty();
        //条目点击事件
        payBackAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                // Any exception here, such as a position no longer in the list, is printed and no
                // screen opens.
                try {
                    Intent intent = new Intent();
                    // PaybackMoneyDetailActivity.onGetIntent reads each of these keys except
                    // "money", so renaming a key means changing it on both sides.
                    intent.putExtra("repaytaskid", dataBeanList.get(position).getRepaytaskid());
                    intent.putExtra("money", dataBeanList.get(position).getBalance());
                    intent.putExtra("bankname", dataBeanList.get(position).getBankname());
                    intent.putExtra("banknum", dataBeanList.get(position).getBankcardnumber());
                    intent.putExtra("bankIcon", dataBeanList.get(position).getBankicon());
                    intent.putExtra("memberrepaybagid", dataBeanList.get(position).getMemberrepaybagid());
                    intent.putExtra("gatheringbankcardinfo", dataBeanList.get(position).getGatheringbankcardinfo());
                    intent.setClass(PaybackMoneyActivity.this, PaybackMoneyDetailActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 关闭单当前加载显示模式
     */
    private void closeRefreshOrLoadMOre() {
        // In mode 0 no indicator is open, so nothing is closed.
        switch (CURRENTMODE) {
            case REFRESH:
                payBackRecycle.setRefreshing(false);
                break;
            case LOADMORE:
                payBackRecycle.setLoadingMore(false);
                break;
        }
    }

    /**
     * 获取还款列表
     */
    private void getPayBackList(String month) {
        // The response arrives later in the listener, and startpage is read when the request is
        // built.
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        param.add("month", month);
        param.add("pagesize", String.valueOf(pagesize));
        param.add("startpage", String.valueOf(startpage));
        HttpUtils.getInstance().method("GetMemberRepayBag").params(param).executePost(new HttpUtils.HttpListener() {

            @Override
            public void onException(Throwable t) {
                super.onException(t);
                closeRefreshOrLoadMOre();
                // Undoes the page advance made by load-more, so the next load-more asks for the
                // same page again. For example, a failed move from page 2 to 3 sets it back to 2.
                // The check keeps the page at 1 or more.
                if (CURRENTMODE == LOADMORE && startpage > 1) {
                    --startpage;
                }
            }

            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                // The indicator is closed before parsing, so it stops even if parsing throws.
                closeRefreshOrLoadMOre();
                try {
                    PayBackResponse response = GsonUtil.GsonToBean(result, PayBackResponse.class);
                    // Any status other than "00" leaves the list and the empty/data view
                    // unchanged and steps a load-more's page back. The spinner is already closed
                    // above.
                    if ("00".equals(response.getStatus())) {
                        List<PayBackResponse.DataBean> tempBeanList = response.getData();
                        switch (CURRENTMODE) {
                            case REFRESH:
                                dataBeanList.clear();
                                break;
                            case LOADMORE:
                                // An empty load-more page keeps the current rows, shows a toast
                                // and steps the page back. For example, if page 3 is empty,
                                // startpage returns to 2 and the next load-more asks for page 3
                                // again.
                                if (response.getData().size() == 0) {
                                    showToast("暂无更多数据");
                                    if (startpage > 1) {
                                        --startpage;
                                    }
                                }
                                break;
                        }
                        // Rows replace the list after a REFRESH clear, and are appended in
                        // LOADMORE mode and in mode 0.
                        dataBeanList.addAll(tempBeanList);
                        payBackAdapter.notifyDataSetChanged();
                        // Chooses the data view or the placeholder from the total row count after
                        // merging, not from this page alone.
                        if (dataBeanList.size() != 0) {
                            showHasData();
                        } else {
                            showEmpty();
                        }
                    } else if (CURRENTMODE == LOADMORE && startpage > 1) {
                        --startpage;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void showHasData() {
        payBackRecycle.showData();
    }

    /**
     * 显示占位符
     */
    private void showEmpty() {
        // Inflates a new placeholder view on each call and gives it to the recycler before showing
        // it.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_intellect_pay_empty, null);
        payBackRecycle.setEmptyView(emptyView);
        payBackRecycle.showEmpty(null);
    }

    /**
     * Takes a View argument, as a click handler would, and only calls onBackPressed.
     */
    public void back(View view) {
        onBackPressed();
    }
}
