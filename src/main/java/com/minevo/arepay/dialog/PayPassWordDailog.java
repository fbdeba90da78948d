/*
 * Collects a payment password from a custom keypad in a bottom-aligned, non-cancelable dialog and
 * hands the full password to a Listener. The keypad's leaf views send clicks to onClick, which
 * appends a digit or deletes one in the PasswordEditText. When that field reports it is full,
 * passwordFull relays the password. Amount and card text are cached by their setters and applied
 * in afterOnCreate. An optional row opens the card list for a result on the owning activity.
 */
package com.minevo.arepay.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseDialog;
import com.minevo.arepay.ui.bindcard.CardListActivity;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.widget.PasswordEditText;

public class PayPassWordDailog extends BaseDialog implements View.OnClickListener, PasswordEditText.PasswordFullListener {

    @Inject(R.id.rlClose)
    private RelativeLayout rlClose;

    @Inject(R.id.tvPayMoney)
    private TextView tvPayMoney;

    @Inject(R.id.passwordEdt)
    private PasswordEditText mPasswordEditText;

    @Inject(R.id.keyboard)
    private LinearLayout llKeyBoard;
    @Inject(R.id.ll_choose_credit)
    LinearLayout ll_choose_credit;
    @Inject(R.id.tv_name_credit)
    TextView tv_name_credit;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_pay_password);
    }

    private Listener listener;
    private String money = "0.00";
    private String cardNum = "";
    /**
     * Set only by the Activity constructor; the choose-card row needs it to start
     * CardListActivity.
     */
    private Activity context;
    /**
     * Read once in initViews and settable only through the constructor.
     */
    private boolean showChooseCrad = false;

    @Override
    protected void initViews() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initWindow(1.0f, 0f, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
        if (showChooseCrad) {
            ll_choose_credit.setVisibility(View.VISIBLE);
        } else {
            ll_choose_credit.setVisibility(View.GONE);
        }
    }

    public PayPassWordDailog(Context context) {
        super(context);
    }

    public PayPassWordDailog(Activity context, boolean showChooseCrad) {
        super(context);
        this.context = context;
        this.showChooseCrad = showChooseCrad;
    }

    @Override
    protected void onSetListener() {

        mPasswordEditText.setPasswordFullListener(this);
        setItemClickListener(llKeyBoard);
        rlClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        ll_choose_credit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result goes to that activity's onActivityResult with request code 100, not
                // to this dialog; setCreditCard is how the dialog shows a chosen card.
                Intent intent = new Intent(context, CardListActivity.class);
                intent.putExtra("key_quick", "2");
                context.startActivityForResult(intent, 100);
            }
        });
    }

    public void setMoney(String money) {
        this.money = money;
        // For example, money "12.50" displays as "￥12.50元".
        if (tvPayMoney != null)
            tvPayMoney.setText(String.format("￥%s元", money));
    }

    public void setCreditCard(String cardNum) {
        this.cardNum = cardNum;
        if (tv_name_credit != null)
            tv_name_credit.setText(cardNum);
    }

    /**
     * Acts only on an existing view and is not remembered, so calling it before the views are
     * bound has no effect.
     */
    public void setPayMoneyViewGone(){
        if(tvPayMoney != null){
            tvPayMoney.setVisibility(View.GONE);
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

        // The default money "0.00" is shown unless the caller set it to null or an empty string;
        // an empty card number leaves the label as the layout defines it.
        if (!TextUtils.isEmpty(money))
            tvPayMoney.setText(String.format("￥%s元", money));

        if (!TextUtils.isEmpty(cardNum))
            tv_name_credit.setText(cardNum);
    }

    /**
     * Walks the keypad tree depth first and registers this dialog on every leaf view. Containers
     * get no listener, so keys in nested rows all reach onClick.
     */
    private void setItemClickListener(View view) {
        if (view instanceof ViewGroup) {
            int num = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < num; i++) {
                View itemView = ((ViewGroup) view).getChildAt(i);
                setItemClickListener(itemView);
            }
        } else {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // A TextView key, including Button subclasses, adds its trimmed text; an ImageView key
        // calls deletePassword.
        if (view instanceof TextView) {
            String digit = ((TextView) view).getText()
                    .toString().trim();
            mPasswordEditText.addPassword(digit);
        }
        if (view instanceof ImageView) {
            mPasswordEditText.deletePassword();
        }
    }

    @Override
    public void passwordFull(String password) {
        if (listener != null) {
            listener.onConfirm(password);
        }
    }

    /**
     * Resets the entered password, for example after a wrong attempt, and does nothing before the
     * view exists.
     */
    public void clearPsw() {
        if (mPasswordEditText != null)
            mPasswordEditText.setText("");
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public static class Listener {
        public void onConfirm(String password) {
        }
    }

}
