/*
 * Lists every repayment task of the logged-in member and lets the user open a task's detail screen
 * or cancel it. The list is fetched with a GetRepayTask POST whenever onVisible is called and on
 * pull-to-refresh, and the results are copied into the list handed to PayTaskAdapter. Cancelling
 * first asks for confirmation in a TipDialog, then shows a pay-password dialog checked against the
 * password held by SPHelper, then sends a CancelRepayTask POST. When that response has status
 * "00", the list is fetched again. The empty view shows before the first load and whenever a load
 * returns no tasks or a non-"00" status.
 */
package com.minevo.arepay.ui.intellectpay.taskfragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseFragment;
import com.minevo.arepay.dialog.PayPassWordDailog;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.PayTaskResponse;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.ui.intellectpay.TaskDetailActivity;
import com.minevo.arepay.ui.intellectpay.adapter.PayTaskAdapter;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.refreshloadmore.OnRefreshListener;
import com.minevo.refreshloadmore.SuperRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AllTaskFragment extends BaseFragment {

    @Inject(R.id.pay_task_recycleview)
    SuperRefreshRecyclerView payTaskRecycleview;

    private PayTaskAdapter payTaskAdapter;
    /**
     * Same instance that initPayListAdapter hands to the adapter. Loads clear and refill it in
     * place instead of assigning a new list.
     */
    private List<PayTaskResponse.DataBean> payTaskResponseList;
    /**
     * Built on the first cancel and reused afterwards. Its listener is replaced on every cancel so
     * that confirm acts on the latest task id.
     */
    private TipDialog tipDialogCancleTask = null;

    /**
     * Set back to null after a correct password, so the next cancel builds a fresh dialog.
     */
    private PayPassWordDailog passWordDailog;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_task_list);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initPayListAdapter();
    }

    @Override
    protected void onSetListener() {
        // Dereferences payTaskAdapter, which only initPayListAdapter creates, so this must run
        // after afterOnCreate or it throws a NullPointerException.
        payTaskAdapter.setPayTaskItemClickListener(new PayTaskAdapter.PayTaskItemClickListener() {
            @Override
            public void onPayTaskItemClick(PayTaskResponse.DataBean payTaskResponseBean) {
                Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
                // TaskDetailActivity receives the task id under the "repaytaskid" key.
                intent.putExtra("repaytaskid", payTaskResponseBean.getRepaytaskid());
                startActivity(intent);
            }

            @Override
            public void onCancleTaskClick(PayTaskResponse.DataBean payTaskResponseBean) {
                cancleTaskDialog(payTaskResponseBean.getRepaytaskid());
            }
        });
    }

    private void cancleTaskDialog(final String repaytaskid) {
        if (tipDialogCancleTask == null) {
            tipDialogCancleTask = new TipDialog(getActivity());
        }
        tipDialogCancleTask.setContent("确认取消计划吗?");

        // Each call installs a new listener that captures this call's repaytaskid; cancelling task
        // A and then task B makes confirm act on B. Both buttons close the tip dialog, and only
        // confirm moves on to the password step.
        tipDialogCancleTask.setListener(new TipDialog.Listener() {
            @Override
            public void onDismiss() {
                super.onDismiss();
                tipDialogCancleTask.dismiss();
            }

            @Override
            public void onConfirm() {
                super.onConfirm();
                tipDialogCancleTask.dismiss();
                showPassWordDialog(repaytaskid);
            }
        });
        tipDialogCancleTask.show();
    }

    private void showPassWordDialog(final String repaytaskid) {
        if (passWordDailog == null) {
            passWordDailog = new PayPassWordDailog(getActivity());
        }

        passWordDailog.setListener(new PayPassWordDailog.Listener() {
            @Override
            public void onConfirm(String password) {
                super.onConfirm(password);
                // The password is compared locally with SPHelper.getPayPsw() before any request is
                // sent. A wrong entry shows a toast, clears the input and leaves the dialog open
                // for another try.
                if (password.equals(SPHelper.getPayPsw())) {
                    passWordDailog.dismiss();
                    passWordDailog = null;
                    cacleTask(repaytaskid);
                } else {
                    Toast.makeText(getActivity(), "密码输入错误，请重新输入", Toast.LENGTH_SHORT).show();
                    passWordDailog.clearPsw();
                }
            }
        });
        passWordDailog.show();
        passWordDailog.setPayMoneyViewGone();
    }

    private void cacleTask(String repaytaskid) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // The request carries two fields: the member id from the stored login data and the task id
        // being cancelled.
        params.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        params.add("repaytaskid", repaytaskid);
        HttpUtils.getInstance().method("CancelRepayTask")
                .params(params)
                .executePost(new HttpUtils.HttpListener() {
                    @Override
                    public void onHttpSuccess(String resultString) {
                        super.onHttpSuccess(resultString);
                        try {
                            final ResponseResult responseResult = GsonUtil.GsonToBean(resultString, ResponseResult.class);
                            // The server message is shown whatever the status. The reload waits
                            // 500 ms and runs only for status "00", so a rejected cancel leaves
                            // the list as it was.
                            showToast(responseResult.getMsg());
                            payTaskRecycleview.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if ("00".equals(responseResult.getStatus())) {
                                        getGetRepayTask();
                                    }
                                }
                            }, 500);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Reloads every time the base class reports the fragment visible, so returning to this
        // screen fetches the current task list.
        getGetRepayTask();
    }

    public void getGetRepayTask() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        // The loading indicator is dismissed at the top of onHttpSuccess, before parsing, so a
        // parse failure cannot leave it on screen.
        showLoading("加载中", getActivity());
        HttpUtils.getInstance().method("GetRepayTask")
                .params(params)
                .executePost(new HttpUtils.HttpListener() {
                    @Override
                    public void onHttpSuccess(String resultString) {
                        super.onHttpSuccess(resultString);
                        dismissLoading();
                        try {
                            PayTaskResponse payTaskResponse = GsonUtil.GsonToBean(resultString, PayTaskResponse.class);
                            if ("00".equals(payTaskResponse.getStatus())) {
                                List<PayTaskResponse.DataBean> dataBeans = payTaskResponse.getData();
                                // Clearing and refilling keeps the adapter's list instance; a
                                // previous list of 4 tasks and a response of 2 leaves 2 rows. A
                                // null data list makes addAll throw into the catch below.
                                payTaskResponseList.clear();
                                payTaskResponseList.addAll(dataBeans);
                                payTaskAdapter.notifyDataSetChanged();

                                if (payTaskResponseList.size() == 0) {
                                    showEmpty();
                                } else {
                                    showHasData();
                                }

                            } else {
                                showEmpty();
                            }
                            // Stops the pull-to-refresh indicator on every parsed outcome; the
                            // catch block stops it on the exception path too.
                            payTaskRecycleview.setRefreshing(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            payTaskRecycleview.setRefreshing(false);
                        }
                    }
                });
    }

    private void initPayListAdapter() {
        payTaskResponseList = new ArrayList<>();
        // Pull-to-refresh reruns the same full load. Load-more is switched off because one request
        // returns the whole list with no paging fields.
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
        // Each call inflates a new empty view and installs it in place of the previous one before
        // switching to the empty state.
        View viewEmpty = LayoutInflater.from(getActivity()).inflate(R.layout.layout_intellect_pay_empty, null);
        payTaskRecycleview.setEmptyView(viewEmpty);
        payTaskRecycleview.showEmpty(null);
    }
}
