/*
 * Shows the member's withdrawal records for one month as a paged list. Three fields drive each
 * request: withdrawmonth, startpage and CURRENTMODE. Pull-to-refresh reloads page 1 and replaces
 * the list, while load-more fetches the next page and appends it. Picking a month clears the list
 * and starts again from page 1. An empty load-more page or a failed request steps startpage back
 * by one.
 */
package com.minevo.arepay.ui.cashout;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.CashOutListResponse;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.TimeUtil;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.datepick.DatePickerDialog2;
import com.minevo.refreshloadmore.OnLoadMoreListener;
import com.minevo.refreshloadmore.OnRefreshListener;
import com.minevo.refreshloadmore.SuperRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CashOutListActivity extends BaseActivity {
    @Inject(R.id.cashOutRecodeRecycle)
    SuperRefreshRecyclerView cashOutRecodeRecycle;
    private CashOutListAdapter cashOutListAdapter;
    /**
     * Static, so it is shared by all instances; initAdapter replaces it with a new list on every
     * creation.
     */
    private static List<CashOutListResponse.DataBean> dataBeanList;


    @Inject(R.id.ivChooseMonth)
    RelativeLayout ivChooseMonth;
    @Inject(R.id.tvCurrentMonth)
    TextView tvCurrentMonth;

    int pagesize = 10;
    int startpage = 1;

    /**
     * Starts at 0, which matches neither REFRESH nor LOADMORE, so the first load neither clears
     * the list nor closes any indicator.
     */
    int CURRENTMODE = 0;
    final int REFRESH = 1;
    final int LOADMORE = 2;
    String withdrawmonth = "";


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_cash_out_list);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initAdapter();
        // The label uses the Chinese year-month format, while the request uses "yyyy-MM".
        tvCurrentMonth.setText(TimeUtil.getCurrentTime("yyyy年MM月"));
        withdrawmonth = TimeUtil.getCurrentTime("yyyy-MM");
        getCashOutList(withdrawmonth);
    }


    @Override
    protected void onSetListener() {
        ivChooseMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first two entries of the returned list are passed to the picker, each minus
                // one, as the preselected year and month.
                List<Integer> list = TimeUtil.getDateForString(TimeUtil.getStringDateShort());

                showMonthDialog(list, tvCurrentMonth);//选择年月


            }
        });
    }

    /**
     * Stops only the indicator matching the last user gesture; mode 0 stops nothing.
     */
    private void closeRefreshOrLoadMOre() {
        switch (CURRENTMODE) {
            case REFRESH:
                cashOutRecodeRecycle.setRefreshing(false);
                break;
            case LOADMORE:
                cashOutRecodeRecycle.setLoadingMore(false);
                break;

        }
    }

    private void showMonthDialog(List<Integer> list, final TextView tvDate) {
        DatePickerDialog2.Builder builder = new DatePickerDialog2.Builder(this);
        builder.setOnDateSelectedListener(new DatePickerDialog2.OnDateSelectedListener() {

            @Override
            public void onDateSelected(int[] selectedData) {
                String date = "";
                // Pads single-digit months, e.g. month 3 becomes "03" and month 11 stays "11".
                date = String.format("%s年%s月", selectedData[0], selectedData[1] > 9 ? selectedData[1] : "0" + selectedData[1]);
                tvDate.setText(date);
                withdrawmonth = String.format("%s-%s", selectedData[0], selectedData[1] > 9 ? selectedData[1] : "0" + selectedData[1]);
                // CURRENTMODE keeps its last value, so this reload is handled by whichever gesture
                // came before it.
                dataBeanList.clear();
                cashOutListAdapter.notifyDataSetChanged();
                startpage = 1;
                getCashOutList(withdrawmonth);
            }
        }).setSelectYear(list.get(0) - 1)
                .setSelectMonth(list.get(1) - 1);
        builder.create().show();
    }


    /**
     * The month is passed in, but paging reads the startpage and CURRENTMODE fields, so callers
     * must set those first.
     */
    private void getCashOutList(String withdrawmonth) {
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        requestParam.add("withdrawmonth", withdrawmonth);
        requestParam.add("pagesize", String.valueOf(pagesize));
        requestParam.add("startpage", String.valueOf(startpage));

        HttpUtils.getInstance().method("MemberWalletWithdrawRecord").params(requestParam).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                closeRefreshOrLoadMOre();
                try {
                    CashOutListResponse cashOutListResponse = GsonUtil.GsonToBean(response, CashOutListResponse.class);
                    if ("00".equals(cashOutListResponse.getStatus())) {
                        List<CashOutListResponse.DataBean> list = cashOutListResponse.getData();
                        // REFRESH drops the old rows before adding page 1. For LOADMORE an empty
                        // page steps startpage back so the next pull asks for the same page, e.g.
                        // an empty page 3 leaves startpage at 2.
                        switch (CURRENTMODE) {
                            case REFRESH:
                                dataBeanList.clear();
                                break;
                            case LOADMORE:
                                if (list.size() == 0) {
                                    showToast("暂无更多数据");
                                    if (startpage > 1)
                                        startpage = startpage - 1;
                                }
                                break;
                        }
                        dataBeanList.addAll(list);
                        cashOutListAdapter.notifyDataSetChanged();
                        // Switches between the list and the empty view after every successful
                        // reply.
                        if (dataBeanList.size() != 0) showHasData();
                        else showEmpty();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                closeRefreshOrLoadMOre();
                // Undoes the increment made in onLoadMore so a failed page is requested again;
                // page 1 is never stepped below.
                if (CURRENTMODE == LOADMORE && startpage > 1)
                    startpage = startpage - 1;
            }
        });
    }

    private void initAdapter() {
        dataBeanList = new ArrayList<>();
        cashOutListAdapter = new CashOutListAdapter(dataBeanList);
        cashOutRecodeRecycle.init(new LinearLayoutManager(this), new OnRefreshListener() {
            @Override
            public void onRefresh() {
                CURRENTMODE = REFRESH;
                startpage = 1;
                getCashOutList(withdrawmonth);
            }
        }, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                CURRENTMODE = LOADMORE;
                startpage++;
                getCashOutList(withdrawmonth);
            }
        });
        cashOutRecodeRecycle.setAdapter(cashOutListAdapter);
        // Starts on the empty view until the first reply brings rows.
        showEmpty();
    }

    private void showHasData() {
        cashOutRecodeRecycle.showData();
    }

    private void showEmpty() {
        // Inflates a new empty-view layout on every call.
        View layoutEmpty = LayoutInflater.from(this).inflate(R.layout.layout_intellect_pay_empty, null);
        cashOutRecodeRecycle.setEmptyView(layoutEmpty);
        cashOutRecodeRecycle.showEmpty(null);
    }

    public void back(View view) {
        onBackPressed();
    }
}
