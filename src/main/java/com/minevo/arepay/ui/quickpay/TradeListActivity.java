/*
 * Lists the user's trades a page at a time from GetTradeRecord, with pull-to-refresh, load-more
 * and a side drawer that filters by status and date range. The istoday extra picks the title and
 * whether the date views show. It is sent with every request and passed on to TradeDetailActivity
 * when a row is tapped. Filter choices sit in fields that getTradeRecordDefault reads on each
 * call. CURRENTMODE and startpage record the kind of load in progress, so the response handler
 * knows whether to clear the list, append to it or roll the page back. onSetListener registers on
 * the adapter, so afterOnCreate must already have run initAdapter.
 */
package com.minevo.arepay.ui.quickpay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.TradeListResponse;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.TimeUtil;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.datepick.DatePickerDialog;
import com.minevo.refreshloadmore.OnLoadMoreListener;
import com.minevo.refreshloadmore.OnRefreshListener;
import com.minevo.refreshloadmore.SuperRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TradeListActivity extends BaseActivity {

    @Inject(R.id.tvFilter)
    TextView tvFilter;
    @Inject(R.id.drawerlayout)
    DrawerLayout drawerlayout;
    @Inject(R.id.rlClose)
    RelativeLayout rlClose;
    @Inject(R.id.tvFilterComfirm)
    TextView tvFilterComfirm;
    @Inject(R.id.tvTitleStart)
    TextView tvTitleStart;
    @Inject(R.id.llTitleStart)
    LinearLayout llTitleStart;
    @Inject(R.id.title_card_type)
    TextView title_card_type;
    @Inject(R.id.tvStartTime)
    TextView tvStartTime;
    @Inject(R.id.tvEndTime)
    TextView tvEndTime;

    /**
     * Empty means no status filter, and the request then omits orderstatus.
     */
    String orderstatus = "";//0 未交易  1交易成功 2交易失败

    /**
     * Each of these four methods keeps exactly one status button checked by hand and records its
     * id in currentCheckId. tvFilterComfirm later turns that id into orderstatus, so a choice only
     * takes effect on confirm.
     */
    private void showAll() {
         currentCheckId = R.id.tvStatusAll;
        tvStatusAll.setChecked(true);
        tvStatusUnpay.setChecked(false);
        tvStatusRayFaile.setChecked(false);
        tvStatusRaySuccess.setChecked(false);
    }
    private void showUnpay() {
         currentCheckId = R.id.tvStatusUnpay;
        tvStatusUnpay.setChecked(true);
        tvStatusAll.setChecked(false);
        tvStatusRayFaile.setChecked(false);
        tvStatusRaySuccess.setChecked(false);
    }
    private void showRayFaile() {
         currentCheckId = R.id.tvStatusRayFaile;
        tvStatusRayFaile.setChecked(true);
        tvStatusAll.setChecked(false);
        tvStatusUnpay.setChecked(false);
        tvStatusRaySuccess.setChecked(false);
    }
    private void showRaySuccess() {
         currentCheckId = R.id.tvStatusRaySuccess;
        tvStatusRaySuccess.setChecked(true);
        tvStatusAll.setChecked(false);
        tvStatusUnpay.setChecked(false);
        tvStatusRayFaile.setChecked(false);
    }

    @Inject(R.id.tvStatusAll)
    RadioButton tvStatusAll;
    @Inject(R.id.tvStatusUnpay)
    RadioButton tvStatusUnpay;
    @Inject(R.id.tvStatusRayFaile)
    RadioButton tvStatusRayFaile;
    @Inject(R.id.tvStatusRaySuccess)
    RadioButton tvStatusRaySuccess;

    String startdate = "";//开始时间（交易时间过滤条件）
    String enddate = "";//截止时间

    /**
     * Whatever the date views show at startup is kept as a placeholder. A date equal to it counts
     * as no filter, both in the order check and in the request.
     */
    String instartdate = "";//初始化开始时间
    String inenddate = "";//初始化结束时间
    int pagesize = 10;//分页大小
    /**
     * REFRESH resets this to 1, and each load-more increments it before its request.
     */
    int startpage = 1;//页码


    String istoday = "";//是否是实时订单 1=是 0=否
    @Inject(R.id.tradeRecodeRecycle)
    SuperRefreshRecyclerView tradeRecodeRecycle;//记录列表
    private TradeListAdapter tradeListAdapter;//记录适配器
    /**
     * Set once by initAdapter; the adapter holds that same list.
     */
    private List<TradeListResponse.DataBean> dataBeanList;

    /**
     * Starts at 0, which is neither REFRESH nor LOADMORE. The first load therefore neither clears
     * the list nor closes an indicator, and only appends to the empty list.
     */
    int CURRENTMODE = 0;//当前的加载类型
    final int REFRESH = 1;//刷新
    final int LOADMORE = 2;//加载更多

    @Override
    protected void onGetIntent(Intent data) {
        istoday = getIntent().getStringExtra("istoday");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_trade_list);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Any other value, including a missing extra, keeps the layout defaults for the title and
        // the date views.
        if ("0".equals(istoday)) {
            tvTitleStart.setVisibility(View.VISIBLE);
            llTitleStart.setVisibility(View.VISIBLE);
            title_card_type.setText("历史记录");
        } else if ("1".equals(istoday)) {
            tvTitleStart.setVisibility(View.GONE);
            llTitleStart.setVisibility(View.GONE);
            title_card_type.setText("实时记录");
        }
        // Read after the layout is set and before any user input, so these are the placeholder
        // texts that the filter logic compares against.
        instartdate = tvStartTime.getText().toString().trim();
        inenddate = tvEndTime.getText().toString().trim();
        initAdapter();
        getTradeRecordDefault();
    }

    @Override
    protected void onSetListener() {
        tvFilter.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        rlClose.setOnClickListener(this);
        tvFilterComfirm.setOnClickListener(this);

        tvStatusAll.setOnClickListener(this);
        tvStatusUnpay.setOnClickListener(this);
        tvStatusRayFaile.setOnClickListener(this);
        tvStatusRaySuccess.setOnClickListener(this);
        // A tapped row opens the detail screen with its order id, its order amount and this
        // screen's istoday, the three extras TradeDetailActivity reads.
        tradeListAdapter.setOnTradeItemClickListener(new TradeListAdapter.OnTradeItemClickListener() {
            @Override
            public void onItemClick(TradeListResponse.DataBean bean) {
                Intent i = new Intent();
                i.setClass(TradeListActivity.this, TradeDetailActivity.class);
                i.putExtra("orderid", bean.getOrderid());
                i.putExtra("istoday",istoday);
                i.putExtra("money", bean.getOrdermoney());
                startActivity(i);
            }

        });
    }

    /**
     * Stays -1 until a status button is tapped. Confirming with -1 matches no case, so orderstatus
     * keeps its previous value.
     */
    int currentCheckId = -1;
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvFilter:
                drawerlayout.openDrawer(Gravity.END);
                break;
            case R.id.rlClose:
                drawerlayout.closeDrawers();
                break;
            case R.id.tvFilterComfirm:
                // Dates are read as displayed; one that still equals its placeholder is skipped by
                // the check below and by getTradeRecordDefault.
                startdate = tvStartTime.getText().toString();
                enddate = tvEndTime.getText().toString();
                switch (currentCheckId) {
                    case R.id.tvStatusAll:
                        orderstatus = "";
                        break;
                    case R.id.tvStatusRayFaile:
                        orderstatus = "2";
                        break;
                    case R.id.tvStatusRaySuccess:
                        orderstatus = "1";
                        break;
                    case R.id.tvStatusUnpay:
                        orderstatus = "0";
                        break;
                }
                // The order check runs only when both dates were picked. Dashes are stripped so
                // each yyyy-MM-dd text becomes one number. Because showDateDialog zero-pads month
                // and day, every such number has the same length, and numeric order matches date
                // order.
                if (!CommonUtil.isEmpty(startdate) && !instartdate.equals(startdate)) {
                    if (!CommonUtil.isEmpty(enddate) && !inenddate.equals(enddate)) {
                        long ldatestart = Long.parseLong(startdate.replace("-", ""));
                        long ldateend = Long.parseLong(enddate.replace("-", ""));
                        if (ldatestart > ldateend) {
                            showToast("请选择开始时间小于截止时间");
                            // Returning here keeps the drawer open with the chosen dates and sends
                            // no request.
                            return;
                        }
                    }
                }
                drawerlayout.closeDrawers();
                // The reload runs 300 ms after the drawer closes. It restarts from page 1 in
                // REFRESH mode, so the list is replaced rather than appended to.
                tvFilterComfirm.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CURRENTMODE = REFRESH;
                        startpage = 1;
                        getTradeRecordDefault();
                    }
                }, 300);
                break;
            case R.id.tvStatusAll:
                showAll();
                break;
            case R.id.tvStatusUnpay:
                showUnpay();
                break;
            case R.id.tvStatusRayFaile:
                showRayFaile();
                break;
            case R.id.tvStatusRaySuccess:
                showRaySuccess();
                break;
            case R.id.tvStartTime:
                // Both date views open the picker seeded from today's date, a list that
                // showDateDialog reads as year, month and day by index.
                showDateDialog(TimeUtil.getDateForString(TimeUtil.getStringDateShort()),tvStartTime);
                break;
            case R.id.tvEndTime:
                showDateDialog(TimeUtil.getDateForString(TimeUtil.getStringDateShort()),tvEndTime);
                break;
        }
    }

    /**
     * Writes the picked date into the given TextView, so the same method serves the start and end
     * fields.
     */
    private void showDateDialog(List<Integer> currentList,final TextView tvDate) {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(this);
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] date) {
                // Month and day are padded only when below 10: 3 becomes "03" while 11 stays "11",
                // which keeps the length fixed for the numeric compare in onClick.
                String strdate = date[0] + "-" + (date[1] > 9 ? date[1] : "0" + date[1]) + "-" + (date[2] > 9 ? date[2] : "0" + date[2]);
                tvDate.setText(strdate);
            }
        }).setSelectYear(currentList.get(0) - 1).setSelectMonth(currentList.get(1) - 1).setSelectDay(currentList.get(2) - 2);
        // Caps the picker at the current year and month, with the maximum day set to one less than
        // today's day.
        builder.setMaxYear(TimeUtil.getYear());
        builder.setMaxMonth(TimeUtil.getDateForString(TimeUtil.getToday()).get(1));
        builder.setMaxDay(TimeUtil.getDateForString(TimeUtil.getToday()).get(2) -1 );
        builder.create().show();
    }

    /**
     * 获取交易记录
     */
    private void getTradeRecordDefault() {
        // Builds the request from the current filter fields. orderstatus and each date are sent
        // only when set and different from the placeholder, while paging and istoday are always
        // sent.
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        if (!CommonUtil.isEmpty(orderstatus))
            requestParam.add("orderstatus", orderstatus);
        if (!CommonUtil.isEmpty(startdate) && !instartdate.equals(startdate))
            requestParam.add("startdata", startdate);
        if (!CommonUtil.isEmpty(enddate) && !inenddate.equals(enddate))
            requestParam.add("enddata", enddate);
        requestParam.add("pagesize", String.valueOf(pagesize));
        requestParam.add("startpage", String.valueOf(startpage));
        requestParam.add("istoday", istoday);
        HttpUtils.getInstance().method("GetTradeRecord").params(requestParam).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                closeRefreshOrLoadMOre();
                // A failed load-more undoes the increment from onLoadMore, so the next attempt
                // asks for the same page; page 1 is never decremented.
                if (CURRENTMODE == LOADMORE && startpage > 1) {
                    startpage--;
                }
            }

            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                try {
                    TradeListResponse response = GsonUtil.GsonToBean(result, TradeListResponse.class);
                    if ("00".equals(response.getStatus())) {
                        List<TradeListResponse.DataBean> data = response.getData();
                        // REFRESH empties the list before the new page is added and LOADMORE keeps
                        // the old rows. Mode 0 matches neither case and just appends.
                        switch (CURRENTMODE) {
                            case REFRESH:
                                dataBeanList.clear();
                                showLoading("加载成功", TradeListActivity.this);
                                break;
                            case LOADMORE:
                                // An empty page in LOADMORE steps startpage back, so the next
                                // scroll asks for that page number again.
                                if (data.size() != 0) {
                                    showLoading("加载成功", TradeListActivity.this);
                                } else {
                                    showLoading("暂无更多数据", TradeListActivity.this);
                                    showToast("暂无更多数据");
                                    if (startpage > 1) {
                                        startpage--;
                                    }
                                }
                                break;
                        }
                        // dismissLoading runs 200 ms later in every mode, including mode 0, where
                        // no showLoading call was made here.
                        tradeRecodeRecycle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                            }
                        }, 200);
                        dataBeanList.addAll(data);
                        tradeListAdapter.notifyDataSetChanged();
                        // The choice between data and empty view follows the whole list, not the
                        // new page, so an empty load-more keeps earlier rows on screen.
                        if (dataBeanList.size() != 0) {
                            showHasData();
                        } else {
                            showEmpty();
                        }
                    } else if (CURRENTMODE == LOADMORE && startpage > 1) {
                        // A refused load-more asks for the same page again next time.
                        startpage--;
                    }
                    // Runs for "00" and other statuses alike, and the catch below does the same,
                    // so a parse failure does not leave the indicator spinning.
                    closeRefreshOrLoadMOre();
                } catch (Exception e) {
                    e.printStackTrace();
                    closeRefreshOrLoadMOre();
                }
            }
        });
    }

    /**
     * Stops only the indicator that matches the current mode; mode 0 stops neither.
     */
    private void closeRefreshOrLoadMOre() {
        switch (CURRENTMODE) {
            case REFRESH:
                tradeRecodeRecycle.setRefreshing(false);
                break;
            case LOADMORE:
                tradeRecodeRecycle.setLoadingMore(false);
                break;
        }
    }

    /**
     * Pull-to-refresh restarts at page 1 in REFRESH mode, and load-more switches to LOADMORE. The
     * response handler changes this list in place with clear and addAll, then calls
     * notifyDataSetChanged.
     */
    private void initAdapter() {
        dataBeanList = new ArrayList<>();
        tradeListAdapter = new TradeListAdapter(dataBeanList);
        tradeRecodeRecycle.init(new LinearLayoutManager(this), new OnRefreshListener() {
            @Override
            public void onRefresh() {
                CURRENTMODE = REFRESH;
                startpage = 1;
                getTradeRecordDefault();
            }
        }, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                CURRENTMODE = LOADMORE;
                // Page advances before the request; the empty-page and failure branches undo it.
                startpage++;
                getTradeRecordDefault();
            }
        });
        tradeRecodeRecycle.setAdapter(tradeListAdapter);
        // The empty state shows until a response brings rows.
        showEmpty();
    }

    private void showHasData() {
        tradeRecodeRecycle.showData();
    }

    /**
     * Inflates a new empty layout on every call and sets it as the empty view before showing the
     * empty state.
     */
    private void showEmpty() {
        View noDataLayout = LayoutInflater.from(this).inflate(R.layout.layout_intellect_pay_empty, null);
        tradeRecodeRecycle.setEmptyView(noDataLayout);
        tradeRecodeRecycle.showEmpty(null);
    }

    /**
     * It is public and takes a View, so it can be bound as a click handler; it acts like the back
     * key.
     */
    public void back(View view) {
        onBackPressed();
    }
}
