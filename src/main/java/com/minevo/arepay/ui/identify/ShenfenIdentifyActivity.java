/*
 * Runs a two-step identity check in one activity, swapping a card-capture fragment and a
 * personal-data/face fragment in one container through FragmentSwitchUtils. The single button
 * moves from step 0 to step 1 once both card sides are captured. On step 1 it posts an "Auth"
 * request once the face check has succeeded. Card bitmaps and OCR results sit in static fields
 * that outlive any one instance; the bitmaps are cleared in onDestroy. A "00" response updates the
 * stored login data, shows a success dialog, then restarts the task at HomeTabActivity.
 */
package com.minevo.arepay.ui.identify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.HomeTabActivity;
import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.dialog.IdentifySuccessDialog;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.face.DataTreasure.model.BaseModel;
import com.minevo.arepay.face.DataTreasure.model.IdCardOcrModel;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.LoginResponse;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.FragmentSwitchUtils;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class ShenfenIdentifyActivity extends BaseActivity {

    private FragmentSwitchUtils fragmentSwitchUtils;
    public ShenfenFragment shenfenFragment;
    public PersonDataFragment personDataFragment;
    /**
     * Static card images, sent by auth as the cardfront and cardback parameters; the fragments
     * must fill both before step 1 is submitted.
     */
    public static Bitmap mCardBitmapZ, mCardBitmapF;
    private IdentifySuccessDialog identifySuccessDialog;
    public static BaseModel<IdCardOcrModel> dataZ;
    public static BaseModel<IdCardOcrModel> dataF;
    /**
     * Set to true when the user backs out of step 1 to step 0; nothing in this class sets it back
     * to false.
     */
    public static boolean isback;
    private TipDialog tipDialog;

    @Inject(R.id.identify_btn)
    TextView mBtnIdentify;
    /**
     * Index into the fragment list built in initFragment: 0 is card capture, 1 is personal data.
     * Only switchFragment changes it.
     */
    private int currentPosition = 0;
    /**
     * Sent as faceauthstatus; it stays "0" until the submit click on step 1 sets it to "1".
     */
    private String faceRec = "0";
    String memberid = "";

    int identifyType = -1;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_identify_shenfen);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initFragment(this);
    }

    @Override
    protected void onSetListener() {
        mBtnIdentify.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.identify_btn) {
            if (currentPosition == 0) {
                // Both sides are required. If both are missing, two toasts are issued, the
                // back-side prompt first and the front-side prompt second.
                if (shenfenFragment.isIDCardZ && shenfenFragment.isIDCardF) {
                    switchFragment(1);
                    mBtnIdentify.setText("提交");
                } else {
                    if (!shenfenFragment.isIDCardF)
                        showToast("请拍摄身份证反面");
                    if (!shenfenFragment.isIDCardZ)
                        showToast("请拍摄身份证正面");
                }
            } else if (currentPosition == 1) {
                if (personDataFragment.isIdentifySuccess) {
                    // faceRec must be set before auth(), because auth copies it into the request.
                    // identifyType is set after auth() returns, which is before the asynchronous
                    // response arrives.
                    faceRec = "1";
                    auth();
                    identifyType = 0;
                } else {
                    showToast("请完成人脸识别认证！");
                }
            }
        }
    }

    private void setIdentifyComplete() {
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the home screen
        // cannot return to this flow.
        Intent intent = new Intent(this, HomeTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void auth() {
        // If HomeTabActivity reports identification as already done, no request is sent and the
        // user goes straight home.
        if (HomeTabActivity.identifyState) {
            setIdentifyComplete();
            return;
        }
        // Any exception while reading the stored login data ends the submit silently: no loading
        // indicator, no request, no message.
        try {
            memberid = SPHelper.getLoginData().getData().getMemberid();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", memberid);
        param.add("Name", personDataFragment.cardName);
        param.add("certificatenumber", personDataFragment.cardNum);
        param.add("gender", personDataFragment.usrGender);
        param.add("faceauthstatus", faceRec);
        // Both bitmaps are Base64-encoded so they travel as string parameters in the POST body.
        param.add("cardfront", CommonUtil.imgToBase64(mCardBitmapZ));
        param.add("cardback", CommonUtil.imgToBase64(mCardBitmapF));

        // The loading indicator is shown before the request and dismissed first thing in
        // onHttpSuccess; only the success callback is overridden here.
        showLoading("提交中,请稍后", this);
        HttpUtils.getInstance().method("Auth").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String data) {
                super.onHttpSuccess(data);
                dismissLoading();
                try {
                    ResponseResult result = GsonUtil.GsonToBean(data, ResponseResult.class);
                    String status = result.getStatus();
                    String msg = result.getMsg();
                    // Only status "00" counts as success. Any other status shows the server's
                    // message; an exception while parsing or updating leaves the user on this
                    // screen with no message.
                    if (status.equals("00")) {
                        // The modified login object is written back through SPHelper, so later
                        // reads see authstatus "1" plus the submitted name and number.
                        LoginResponse loginData = SPHelper.getLoginData();
                        LoginResponse.DataBean dataBean = loginData.getData();
                        dataBean.setAuthstatus("1");
                        dataBean.setName(personDataFragment.cardName);
                        dataBean.setCertificatenumber(personDataFragment.cardNum);
                        loginData.setData(dataBean);
                        SPHelper.setLoginData(loginData);
                        personDataFragment.setProgressComplete();
                        showIdentifySuccessDialog();
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The dialog is built once and reused, but its listener is replaced on every call. Confirming
     * dismisses it and goes to the home screen.
     */
    private void showIdentifySuccessDialog() {
        if (identifySuccessDialog == null) {
            identifySuccessDialog = new IdentifySuccessDialog(this);
        }
        identifySuccessDialog.setListener(new IdentifySuccessDialog.Listener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                identifySuccessDialog.dismiss();
                setIdentifyComplete();
            }
        });
        identifySuccessDialog.show();
    }

    /**
     * The order of this list fixes the positions: ShenfenFragment is 0 and PersonDataFragment is
     * 1, matching the currentPosition checks in onClick and onBackEvent.
     */
    private void initFragment(Context context) {
        List<FragmentSwitchUtils.FragmentSwitchBean> fragmentSwitchBeans = new ArrayList<>();
        shenfenFragment = new ShenfenFragment();
        personDataFragment = new PersonDataFragment();

        fragmentSwitchBeans.add(new FragmentSwitchUtils.FragmentSwitchBean(shenfenFragment, "ShenfenFragment"));
        fragmentSwitchBeans.add(new FragmentSwitchUtils.FragmentSwitchBean(personDataFragment, "PersonDataFragment"));

        fragmentSwitchUtils = new FragmentSwitchUtils(context, fragmentSwitchBeans, R.id.fragment_container);
        fragmentSwitchUtils.switchFragment(currentPosition);
    }

    /**
     * The button label follows the position: "下一步" for 0 and "提交" for 1. If fragmentSwitchUtils is
     * null, the position does not change and the label is set from the old position.
     */
    public void switchFragment(int position) {
        if (fragmentSwitchUtils != null) {
            fragmentSwitchUtils.switchFragment(position);
            currentPosition = position;
        }
        if (currentPosition == 0)
            mBtnIdentify.setText("下一步");
        if (currentPosition == 1)
            mBtnIdentify.setText("提交");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            personDataFragment.onCompareFace();
        } else {
            showErrorMessage(resultCode);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are routed to onBackEvent and super is not called, so the default back
        // handling does not run for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackEvent();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static references lets the card bitmaps be collected once the activity is
        // gone.
        mCardBitmapZ = null;
        mCardBitmapF = null;
    }

    private void onBackEvent() {
        // The position is read from FragmentSwitchUtils rather than from currentPosition, so the
        // two are expected to agree.
        if (fragmentSwitchUtils.reCurrFragmentPosition() == 0) {
            showExitDialog();
        } else if (fragmentSwitchUtils.reCurrFragmentPosition() == 1) {
            switchFragment(0);
            mBtnIdentify.setText("下一步");
            // On returning to card capture, the fragment is asked to restore the captured card
            // data, and isback records that this return happened.
            shenfenFragment.setIdCardData();
            isback = true;
        }
    }

    private void showExitDialog() {
        if (tipDialog == null) {
            tipDialog = new TipDialog(this);
        }
        tipDialog.setContent("认证还未完成，确认退出?");
        tipDialog.setListener(new TipDialog.Listener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                tipDialog.dismiss();
                // The face-check flag is cleared before leaving, so a later submit cannot rely on
                // an earlier success. onBackPressed then does the default back, since only the key
                // event is intercepted.
                personDataFragment.isIdentifySuccess = false;
                onBackPressed();
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }

    public void switchFramentOCR() {
        switchFragment(0);
    }

    public void switchFramentUpSelf() {
        switchFragment(1);
    }

    public void back(View view) {
        onBackEvent();
    }

    // Maps a liveness detection result code to a user-facing message
    private void showErrorMessage(int errorCode) {
        // -1 marks "no message". Codes without a case, such as 13, 15 or 21, show nothing.
        // RESULT_CANCELED (0) maps to the cancel text, and 17 shares the license message with 8
        // and 18.
        int message = -1;
        switch (errorCode) {
            case RESULT_CANCELED:
                message = R.string.txt_error_canceled;
                break;
            case 2:
                message = R.string.txt_error_permission;
                break;
            case 3:
                message = R.string.txt_error_camera;
                break;
            case 4:
                message = R.string.txt_error_license_not_found;
                break;
            case 5:
                message = R.string.txt_error_state;
                break;
            case 6:
                message = R.string.txt_error_license_expire;
                break;
            case 7:
                message = R.string.txt_error_license_package_name;
                break;
            case 8:
            case 17:
            case 18:
                message = R.string.txt_error_license;
                break;
            case 9:
                message = R.string.txt_error_timeout;
                break;
            case 10:
                message = R.string.txt_error_model;
                break;
            case 11:
                message = R.string.txt_error_model_not_found;
                break;
            case 12:
                message = R.string.error_api_key_secret;
                break;
            case 14:
                message = R.string.error_server;
                break;
            case 16:
                message = R.string.txt_error_action_over;
                break;
            case 19:
                message = R.string.txt_error_face_cover_detecting;
                break;
            case 20:
                message = R.string.txt_error_server_timeout;
                break;
            case 22:
                message = R.string.invalid_arguments;
                break;
            case 23:
                message = R.string.txt_error_action_fail;
                break;
        }
        if (message != -1) {
            showToast(getResources().getString(message));
        }
    }
}
