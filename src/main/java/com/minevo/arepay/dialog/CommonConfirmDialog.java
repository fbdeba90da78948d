/*
 * Shows a centered, non-cancelable message with a title, a body and a single confirm button, and
 * reports the button press to a Listener. Title, content and button text may be set before or
 * after the views exist. Each setter stores its value and updates the view when it is present, and
 * afterOnCreate applies any stored non-null values. This class's click handling only calls the
 * listener, so closing is left to the caller through dismissCurrent.
 */
package com.minevo.arepay.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseDialog;
import com.minevo.arepay.utils.inject.Inject;

public class CommonConfirmDialog extends BaseDialog
{

    @Inject(R.id.note_title)
    TextView mTextViewTitle;

    @Inject(R.id.note_content)
    TextView mTextContent;

    @Inject(R.id.note_comfirm)
    TextView mTextConfirm;

    private Listener listener;

    private String mTitle;

    private String mContent;

    private String mConfirm;

    public CommonConfirmDialog(Context context)
    {
        super(context);
    }

    /**
     * Protected variant that passes cancel settings to the base class; afterOnCreate still forces
     * setCancelable(false).
     */
    protected CommonConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    public CommonConfirmDialog(Context context, int theme)
    {
        super(context, theme);
    }

    @Override
    protected void onSetContentView()
    {
        setContentView(R.layout.dialog_confirm);
    }

    @Override
    protected void initViews()
    {
        initWindow(0.72f, 0.0f, Gravity.CENTER);
    }

    @Override
    protected void onSetListener()
    {
        mTextConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.note_comfirm:
                // This only notifies the listener; the dialog stays up until the caller closes it.
                listener.onConfirm();
                break;
            default:
                break;
        }

    }

    /**
     * Swallowing the back key, together with the non-cancelable flags set in afterOnCreate, keeps
     * the dialog up until the caller dismisses it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState)
    {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if(mContent!=null)
            mTextContent.setText(mContent);
        if(mConfirm!=null)
            mTextConfirm.setText(mConfirm);
        if(mTitle!=null)
            mTextViewTitle.setText(mTitle);
    }

    public void setContent(String content)
    {
        mContent = content;
        if(mTextContent!=null)
            mTextContent.setText(mContent);
    }

    public void setConfirm(String confirm)
    {
        mConfirm = confirm;
        if(mTextConfirm!=null)
            mTextConfirm.setText(mConfirm);
    }

    /**
     * Lets the caller close the dialog from its onConfirm handler, since the confirm click here
     * only notifies the listener.
     */
    public void dismissCurrent()
    {
        dismiss();
    }

    public void setTitle(String title)
    {
        mTitle = title;
        if(mTextViewTitle!=null)
            mTextViewTitle.setText(mTitle);
    }

    public void setListener(Listener l)
    {
        this.listener = l;
    }

    /**
     * Empty default lets callers subclass and override onConfirm only.
     */
    public static class Listener
    {
        public void onConfirm()
        {
        }
    }

}
