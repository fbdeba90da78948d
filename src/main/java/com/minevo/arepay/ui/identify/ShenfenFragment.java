/*
 * Captures the front and back of an ID card, crops each photo to the card area and uploads it for
 * OCR. Photos arrive as PhotoEvent messages over EventBus, registered in afterOnCreate and
 * unregistered in onDestroy. renderTakePhoto rotates, scales and crops the image and stores it in
 * a static bitmap on ShenfenIdentifyActivity. uploadImage then stores the parsed OCR result in
 * dataZ or dataF there. The type field links the two steps, because the reply is read according to
 * the latest photo's type.
 */
package com.minevo.arepay.ui.identify;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.base.BaseFragment;
import com.minevo.arepay.face.DataTreasure.event.PhotoEvent;
import com.minevo.arepay.face.DataTreasure.model.GsonUtils;
import com.minevo.arepay.face.DataTreasure.model.IdCardOcrModel;
import com.minevo.arepay.face.IDCardTakeActivity;
import com.minevo.arepay.utils.ImageUtil;
import com.minevo.arepay.utils.QuickClickUtil;
import com.minevo.arepay.utils.inject.Inject;

import java.util.Objects;

import library.cdpdata.com.cdplibrary.CDPDataApi;
import library.cdpdata.com.cdplibrary.call.CallBackListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShenfenFragment extends BaseFragment {

    @Inject(R.id.rl_idcard_front)
    RelativeLayout rl_idcard_front;
    @Inject(R.id.idcard_front)
    ImageView mImgFront;
    @Inject(R.id.rl_idcard_back)
    RelativeLayout rl_idcard_back;
    @Inject(R.id.idcard_back)
    ImageView mImgBack;
    /**
     * Overwritten by every photo and read again when the OCR reply arrives, so if a second photo
     * is taken before the first reply, both replies count as that second side.
     */
    private int type;//1：识别正面；2：识别反面

    /**
     * isIDCardZ and isIDCardF are cleared by each new photo of their side and by reset, and set
     * only by a successful OCR reply with the side's key field.
     */
    public boolean isIDCardZ = false;
    public boolean isIDCardF = false;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_shenfen);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onPhotoTake(PhotoEvent event) {
        renderTakePhoto(event.datas, event.type);
    }

    public void setIdCardData() {
        // Restores both previews only when both sides are stored; if either is missing, the views
        // are left as they are.
        if ((ShenfenIdentifyActivity.mCardBitmapZ != null) & (ShenfenIdentifyActivity.mCardBitmapF != null)) {
            mImgFront.setImageBitmap(ShenfenIdentifyActivity.mCardBitmapZ);
            mImgBack.setImageBitmap(ShenfenIdentifyActivity.mCardBitmapF);
        }
    }

    //重置所有数据
    public void setIdCardDataDefault() {
        // Clears the static bitmaps and flags and puts back the placeholder images, but leaves
        // dataZ and dataF untouched.
        ShenfenIdentifyActivity.mCardBitmapZ = null;
        ShenfenIdentifyActivity.mCardBitmapF = null;
        isIDCardZ = false;
        isIDCardF = false;
        mImgFront.setImageResource(R.mipmap.sfz_img);
        mImgBack.setImageResource(R.mipmap.sfzf_icon);
    }

    private void renderTakePhoto(byte[] datas, int type) {
        this.type = type;

        // 旋转并缩放拍摄的照片
        Bitmap bitmap = ImageUtil.Bytes2Bimap(datas);
        Matrix m = new Matrix();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        m.setRotate(90);
        m.postScale(0.65f, 0.65f); // 长和宽放大缩小的比例
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
        // 重新生缩放后的Bitmap对象
        w = bmp.getWidth();
        h = bmp.getHeight();

        // 按身份证宽高比裁剪取景框区域
        int bw = w * 4 / 5;
        int bh = (int) (bw / 1.58);

        // For a 1920x1080 capture, rotation and 0.65 scaling give 702x1248; bw = 561 and bh = 355,
        // so left = 70, top = (int)(893 / 3.28) = 272, right = 631 and bottom = (int)(1603 / 2.48)
        // = 646, a 561x374 crop.
        int left = (w - bw) / 2;
        int top = (int) ((h - bh) / 3.28);
        int right = (w + bw) / 2;
        int bottom = (int) ((h + bh) / 2.48);
        Bitmap cardBitmap = Bitmap.createBitmap(bmp, left, top, right - left, bottom - top);
        // Any type other than 1 or 2 is neither stored nor shown, but it is still uploaded. A new
        // photo counts as read only once its own OCR succeeds.
        if (type == 1) { // 身份证正面
            isIDCardZ = false;
            ShenfenIdentifyActivity.mCardBitmapZ = cardBitmap;
            mImgFront.setImageBitmap(cardBitmap);
        } else if (type == 2) { // 背面
            isIDCardF = false;
            ShenfenIdentifyActivity.mCardBitmapF = cardBitmap;
            mImgBack.setImageBitmap(cardBitmap);
        }

        // Every photo is uploaded, whatever its type.
        uploadImage(cardBitmap);
    }

    private void uploadImage(Bitmap cardBitmap) {
        showLoading("处理中", getActivity());
        CDPDataApi.getInstance().callCardOcrGroupApi(cardBitmap, new CallBackListener() {
            @Override
            public void onSuccess(String s) {
                dismissLoading();
                // type is read when the reply arrives, not when the photo was taken.
                if (type == 1) {
                    ShenfenIdentifyActivity.dataZ = GsonUtils.getInstance().fromJson(s, IdCardOcrModel.class);
                    // A non-"10000" code shows the server message and leaves isIDCardZ unset. A
                    // null code or data throws inside the callback.
                    if (ShenfenIdentifyActivity.dataZ.code.equals("10000")) {
                        // The front counts as read only when a birthday came back; otherwise the
                        // preview returns to the placeholder, while mCardBitmapZ still holds the
                        // photo.
                        if (!TextUtils.isEmpty(ShenfenIdentifyActivity.dataZ.data.birthday)) {
                            isIDCardZ = true;
                        } else {
                            showToast("请先拍摄身份证正面");
                            mImgFront.setImageResource(R.mipmap.sfz_img);
                            isIDCardZ = false;
                        }
                    } else {
                        showToast(ShenfenIdentifyActivity.dataZ.msg);
                    }
                } else if (type == 2) {
                    ShenfenIdentifyActivity.dataF = GsonUtils.getInstance().fromJson(s, IdCardOcrModel.class);

                    if (ShenfenIdentifyActivity.dataF.code.equals("10000")) {
                        // The back counts as read only when a validity period came back.
                        if (!TextUtils.isEmpty(ShenfenIdentifyActivity.dataF.data.timelimit)) {
                            isIDCardF = true;
                        } else {
                            showToast("请拍摄身份证反面");
                            mImgBack.setImageResource(R.mipmap.sfzf_icon);
                            isIDCardF = false;
                        }
                    } else {
                        showToast(ShenfenIdentifyActivity.dataF.msg);
                    }
                }

                // Runs after every successful reply, whatever its code: with isback set, the
                // person-data fragment's face result is cleared and its fields unlocked; failures
                // from the cast or a missing fragment are caught and logged.
                try {
                    if (ShenfenIdentifyActivity.isback) {
                        ((ShenfenIdentifyActivity) Objects.requireNonNull(getActivity())).
                                personDataFragment.setDataCanEdit();
                        ((ShenfenIdentifyActivity) Objects.requireNonNull(getActivity())).
                                personDataFragment.isIdentifySuccess = false;
                        ((ShenfenIdentifyActivity) Objects.requireNonNull(getActivity())).
                                personDataFragment.mTxtIdentifyResult.setText("点击开始");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                // The raw failure text is shown, and the side's flag stays false because
                // renderTakePhoto cleared it.
                dismissLoading();
                Log.e("hyq", s);
                showToast(s);
            }
        });
    }

    @Override
    protected void onSetListener() {
        rl_idcard_front.setOnClickListener(this);
        rl_idcard_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Continues only when QuickClickUtil.isFastClick returns true.
        if (!QuickClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_idcard_front:
                takePhoto("请将身份证正面放入框中");
                break;
            case R.id.rl_idcard_back:
                takePhoto("请将身份证反面放入框中");
                break;
        }
    }

    /**
     * Opens IDCardTakeActivity with the prompt as the "note" extra, but only when the camera,
     * write-storage and read-storage checks all return true.
     */
    private void takePhoto(String note) {
        if (((BaseActivity) Objects.requireNonNull(getActivity())).showCamera()) {
            if (((BaseActivity) Objects.requireNonNull(getActivity())).writeExternalStorage()) {
                if (((BaseActivity) Objects.requireNonNull(getActivity())).readExternalStorage()) {
                    Intent intent = new Intent(getActivity(), IDCardTakeActivity.class);
                    intent.putExtra("note", note);
                    startActivity(intent);
                }
            }
        }
    }
}
