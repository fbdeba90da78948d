/*
 * Shows a shared picture by URL and lets the user send it to a friend, share it to moments or save
 * it. The image view loads the URL through GlideUtils. The bitmap used for sharing is decoded
 * separately, from a file in the app's files directory named after the URL. The share button opens
 * ShareTypeDialog only when that decode succeeded. Saving runs on a background thread and reports
 * back on the UI thread, either with a toast or with a success dialog that closes itself.
 */
package com.minevo.arepay.ui.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minevo.arepay.R;
import com.minevo.arepay.base.App;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.glide.GlideUtils;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.ShareUtil;
import com.minevo.arepay.utils.inject.Inject;

public class ShowShareImgActivity extends BaseActivity {
    String imgUrl = "";
    String fileName;
    @Inject(R.id.ivShareImg)
    ImageView ivShareImg;
    @Inject(R.id.rlShare)
    RelativeLayout rlShare;
    Bitmap bitmap;
    private ShareTypeDialog shareTypeDialog;
    private CopySuccessDialog copySuccessDialog;


    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        // This is null when the starting intent has no imgUrl extra. The substring call in
        // afterOnCreate then throws inside its try block, and bitmap stays null.
        imgUrl = intent.getStringExtra("imgUrl");
    }

    @Override
    protected void onSetContentView() {
        CommonUtil.hideBottomUIMenu(getWindow());
        setContentView(R.layout.activity_shareimg);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        try {
            if (null != ivShareImg) {
                GlideUtils.showImgNoGlideCache(this, imgUrl, ivShareImg, R.mipmap.load_default);
                // The name is the last path segment without its extension: for
                // ".../img/poster.png" it is filesDir + "/poster". A URL with no "." after its
                // last "/" makes substring throw; the catch absorbs this and bitmap stays null.
                fileName = App.getApp().getFilesDir() + "/" + imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.lastIndexOf("."));
                // decodeFile returns null when the file is missing or cannot be decoded, and a
                // null bitmap keeps the share button inert.
                bitmap = BitmapFactory.decodeFile(fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSetListener() {
        rlShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bitmap != null) showShareTypeDialog();

                }
            });
    }


    private void showShareTypeDialog() {
        // The dialog is built once and reused, and its listener is replaced on every show.
        if (shareTypeDialog == null) {
            shareTypeDialog = new ShareTypeDialog(this);
        }
        shareTypeDialog.setListener(new ShareTypeDialog.Listener() {
            @Override
            public void onSendToF() {
                super.onSendToF();
                // Every action closes the chooser first, then proceeds only when both storage
                // checks return true.
                shareTypeDialog.dismiss();
                if (writeExternalStorage() && readExternalStorage()) {
                    ShareUtil.shareWxChat(ShowShareImgActivity.this, bitmap);
                }
            }

            @Override
            public void onShareToQ() {
                super.onShareToQ();
                shareTypeDialog.dismiss();
                if (writeExternalStorage() && readExternalStorage()) {
                    ShareUtil.shareWxToQ(ShowShareImgActivity.this, bitmap);
                }
            }

            @Override
            public void onSaveToL() {
                super.onSaveToL();
                shareTypeDialog.dismiss();
                if (writeExternalStorage() && readExternalStorage()) {
                    showLoading("保存中", ShowShareImgActivity.this);
                    // The save runs off the UI thread, so every UI change is posted back through
                    // runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Saved under the same extension-less name as the local file.
                                if (CommonUtil.saveBitmapBoolean(ShowShareImgActivity.this, bitmap, imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.lastIndexOf(".")))) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoading();
                                            showCopySuccessDialog("图片保存成功");
                                            // The success dialog closes itself after 2000 ms
                                            // unless the user has already dismissed it.
                                            rlShare.postDelayed(() -> {
                                                if (copySuccessDialog.isShowing())
                                                    copySuccessDialog.dismiss();
                                            }, 2000);
                                        }
                                    });
                                } else {
                                    runOnUiThread(() -> {
                                        dismissLoading();
                                        showToast("图片保存失败");
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }

        });
        shareTypeDialog.show();
    }
    /**
     * Reuses one dialog and updates only its text before showing it.
     */
    private void showCopySuccessDialog(String message) {
        if (copySuccessDialog == null) {
            copySuccessDialog = new CopySuccessDialog(this);
        }
        copySuccessDialog.setContent(message);
        copySuccessDialog.show();
    }

    public void back(View view) {
        onBackPressed();
    }
}
