/*
 * Shows three union-pay rows that share one click handler: for an authenticated merchant each row
 * only says the feature is coming, otherwise it asks the user to finish merchant authentication
 * first.
 */
package com.minevo.arepay.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;

public class UnionPayActivity extends BaseActivity {
    @Inject(R.id.llUnion_one)
    LinearLayout llUnion_one;
    @Inject(R.id.llUnion_two)
    LinearLayout llUnion_two;
    @Inject(R.id.llUnion_three)
    LinearLayout llUnion_three;
    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onSetListener() {
        llUnion_one.setOnClickListener(this);
        llUnion_two.setOnClickListener(this);
        llUnion_three.setOnClickListener(this);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_unionpay);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the status string "1" counts as authenticated; any other value, from any of the
        // three rows, opens the common dialog instead.
        if (SPHelper.getMerstatusData().getData().getMerchantauthstatus().equals("1")){
            showToast("功能敬请期待");
        }else {
            showCommonDialog("请先完成商户认证", this);
        }
    }

    public void back(View v) {
        onBackPressed();
    }
}
