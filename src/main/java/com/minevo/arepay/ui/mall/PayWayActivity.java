/*
 * Shows a payment-method screen whose only action opens a confirm dialog saying that payment is
 * not yet available. Confirming sends the user to the home tab screen with a showLogin flag and
 * closes this screen.
 */
package com.minevo.arepay.ui.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.HomeTabActivity;
import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.dialog.CommonConfirmDialog;
import com.minevo.arepay.utils.inject.Inject;

public class PayWayActivity extends BaseActivity {
    @Inject(R.id.tvPayAtOnce)
    TextView tvPayAtOnce;
    private CommonConfirmDialog commonConfirmDialog;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_pay_way);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onSetListener() {
        tvPayAtOnce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommonConfirmDialog();
            }
        });
    }

    private void showCommonConfirmDialog() {
        // The dialog is created once and reused, while its content and listener are set again on
        // every tap.
        if (commonConfirmDialog == null) {
            commonConfirmDialog = new CommonConfirmDialog(this);
        }
        commonConfirmDialog.setContent("暂未开通支付");
        commonConfirmDialog.setListener(new CommonConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                commonConfirmDialog.dismiss();
                Intent intent = new Intent(PayWayActivity.this, HomeTabActivity.class);
                intent.putExtra("showLogin", true);
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing HomeTabActivity
                // in the task, instead of stacking another one on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Finishes this screen as well, so back does not return to it.
                finish();
            }
        });
        commonConfirmDialog.show();
    }

    public void back(View view) {
        onBackPressed();
    }
}
