/*
 * Shows the name, ID number and validity period read from the ID card, runs a live face capture,
 * then compares that capture with the typed name and number. Card data comes from static OCR
 * results on ShenfenIdentifyActivity: dataZ gives name, number and sex, and dataF gives the
 * validity period. onCompareFace loads the captured photo and sends it for comparison. A score of
 * at least 0.75 locks the fields and sets isIdentifySuccess, while a lower one unlocks them and
 * shows a dialog. Re-identify clears the result and the OCR fragment's card photos, then switches
 * back to that fragment.
 */
package com.minevo.arepay.ui.identify;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.App;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.base.BaseFragment;
import com.minevo.arepay.face.DataTreasure.model.BaseModel;
import com.minevo.arepay.face.DataTreasure.model.GsonUtils;
import com.minevo.arepay.face.DataTreasure.model.IdCardOcrModel;
import com.minevo.arepay.face.DataTreasure.model.ImageCompareModel;
import com.minevo.arepay.utils.QuickClickUtil;
import com.minevo.arepay.utils.inject.Inject;

import java.util.Objects;

import library.cdpdata.com.cdplibrary.CDPDataApi;
import library.cdpdata.com.cdplibrary.call.CallBackListener;
import library.cdpdata.com.cdplibrary.util.IntentUtils;

import org.json.JSONObject;

public class PersonDataFragment extends BaseFragment {

    @Inject(R.id.face_identify)
    LinearLayout mLLFaceIdentify;
    @Inject(R.id.re_sibie)
    TextView mTxtResibie;
    @Inject(R.id.identify_result)
    TextView mTxtIdentifyResult;

    @Inject(R.id.idcard_name)
    EditText mEtName;
    @Inject(R.id.idcard_card_num)
    EditText mEtnum;
    @Inject(R.id.idcard_card_date)
    EditText mEtDate;

    @Inject(R.id.tvProgress1)
    TextView tvProgress1;
    @Inject(R.id.tvProgress2)
    TextView tvProgress2;
    @Inject(R.id.ivProgressPoint1)
    ImageView ivProgressPoint1;
    @Inject(R.id.ivProgressPoint2)
    ImageView ivProgressPoint2;
    @Inject(R.id.tvComplete)
    TextView tvComplete;

    /**
     * Front-side OCR result, re-read from ShenfenIdentifyActivity.dataZ at the start of each
     * comparison so a re-taken card photo is picked up.
     */
    private BaseModel<IdCardOcrModel> data;

    public String cardName = "";
    public String cardNum = "";
    public String idCardDate = "";
    public String usrGender = "";

    private Bitmap mActiveBitmap;
    /**
     * True only after a comparison scores at least 0.75; cleared by re-identify here and by
     * ShenfenFragment when a card photo is read while isback is set.
     */
    public boolean isIdentifySuccess = false;//人脸识别是否成功

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_person_data);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Reads the static OCR results once, so they must be filled before this fragment is
        // created; if they are not, the exception is caught and the fields stay empty.
        setIdcardData();
    }

    @Override
    protected void onSetListener() {
        mLLFaceIdentify.setOnClickListener(this);
        mTxtResibie.setOnClickListener(this);
    }

    public void setProgressComplete() {
        ivProgressPoint1.setBackgroundResource(R.drawable.shape_point_complete);
        ivProgressPoint2.setBackgroundResource(R.mipmap.icon_current_progress);

        tvProgress1.setBackgroundResource(R.color.main_color);
        tvProgress2.setBackgroundResource(R.color.main_color);

        tvComplete.setTextColor(getResources().getColor(R.color.main_color));
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Continues only when QuickClickUtil.isFastClick returns true; otherwise the tap is
        // dropped.
        if (!QuickClickUtil.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.face_identify:
                // After a successful match, a second tap only shows a toast instead of starting
                // another capture.
                if (isIdentifySuccess) {
                    showToast("已完成人脸识别,请点击提交");
                } else {
                    if (((BaseActivity) Objects.requireNonNull(getActivity())).showCamera()) {
                        if (((BaseActivity) Objects.requireNonNull(getActivity())).showCamera()) {
                            startActiveActivity();
                        }
                    }
                }


                break;

            case R.id.re_sibie:
                // The verdict is cleared and the fields unlocked before the host is touched, so
                // this reset happens even if the cast below fails.
                isIdentifySuccess = false;
                mTxtIdentifyResult.setText("点击开始");
                setDataCanEdit();
                // Both calls assume the host is ShenfenIdentifyActivity; any other host throws,
                // which is caught and logged.
                try {
                    ((ShenfenIdentifyActivity) Objects.requireNonNull(getActivity())).shenfenFragment.setIdCardDataDefault();
                    ((ShenfenIdentifyActivity) Objects.requireNonNull(getActivity())).switchFramentOCR();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    private void startActiveActivity() {
        // Only launches the live-detection screen; the captured photo is handled later through
        // onCompareFace.
        CDPDataApi.getInstance()
                .startInteractiveActivity(Objects.requireNonNull(getActivity()), getActivity().getApplicationContext());
    }

    public void onCompareFace() {
        // Takes whatever photo IntentUtils holds at call time; a null photo makes imageCompare
        // stop with a toast.
        mActiveBitmap = IntentUtils.getBimmapFromPath();
        imageCompare();
    }

    private void setDataCannotEdit() {
        mEtName.setEnabled(false);
        mEtnum.setEnabled(false);
        mEtDate.setEnabled(false);
    }

    public void setDataCanEdit() {
        mEtName.setEnabled(true);
        mEtnum.setEnabled(true);
        mEtDate.setEnabled(true);
    }

    private void imageCompare() {
        data = ShenfenIdentifyActivity.dataZ;
        // No request is sent when the front OCR result or its data is missing, or when there is no
        // live photo; each case shows a toast.
        if (data == null) {
            showToast("身份证信息未识别成功，请重新上传身份证照片");
            return;
        }
        if (data.data == null) {
            showToast("身份证信息未识别成功，请重新上传身份证照片");
            return;
        }
        if (mActiveBitmap == null) {
            showToast("请上传本人活体检测照片");
            return;
        }
        showLoading("处理中", App.getCurActivity());
        // Sends the trimmed text now in the name and number fields, so any edits made while the
        // fields are enabled are what get compared.
        CDPDataApi.getInstance().callImageCompareGroupApi(
                mEtName.getText().toString().trim(),
                mEtnum.getText().toString().trim(),
                mActiveBitmap, 1, new CallBackListener() {
                    @Override
                    public void onSuccess(String s) {
                        Log.d("hyq", s);
                        dismissLoading();

                        // The parsed result is only used to decide between parsing the raw JSON
                        // and showing the server message.
                        BaseModel<ImageCompareModel> compareResult = GsonUtils.getInstance().fromJson(s, ImageCompareModel.class);

                        if (compareResult.data != null) {
                            try {
                                JSONObject obj = new JSONObject(s);
                                String code = obj.optString("code");
                                // Any code other than "10000" leaves the verdict and fields
                                // unchanged, with no message.
                                if (code.equals("10000")) {

                                    JSONObject resultData = obj.getJSONObject("data");
                                    // A score of "0.82" passes the 0.75 test and "0.7" fails it;
                                    // an empty or non-numeric score makes parseFloat throw, which
                                    // the catch below logs, leaving the state unchanged.
                                    String score = resultData.optString("score");
                                    // 相似度不低于 0.75 视为同一人
                                    if (Float.parseFloat(score) >= .75) {
                                        // Locking the fields keeps the matched name and number
                                        // from being edited afterwards.
                                        setDataCannotEdit();
                                        mTxtIdentifyResult.setText("认证成功");
                                        isIdentifySuccess = true;
                                    } else {
                                        setDataCanEdit();
                                        mTxtIdentifyResult.setText("认证失败，请重试");
                                        isIdentifySuccess = false;
                                        ((BaseActivity) Objects.requireNonNull(getActivity())).
                                                showCommonDialog("人脸对比相似度过低，认证失败，请重试", getActivity());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast("错误信息：" + compareResult.msg);
                        }
                    }

                    @Override
                    public void onFailure(String s) {
                        Log.e("hyq", s);
                        dismissLoading();
                    }
                });
    }

    /**
     * The front fields are filled first, so a missing back result still leaves name and number
     * shown while the date stays empty.
     */
    private void setIdcardData() {
        try {
            cardName = ShenfenIdentifyActivity.dataZ.data.name;
            cardNum = ShenfenIdentifyActivity.dataZ.data.idcard;
            mEtName.setText(cardName);
            mEtnum.setText(cardNum);
            usrGender = getCardSex();

            idCardDate = ShenfenIdentifyActivity.dataF.data.timelimit;
            mEtDate.setText(idCardDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "1" for "男" and "2" for any other value, including a null sex; if the front result
     * or its data is null, the exception is caught and "" is returned.
     */
    private String getCardSex() {
        String usrGender = "";
        try {
            usrGender = "男".equals(ShenfenIdentifyActivity.dataZ.data.sex) ? "1" : "2";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usrGender;
    }

}
