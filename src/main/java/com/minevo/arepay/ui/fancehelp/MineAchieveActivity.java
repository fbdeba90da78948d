/*
 * Shows the user's performance page: today's and this month's earnings, the partner count, and a
 * paged list of earnings records in a pull-to-refresh list. getMyPerformance posts the member id
 * with pagesize and startpage. Every successful response rewrites the three header values and
 * then, depending on CURRENTMODE, replaces or extends earninfoBeanList. The refresh and load-more
 * listeners set CURRENTMODE and startpage before each request, and the response callbacks read
 * them to decide whether to clear the list or roll back the page. Taps on the partner count or the
 * all-details link open their own screens.
 */
package com.minevo.arepay.ui.fancehelp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.MineAchieveResponse;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.widget.GridItemDecoration;
import com.minevo.refreshloadmore.OnLoadMoreListener;
import com.minevo.refreshloadmore.OnRefreshListener;
import com.minevo.refreshloadmore.SuperRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * package: com.minevo.arepay.ui.fancehelp
 * describe: 我的业绩页面
 */
public class MineAchieveActivity extends BaseActivity {


    @Inject(R.id.llPartnerCount)
    LinearLayout llPartnerCount;
    @Inject(R.id.recycleAchieve)
    SuperRefreshRecyclerView recycleAchieve;
    @Inject(R.id.tvPartnerCount)
    TextView tvPartnerCount;
    @Inject(R.id.tvTodayProfit)
    TextView tvTodayProfit;
    @Inject(R.id.tvMonthProfit)
    TextView tvMonthProfit;
    @Inject(R.id.tvAlldetail)
    TextView tvAlldetail;
    /**
     * 获取视图的layout Id
     */
    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_mine_achieve);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initMineAdapter();
        getMyPerformance();
    }

    MineAchieveAdapter mineAchieveAdapter;
    /**
     * Holds every loaded record across pages. It is handed to the adapter once, and later changes
     * are announced with notifyDataSetChanged.
     */
    private List<MineAchieveResponse.DataBean.EarninfoBean> earninfoBeanList;
    private void initMineAdapter() {
        earninfoBeanList = new ArrayList<>();
        mineAchieveAdapter = new MineAchieveAdapter(earninfoBeanList,this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        //分割线
        GridItemDecoration.Builder builder = new GridItemDecoration.Builder(this)
                .setHorizontalSpan(R.dimen.common_vew_column_padding)
                .setColorResource(R.color.cDEDEDE)
                .setShowLastLine(false);
        GridItemDecoration itemDecoration = builder.build();
        // The refresh listener resets to page 1; the load-more listener asks for the next page.
        // Each sets CURRENTMODE first, so the callback knows which indicator to stop.
        recycleAchieve.init(linearLayoutManager, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                CURRENTMODE = REFRESH;
                startpage = 1;
                getMyPerformance();
            }
        }, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                CURRENTMODE = LOADMORE;
                // The page number moves ahead before the response. An empty page or a failed
                // request moves it back, so the next pull asks for the same page again.
                startpage++;
                getMyPerformance();
            }
        });
        recycleAchieve.addItemDecoration(itemDecoration);
        recycleAchieve.setAdapter(mineAchieveAdapter);
        // The empty view is shown until the first successful response brings at least one record.
        showEmpty();
    }

    int pagesize = 10;
    int startpage = 1;
    /**
     * Starts at 0, which matches neither REFRESH nor LOADMORE. The first load from afterOnCreate
     * therefore just appends, and no indicator is stopped.
     */
    int CURRENTMODE = 0;
    final int REFRESH = 0x01;
    final int LOADMORE = 0x02;


    /**
     * Requests one page of pagesize records (10), starting at page startpage, and numbers pages
     * from 1.
     */
    private void getMyPerformance (){
        HttpUtils.RequestParam mRequestParam = new HttpUtils.RequestParam();
        mRequestParam.add("memberid", SPHelper.getLoginData().getData().getMemberid());  //用户id
        mRequestParam.add("pagesize", String.valueOf(pagesize));
        mRequestParam.add("startpage", String.valueOf(startpage));
        HttpUtils.getInstance()
                .method("GetMyPerformance")
                .params(mRequestParam)
                .executePost(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        closeRefreshOrLoadMOre();
                        // A failed load-more moves back the page that was requested ahead of time.
                        // A failed refresh keeps the rows already shown.
                        if (CURRENTMODE == LOADMORE && startpage > 1) {
                            startpage--;
                        }
                    }

                    @Override
                    public void onHttpSuccess(String result) {
                        super.onHttpSuccess(result);
                        closeRefreshOrLoadMOre();
                        try {
                            MineAchieveResponse mineAchieveResponse = GsonUtil.GsonToBean(result, MineAchieveResponse.class);
                            // The header values are overwritten on every successful page,
                            // including load-more pages.
                            if("00".equals(mineAchieveResponse.getStatus())){
                                tvTodayProfit.setText(CommonUtil.getDoubleDigit(mineAchieveResponse.getData().getTodayearn()));
                                tvMonthProfit.setText(CommonUtil.getDoubleDigit(mineAchieveResponse.getData().getMonthearn()));
                                tvPartnerCount.setText(mineAchieveResponse.getData().getPartnercount());
                                List<MineAchieveResponse.DataBean.EarninfoBean> tempList = mineAchieveResponse.getData().getEarninfo();
                                // On refresh, the old rows are cleared only when the new page
                                // arrives, so they stay visible while the request runs. For
                                // example, refreshing with 25 rows shown leaves 10 rows once page
                                // 1 returns.
                                switch (CURRENTMODE) {
                                    case REFRESH:
                                        earninfoBeanList.clear();
                                        break;
                                    case LOADMORE:
                                        if (tempList.size() == 0) {
                                            showToast("暂无更多数据");
                                            if (startpage > 1) {
                                                startpage--;
                                            }
                                        }
                                        break;
                                }
                                // Runs in every mode. On an empty load-more page this adds
                                // nothing, and only the toast and the page rollback take effect.
                                earninfoBeanList.addAll(tempList);
                                mineAchieveAdapter.notifyDataSetChanged();
                                // The empty view is chosen from the whole list, not from the last
                                // page, so an empty extra page keeps the earlier rows on screen.
                                if (earninfoBeanList.size() != 0) {
                                    showHasData();
                                }else{
                                    showEmpty();
                                }


                            } else if (CURRENTMODE == LOADMORE && startpage > 1) {
                                // A load-more whose status is not "00" also moves the page back,
                                // matching the failure path.
                                startpage--;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Stops only the indicator for the current mode. In the initial mode 0 neither indicator was
     * started, so nothing is stopped.
     */
    private void closeRefreshOrLoadMOre() {
        switch (CURRENTMODE) {
            case REFRESH:
                recycleAchieve.setRefreshing(false);
                break;
            case LOADMORE:
                recycleAchieve.setLoadingMore(false);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(view.getId() == R.id.tvAlldetail){
            startActivity(new Intent(MineAchieveActivity.this,AllDetailsActivity.class));
        }else if(view.getId() == R.id.llPartnerCount){
            startActivity(new Intent(MineAchieveActivity.this, MyPartnerActivity.class));
        }
    }

    /**
     * 设置监听器
     */
    @Override
    protected void onSetListener() {
        llPartnerCount.setOnClickListener(this);
        tvAlldetail.setOnClickListener(this);
    }

    private void showHasData() {
        recycleAchieve.showData();
    }

    /**
     * A new empty layout is inflated on every call and set before showEmpty is called.
     */
    private void showEmpty() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_intellect_pay_empty, null);
        recycleAchieve.setEmptyView(view);
        recycleAchieve.showEmpty(null);
    }

    /**
     * Back action for the page's own button; it behaves the same as the system back key.
     */
    public void back(View view) {
        onBackPressed();
    }
}
