/*
 * Shows an about screen with the app name and version, plus three tappable rows. The activity
 * handles those taps itself: one row passes the support number shown on screen to
 * SysUtil.callPhone, and the other two open the image guide and the web page activity.
 */
package com.minevo.arepay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.WebViewActivity;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.SysUtil;
import com.minevo.arepay.utils.inject.Inject;

public class AboutActivity extends BaseActivity {
    @Inject(R.id.tvAppVersion)
    TextView tvAppVersion;
    @Inject(R.id.tvTelNum)
    TextView tvTelNum;
    @Inject(R.id.llKefu)
    LinearLayout llKefu;
    @Inject(R.id.llGuide)
    LinearLayout llGuide;
    @Inject(R.id.llAgree)
    LinearLayout llAgree;

    /**
     * Reused by each navigation branch of onClick, so it holds whichever Intent was started most
     * recently.
     */
    Intent intent = null;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        String versionName = CommonUtil.getVersionName(this);
        // The version name from CommonUtil is joined to the app name with a V, so version 2.1.0
        // reads as the app name followed by V2.1.0.
        tvAppVersion.setText(String.format("%sV%s", getString(R.string.app_name), versionName));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llKefu:
                // The number comes from the visible text rather than a constant. Dashes are
                // removed and the ends are trimmed, so 400-123-4567 is passed as 4001234567.
                SysUtil.callPhone(this, tvTelNum.getText().toString().replace("-", "").trim());
                break;
            case R.id.llGuide:
                intent = new Intent(this, SuperImgActivity.class);
                startActivity(intent);
                break;
            case R.id.llAgree:
                intent = new Intent(this, WebViewActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onSetListener() {
        llKefu.setOnClickListener(this);
        llGuide.setOnClickListener(this);
        llAgree.setOnClickListener(this);
    }

    public void back(View v) {
        onBackPressed();
    }
}
