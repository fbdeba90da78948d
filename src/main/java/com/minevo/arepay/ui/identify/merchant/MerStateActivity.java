/*
 * Shows the merchant's review status fetched from the server. Each load posts the logged-in member
 * id, parses the reply into merchantDataResponse and shows its message. The status code then
 * chooses an icon and the button's text and visibility. The edit screens started from here prefill
 * from that same field. The fetch runs on creation and again in onResume, so the status refreshes
 * whenever the screen comes back from the edit flow.
 */
package com.minevo.arepay.ui.identify.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.MerchantDataResponse;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;

public class MerStateActivity extends BaseActivity {

    @Inject(R.id.ivState)
    ImageView ivState;
    @Inject(R.id.tvStateMsg)
    TextView tvStateMsg;
    @Inject(R.id.tvConfirm)
    TextView tvConfirm;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_merstate);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        getMerchantData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The try/catch keeps a failure while building or sending the request from breaking the
        // resume.
        try {
            getMerchantData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSetListener() {
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvConfirm) {
            // The button is made visible only for statuses 2 and 3, and an invisible view takes no
            // clicks.
            startActivity(new Intent(this, IdentifyMerchantActivity.class));
        }
    }

    private void getMerchantData() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // The member id comes from stored login data, so it must be present before the request can
        // be built.
        params.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        showLoading("加载中", this);
        HttpUtils.getInstance().method("GetMerchantInfo").params(params).executePost("https://api.payservice.example/Api/Merchant.ashx?action=", new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                // Loading is dismissed before parsing, so a reply that fails to parse still closes
                // the indicator.
                dismissLoading();
                try {
                    // Replaces merchantDataResponse, which the edit screens later prefill from.
                    merchantDataResponse = GsonUtil.GsonToBean(result, MerchantDataResponse.class);
                    tvStateMsg.setText(merchantDataResponse.getData().getMessage());
                    // auth status: 0 pending review, 1 approved, 2 rejected, 3 to be completed
                    switch (merchantDataResponse.getData().getAuthstatuscode()) {
                        case "0":
                            ivState.setImageResource(R.mipmap.icon_verify_waite);
                            tvConfirm.setText("");
                            // INVISIBLE hides the button but keeps its space in the layout.
                            tvConfirm.setVisibility(View.INVISIBLE);
                            break;
                        case "1":
                            ivState.setImageResource(R.mipmap.icon_verify_success);
                            tvConfirm.setText("");
                            tvConfirm.setVisibility(View.INVISIBLE);
                            break;
                        case "2":
                            ivState.setImageResource(R.mipmap.icon_verify_fail);
                            tvConfirm.setText("去修改");
                            tvConfirm.setVisibility(View.VISIBLE);
                            break;
                        case "3":
                            ivState.setImageResource(R.mipmap.icon_verify_perfect);
                            tvConfirm.setText("去完善");
                            tvConfirm.setVisibility(View.VISIBLE);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(Throwable ex) {
                // On failure only the loading indicator is closed, and the screen keeps whatever
                // it showed before.
                super.onException(ex);
                dismissLoading();
            }
        });
    }

    public void back(View view) {
        onBackPressed();
    }
}
