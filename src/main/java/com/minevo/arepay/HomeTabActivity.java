/*
 * Builds the four tab fragments once and hands them to FragmentSwitchUtils in a fixed order. The
 * bottom-bar labels are kept in tabs in the same order, so one index picks both the fragment and
 * the label to highlight. onSetListener relies on tabs having been filled in afterOnCreate. Two
 * static flags carry state to other screens: showLogin from the launching intent and identifyState
 * from the member-status reply. The mall fragment's network state is refreshed on every resume and
 * each time its tab is chosen.
 */
package com.minevo.arepay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.dialog.ConfirmIdentifyDialog;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.MerStatusResponse;
import com.minevo.arepay.ui.HomePageFragment;
import com.minevo.arepay.ui.MallFirstFragment;
import com.minevo.arepay.ui.MineFragment;
import com.minevo.arepay.ui.ShareBusinessFragment;
import com.minevo.arepay.ui.identify.ShenfenIdentifyActivity;
import com.minevo.arepay.utils.FragmentSwitchUtils;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: home, mall, share and mine tabs behind a bottom bar. Each resume refreshes the
 * stored member status of a logged-in user.
 */
public class HomeTabActivity extends BaseActivity {
    /**
     * Set from the "showLogin" extra; HomePageFragment opens the login screen once and clears it.
     */
    public static boolean showLogin;
    /**
     * True once the member's real-name check is done (authstatus "1").
     */
    public static boolean identifyState;

    @Inject(R.id.tvTabHome)
    TextView tvTabHome;
    @Inject(R.id.tvTabMall)
    TextView tvTabMall;
    @Inject(R.id.tvTabShare)
    TextView tvTabShare;
    @Inject(R.id.tvTabMine)
    TextView tvTabMine;

    /**
     * Kept as fields because the activity calls into these two fragments directly: upDateGrade on
     * home, upDateNetState on mall.
     */
    private HomePageFragment homePageFragment;
    private MallFirstFragment mallFirstFragment;
    private FragmentSwitchUtils fragmentSwitchUtils;
    /**
     * Indexed 0 home, 1 mall, 2 share, 3 mine, matching the order of the FragmentSwitchBean list.
     */
    private TextView[] tabs;
    /**
     * Created on the first show and reused on later ones.
     */
    private ConfirmIdentifyDialog confirmIdentifyDialog;

    @Override
    protected void onGetIntent(Intent intent) {
        // A missing extra gives false, so a plain launch clears a flag left by an earlier intent.
        showLogin = intent.getBooleanExtra("showLogin", false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent, and onGetIntent re-reads showLogin
        // from it, because a reused activity does not run its creation path again.
        setIntent(intent);
        onGetIntent(intent);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_home_tab);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Order must match the beans list below: tabs[i] selects bean i, so reordering one without
        // the other highlights the wrong label.
        tabs = new TextView[]{tvTabHome, tvTabMall, tvTabShare, tvTabMine};
        homePageFragment = new HomePageFragment();
        mallFirstFragment = new MallFirstFragment();
        List<FragmentSwitchUtils.FragmentSwitchBean> beans = new ArrayList<>();
        beans.add(new FragmentSwitchUtils.FragmentSwitchBean(homePageFragment, "HomePageFragment"));
        beans.add(new FragmentSwitchUtils.FragmentSwitchBean(mallFirstFragment, "MallFirstFragment"));
        beans.add(new FragmentSwitchUtils.FragmentSwitchBean(new ShareBusinessFragment(), "ShareBusinessFragment"));
        beans.add(new FragmentSwitchUtils.FragmentSwitchBean(new MineFragment(), "MineFragment"));
        fragmentSwitchUtils = new FragmentSwitchUtils(this, beans, R.id.fragment_container);
        // Starts on the home tab, which also sets the first label colours.
        switchTab(0);
        updateNewVersion(this);
    }

    @Override
    protected void onSetListener() {
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Compares by reference against the clicked view; a click on any view outside tabs
        // switches nothing.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                switchTab(i);
            }
        }
    }

    private void switchTab(int position) {
        fragmentSwitchUtils.switchFragment(position);
        for (int i = 0; i < tabs.length; i++) {
            // Example: switchTab(2) paints tvTabShare #27A4FF and the other three labels #999999.
            tabs[i].setTextColor(i == position ? Color.parseColor("#27A4FF") : Color.parseColor("#999999"));
        }
        // Index 1 is the mall tab, whose network state is refreshed each time it is chosen.
        if (position == 1) {
            mallFirstFragment.upDateNetState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, whether logged in or not.
        mallFirstFragment.upDateNetState();
        // getMemberStatus reads the memberid from the stored login without a null check, so it is
        // only called when login data exists.
        if (SPHelper.getLoginData() != null) {
            getMemberStatus();
        }
    }

    private void getMemberStatus() {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        HttpUtils.getInstance().method("GetMemberStatus").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                try {
                    MerStatusResponse merStatusResponse = GsonUtil.GsonToBean(response, MerStatusResponse.class);
                    // Only status "00" replaces the stored status, identifyState and the grade on
                    // the home tab. Any other status, or a reply that fails to parse, leaves the
                    // previous values in place.
                    if ("00".equals(merStatusResponse.getStatus())) {
                        SPHelper.setMerstatusData(merStatusResponse);
                        identifyState = "1".equals(merStatusResponse.getData().getAuthstatus());
                        homePageFragment.upDateGrade(merStatusResponse.getData().getMemberlevelcode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks an unverified member to do the real-name check; confirm opens it.
     */
    public void showConfirmIdentifyDialog() {
        if (confirmIdentifyDialog == null) {
            confirmIdentifyDialog = new ConfirmIdentifyDialog(this);
        }
        // The listener is set again on every show. Confirm closes the dialog and opens
        // ShenfenIdentifyActivity whatever isConfirm holds; cancel does nothing here.
        confirmIdentifyDialog.setListener(new ConfirmIdentifyDialog.ConfirmListener() {
            @Override
            public void onConfirm(boolean isConfirm) {
                confirmIdentifyDialog.dismiss();
                startActivity(new Intent(HomeTabActivity.this, ShenfenIdentifyActivity.class));
            }

            @Override
            public void onCancle() {
            }
        });
        confirmIdentifyDialog.show();
    }
}
