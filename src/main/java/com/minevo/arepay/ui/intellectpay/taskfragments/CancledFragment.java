/*
 * Lists the logged-in member's repayment tasks whose status equals the cancelled-tab title,
 * PayTaskListActivity.mTitles[3]. Each load sends the same GetRepayTask POST as the full list, on
 * every onVisible call and on pull-to-refresh. It then keeps only the matching tasks from the
 * response and copies them into the list handed to PayTaskAdapter. Tapping a task opens
 * TaskDetailActivity with its repaytaskid. The empty view shows before the first load and whenever
 * the response is empty, has no match, or reports a non-"00" status.
 */
package com.minevo.arepay.ui.intellectpay.taskfragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseFragment;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.PayTaskResponse;
import com.minevo.arepay.ui.intellectpay.PayTaskListActivity;
import com.minevo.arepay.ui.intellectpay.TaskDetailActivity;
import com.minevo.arepay.ui.intellectpay.adapter.PayTaskAdapter;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.refreshloadmore.OnRefreshListener;
import com.minevo.refreshloadmore.SuperRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CancledFragment extends BaseFragment {
    @Inject(R.id.pay_task_recycleview)
    SuperRefreshRecyclerView payTaskRecycleview;

    private PayTaskAdapter payTaskAdapter;
    /**
     * Same instance that the adapter is built with. Loads clear and refill it rather than replace
     * it.
     */
    private List<PayTaskResponse.DataBean> payTaskResponseList;


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_task_list);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initPayListAdapter();
    }


    @Override
    public void onVisible() {
        super.onVisible();
        // Reloads on every onVisible call, so the filtered list is rebuilt from the server each
        // time.
        getGetRepayTask();
    }

    public void getGetRepayTask() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        showLoading("加载中", getActivity());
        HttpUtils.getInstance().method("GetRepayTask")
                .params(params)
                .executePost(new HttpUtils.HttpListener() {
                    @Override
                    public void onHttpSuccess(String resultString) {
                        super.onHttpSuccess(resultString);
                        // Loading is dismissed before parsing, so a parse exception still removes
                        // the indicator.
                        dismissLoading();
                        try {
                            PayTaskResponse payTaskResponseBeans = GsonUtil.GsonToBean(resultString, PayTaskResponse.class);
                            if ("00".equals(payTaskResponseBeans.getStatus())) {
                                List<PayTaskResponse.DataBean> payTaskResponses = payTaskResponseBeans.getData();
                                // An empty response goes straight to the empty view without
                                // touching payTaskResponseList.
                                if (payTaskResponses.size() == 0) {
                                    showEmpty();
                                } else {
                                    List<PayTaskResponse.DataBean> cancelledList = new ArrayList<>();
                                    // keep only tasks whose status matches the "cancelled" tab title
                                    for (PayTaskResponse.DataBean bean : payTaskResponses) {
                                        // Uses an exact string comparison with mTitles[3]. A
                                        // response of five tasks, two with that status, keeps
                                        // those two in server order.
                                        if (PayTaskListActivity.mTitles[3].equals(bean.getTaskstatus())) {
                                            cancelledList.add(bean);
                                        }
                                    }
                                    // The list is cleared before either branch, so a response with
                                    // no matching tasks also leaves the backing list empty.
                                    payTaskResponseList.clear();
                                    if (CommonUtil.isEmpty(cancelledList)){
                                        showEmpty();
                                    }else {
                                        payTaskResponseList.addAll(cancelledList);
                                        payTaskAdapter.notifyDataSetChanged();
                                        showHasData();
                                    }
                                }
                            } else {
                                showEmpty();
                            }
                            // Stops the pull-to-refresh indicator on every parsed outcome; the
                            // catch block covers the exception path.
                            payTaskRecycleview.setRefreshing(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            payTaskRecycleview.setRefreshing(false);
                        }
                    }
                });
    }

    @Override
    protected void onSetListener() {
        // Only the item tap is overridden here. It opens the task detail with the id under
        // "repaytaskid".
        payTaskAdapter.setPayTaskItemClickListener(new PayTaskAdapter.PayTaskItemClickListener() {
            @Override
            public void onPayTaskItemClick(PayTaskResponse.DataBean payTaskResponseBean) {
                Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
                intent.putExtra("repaytaskid", payTaskResponseBean.getRepaytaskid());
                startActivity(intent);
            }
        });
    }


    private void initPayListAdapter() {
        payTaskResponseList = new ArrayList<>();
        // Pull-to-refresh reruns the full load and filter. Load-more is turned off because each
        // response carries every task at once.
        payTaskRecycleview.init(new LinearLayoutManager(getActivity()), new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGetRepayTask();
            }
        }, null);
        payTaskRecycleview.setLoadingMoreEnable(false);
        payTaskAdapter = new PayTaskAdapter(payTaskResponseList);
        payTaskRecycleview.setAdapter(payTaskAdapter);
        // Shows the empty view until the first load replaces it.
        showEmpty();
    }

    private void showHasData() {
        payTaskRecycleview.showData();

    }

    private void showEmpty() {
        // A new empty view is inflated and installed on each call before switching to the empty
        // state.
        View viewEmpty = LayoutInflater.from(getActivity()).inflate(R.layout.layout_intellect_pay_empty, null);
        payTaskRecycleview.setEmptyView(viewEmpty);
        payTaskRecycleview.showEmpty(null);
    }


}
