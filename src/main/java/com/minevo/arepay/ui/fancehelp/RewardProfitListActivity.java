/*
 * Shows one month's wallet income entries as a paged list, for the detail type passed in the
 * intent. The detail type and the chosen month go into every GetMemberWalletDetail request,
 * together with startpage and pagesize. Pull-to-refresh resets startpage to 1, load-more advances
 * it, and the month picker clears the list and starts again from page 1. Each reply's records are
 * merged into dataBeanList, the list handed to the adapter, and the recycler then shows either the
 * rows or an empty view. CURRENTMODE records which gesture started the latest request, so the
 * reply knows whether to clear the list and which spinner to stop.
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
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.WalletDetailResponse;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.TimeUtil;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.widget.GridItemDecoration;
import com.minevo.datepick.DatePickerDialog2;
import com.minevo.refreshloadmore.OnLoadMoreListener;
import com.minevo.refreshloadmore.OnRefreshListener;
import com.minevo.refreshloadmore.SuperRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 钱包收益明细
 */
public class RewardProfitListActivity extends BaseActivity {
    @Inject(R.id.rewardRecycle)
    SuperRefreshRecyclerView rewardRecycle;
    private RewardProfitListAdapter rewardListAdapter;
    private List<WalletDetailResponse.DataBean> dataBeanList;
    /**
     * Page size and the 1-based page number sent with each request. Refresh and month changes
     * reset startpage to 1, and load-more moves it.
     */
    int pagesize = 10;
    int startpage = 1;
    int CURRENTMODE = 0;//当前加载的模式 1：下拉刷新 2：加载更多
    final int REFRESH = 1;
    final int LOADMORE = 2;
    /**
     * Month sent to the server as "yyyy-MM". It is set to the current month in afterOnCreate and
     * replaced by each picker selection.
     */
    String month = "";
    @Inject(R.id.ivChooseMonth)
    RelativeLayout ivChooseMonth;
    @Inject(R.id.tvCurrentMonth)
    TextView tvCurrentMonth;
    @Inject(R.id.title)
    TextView title;
    String detailType ="";//1业务佣金 2用户推广金


    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        try {
            // getStringExtra yields null when the extra is absent, and then neither title branch
            // in afterOnCreate matches.
            detailType = intent.getStringExtra("detailType");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_reward_list);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Only "1" and "2" set a title. Any other value, null included, leaves whatever the layout
        // shows.
        if ("1".equals(detailType)){
            title.setText("业务佣金");
        }else if ("2".equals(detailType)){
            title.setText("用户推广金");
        }
        // The label uses the year-and-month pattern with Chinese units, while the request uses
        // "yyyy-MM". Both come from the current time.
        tvCurrentMonth.setText(TimeUtil.getCurrentTime("yyyy年MM月"));
        initRewardAdapter();
        month = TimeUtil.getCurrentTime("yyyy-MM");
        // First load, made while CURRENTMODE is still 0, so its reply neither clears nor pages the
        // list.
        getMemberWalletDetail(month, detailType);
    }

    @Override
    protected void onSetListener() {
        ivChooseMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is seeded from today's date, as the list whose first two entries
                // showSelectedDateDialog3 reads as year and month.
                showSelectedDateDialog3(TimeUtil.getDateForString(TimeUtil.getStringDateShort()), tvCurrentMonth);
            }
        });
    }

    /**
     * 初始化列表
     */
    private void initRewardAdapter() {
        // The list object is created once and refilled in place by later loads, so it stays the
        // same object that was handed to the adapter.
        dataBeanList = new ArrayList<>();
        rewardListAdapter = new RewardProfitListAdapter(dataBeanList);
        rewardRecycle.init(new LinearLayoutManager(RewardProfitListActivity.this),
                new OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        CURRENTMODE = REFRESH;
                        startpage = 1;
                        getMemberWalletDetail(month, detailType);
                    }
                }, new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        CURRENTMODE = LOADMORE;
                        // The page is advanced before the request; when the page comes back empty
                        // or the request fails it is stepped back, so the next scroll asks for the
                        // same page again.
                        startpage++;
                        getMemberWalletDetail(month, detailType);
                    }
                });
        GridItemDecoration gridItemDecoration = new GridItemDecoration.Builder(this)
                .setHorizontalSpan(R.dimen.common_vew_column_padding)
                .setColorResource(R.color.cDEDEDE)
                .setShowLastLine(false)
                .build();
        rewardRecycle.addItemDecoration(gridItemDecoration);
        rewardRecycle.setAdapter(rewardListAdapter);
        // The empty view is shown until a reply brings records.
        showEmpty();
    }

    /**
     * 展示年月选择控件
     *
     * @param list     时间
     * @param textView 显示所选年月
     */
    private void showSelectedDateDialog3(List<Integer> list, final TextView textView) {
        DatePickerDialog2.Builder builder = new DatePickerDialog2.Builder(RewardProfitListActivity.this);
        builder.setOnDateSelectedListener(new DatePickerDialog2.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] date) {
                // Months below 10 get a leading zero, so month 3 yields "03" and month 11 yields
                // "11". The label and the request month are built the same way.
                String str = date[0] + "年" + (date[1] > 9 ? date[1] : ("0" + date[1])) + "月";
                textView.setText(str);
                month = "" + date[0] + "-" + (date[1] > 9 ? date[1] : ("0" + date[1]));
                // The old month's rows are cleared at once and paging restarts at 1, so the new
                // month's records are not appended to the previous ones.
                dataBeanList.clear();
                rewardListAdapter.notifyDataSetChanged();
                startpage = 1;
                getMemberWalletDetail(month, detailType);
            }
        }).setSelectYear(list.get(0) - 1).setSelectMonth(list.get(1) - 1);
        DatePickerDialog2 dialog = builder.create();
        dialog.show();
    }


    /**
     * 关闭刷新
     */
    private void closeRefreshOrLoadMOre() {
        // Mode 0, used by the first load, matches neither case, so nothing is stopped.
        switch (CURRENTMODE) {
            case REFRESH:
                rewardRecycle.setRefreshing(false);
                break;
            case LOADMORE:
                rewardRecycle.setLoadingMore(false);
                break;
        }
    }

    /**
     * 获取钱包详情
     */
    private void getMemberWalletDetail(String month, String detailType) {
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        // Reads the member id from the stored login data, which must be present whenever a load
        // runs.
        requestParam.add("memberid", SPHelper.getLoginData().getData().getMemberid());

        requestParam.add("DetailType", detailType);
        requestParam.add("month", month);
        requestParam.add("pagesize", String.valueOf(pagesize));
        requestParam.add("startpage", String.valueOf(startpage));

        HttpUtils.getInstance().method("GetMemberWalletDetail").params(requestParam).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                // On failure the spinner stops and a load-more's page steps back, so the next
                // scroll asks for the same page again.
                closeRefreshOrLoadMOre();
                if (CURRENTMODE == LOADMORE && startpage > 1) {
                    startpage--;
                }
            }

            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                // The spinner is stopped before parsing, so it ends even if the reply cannot be
                // read.
                closeRefreshOrLoadMOre();
                try {
                    WalletDetailResponse walletDetailResponse = GsonUtil.GsonToBean(result, WalletDetailResponse.class);
                    // Only status "00" changes the list. Other statuses, and parse failures caught
                    // below, leave it as it was.
                    if ("00".equals(walletDetailResponse.getStatus())) {
                        List<WalletDetailResponse.DataBean> data = walletDetailResponse.getData();
                        switch (CURRENTMODE) {
                            case REFRESH:
                                dataBeanList.clear();
                                break;
                            case LOADMORE:
                                // Example: with 10 rows shown, load-more asks for page 2. An empty
                                // reply shows a toast and steps startpage back to 1, so the next
                                // scroll asks for page 2 again.
                                if (data.size() == 0) {
                                    showToast("暂无更多数据");
                                    if (startpage > 1) {
                                        startpage--;
                                    }
                                }
                                break;
                        }
                        // A refresh has cleared the list first, so the list ends up holding only
                        // page 1. A load-more appends after the rows already shown.
                        dataBeanList.addAll(data);
                        rewardListAdapter.notifyDataSetChanged();
                        // The empty view appears when the merged list has no rows, for example a
                        // month with no income, or a refresh that returns nothing.
                        if (dataBeanList.size() != 0) {
                            showHasData();
                        } else {
                            showEmpty();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void showHasData() {
        rewardRecycle.showData();
    }

    private void showEmpty() {
        // A fresh empty view is inflated on every call and handed to the recycler before it is
        // shown.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_intellect_pay_empty, null);
        rewardRecycle.setEmptyView(view);
        rewardRecycle.showEmpty(null);
    }

    /**
     * Takes a View parameter, the signature an android:onClick handler named in a layout needs.
     */
    public void back(View v) {
        onBackPressed();
    }
}
