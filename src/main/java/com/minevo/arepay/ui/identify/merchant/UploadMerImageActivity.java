/*
 * Collects five merchant certification photos (ID card front and back, shop door, business licence
 * copy, bank card) and submits them with the merchant's stored text data. When
 * merchantDataResponse is present, the already stored images are first downloaded with Glide and
 * kept as base64 in the server* fields. Tapping a row opens IDCardTakeActivity, and the captured
 * bytes return through an EventBus PhotoEvent; they are rotated, cropped, shown and kept as base64
 * in the str* fields. Confirm asks through a TipDialog, then upMerChantData prefers each new photo
 * over its server copy, checks all five and posts everything in one request. The EventBus
 * registration in afterOnCreate is paired with the unregister in onDestroy.
 */
package com.minevo.arepay.ui.identify.merchant;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.face.DataTreasure.event.PhotoEvent;
import com.minevo.arepay.face.IDCardTakeActivity;
import com.minevo.arepay.glide.GlideApp;
import com.minevo.arepay.glide.MyGlideUrl;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.ImageUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UploadMerImageActivity extends BaseActivity {

    /**
     * Each ImageView shows the current picture for one of the five slots, and the ll* layout with
     * the matching name is the tap target that opens the camera for that slot.
     */
    @Inject(R.id.ivIDCardZ)
    ImageView ivIDCardZ;
    @Inject(R.id.ivDCardF)
    ImageView ivDCardF;
    @Inject(R.id.ivDoorPhoto)
    ImageView ivDoorPhoto;
    @Inject(R.id.ivCertPhoto)
    ImageView ivCertPhoto;
    @Inject(R.id.ivBankCardPhoto)
    ImageView ivBankCardPhoto;
    @Inject(R.id.llIDCardZ)
    LinearLayout llIDCardZ;
    @Inject(R.id.llIDCardF)
    LinearLayout llIDCardF;
    @Inject(R.id.llDoorPhoto)
    LinearLayout llDoorPhoto;
    @Inject(R.id.llCertPhoto)
    LinearLayout llCertPhoto;
    @Inject(R.id.llBankCardPhoto)
    LinearLayout llBankCardPhoto;

    @Inject(R.id.tvConfirm)
    TextView tvConfirm;
    @Inject(R.id.tvBackStep)
    TextView tvBackStep;

    /**
     * Created lazily on the first confirm tap and reused afterwards.
     */
    private TipDialog tipDialog;
    /**
     * Server copies start as empty strings, not null, and stay empty until the matching Glide
     * download completes, so the isEmpty checks in upMerChantData treat a pending download as no
     * image.
     */
    String serverIDCardZ = "";
    String serverDCardF = "";
    String serverDoorPhoto = "";
    String serverCertPhoto = "";
    String serverBankCardPhoto = "";


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_upload_img);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Registered before any photo can be taken, so a PhotoEvent posted while this screen
        // exists reaches onPhotoTake.
        EventBus.getDefault().register(this);
        // Without merchant data nothing is downloaded, all server* fields stay empty and the user
        // must take all five photos.
        if (merchantDataResponse != null) {
            setUploadMerData();
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so super.onKeyDown is skipped and leaving goes
        // only through setUpData followed by onBackPressed, the same steps as tvBackStep and
        // back(View).
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setUpData();
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops later PhotoEvents from reaching this destroyed screen and releases
        // the bus's reference to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取拍照返回的数据
     */
    @Subscribe
    public void onPhotoTake(PhotoEvent takePhotoEvent) {
        // The event carries the raw capture bytes and a slot number. renderTakePhoto uses the
        // number to pick the view and field.
        renderTakePhoto(takePhotoEvent.datas, takePhotoEvent.type);
    }

    private void renderTakePhoto(byte[] datas, int type) {
        Bitmap bitmap = byteToBitmap(datas);
        // Only types 1 to 5 are handled, mapped to ID front, ID back, door, certificate and bank
        // card. Any other value decodes the bitmap but changes nothing.
        if (type == 1) {
            ivIDCardZ.setImageBitmap(bitmap);
            // The str* fields hold the photos taken on this screen. At submit time they win over
            // the server* fields, the copies downloaded from the server.
            strIDCardZ = CommonUtil.imgToBase64(bitmap);
        } else if (type == 2) {
            ivDCardF.setImageBitmap(bitmap);
            strDCardF = CommonUtil.imgToBase64(bitmap);
        } else if (type == 3) {
            ivDoorPhoto.setImageBitmap(bitmap);
            strDoorPhoto= CommonUtil.imgToBase64(bitmap);
        } else if (type == 4) {
            ivCertPhoto.setImageBitmap(bitmap);
            strCertPhoto = CommonUtil.imgToBase64(bitmap);
        } else if (type == 5) {
            ivBankCardPhoto.setImageBitmap(bitmap);
            strBankCardPhoto=CommonUtil.imgToBase64(bitmap);
        }
    }


    @Override
    protected void onSetListener() {
        tvConfirm.setOnClickListener(this);
        tvBackStep.setOnClickListener(this);
        llIDCardZ.setOnClickListener(this);
        llIDCardF.setOnClickListener(this);
        llDoorPhoto.setOnClickListener(this);
        llCertPhoto.setOnClickListener(this);
        llBankCardPhoto.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The showCamera gate runs before the switch, so when it returns false every button on
        // this screen does nothing, including tvBackStep and tvConfirm.
        if (!showCamera()) {
            return;
        }
        switch (v.getId()) {
            case R.id.llIDCardZ:
                // Each row starts the capture screen with only its hint text. Which slot the
                // result fills is decided later by the PhotoEvent type.
                takePhoto("请将身份证正面放入框中");
                break;
            case R.id.llIDCardF:
                takePhoto("请将身份证反面放入框中");
                break;
            case R.id.llDoorPhoto:
                takePhoto("请将门头照放入框中");
                break;
            case R.id.llCertPhoto:
                takePhoto("请将营业执照副本正面放入框中");
                break;
            case R.id.llBankCardPhoto:
                takePhoto("请将银行卡正面放入框中");
                break;
            case R.id.tvBackStep:
                setUpData();
                onBackPressed();
                break;
            case R.id.tvConfirm:
                showCommitDialog();
                break;
            default:
                break;
        }
    }

    private void showCommitDialog() {
        if (tipDialog == null) {
            tipDialog = new TipDialog(this);
        }
        tipDialog.setContent("已确认信息填写正确，提交审核");
        // The listener is set again on every show, so the reused dialog always calls this screen's
        // upload and never an older callback.
        tipDialog.setListener(new TipDialog.Listener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                tipDialog.dismiss();
                // The dialog is dismissed before the upload starts, so only the loading indicator
                // stays on screen during the request.
                upMerChantData();
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }

    private void upMerChantData() {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid",
                SPHelper.getLoginData().getData().getMemberid());
        // A slot the user did not retake falls back to the image already on the server
        // (the server* fields). That copy is empty until its Glide download has finished. So submitting
        // too early can report a photo as missing even though the server has one.
        if (TextUtils.isEmpty(strIDCardZ)) {
            strIDCardZ = serverIDCardZ;
        }
        if (TextUtils.isEmpty(strDCardF)) {
            strDCardF = serverDCardF;
        }
        if (TextUtils.isEmpty(strDoorPhoto)) {
            strDoorPhoto = serverDoorPhoto;
        }
        if (TextUtils.isEmpty(strCertPhoto)) {
            strCertPhoto = serverCertPhoto;
        }
        if (TextUtils.isEmpty(strBankCardPhoto)) {
            strBankCardPhoto = serverBankCardPhoto;
        }
        // Checks run in a fixed order and stop at the first gap. For example, with both ID sides
        // present but no door photo and no bank card, only the door photo toast appears and
        // nothing is sent.
        if (TextUtils.isEmpty(strIDCardZ)) {
            showToast("请上传法人身份证正面");
            return;
        } else if (TextUtils.isEmpty(strDCardF)) {
            showToast("请上传法人身份证反面");
            return;
        } else if (TextUtils.isEmpty(strDoorPhoto)) {
            showToast("请上传门头照");
            return;
        } else if (TextUtils.isEmpty(strCertPhoto)) {
            showToast("请上传营业执照副本");
            return;
        } else if (TextUtils.isEmpty(strBankCardPhoto)) {
            showToast("请上传银行卡正面照");
            return;
        }
        // Parameter names do not follow field names: strDoorPhoto goes out as doorhead and
        // strCertPhoto as businesspic.
        param.add("cardfront", strIDCardZ);
        param.add("cardback", strDCardF);
        param.add("bankcardfront", strBankCardPhoto);
        param.add("doorhead", strDoorPhoto);
        param.add("businesspic", strCertPhoto);
        // One try covers all text fields. If merchantDataResponse or its data is null, the first
        // getter throws, the remaining fields are skipped, and the request is still posted with
        // the memberid and the photos.
        try {
            param.add("bankname",
                    merchantDataResponse.getData().getBankname());
            param.add("branchbanknumber",
                    merchantDataResponse.getData().getBranchbanknumber());
            param.add("settlementbankaccount",
                    merchantDataResponse.getData().getSettlementbankaccount());
            param.add("settlementaccountname",
                    merchantDataResponse.getData().getSettlementaccountname());
            param.add("legalname",
                    merchantDataResponse.getData().getLegalname());
            param.add("legalcertificatenumber",
                    merchantDataResponse.getData().getLegalcertificatenumber());
            param.add("legalcertificatebegindate",
                    merchantDataResponse.getData().getLegalcertificatebegindate());
            param.add("legalcertificateenddate",
                    merchantDataResponse.getData().getLegalcertificateenddate());
            param.add("merchantname",
                    merchantDataResponse.getData().getMerchantname());
            param.add("merchantshortname",
                    merchantDataResponse.getData().getMerchantshortname());
            param.add("contacttelephone",
                    merchantDataResponse.getData().getContacttelephone());
            param.add("contactmobiletelphone",
                    merchantDataResponse.getData().getContactmobiletelphone());
            param.add("contactaddress",
                    merchantDataResponse.getData().getContactaddress());
            param.add("mcccode",
                    merchantDataResponse.getData().getMcccode());
            param.add("provinceid",
                    merchantDataResponse.getData().getProvinceid());
            param.add("cityid",
                    merchantDataResponse.getData().getCityid());
            param.add("countyid",
                    merchantDataResponse.getData().getCountyid());
            param.add("businesslicensnumber",
                    merchantDataResponse.getData().getBusinesslicensnumber());
            param.add("businesslicensbegindate",
                    merchantDataResponse.getData().getBusinesslicensbegindate());
            param.add("businesslicensenddate",
                    merchantDataResponse.getData().getBusinesslicensenddate());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The loading indicator is shown only after validation passes, so the early returns above
        // never leave one open.
        showLoading("上传中", this);
        HttpUtils.getInstance().method("MerchantCertification").params(param)
                .executePost("https://api.payservice.example/Api/Merchant.ashx?action=", new HttpUtils.HttpListener() {
                    @Override
                    public void onHttpSuccess(String result) {
                        super.onHttpSuccess(result);
                        dismissLoading();
                        ResponseResult responseResult = GsonUtil.GsonToBean(result, ResponseResult.class);
                        // Only status "00" counts as success. For any other status the loading is
                        // already dismissed and the user stays here with every photo kept.
                        if ("00".equals(responseResult.getStatus())) {
                            Intent intent = new Intent(UploadMerImageActivity.this, MerStateActivity.class);
                            // CLEAR_TOP removes the activities above an existing MerStateActivity
                            // instance, and finish() drops this screen as well.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onClickCommonDialog() {
                        super.onClickCommonDialog();
                        // Each failure path dismisses the loading indicator so the screen becomes
                        // usable again.
                        dismissLoading();
                    }


                    @Override
                    public void onException(Throwable ex) {
                        super.onException(ex);
                        dismissLoading();
                    }
                });
    }


    /**
     * Called before every onBackPressed on this screen: the back key, tvBackStep and back(View).
     */
    private void setUpData() {

    }


    private void setUploadMerData() {
        try {
            // Disk caching is off and the memory cache is skipped, so each image is fetched over
            // the network every time this runs.
            GlideApp.with(this)
                    .asBitmap()
                    .placeholder(R.mipmap.sfzzm)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .priority(Priority.HIGH)
                    .load(new MyGlideUrl(merchantDataResponse.getData().getCardfront()))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The download keeps its base64 copy as a fallback. If the user has
                            // already taken a new photo for this slot, that photo is redrawn, so a
                            // slow download never hides a newer capture.
                            serverIDCardZ = CommonUtil.imgToBase64(resource);
                            ivIDCardZ.setImageBitmap(resource);
                            if (!TextUtils.isEmpty(strIDCardZ)) {
                                ivIDCardZ.setImageBitmap(CommonUtil.stringToBitmap(strIDCardZ));
                            }
                        }
                    });
            GlideApp.with(this)
                    .asBitmap()
                    .placeholder(R.mipmap.sfzfm)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .priority(Priority.HIGH)
                    .load(new MyGlideUrl(merchantDataResponse.getData().getCardback()))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            serverDCardF = CommonUtil.imgToBase64(resource);
                            ivDCardF.setImageBitmap(resource);
                            if (!TextUtils.isEmpty(strDCardF)) {
                                ivDCardF.setImageBitmap(CommonUtil.stringToBitmap(strDCardF));
                            }
                        }
                    });

            GlideApp.with(this)
                    .asBitmap()
                    .placeholder(R.mipmap.scsfz)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .priority(Priority.HIGH)
                    .load(new MyGlideUrl(merchantDataResponse.getData().getDoorhead()))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            serverDoorPhoto = CommonUtil.imgToBase64(resource);
                            ivDoorPhoto.setImageBitmap(resource);
                            if (!TextUtils.isEmpty(strDoorPhoto)) {
                                ivDoorPhoto.setImageBitmap(CommonUtil.stringToBitmap(strDoorPhoto));
                            }
                        }
                    });

            GlideApp.with(this)
                    .asBitmap()
                    .placeholder(R.mipmap.yyzz)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .priority(Priority.HIGH)
                    .load(new MyGlideUrl(merchantDataResponse.getData().getBusinesspic()))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            serverCertPhoto = CommonUtil.imgToBase64(resource);
                            ivCertPhoto.setImageBitmap(resource);
                            if (!TextUtils.isEmpty(strCertPhoto)) {
                                ivCertPhoto.setImageBitmap(CommonUtil.stringToBitmap(strCertPhoto));
                            }
                        }
                    });

            GlideApp.with(this)
                    .asBitmap()
                    .placeholder(R.mipmap.yhzm)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .priority(Priority.HIGH)
                    .load(new MyGlideUrl(merchantDataResponse.getData().getBankcardfront()))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            serverBankCardPhoto = CommonUtil.imgToBase64(resource);
                            ivBankCardPhoto.setImageBitmap(resource);
                            if (!TextUtils.isEmpty(strBankCardPhoto)) {
                                ivBankCardPhoto.setImageBitmap(CommonUtil.stringToBitmap(strBankCardPhoto));
                            }
                        }
                    });
        } catch (Exception e) {
            // All five loads share one try, so an exception while building one request, such as a
            // null getData(), stops the loads after it.
            e.printStackTrace();
        }

    }

    private void takePhoto(String note) {
        Intent intent = new Intent(this, IDCardTakeActivity.class);
        intent.putExtra("note", note);
        // No activity result is read here. The captured image reaches this screen only as a
        // PhotoEvent handled by onPhotoTake.
        startActivity(intent);
    }


    // Rotates and scales the photo, then crops out the card frame area
    private Bitmap byteToBitmap(byte[] datas) {
        // A decode failure gives null, which renderTakePhoto then passes on as the slot's bitmap.
        Bitmap bitmap = ImageUtil.Bytes2Bimap(datas);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // setRotate followed by postScale rotates first and then scales the rotated image, so
        // width and height swap and both shrink to 65 percent.
        matrix.setRotate(90);
        float scale = 0.65f;
        matrix.postScale(scale, scale);
        // Filtering is on for smoother scaling. The width and height read earlier describe the
        // source, not this result, so they are read again below.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        width = bitmap.getWidth();  //重新获取宽高
        height = bitmap.getHeight();
        // Worked example: a 1920x1080 capture becomes about 702x1248. Then w = 702*4/5 = 561, h =
        // (int)(561/1.58) = 355, x = 70, y = (int)(893/3.28) = 272, right = 631, bottom =
        // (int)(1603/2.48) = 646.
        int w = width * 4 / 5;
        int h = (int) (w / 1.58);
        int x = (width - w) / 2;
        int y = (int) ((height - h) / 3.28);
        int right = (width + w) / 2;
        int bottom = (int) ((height + h) / 2.48);
        // With those numbers the crop is 561 wide and 374 high. It is taller than h because y and
        // bottom use different divisors, and it is centred horizontally but placed above the
        // vertical middle.
        return Bitmap.createBitmap(bitmap, x, y, right - x, bottom - y);
    }

    /**
     * Public handler that takes a View and runs the same exit steps as the back key and
     * tvBackStep.
     */
    public void back(View view) {
        setUpData();
        onBackPressed();
    }
}
