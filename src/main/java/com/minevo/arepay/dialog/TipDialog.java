/*
 * Centered prompt dialog with a title, a message, and confirm and cancel buttons whose texts the
 * caller can replace. Each setter stores its text and also writes it to the view when that view is
 * already bound. afterOnCreate reapplies any stored text, so the setters work whether they are
 * called before or after the dialog is created. Button clicks reach onClick and are forwarded to
 * the Listener.
 */
package com.minevo.arepay.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseDialog;
import com.minevo.arepay.utils.inject.Inject;

public class TipDialog extends BaseDialog {

    private Listener listener;
    @Inject(R.id.note_content)TextView mTextContent;
    @Inject(R.id.note_comfirm)TextView mTextConfirm;
    @Inject(R.id.note_cancle)TextView mTextCancle;
    @Inject(R.id.note_title)TextView mTextViewTitle;
    /**
     * Null means keep the text from the layout; afterOnCreate only overwrites a view whose stored
     * text is non-null.
     */
    private String mContent;
    private String mConfirm;
    private String mCancle;
    private String mTitle;


    public TipDialog(Context mContext) {
        super(mContext);
    }

    public TipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TipDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_note);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onSetListener() {
        mTextCancle.setOnClickListener(this);
        mTextConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            // Cancel reports onDismiss before closing, so the listener runs while the dialog is
            // still showing.
            case R.id.note_cancle:
                listener.onDismiss();
                dismiss();
                break;
            // Confirm leaves the dialog open and leaves closing it to the listener. Both cases
            // call listener without a null check, so setListener must come before any click.
            case R.id.note_comfirm:
                listener.onConfirm();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initWindow(0.72f, 0, Gravity.CENTER);
        if (mContent!=null){
            mTextContent.setText(mContent);
        }
        if (mConfirm!=null){
            mTextConfirm.setText(mConfirm);
        }
        if (mCancle!=null){
            mTextCancle.setText(mCancle);
        }
        if (mTitle!=null){
            mTextViewTitle.setText(mTitle);
        }
    }

    public void setContent(String content){
        this.mContent = content;
        // When the view is not yet bound, the text is only kept for afterOnCreate to apply.
        if (mTextContent!=null){
            mTextContent.setText(mContent);
        }
    }

    public void setConfirm(String confirm){
        this.mConfirm = confirm;
        if (mTextConfirm!=null){
            mTextConfirm.setText(mConfirm);
        }
    }

    public void setTitle(String title){
        this.mTitle = title;
        if (mTextViewTitle!=null){
            mTextViewTitle.setText(mTitle);
        }
    }

    public void setCancle(String cancle){
        this.mCancle = cancle;
        if (mTextCancle!=null){
            mTextCancle.setText(mCancle);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public static class Listener {


        /**
         * 点击确定的回调
         */
        public void onConfirm() {
        }

        /**
         * 对话框消失的回调
         */
        public void onDismiss() {
        }
    }
}
