/*
 * Shows the logged-in member's repayment tasks whose status equals PayTaskListActivity.mTitles[4]
 * in a pull-to-refresh list, and opens TaskDetailActivity for a tapped task. Each time the
 * fragment becomes visible, and on each pull-to-refresh, getGetRepayTask posts GetRepayTask and
 * keeps only the matching tasks. It copies those tasks into payTaskResponseList, the list the
 * adapter was built with, and switches the recycler view between its data and empty states.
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

public class CompleteFragment extends BaseFragment {

    @Inject(R.id.pay_task_recycleview)
    SuperRefreshRecyclerView payTaskRecycleview;

    /**
     * Row data handed to the adapter when it is built; refreshed in place by clear and addAll
     * followed by notifyDataSetChanged.
     */
    private List<PayTaskResponse.DataBean> payTaskResponseList;
    private PayTaskAdapter payTaskAdapter;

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
        // Every time the fragment becomes visible, the list is fetched again from the server.
        getGetRepayTask();
    }

    public void getGetRepayTask(){

        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        // Needs stored login data, because getLoginData().getData() is dereferenced directly.
        param.add("memberid", SPHelper.getLoginData().getData().getMemberid());

        showLoading("加载中",getActivity());
        HttpUtils.getInstance().method("GetRepayTask").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String data) {
                super.onHttpSuccess(data);
                // The loading dialog closes before parsing, so it also closes when parsing throws.
                dismissLoading();
                try {
                    PayTaskResponse payTaskResponse = GsonUtil.GsonToBean(data, PayTaskResponse.class);
                    // Any status other than "00" shows the empty view.
                    if ("00".equals(payTaskResponse.getStatus())){
                        List<PayTaskResponse.DataBean> list = payTaskResponse.getData();
                        // A reply with no tasks at all shows the empty view and leaves
                        // payTaskResponseList untouched.
                        if (list.size() == 0){
                            showEmpty();
                        }else {
                            // Example: if three tasks come back and one has a status equal to
                            // mTitles[4], tempList holds that one task and a single row is shown.
                            List<PayTaskResponse.DataBean> tempList = new ArrayList<>();
                            for (PayTaskResponse.DataBean dataBean:list){
                                if (PayTaskListActivity.mTitles[4].equals(dataBean.getTaskstatus())){
                                    tempList.add(dataBean);
                                }
                            }

                            payTaskResponseList.clear();
                            if (CommonUtil.isEmpty(tempList)){
                                showEmpty();
                            }else {
                                payTaskResponseList.addAll(tempList);
                                payTaskAdapter.notifyDataSetChanged();
                                showHasData();
                            }
                        }
                    }else{
                        showEmpty();
                    }
                    // Stops the pull-to-refresh indicator on every path that completes the try
                    // block.
                    payTaskRecycleview.setRefreshing(false);
                } catch (Exception e) {
                    // A parse failure or a null data list ends up here; only the refresh indicator
                    // is stopped and the rows already shown stay.
                    e.printStackTrace();
                    payTaskRecycleview.setRefreshing(false);
                }
            }
        });
    }

    @Override
    protected void onSetListener() {

        // Uses payTaskAdapter, so initPayListAdapter must already have run, or this call fails on
        // a null adapter.
        payTaskAdapter.setPayTaskItemClickListener(new PayTaskAdapter.PayTaskItemClickListener() {
            @Override
            public void onPayTaskItemClick(PayTaskResponse.DataBean item) {
                Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
                // Only the task id is passed on, under the "repaytaskid" key.
                intent.putExtra("repaytaskid",item.getRepaytaskid());
                startActivity(intent);
            }
        });

    }

    private void initPayListAdapter(){

        payTaskResponseList = new ArrayList<PayTaskResponse.DataBean>();
        // Pull-to-refresh reruns the same request as onVisible; the third argument is null, so no
        // load-more listener is given, in line with load-more being switched off below.
        payTaskRecycleview.init(new LinearLayoutManager(getActivity()),new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGetRepayTask();
            }
        }, null);
        payTaskRecycleview.setLoadingMoreEnable(false);
        payTaskAdapter = new PayTaskAdapter(payTaskResponseList);
        payTaskRecycleview.setAdapter(payTaskAdapter);
        // The list starts in the empty state until the first reply arrives.
        showEmpty();
    }

    private void showHasData() {
        payTaskRecycleview.showData();
    }

    private void showEmpty() {
        // A new empty layout is inflated with no parent on each call and then handed to the
        // recycler view.
        View empty = LayoutInflater.from(getActivity()).inflate(R.layout.layout_intellect_pay_empty, null);
        payTaskRecycleview.setEmptyView(empty);
        payTaskRecycleview.showEmpty(null);
    }

}
