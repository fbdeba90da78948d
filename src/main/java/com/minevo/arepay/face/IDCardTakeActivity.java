/*
 * Full-screen camera screen that previews the back camera on a SurfaceView and takes one picture
 * of the document named by the "note" extra. The surface callbacks drive the camera:
 * surfaceCreated opens it and starts preview, and surfaceDestroyed releases it. safeToTakePicture
 * and safeToTakePictureTime hold back both the shutter and tap-to-focus until preview has run for
 * one second. The picture's bytes are posted on EventBus as a PhotoEvent whose type is derived
 * from note, and the activity then finishes.
 */
package com.minevo.arepay.face;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.face.DataTreasure.SurfaceOverlayView;
import com.minevo.arepay.face.DataTreasure.event.PhotoEvent;
import com.minevo.arepay.utils.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class IDCardTakeActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.AutoFocusCallback {

    @Inject(R.id.surfaceOverlayView)SurfaceOverlayView surfaceOverlayView;
    @Inject(R.id.iv_exit)ImageView iv_exit;
    @Inject(R.id.surface_view)SurfaceView mSurfaceView;
    @Inject(R.id.btn_take_photo)Button mBtnTakePhoto;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    /**
     * True only between a successful startPreView and either a shot or releaseCamera; a second
     * shutter tap while a picture is pending finds it false.
     */
    private boolean safeToTakePicture;
    /**
     * Time preview last started; 0 means preview never started, which blocks both the shutter and
     * focus.
     */
    private long safeToTakePictureTime;
    private String note = "";

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        // getStringExtra returns null when the extra is absent, replacing the empty default; the
        // note text is later matched against fixed prompts to pick the photo type.
        note = intent.getStringExtra("note");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.addCallback(this);
        surfaceOverlayView.setText(note);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_take_photo:
                if (safeToTakePictureTime == 0) {
                    return;
                }
                // The 1000 ms wait counts from the last startPreview, e.g. with preview started at
                // t=0 a tap at 800 ms is ignored and one at 1000 ms is accepted.
                if (safeToTakePicture && System.currentTimeMillis() - safeToTakePictureTime >= 1000) {
                    // Cleared before takePicture so further taps are ignored while the picture is
                    // pending; the callback then finishes the activity.
                    safeToTakePicture = false;
                    mCamera.takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] datas, Camera camera) {
                            PhotoEvent photoEvent = new PhotoEvent();
                            photoEvent.datas = datas;
                            // Type is chosen by exact match of the prompt text, giving 1 to 5; any
                            // other note leaves type as PhotoEvent sets it.
                            if ("请将身份证正面放入框中".equals(note)){
                                photoEvent.type = 1;
                            }else if("请将身份证反面放入框中".equals(note)){
                                photoEvent.type = 2;
                            }else if("请将门头照放入框中".equals(note)){
                                photoEvent.type = 3;
                            }else if("请将营业执照副本正面放入框中".equals(note)){
                                photoEvent.type = 4;
                            }else if("请将银行卡正面放入框中".equals(note)){
                                photoEvent.type = 5;
                            }
                            EventBus.getDefault().post(photoEvent);
                            finish();
                        }
                    });
                }
                break;
            case R.id.iv_exit:
                finish();
                break;
        }
    }

    @Override
    protected void onSetContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 强制为全屏
        setContentView(R.layout.activity_idcard_take);
    }

    @Override
    protected void onSetListener() {
        mBtnTakePhoto.setOnClickListener(this);
        iv_exit.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches anywhere on the activity try to focus, and the event still goes on to the
        // default handling.
        focusOnTouch(event);
        return super.onTouchEvent(event);
    }

    /**
     * 对焦函数
     *
     * @param event
     */
    public void focusOnTouch(MotionEvent event) {
        if (safeToTakePictureTime == 0) {
            return;
        }
        if (safeToTakePicture && System.currentTimeMillis() - safeToTakePictureTime >= 1000) {
            if (mCamera != null) {
                //这里需要将获取的触摸坐标转换为摄像头坐标系,切忌将这两个坐标系搞混，不然你无法在正确的位置获取到正确的对焦区域
                final Rect focusRect = calculateTapArea(event.getRawX(), event.getRawY(), 1f);
                // The metering area uses a 1.5 factor, so it is 450 units wide against 300 for
                // focus, both centered on the tap.
                final Rect meteringRect = calculateTapArea(event.getRawX(), event.getRawY(), 1.5f);

                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                if (parameters.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> focusAreas = new ArrayList<>();
                    focusAreas.add(new Camera.Area(focusRect, 1000));
                    parameters.setFocusAreas(focusAreas);
                }

                if (parameters.getMaxNumMeteringAreas() > 0) {
                    List<Camera.Area> meteringAreas = new ArrayList<>();
                    meteringAreas.add(new Camera.Area(meteringRect, 1000));
                    parameters.setMeteringAreas(meteringAreas);
                }
                mCamera.setParameters(parameters);
                // Focus runs once in auto mode; onAutoFocus ignores the result, so nothing else
                // changes after it.
                mCamera.autoFocus(this);
            }
        }
    }

    private Rect calculateTapArea(float x, float y, float coefficient) {
        float focusAreaSize = 300;
        int areaSize = (int) (focusAreaSize * coefficient);

        // Maps a pixel to the camera's -1000..1000 area space by its share of the surface size,
        // e.g. x=540 on a 1080-wide surface gives 540/1080*2000-1000 = 0.
        int centerX = (int) (x / mSurfaceView.getWidth() * 2000 - 1000);
        int centerY = (int) (y / mSurfaceView.getHeight() * 2000 - 1000);

        // right and bottom are taken from the clamped left and top, so near an edge the area
        // shrinks: centerX=1000 gives left=clamp(850)=850 and right=clamp(1150)=1000, 150 units
        // wide.
        int left = clamp(centerX - areaSize / 2, -1000, 1000);
        int right = clamp(left + areaSize, -1000, 1000);
        int top = clamp(centerY - areaSize / 2, -1000, 1000);
        int bottom = clamp(top + areaSize, -1000, 1000);
        Log.e("hyq",left+ "  " + top + "  " + right + "  " + bottom);

        return new Rect(left, top, right, bottom);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        startPreView(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mSurfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here frees the camera whenever the surface goes away, and releaseCamera also
        // clears safeToTakePicture, so taps stay blocked until a new surface restarts preview.
        if (mCamera != null) {
            releaseCamera();
        }
    }

    /** 释放摄像头资源 */
    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
            safeToTakePicture = false;
            Log.d("Recorder", "release Camera");
        }
    }

    /** 开始相机预览 */
    public void startPreView(SurfaceHolder surfaceHolder) {
        // A failed open leaves mCamera null, so the whole setup below is skipped and
        // safeToTakePicture stays false.
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mCamera != null) {
            try {
                // Stopping first means the display and parameters are changed with preview
                // stopped, even when a camera is reused.
                mCamera.stopPreview();
                mCamera.setPreviewDisplay(surfaceHolder);// 通过surfaceview显示取景画面
                mCamera.setDisplayOrientation(90);// 一个专门调整预览方向的函数，只对预览有效。

                Camera.Parameters parameters = mCamera.getParameters();
                // 1920x1080 is requested only where the camera lists it; elsewhere its own sizes stay.
                Camera.Size size = mCamera.new Size(1920, 1080);
                // Camera.Size equality compares width and height, so contains finds a listed
                // 1920x1080 entry.
                if (parameters.getSupportedPreviewSizes().contains(size))
                    parameters.setPreviewSize(1920, 1080);
                if (parameters.getSupportedPictureSizes().contains(size))
                    parameters.setPictureSize(1920, 1080);
                List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                if (supportedFocusModes != null) {
                    // Any listed mode containing the continuous-video name selects it; without one
                    // the camera's current focus mode is kept.
                    for (String s : supportedFocusModes) {
                        if (s.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        }
                    }
                }
                mCamera.setParameters(parameters);
                mCamera.startPreview(); // 开始预览
                // Set only after startPreview returns; an exception in any step above leaves the
                // flag and timestamp unchanged.
                safeToTakePicture = true;
                safeToTakePictureTime = System.currentTimeMillis();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {

    }

    private int clamp(int x, int min, int max) {
        if (x > max)
            return max;
        if (x < min)
            return min;
        return x;
    }

}
