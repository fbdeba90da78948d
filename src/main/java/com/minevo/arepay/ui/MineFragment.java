/*
 * Shows the personal tab. On each resume it reads the stored login and member-status data, then
 * switches between a login button and the member panel, which shows phone, verification state,
 * service time, level name, level icon and the service row. onClick checks each tap in a fixed
 * order. With no member id it opens login; settings opens regardless of verification; missing
 * member status stops the tap, and an unverified account gets the host's identify dialog instead.
 * A quick-click check comes next, and only then does the tapped row choose the screen to start.
 */
package com.minevo.arepay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minevo.arepay.HomeTabActivity;
import com.minevo.arepay.LoginActivity;
import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.base.BaseFragment;
import com.minevo.arepay.config.Constant;
import com.minevo.arepay.customwebview.KeFuWebviewActivity;
import com.minevo.arepay.ui.mall.AddressManageActivity;
import com.minevo.arepay.ui.safe.PayPasswordMActivity;
import com.minevo.arepay.ui.safe.SetPayPasswordActivity;
import com.minevo.arepay.ui.vip.ActiveCodeActivity;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.QuickClickUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.SysUtil;
import com.minevo.arepay.utils.inject.Inject;

import java.util.Objects;

public class MineFragment extends BaseFragment {
    public static final String TAG = MineFragment.class.getSimpleName();

    @Inject(R.id.tvName)
    TextView tvName;
    @Inject(R.id.ivAvatar)
    ImageView ivAvatar;
    @Inject(R.id.rlInfo)
    LinearLayout rlInfo;

    @Inject(R.id.rlAddress)
    LinearLayout rlAddress;

    @Inject(R.id.rlSettings)
    LinearLayout rlSettings;

    @Inject(R.id.rlStartidentify)
    RelativeLayout rlStartidentify;

    @Inject(R.id.rlAdvice)
    LinearLayout rlAdvice;

    @Inject(R.id.rlAboutUs)
    LinearLayout rlAboutUs;


    @Inject(R.id.rlPhone)
    RelativeLayout rlPhone;

    @Inject(R.id.rlService)
    RelativeLayout rlService;

    @Inject(R.id.tvPhone)
    TextView tvPhone;
    @Inject(R.id.state_identify)
    TextView stateIdentify;

    @Inject(R.id.tvServiceTel)
    TextView tvServiceTel;
    @Inject(R.id.tvServiceTime)
    TextView tvServiceTime;

    @Inject(R.id.llPersonal)
    LinearLayout llPersonal;
    @Inject(R.id.llSafeset)
    LinearLayout llSafeset;
    @Inject(R.id.llActiveCode)
    LinearLayout llActiveCode;
    @Inject(R.id.llKefu)
    LinearLayout llKefu;

    @Inject(R.id.ivGrade)
    ImageView ivGrade;
    @Inject(R.id.tvGradeName)
    TextView tvGradeName;


    @Inject(R.id.tvBtnLogin)
    TextView tvBtnLogin;
    /**
     * Refreshed from stored login data on each resume and on each click; empty means logged out.
     */
    String memberid = "";
    String authState = "";

    @Override
    protected void onSetContentView() {

        setContentView(R.layout.fragment_mine);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {


    }

    @Override
    protected void onSetListener() {
        // Every listed view routes to this fragment's onClick, which checks login and verification
        // before dispatching.
        ivAvatar.setOnClickListener(this);
        llPersonal.setOnClickListener(this);

        tvBtnLogin.setOnClickListener(this);

        rlStartidentify.setOnClickListener(this);
        rlInfo.setOnClickListener(this);
        llSafeset.setOnClickListener(this);
        rlAdvice.setOnClickListener(this);
        rlAboutUs.setOnClickListener(this);
        rlSettings.setOnClickListener(this);
        rlPhone.setOnClickListener(this);
        rlService.setOnClickListener(this);
        rlAddress.setOnClickListener(this);
        llActiveCode.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // requireNonNull makes missing login data throw, so that case takes the logged-out
            // branch below like any other failure in the chain.
            memberid = Objects.requireNonNull(SPHelper.getLoginData()).getData().getMemberid();
            authState = SPHelper.getLoginData().getData().getAuthstatus();

        } catch (Exception e) {
            e.printStackTrace();
            memberid = "";
            // memberid was just cleared, so this check always holds here: the login button shows,
            // the member and service rows hide, and the method returns before the logged-in setup.
            if (CommonUtil.isEmpty(memberid)) {
                tvBtnLogin.setVisibility(View.VISIBLE);
                llPersonal.setVisibility(View.GONE);
                llKefu.setVisibility(View.GONE);
                return;
            }
        }


        if (tvBtnLogin != null) {

            try {
                tvBtnLogin.setVisibility(View.GONE);
                llPersonal.setVisibility(View.VISIBLE);
                tvPhone.setText(Constant.getMerPhone(Objects.requireNonNull(SPHelper.getLoginData()).getData().getMobilenumber()));
                // An auth state other than "0" or "1" leaves the name and state texts as they
                // were.
                if ("0".equals(authState)) {
                    tvName.setText("未认证");
                    stateIdentify.setText("实名认证>");
                } else if ("1".equals(authState)) {
                    tvName.setText(Constant.getMerName(SPHelper.getLoginData().getData().getName()));
                    stateIdentify.setText("已认证");
                }
                String servicetime = SPHelper.getLoginData().getData().getServicetime();
                if (!TextUtils.isEmpty(servicetime)) {
                    tvServiceTime.setText(servicetime);

                }


                // Level name, icon and code come from the member-status data, not the login data.
                // If that data is missing, the exception goes to the catch, and the rest,
                // including the service row's visibility, is skipped.
                tvGradeName.setText(SPHelper.getMerstatusData().getData().getMemberlevelname());
                String levelicon = SPHelper.getMerstatusData().getData().getLevelicon();

                Glide.with(Objects.requireNonNull(getActivity()))
                        .load(levelicon)
                        .into(ivGrade);

                String levelcode = SPHelper.getMerstatusData().getData().getMemberlevelcode();

                //等级代码为00时隐藏客服
                llKefu.setVisibility("00".equals(levelcode)?View.GONE:View.VISIBLE);


            } catch (Exception e) {
                e.printStackTrace();


            }
        }


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            // Login is re-read on every tap, so a login made since the last resume counts; a
            // failed read is treated as logged out, and every view, settings included, then opens
            // login with request code 100.
            memberid = Objects.requireNonNull(SPHelper.getLoginData()).getData().getMemberid();
        } catch (Exception e) {
            memberid = "";
        }
        if (CommonUtil.isEmpty(memberid)) {
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 100);
            return;
        }
        // Settings is checked before the member-status and verification gates, so a logged-in but
        // unverified user can still open it.
        if (v.getId()==R.id.rlSettings){
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return;
        }
        // Until the member status is stored (it comes with login and the home tab's resume), a tap
        // does nothing.
        if (SPHelper.getMerstatusData() == null) return;
        // The cast requires the host to be HomeTabActivity; an unverified member gets its identify
        // dialog instead of the tapped screen.
        if ("0".equals(SPHelper.getMerstatusData().getData().getAuthstatus())) {
            ((HomeTabActivity)Objects.requireNonNull(getActivity())).showConfirmIdentifyDialog();
            return;
        }
        // The tap continues only when QuickClickUtil.isFastClick() returns true; otherwise it is
        // dropped after all the checks above.
        if (!QuickClickUtil.isFastClick()) return;
        switch (v.getId()) {

            case R.id.ivAvatar:
            case R.id.llPersonal:
                startActivity(new Intent(getActivity(), PersonalActivity.class));
                break;

            case R.id.llActiveCode:
                startActivity(new Intent(getActivity(), ActiveCodeActivity.class));

                break;
            case R.id.llSafeset:

                // With no stored pay password this opens the screen for setting one; otherwise it
                // opens the pay-password management screen.
                startActivity(CommonUtil.isEmpty(SPHelper.getPayPsw()) ? new Intent(getActivity(),
                        SetPayPasswordActivity.class) : new Intent(getActivity(), PayPasswordMActivity.class));
                break;
            case R.id.rlAboutUs:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.rlAddress:
                startActivity(new Intent(getActivity(), AddressManageActivity.class));
                break;

            case R.id.rlAdvice:
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
            case R.id.rlInfo:
                startActivity(new Intent(getActivity(), MsgActivity.class));
                break;

            case R.id.rlPhone:
                // Dashes are removed and surrounding spaces trimmed from the stored service number
                // before dialling, e.g. "400-123-4567" becomes "4001234567".
                SysUtil.callPhone(Objects.requireNonNull(getActivity()),
                        SPHelper.getLoginData().getData().getServicetelephone().replace("-", "").trim());
                break;

            case R.id.rlService://在线客服


                // The chat page opens only when the host, cast to BaseActivity, returns true from
                // readExternalStorage(); its address goes into the extras under "urlKey".
                if (((BaseActivity) Objects.requireNonNull(getActivity())).readExternalStorage()) {
                    Intent intent = new Intent(getActivity(), KeFuWebviewActivity.class);
                    Bundle bundle = new Bundle();

                    bundle.putString("urlKey", "https://kefu.easemob.com/webim/im.html?tenantId=YOUR_TENANT_ID");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                break;

        }
    }


}
