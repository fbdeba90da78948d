/*
 * Bottom dialog with two buttons, save-to-photo and cancel, that forwards each click to a Listener
 * as onComfirm or onCancle. The dialog registers itself as both buttons' click listener in
 * onSetListener, and onClick picks the callback from the clicked view's id.
 */
package com.minevo.arepay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseDialog;
import com.minevo.arepay.utils.inject.Inject;

public class SavePhotoDialog extends BaseDialog {

    @Inject(R.id.save_to_photo)private TextView mTextViewSavePhoto;
    @Inject(R.id.save_to_cancle)private TextView mTextViewCancle;
    private Listener listener;

    public SavePhotoDialog(Context mContext) {
        super(mContext);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_save_photo);
    }

    @Override
    protected void initViews() {
        initWindow(1.0f, 0f, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        mTextViewSavePhoto.setOnClickListener(this);
        mTextViewCancle.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Neither branch dismisses the dialog, and listener is used without a null check, so
        // setListener has to be called before the dialog can be clicked.
        if (R.id.save_to_photo == view.getId()){
            listener.onComfirm();
        }else if (R.id.save_to_cancle == view.getId()){
            listener.onCancle();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks are empty, so a subclass overrides only the one it needs.
     */
    public static class Listener {

        /**
         * 点击确定的回调
         */
        public void onComfirm() {}

        /**
         * 点击取消的回调
         */
        public void onCancle() {}
    }
}
