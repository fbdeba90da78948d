/*
 * Collects a feedback message and a contact entry, then posts both to the FeedBack method through
 * HttpUtils. A text watcher on the message keeps a live character counter against a 200 limit. The
 * submit button is the only view routed to onClick. When the request succeeds, the message from
 * the server reply is shown in a common dialog.
 */
package com.minevo.arepay.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;

public class FeedBackActivity extends BaseActivity {
    @Inject(R.id.etFeedContent)
    EditText etFeedContent;
    @Inject(R.id.tvCountTip)
    TextView tvCountTip;
    @Inject(R.id.tvConfirmSubmit)
    private TextView tvConfirmSubmit;
    @Inject(R.id.etContact)
    EditText etContact;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_feed_back);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvConfirmSubmit) {
            onFeedBack();
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onSetListener() {
        tvConfirmSubmit.setOnClickListener(this);
        // Only afterTextChanged does any work; TextWatcher requires the other two callbacks, which
        // are left empty.
        etFeedContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count uses the trimmed text, so spaces at either end are not counted; typing
                // hello shows 5/200字. Past 200 the code only shows a toast. The counter keeps its
                // last value and the text itself is not shortened.
                int num = s.toString().trim().length();
                if (num <= 200)
                    tvCountTip.setText(String.format("%d/200字", num));
                else
                    showToast("限制最大输入200字数");
            }
        });
    }

    private void onFeedBack() {
        // Both fields are read untrimmed. The checks run in order, so a missing message is
        // reported before a missing contact, and either one stops the request from being sent.
        String content = etFeedContent.getText().toString();
        String contact = etContact.getText().toString();
        if (CommonUtil.isEmpty(content)) {
            showToast("请输入意见内容");
            return;
        }
        if (CommonUtil.isEmpty(contact)) {
            showToast("请输入联系方式");
            return;
        }
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        // The server gets one content value made of the message, a dash and the contact. For
        // example, slow loading and 555-0100 become slow loading-555-0100. The memberid comes from
        // the stored login data.
        param.add("content", content + "-" + contact);
        showLoading("正在提交", this);
        HttpUtils.getInstance().method("FeedBack").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String bodyString) {
                super.onHttpSuccess(bodyString);
                try {
                    // Dismissed before parsing, so a malformed body still clears the loading
                    // indicator; it then shows the request as failed.
                    dismissLoading();
                    ResponseResult result = GsonUtil.GsonToBean(bodyString, ResponseResult.class);
                    // The dialog shows the reply's msg whatever result the reply carries. Any
                    // parse failure, including a null result from GsonToBean, lands in the catch
                    // and shows a failure toast instead.
                    showCommonDialog(result.getMsg(), FeedBackActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("请求失败");
                }

            }
        });
    }

    public void back(View v) {
        onBackPressed();
    }
}
