/*
 * Menu screen with four rows; tapping one opens a detail list or, for refunds, shows a notice that
 * the feature is not open yet. The reward and profit rows open the same RewardProfitListActivity
 * and differ only in the detailType extra.
 */
package com.minevo.arepay.ui.fancehelp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.utils.inject.Inject;

public class AllDetailsActivity extends BaseActivity {

    @Inject(R.id.llReward)
    LinearLayout llReward;
    @Inject(R.id.llProfit)
    LinearLayout llProfit;
    @Inject(R.id.llUnderLine)
    LinearLayout llUnderLine;
    @Inject(R.id.llRefund)
    LinearLayout llRefund;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_all_details);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Reward passes detailType "2" and profit passes "1" to the same list screen; the
            // underline screen gets an empty detailType.
            case R.id.llReward:
                Intent intent1 = new Intent(this, RewardProfitListActivity.class);
                intent1.putExtra("detailType", "2");
                startActivity(intent1);
                break;
            case R.id.llRefund:
                showToast("功能暂未开放");
                break;
            case R.id.llUnderLine:
                Intent intent3 = new Intent(this, UnderLineActivity.class);
                intent3.putExtra("detailType", "");
                startActivity(intent3);
                break;
            case R.id.llProfit:
                Intent intent4 = new Intent(this, RewardProfitListActivity.class);
                intent4.putExtra("detailType", "1");
                startActivity(intent4);
                break;
        }
    }

    @Override
    protected void onSetListener() {
        // Every row registers this activity as its listener, so all taps go through the switch on
        // the view id in onClick.
        llProfit.setOnClickListener(this);
        llReward.setOnClickListener(this);
        llRefund.setOnClickListener(this);
        llUnderLine.setOnClickListener(this);
    }

    public void back(View view) {
        onBackPressed();
    }
}
