/*
 * Shows the name and phone of the single member whose id arrives in the "memberid" intent extra.
 * onGetIntent stores the id and afterOnCreate sends it in a GetBaseInfo request. The success
 * handler then formats the returned name and phone with Constant helpers into two text views, so
 * the id must be stored before afterOnCreate runs.
 */
package com.minevo.arepay.ui.lowerlevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.config.Constant;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.BaseInfoResponse;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.inject.Inject;

public class LowerMemberDetailActivity extends BaseActivity {

    @Inject(R.id.tvMemberName)
    TextView tvMemberName;
    @Inject(R.id.tvMemberTel)
    TextView tvMemberTel;
    private String memberid = "";

    @Override
    protected void onGetIntent(Intent intent) {
        // getStringExtra yields null when the extra is absent. getMemberStatus turns that null
        // into an empty string.
        memberid = intent.getStringExtra("memberid");
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_lower_member);
    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        getMemberStatus(memberid);
    }

    private void getMemberStatus(String memberid) {
        // A missing id still sends the request, with an empty memberID value.
        if (memberid == null) {
            memberid = "";
        }
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        // This request names the parameter memberID, with capital letters, where other requests in
        // these screens use memberid.
        param.add("memberID", memberid);
        HttpUtils.getInstance().method("GetBaseInfo").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                // Only success is handled. A parse error is printed, and a request failure has no
                // override, so in both cases the two views keep their layout text.
                try {
                    BaseInfoResponse baseInfoResponse = GsonUtil.GsonToBean(result, BaseInfoResponse.class);
                    tvMemberName.setText(Constant.getMerName(baseInfoResponse.getData().getName()));
                    tvMemberTel.setText(Constant.getMerPhone(baseInfoResponse.getData().getMobilenumber()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void back(View view) {
        onBackPressed();
    }
}
