/*
 * Shows a payment preview (trade amount, amount received, fee, fee rate and per-transaction
 * limits) and reports the cancel and confirm taps to a caller-supplied Listener. The response may
 * arrive before or after the dialog has built its views: setQuickPreviewDialogResponse fills the
 * labels at once when they exist, otherwise afterOnCreate fills them from the stored response.
 * Cancel dismisses the dialog before notifying, while confirm only notifies, so the listener
 * decides whether the dialog closes.
 */
package com.minevo.arepay.ui.quickpay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseDialog;
import com.minevo.arepay.response.QuickPreviewDialogResponse;
import com.minevo.arepay.utils.inject.Inject;

public class PreviewPayDialog extends BaseDialog {


    /**
     * The response is always stored, but the labels are written immediately only when tvTradeMoney
     * is non-null, which serves as the sign that the views exist.
     */
    public void setQuickPreviewDialogResponse(QuickPreviewDialogResponse quickPreviewDialogResponse) {
        this.quickPreviewDialogResponse = quickPreviewDialogResponse;
        if (tvTradeMoney!=null){
            setPreviewResponse(quickPreviewDialogResponse.getData());
        }
    }

    private QuickPreviewDialogResponse quickPreviewDialogResponse;
    @Inject(R.id.note_cancle)
    TextView mTextCancle;
    @Inject(R.id.note_comfirm)
    TextView mTextConfirm;

    @Inject(R.id.tradeMoney)
    TextView tvTradeMoney;
    @Inject(R.id.actualMoney)
    TextView tvActualMoney;
    @Inject(R.id.handlingCharge)
    TextView tvHandlingCharge;
    @Inject(R.id.handlingChargeFee)
    TextView tvHandlingChargeFee;
    @Inject(R.id.limit)
    TextView tvLimit;
    private Listener listener;

    public PreviewPayDialog(Context context) {
        super(context);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_preview_pay);
    }

    @Override
    protected void initViews() {
        //设置宽带和灰度
        initWindow(0.75f, 0);
    }

    @Override
    protected void onSetListener() {
        mTextCancle.setOnClickListener(this);
        mTextConfirm.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (quickPreviewDialogResponse!=null){
            setPreviewResponse(quickPreviewDialogResponse.getData());
        }
    }

    /**
     * Each value goes into a fixed Chinese template; for example a trade money of "100.00" shows
     * as "100.00元", and a fee percent "0.6" with a withdraw charge "2" shows as "费率：0.6+2".
     */
    private void setPreviewResponse(QuickPreviewDialogResponse.DataBean data) {
        tvTradeMoney.setText(String.format("%s元", data.getTrademoney()));
        tvActualMoney.setText(String.format("%s元", data.getActualmoney()));
        tvHandlingCharge.setText(String.format("%s元", data.getHandlingcharge()));
        tvHandlingChargeFee.setText(String.format("费率：%s+%s", data.getHandlingchargepercent(),data.getWithdrawhandlingcharge()));
        tvLimit.setText(String.format("单笔限额：%s元~%s元", data.getMinlimit(),data.getMaxlimit()));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.note_cancle:
                dismiss();
                if(listener!=null)
                    listener.onDismiss();
                break;
            case R.id.note_comfirm:
                if (listener != null)
                    listener.onConfirm();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any earlier listener; with none set, cancel still dismisses the dialog and confirm
     * does nothing.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A concrete class with empty callbacks, so callers override only the ones they need.
     */
    public static class Listener {

        public Listener() {
        }


        /**
         * dialog 关闭回调
         */
        public void onDismiss() {

        }

        public void onConfirm() {
        }

    }
}
