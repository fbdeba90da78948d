/*
 * Shows one message in a dialog; setContent may be called before or after the dialog's views
 * exist.
 */
package com.minevo.arepay.ui.share;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseDialog;
import com.minevo.arepay.utils.inject.Inject;

public class CopySuccessDialog extends BaseDialog {
    public CopySuccessDialog(Context context) {
        super(context);
    }

    @Inject(R.id.tvContent)
    private TextView tvContent;

    /**
     * Kept so afterOnCreate can apply text set before the views were bound. If the text is empty,
     * the layout's own text stays.
     */
    private String content = "";

    public void setContent(String content) {
        this.content = content;
        if (tvContent != null) {
            tvContent.setText(content);
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_copy_success);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void initViews() {

    }
}
