/*
 * Lists the member's offline award entries in pages and lets a row start a withdrawal.
 * GetOffLineAward is called with the member id, pagesize and startpage. Pull-to-refresh resets to
 * page 1, load-more advances the page, and each reply is merged into dataBeanList, the list handed
 * to UnderLineAdapter. Tapping a row opens a TipDialog whose text and confirm action depend on the
 * row's operationstatuscode. Only code 1 sends ConfirmOffLineWithdraw, and a successful withdrawal
 * reloads the list from page 1.
 */
package com.minevo.arepay.ui.fancehelp;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.GetOffLineAwardResponse;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;
import com.minevo.refreshloadmore.OnLoadMoreListener;
import com.minevo.refreshloadmore.OnRefreshListener;
import com.minevo.refreshloadmore.SuperRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 线下奖励
 */
public class UnderLineActivity extends BaseActivity {
    @Inject(R.id.rewardRecycle)
    SuperRefreshRecyclerView rewardRecycle;
    private UnderLineAdapter underLineAdapter;
    private List<GetOffLineAwardResponse.DataBean> dataBeanList;
    int pagesize = 10;
    /**
     * 1-based page sent with each request. Refresh and a successful withdrawal reset it to 1, and
     * load-more moves it forward.
     */
    int startpage = 1;
    int CURRENTMODE = 0;//当前加载的模式 1：下拉刷新 2：加载更多
    final int REFRESH = 1;
    final int LOADMORE = 2;
    /**
     * Created on the first row tap and reused for every later tap.
     */
    private TipDialog tipDialog;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_under_line);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The list object is created once and refilled in place by later loads, so it stays the
        // same object handed to the adapter.
        dataBeanList = new ArrayList<>();
        underLineAdapter = new UnderLineAdapter(dataBeanList);
        rewardRecycle.init(new LinearLayoutManager(UnderLineActivity.this),
                new OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        CURRENTMODE = REFRESH;
                        startpage = 1;
                        getGetOffLineAward();
                    }
                }, new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        CURRENTMODE = LOADMORE;
                        startpage++;
                        getGetOffLineAward();
                    }
                });

        rewardRecycle.setAdapter(underLineAdapter);
        // First load, made while CURRENTMODE is still 0, so its reply stops no spinner and neither
        // clears nor pages the list.
        getGetOffLineAward();
    }

    @Override
    protected void onSetListener() {
        // Relies on underLineAdapter, which afterOnCreate creates, so it must run after
        // afterOnCreate.
        underLineAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                // The code arrives as a string and must parse as an integer. Code 1 gets a
                // confirmation prompt; any other value gets a notice that a withdrawal was already
                // started for that entry.
                int operationstatuscode = Integer.parseInt(dataBeanList.get(position).getOperationstatuscode());
                if (operationstatuscode == 1) {
                    showCashOutDialog("确定发起提现吗?", operationstatuscode, dataBeanList.get(position).getMemberwalletdetailid());
                } else {
                    showCashOutDialog("该笔已发起提现，请勿重复发起。", operationstatuscode, dataBeanList.get(position).getMemberwalletdetailid());
                }
            }
        });
    }

    /**
     * 确认线下提现
     *
     * @param memberWalletDetailId 钱包明细id
     */
    private void getConfirmOffLineWithdraw(final String memberWalletDetailId) {
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        // Member id comes from the stored login data.
        requestParam.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        requestParam.add("memberwalletdetailid", memberWalletDetailId);
        // The loading indicator is dismissed in both callbacks, so it closes on a failure as well
        // as on any reply.
        showLoading("正在提现中",this);
        HttpUtils.getInstance().method("ConfirmOffLineWithdraw").params(requestParam).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                dismissLoading();
                ResponseResult responseResult = GsonUtil.GsonToBean(result, ResponseResult.class);
                // On status "00" the list is fetched again from page 1 in refresh mode and the
                // server's message is shown as a toast. Other statuses only close the indicator.
                if ("00".equals(responseResult.getStatus())) {
                    CURRENTMODE = REFRESH;
                    startpage = 1;
                    getGetOffLineAward();
                    showToast(responseResult.getMsg());
                }
            }
        });
    }

    private void showCashOutDialog(String content, final int code, final String memberwalletdetailid) {
        if (tipDialog == null) {
            tipDialog = new TipDialog(this);
        }
        tipDialog.setContent(content);
        // The listener is replaced on every call, so confirm acts on the code and detail id of the
        // row tapped last.
        tipDialog.setListener(new TipDialog.Listener() {
            @Override
            public void onDismiss() {
                super.onDismiss();
                tipDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                super.onConfirm();
                tipDialog.dismiss();
                // For any code other than 1, confirm only closes the dialog.
                if (code == 1){
                    getConfirmOffLineWithdraw(memberwalletdetailid);
                }
            }
        });
        tipDialog.show();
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

    private void getGetOffLineAward() {
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        requestParam.add("pagesize", String.valueOf(pagesize));
        requestParam.add("startpage", String.valueOf(startpage));
        HttpUtils.getInstance().method("GetOffLineAward").params(requestParam).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                // On failure a load-more gives its page number back, so the next scroll asks for
                // the same page again.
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
                    GetOffLineAwardResponse response = GsonUtil.GsonToBean(result, GetOffLineAwardResponse.class);
                    if ("00".equals(response.getStatus())) {
                        List<GetOffLineAwardResponse.DataBean> data = response.getData();
                        switch (CURRENTMODE) {
                            case REFRESH:
                                dataBeanList.clear();
                                break;
                            case LOADMORE:
                                // Example: with 10 rows shown, load-more asks for page 2. An empty
                                // reply shows a toast and steps startpage back to 1, so the next
                                // scroll repeats page 2.
                                if (data.size() == 0) {
                                    showToast("暂无更多数据");
                                    if (startpage > 1) {
                                        startpage--;
                                    }
                                }
                                break;
                        }
                        // After a refresh the list holds only page 1. A load-more appends after
                        // the rows already shown.
                        dataBeanList.addAll(data);
                        underLineAdapter.notifyDataSetChanged();
                        // The empty view appears when the merged list has no rows.
                        if (dataBeanList.size() != 0) {
                            showHasData();
                        } else {
                            showEmpty();
                        }
                    } else if (CURRENTMODE == LOADMORE && startpage > 1) {
                        // A refused load-more steps back too, so the next scroll asks for it again.
                        startpage--;
                    }
                } catch (Exception e) {
                    // Parse errors are printed and swallowed, and the list stays as it was.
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
