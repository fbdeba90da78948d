/*
 * Shows a centered dialog with a title, a text input and cancel and confirm buttons, and reports
 * the trimmed input to a Listener. Each setter stores its text in a field and writes it to the
 * view at once if the view exists; otherwise afterOnCreate applies the stored non-null values.
 * Cancel calls onDismiss and then closes the dialog. Confirm with blank input shows a toast and
 * keeps the dialog open; otherwise it passes the text to onConfirm without closing.
 */
package com.minevo.arepay.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseDialog;
import com.minevo.arepay.utils.inject.Inject;

public class CancleUserDialog extends BaseDialog {

	@Inject(R.id.note_title)
	TextView mTextViewTitle;

	@Inject(R.id.note_content)
	EditText mTextContent;

	@Inject(R.id.note_cancle)
	TextView mTextCancle;

	@Inject(R.id.note_comfirm)
	TextView mTextConfirm;

	private Listener listener;

	private String mTitle;

	private String mCancle;

	private String mConfirm;

	public CancleUserDialog(Context context, int theme) {
		super(context, theme);
	}

	public CancleUserDialog(Context context) {
		super(context);
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.dialog_cancle_user);
	}

	@Override
	protected void initViews() {

	}

	/**
	 * Empties the input, for example after a rejected password, and does nothing before the field
	 * is bound.
	 */
	public void clearEditContent()
	{
		if(mTextContent!=null)
		{
			mTextContent.setText("");
		}
	}

	@Override
	protected void onSetListener() {
		mTextCancle.setOnClickListener(this);
		mTextConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.note_cancle:
				listener.onDismiss();
				dismiss();
				break;
			case R.id.note_comfirm:
				// Blank or whitespace-only input such as "  " is caught here, so onConfirm never
				// receives an empty string, and the dialog stays up in both branches.
				if(TextUtils.isEmpty(mTextContent.getText().toString().trim()))
					showToast("请输入登陆密码");
				else
					listener.onConfirm(mTextContent.getText().toString().trim());
				break;
			default:
				break;
		}

	}

	@Override
	protected void afterOnCreate(Bundle savedInstanceState)
	{
		initWindow(0.72f, 0.0f, Gravity.CENTER);
		if(mConfirm!=null)
			mTextConfirm.setText(mConfirm);
		if(mCancle!=null)
			mTextCancle.setText(mCancle);
		if(mTitle!=null)
			mTextViewTitle.setText(mTitle);
	}

	public void setConfirm(String confirm)
	{
		mConfirm = confirm;
		if(mTextConfirm!=null)
			mTextConfirm.setText(mConfirm);
	}

	public void setTitle(String title)
	{
		mTitle = title;
		if(mTextViewTitle!=null)
			mTextViewTitle.setText(mTitle);
	}

	public void setCancle(String cancle)
	{
		mCancle = cancle;
		if(mTextCancle!=null)
			mTextCancle.setText(mCancle);
	}

	public void setListener(Listener l)
	{
		this.listener = l;
	}

	/**
	 * Empty default methods let callers override only the callback they need.
	 */
	public static class Listener
	{
		public void onConfirm(String inputText)
		{
		}

		public void onDismiss()
		{
		}
	}

}
