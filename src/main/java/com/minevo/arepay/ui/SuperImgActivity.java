/*
 * Shows one guide picture in a SubsamplingScaleImageView that cannot be zoomed. The picture is
 * found by posting the logged-in member id to the GetGuide endpoint. The response's
 * data.pictureurl is turned into a file name under the app files directory. If that file has a
 * non-zero size it is shown directly; otherwise Glide downloads the picture as a File, a
 * background thread copies it to that path, and the view is set on the UI thread. The local copy
 * skips the download on later visits, but the GetGuide request still runs every time the screen is
 * created.
 */
package com.minevo.arepay.ui;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.minevo.arepay.R;
import com.minevo.arepay.base.App;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.glide.GlideApp;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;

import java.io.File;
import java.util.Objects;

import org.json.JSONObject;

public class SuperImgActivity extends BaseActivity {
    @Inject(R.id.ivSuperImg)
    SubsamplingScaleImageView ivSuperImg;

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_super_img);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // With zoom off and a center-crop minimum scale, the picture covers the view and the user
        // cannot pinch to change its scale.
        ivSuperImg.setZoomEnabled(false);ivSuperImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        getGetGuide();
    }


    private void getGetGuide() {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        // The member id from saved login data is the only request parameter.
        param.add("memberid", SPHelper.getLoginData().getData().getMemberid());

        HttpUtils.getInstance().method("GetGuide")
                .params(param)
                .executePost(new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable t) {
                        super.onException(t);
                    }

                    @Override
                    public void onHttpSuccess(String response) {
                        super.onHttpSuccess(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject data = jsonObject.optJSONObject("data");
                            // If the response has no data object, requireNonNull throws, the catch
                            // below swallows it, and nothing is shown.
                            String pictureurl = Objects.requireNonNull(data).optString("pictureurl");  //网络图片url
                            // The name is the text between the last slash and the last dot: a url
                            // ending in /img/guide.png gives guide. If the last dot does not come
                            // after the last slash, substring throws and the code ends in the
                            // catch.
                            String fileName = pictureurl.substring(pictureurl.lastIndexOf("/") + 1,
                                    pictureurl.lastIndexOf("."));
                            String fileUri = App.getApp().getFilesDir() + "/" + fileName;
                            // Only a non-zero size counts as an already saved image; any other
                            // result falls through to the download branch.
                            if (CommonUtil.getFileSize(fileUri) != 0){  //本地有图片则直接展示
                                // The same fixed state (scale 0, centre 0,0, orientation 0) is
                                // passed here and after a download.
                                ivSuperImg.setImage((ImageSource.uri(fileUri)), new ImageViewState(0, new PointF(0,0), 0));
                            }else{  //本地没有，则从网络上加载，并写如本地
                                GlideApp.with(SuperImgActivity.this)
                                        .asFile().load(pictureurl)
                                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                                        .into(new SimpleTarget<File>() {
                                            @Override
                                            public void onLoadStarted(Drawable placeholder) {
                                                super.onLoadStarted(placeholder);
                                                // The loading dialog is attached to
                                                // App.getCurActivity(), the activity current at that
                                                // moment.
                                                showLoading("加载中", App.getCurActivity());
                                            }

                                            @Override
                                            public void onLoadFailed(Drawable errorDrawable) {
                                                super.onLoadFailed(errorDrawable);
                                                dismissLoading();
                                            }

                                            @Override
                                            public void onResourceReady(final File resource,
                                                                        Transition<? super File> transition) {
                                                dismissLoading();
                                                // The copy is file I/O, so it runs off the main
                                                // thread; the view is set back on the UI thread, and
                                                // only when the copy succeeds.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        boolean isSuccess = CommonUtil.copyFileResult(resource.getAbsolutePath(), fileUri);
                                                        if (isSuccess) {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ivSuperImg.setImage((ImageSource.uri(fileUri)), new ImageViewState(0, new PointF(0,0), 0));
                                                                }
                                                            });
                                                        }
                                                    }
                                                }).start();
                                            }

                                        });

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    @Override
    protected void onDestroy() {
        // The view's image resources are released before the base class finishes destruction.
        ivSuperImg.recycle();
        super.onDestroy();
    }

    public void back(View v) {
        onBackPressed();
    }
}
