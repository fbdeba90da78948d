/*
 * Shows a withdrawal preview before the user commits: the fee text, the requested amount and the
 * credited amount, with confirm and cancel buttons forwarded to a PreviewDialogListener. Each
 * setter stores its value in a field and writes it to the view only when that view is already
 * bound. afterOnCreate writes the stored values again, so the setters may be called before or
 * after the dialog is first shown. The dialog does not dismiss itself on either button; the
 * listener has to do it.
 */
package com.minevo.arepay.ui.cashout;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseDialog;
import com.minevo.arepay.utils.inject.Inject;

public class PreviewDialog extends BaseDialog {

    @Inject(R.id.tvCancle)
    TextView tvCancle;
    @Inject(R.id.tvConfirm)
    TextView tvConfirm;
    @Inject(R.id.tvWithdrawfee)
    TextView tvWithdrawfee;
    @Inject(R.id.tvAmount)
    TextView tvAmount;
    @Inject(R.id.tvActualmoney)
    TextView tvActualmoney;
    /**
     * These hold values set before the views exist so afterOnCreate can apply them; an empty
     * string means not set.
     */
    String withdrawtaxpoint="";
    String withdrawfee="";
    String amount="";
    String actualmoney="";
    private PreviewDialogListener listener;

    public PreviewDialog(Context context) {
        super(context);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_preview_cashout);
    }

    @Override
    protected void initViews() {
        initWindow(0.7f, 0.0f, Gravity.CENTER);
    }

    @Override
    protected void onSetListener() {
        tvCancle.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    /**
     * With no listener set, both buttons do nothing beyond what the superclass onClick does.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tvConfirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            case R.id.tvCancle:
                if (listener != null) {
                    listener.onCancle();
                }
                break;
        }
    }

    public void setTvWithdrawfee(String withdrawtaxpoint,String withdrawfee){
        this.withdrawtaxpoint=withdrawtaxpoint;
        this.withdrawfee=withdrawfee;
        if (tvWithdrawfee!=null){
            // A non-empty tax rate selects the longer sentence naming the withheld income tax and
            // the fee; otherwise only the fee is mentioned.
            if (!TextUtils.isEmpty(withdrawtaxpoint)){
                tvWithdrawfee.setText(String.format("此次提现将代扣代缴个人所得税（税率%s），并收取%s元服务费",withdrawtaxpoint,withdrawfee));
            }else{
                tvWithdrawfee.setText(String.format("此次提现将收取%s元服务费",withdrawfee));
            }
        }
    }
    public void setWithdrawAmount(String amount){
        this.amount=amount;
        if (tvAmount!=null){
            tvAmount.setText(String.format("提现金额：%s元",amount));
        }
    }
    public void setActualMoney(String actualmoney){
        this.actualmoney=actualmoney;
        if (tvActualmoney!=null){
            SpannableString spannableString = new SpannableString(String.format("到账金额：%s元", actualmoney));
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#DA4C24"));
            // Start index 5 skips the five-character label 到账金额： and the exclusive end stops
            // before the final 元, so only the amount is colored; for "98.00" the text has 11
            // characters and the span covers indices 5 to 9.
            spannableString.setSpan(foregroundColorSpan, 5, spannableString.length()-1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvActualmoney.setText(spannableString);
        }
    }
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The fee line is always written, even when withdrawfee is empty, while the amount and
        // credited money are written only when non-empty.
        if (!TextUtils.isEmpty(withdrawtaxpoint)){
            tvWithdrawfee.setText(String.format("此次提现将代扣代缴个人所得税（税率%s），并收取%s元服务费",withdrawtaxpoint,withdrawfee));
        }else{
            tvWithdrawfee.setText(String.format("此次提现将收取%s元服务费",withdrawfee));
        }
        if (!TextUtils.isEmpty(amount)){
            tvAmount.setText(String.format("提现金额：%s元",amount));
        }
        if (!TextUtils.isEmpty(actualmoney)){
            SpannableString spannableString = new SpannableString(String.format("到账金额：%s元", actualmoney));
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#DA4C24"));
            spannableString.setSpan(foregroundColorSpan, 5, spannableString.length()-1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvActualmoney.setText(spannableString);
        }
    }


    public interface PreviewDialogListener {
        /**
         * 确定
         */
        void onConfirm();

        /**
         * 取消
         */
        void onCancle();
    }

    /**
     * Replacing the listener affects later clicks; passing null makes both buttons do nothing.
     */
    public void setListener(PreviewDialogListener listener) {
        this.listener = listener;
    }

}
