/*
 * A confirmation dialog shown before a repayment plan is committed. It shows the minimum balance
 * the card must hold for the plan, taken from the TaskResponse given to the constructor, and
 * passes taps on its two buttons to a listener supplied by the caller. With no listener set, taps
 * do nothing beyond what BaseDialog's own onClick does.
 */
package com.minevo.arepay.ui.intellectpay;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseDialog;
import com.minevo.arepay.response.TaskResponse;
import com.minevo.arepay.utils.inject.Inject;

public class ConfirmTaskDialog extends BaseDialog {

    @Inject(R.id.tvUnComfirm)
    TextView tvUnConfirm;
    @Inject(R.id.tvComfirm)
    TextView tvComfirm;
    @Inject(R.id.tvBankcardreservedmoney)
    TextView tvBankcardreservedmoney;

    TaskResponse taskResponse;
    private ConfirmTaskClickListener confirmTaskClickListener;


    public ConfirmTaskDialog(Context context, TaskResponse taskResponse) {
        super(context);
        this.taskResponse = taskResponse;

    }

    @Override
    protected void onSetContentView() {

        setContentView(R.layout.dialog_confirm_task);
    }

    @Override
    protected void initViews() {
        initWindow(0.72f, 0, Gravity.CENTER);
    }

    @Override
    protected void onSetListener() {
        tvUnConfirm.setOnClickListener(this);
        tvComfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base handling runs first. The dialog never dismisses itself here, so whoever
        // implements the listener must decide when to close it.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvUnComfirm:
                if (confirmTaskClickListener != null) {
                    confirmTaskClickListener.onClickUnConfirm();
                }
                break;
            case R.id.tvComfirm:
                if (confirmTaskClickListener != null) {
                    confirmTaskClickListener.onClickConfirm();
                }
                break;
        }

    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Only a null response is skipped, which leaves the layout's text unchanged. Otherwise the
        // reserved amount fills the %s, so a value of "200" reads as a minimum of 200元.
        if(taskResponse!=null){
            tvBankcardreservedmoney.setText(String.format("执行此计划卡内预留最低金额为%s元，请保证此卡金额充足",taskResponse.getData().getBankcardreservedmoney()));
        }

    }

    public void setConfirmTaskClickListener(ConfirmTaskClickListener confirmTaskClickListener) {
        this.confirmTaskClickListener = confirmTaskClickListener;
    }

    /**
     * Neither callback dismisses the dialog. Implementations must call dismiss themselves, as
     * PreviewPlanActivity does before moving on.
     */
    public interface ConfirmTaskClickListener {
        void onClickUnConfirm();

        void onClickConfirm();
    }
}
