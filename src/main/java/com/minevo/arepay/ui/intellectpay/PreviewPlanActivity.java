/*
 * Shows a preview of a card repayment plan and lets the user commit it. Plan parameters arrive in
 * a PreviewPlanBuilder extra. If a TaskResponse extra is also present it is shown at once;
 * otherwise the PreviewPlan request fetches one. Committing runs in order: a stored pay password
 * is required, then ConfirmTaskDialog, then PayPassWordDailog compares the input with the stored
 * password, then CommitPlan posts the task id, and finally a TipDialog offers the task list.
 * taskResponse is shared: previews replace it or null it on failure, and commit reads its task id.
 */
package com.minevo.arepay.ui.intellectpay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.config.Constant;
import com.minevo.arepay.dialog.PayPassWordDailog;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.response.TaskResponse;
import com.minevo.arepay.ui.intellectpay.adapter.TaskAdapter;
import com.minevo.arepay.ui.safe.SetPayPasswordActivity;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.widget.Watermark;

import java.util.ArrayList;
import java.util.List;

public class PreviewPlanActivity extends BaseActivity {
    @Inject(R.id.task_recycle)
    RecyclerView task_recycle;
    @Inject(R.id.btnCommit)
    TextView btnCommit;
    @Inject(R.id.btnSwitchPlan)
    TextView btnSwitchPlan;
    @Inject(R.id.tvDebitBankName)
    TextView tvDebitBankName;

    @Inject(R.id.tvBankName)
    TextView tvBankName;
    @Inject(R.id.tvTotalhandlingcharge)
    TextView tvTotalhandlingcharge;
    @Inject(R.id.tvTotalRepayNum)
    TextView tvTotalRepayNum;
    @Inject(R.id.tvTotalMoney)
    TextView tvTotalMoney;
    @Inject(R.id.tvReservedMoney)
    TextView tvReservedMoney;
    PreviewPlanBuilder planBuilder;
    TaskAdapter taskAdapter;
    TaskResponse taskResponse = null;
    /**
     * The list handed to TaskAdapter. It is cleared and refilled in place and never reassigned, so
     * the adapter keeps reading the same list object.
     */
    private List<TaskResponse.DataBean.PlaninfoBean> plandetailsBeans = new ArrayList<>();
    /**
     * These fields are copied from the builder in onGetIntent and sent unchanged by previewTask.
     * Without a builder they stay empty strings.
     */
    String bankcardnumber = "";
    String money = "";
    String repaydate = "";
    String tradeareacode = "";
    String payType = "";
    String debitCardName = "";
    String debitCardNum = "";

    //===========传参
    String repaytaskid = "";

    @Override
    protected void onGetIntent(Intent data) {
        // A wrongly typed extra throws ClassCastException, which is caught and logged. A missing
        // extra simply leaves the field null.
        try {
            planBuilder = (PreviewPlanBuilder) data.getSerializableExtra("plandata");
            taskResponse = (TaskResponse) data.getSerializableExtra("taskResponse");
            if (planBuilder != null) {
                bankcardnumber = planBuilder.getBankcardnumber();
                money = planBuilder.getMoney();
                repaydate = planBuilder.getRepaydate();
                tradeareacode = planBuilder.getTradeareacode();
                payType = planBuilder.getPayType();
                debitCardName = planBuilder.getDebitcardName();
                debitCardNum = planBuilder.getDebitcardnumber();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_preview_plan);
        Watermark.getInstance().show(this, Constant.getWatermark());
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The adapter is attached before any data arrives, so later notifyDataSetChanged calls
        // always have a RecyclerView to update.
        initAdapter();
        try {
            if (taskResponse != null) {
                // Labels show the bank name plus the last four characters of the card number, so a
                // number ending in 6789 shows as name(6789). A shorter number, or a null
                // planBuilder on the next line, throws into the catch below and leaves the
                // remaining views unfilled.
                tvBankName.setText(String.format("%s(%s)", taskResponse.getData().getBankname(),
                        taskResponse.getData().getBankcardnumber().substring(taskResponse.getData().getBankcardnumber().length() - 4)));
                tvDebitBankName.setText(String.format("%s(%s)", planBuilder.getDebitcardName(),
                        planBuilder.getDebitcardnumber().substring(planBuilder.getDebitcardnumber().length() - 4)));
                tvTotalhandlingcharge.setText(String.format("%s元", taskResponse.getData().getTotalhandlingcharge()));
                tvTotalRepayNum.setText(String.format("%s笔", taskResponse.getData().getRepaynumber()));
                tvTotalMoney.setText(String.format("%s元", taskResponse.getData().getRepaytotalmoney()));

                tvReservedMoney.setText(String.format("%s元", taskResponse.getData().getBankcardreservedmoney()));

                plandetailsBeans.clear();
                plandetailsBeans.addAll(taskResponse.getData().getPlaninfo());
                taskAdapter.notifyDataSetChanged();

            } else {
                // With no preloaded response, the preview is requested from the server using the
                // parameters taken from the intent.
                previewTask();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onSetListener() {
        btnSwitchPlan.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    private void initAdapter() {
        taskAdapter = new TaskAdapter(plandetailsBeans, this);
        task_recycle.setLayoutManager(new LinearLayoutManager(this));
        task_recycle.setAdapter(taskAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSwitchPlan:
                previewTask();
                break;
            case R.id.btnCommit:
                // A stored pay password is needed before committing. Without one, the user is sent
                // to set it up instead of seeing the confirmation dialog.
                if (CommonUtil.isEmpty(SPHelper.getPayPsw())) {
                    showTipDialog();
                } else {
                    showComfirmDialog();
                }
                break;
        }
    }


    private PayPassWordDailog passWordDailog;

    /**
     * The dialog is reused until a correct entry nulls it. The listener is set again on each call,
     * so it always refers to the instance that is shown.
     */
    private void showPassWordDialog() {
        if (passWordDailog == null) {
            passWordDailog = new PayPassWordDailog(PreviewPlanActivity.this);
        }
        passWordDailog.setMoney(CommonUtil.getDoubleDigit(money));
        passWordDailog.setListener(new PayPassWordDailog.Listener() {
            @Override
            public void onConfirm(String input) {
                super.onConfirm(input);
                // The input is compared with the locally stored password. On a match the dialog is
                // dropped so the next attempt builds a new one. On a mismatch the entry is cleared
                // for another try.
                if (input.equals(SPHelper.getPayPsw())) {
                    passWordDailog.dismiss();
                    passWordDailog = null;
                    //提交任务
                    commitPlan();

                } else {
                    Toast.makeText(PreviewPlanActivity.this, "密码输入错误，请重新输入", Toast.LENGTH_SHORT).show();
                    passWordDailog.clearPsw();
                }
            }
        });
        passWordDailog.show();
        passWordDailog.setPayMoneyViewGone();
    }

    private TipDialog tipDialog;

    private void showTipDialog() {
        if (tipDialog == null) {
            tipDialog = new TipDialog(this);
        }

        tipDialog.setContent("为保证交易安全，请设置交易密码");
        tipDialog.setListener(new TipDialog.Listener() {
            @Override
            public void onConfirm() {

                super.onConfirm();
                // After setting a password on the opened screen, the user has to tap commit again.
                // Nothing here resumes the commit.
                tipDialog.dismiss();
                Intent intent = new Intent(PreviewPlanActivity.this, SetPayPasswordActivity.class);
                startActivity(intent);
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }

    private TipDialog tipDialog2;

    /**
     * Shown only after a successful commit. Both choices finish this activity: confirm first opens
     * the task list, and dismiss simply closes.
     */
    private void showAfterCommitPlan() {
        if (tipDialog2 == null) {
            tipDialog2 = new TipDialog(this);
        }
        tipDialog2.setContent("是否查看计划列表?");
        tipDialog2.setCancle("取消");
        tipDialog2.setConfirm("去查看");
        tipDialog2.setListener(new TipDialog.Listener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                tipDialog2.dismiss();
                //任务列表
                Intent intent = new Intent(PreviewPlanActivity.this, PayTaskListActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                tipDialog2.dismiss();
                finish();
            }
        });
        tipDialog2.show();
    }


    //===========提交计划
    private void commitPlan() {
        try {
            // Any exception while reading the id, such as a null response, gives an empty id. An
            // empty id ends the commit without a request or message.
            repaytaskid = taskResponse.getData().getRepaytaskid();
        } catch (Exception e) {
            repaytaskid = "";
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(repaytaskid)) {
            return;
        }
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("repaytaskid", repaytaskid);
        showLoading("提交任务中", this);
        HttpUtils.getInstance().method("CommitPlan").params(params).executePost(new HttpUtils.HttpListener() {

            @Override
            public void onHttpSuccess(final String string) {
                super.onHttpSuccess(string);

                try {
                    // The try block covers only the posting. Parsing and the status checks run 500
                    // ms later inside the Runnable on the UI thread.
                    btnCommit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ResponseResult responseResult = GsonUtil.GsonToBean(string, ResponseResult.class);
                            // "00" is the success status, as it is in previewTask. On success the
                            // success message stays for another 500 ms before the follow-up
                            // dialog. Any other status just closes the loading view.
                            if ("00".equals(responseResult.getStatus())) {
                                showLoading("提交成功", PreviewPlanActivity.this);
                                btnCommit.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        if ("00".equals(responseResult.getStatus())) {
                                            showAfterCommitPlan();
                                        }
                                    }
                                }, 500);
                            } else {
                                dismissLoading();
                            }
                        }
                    }, 500);

                } catch (Exception e) {
                    dismissLoading();
                    e.printStackTrace();
                }
            }
        });

    }

    ConfirmTaskDialog confirmTaskDialog;

    private void showComfirmDialog() {
        // A new dialog is built on every commit tap from the current taskResponse, so it always
        // shows the latest reserved amount. Each button dismisses and nulls it.
        confirmTaskDialog = new ConfirmTaskDialog(this, taskResponse);
        confirmTaskDialog.setConfirmTaskClickListener(new ConfirmTaskDialog.ConfirmTaskClickListener() {
            @Override
            public void onClickUnConfirm() {

                confirmTaskDialog.dismiss();
                confirmTaskDialog = null;
            }

            @Override
            public void onClickConfirm() {
                confirmTaskDialog.dismiss();
                confirmTaskDialog = null;
                showPassWordDialog();
            }
        });
        confirmTaskDialog.show();
    }

    /**
     * Sends the plan parameters plus the logged-in member id. tradetype carries payType and
     * gatheringbankcardnumber carries the debit card number.
     */
    private void previewTask() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        params.add("bankcardnumber", bankcardnumber);
        params.add("money", money);
        params.add("repaydate", repaydate);
        params.add("tradeareacode", tradeareacode);
        params.add("tradetype", payType);
        params.add("gatheringbankcardnumber", debitCardNum);
        showLoading("加载中", this);
        HttpUtils.getInstance().method("PreviewPlan").params(params).executePost(new HttpUtils.HttpListener() {

            @Override
            public void onHttpSuccess(final String string) {
                super.onHttpSuccess(string);

                try {
                    btnCommit.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The parsed response replaces taskResponse before its status is
                            // checked. On any status other than "00" it is set to null, so a later
                            // commit finds no task id and does nothing.
                            taskResponse = GsonUtil.GsonToBean(string, TaskResponse.class);
                            if ("00".equals(taskResponse.getStatus())) {
                                showLoading("成功", PreviewPlanActivity.this);

                                // Here the labels come from Constant.getShowName, unlike the
                                // inline last-four formatting used in afterOnCreate.
                                tvBankName.setText(Constant.getShowName(taskResponse.getData().getBankname(), taskResponse.getData().getBankcardnumber()));
                                tvDebitBankName.setText(Constant.getShowName(debitCardName, debitCardNum));
                                tvTotalhandlingcharge.setText(String.format("%s元", taskResponse.getData().getTotalhandlingcharge()));
                                tvTotalRepayNum.setText(String.format("%s笔", taskResponse.getData().getRepaynumber()));
                                tvTotalMoney.setText(String.format("%s元", taskResponse.getData().getRepaytotalmoney()));
                                tvReservedMoney.setText(String.format("%s元", taskResponse.getData().getBankcardreservedmoney()));

                                plandetailsBeans.clear();
                                plandetailsBeans.addAll(taskResponse.getData().getPlaninfo());
                                taskAdapter.notifyDataSetChanged();

                                // The views are filled first, and the success message then stays
                                // for 500 ms before the loading view closes.
                                btnCommit.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                    }
                                }, 500);

                            } else {
                                dismissLoading();
                                taskResponse = null;
                            }
                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void back(View v) {
        onBackPressed();
    }
}
