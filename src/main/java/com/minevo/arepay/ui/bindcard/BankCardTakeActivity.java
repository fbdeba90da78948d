/*
 * Shows a full-screen portrait camera preview with a text overlay, lets the user tap to focus, and
 * on the shutter button captures one JPEG and sends it to other screens through EventBus before
 * closing. The surface callbacks drive the camera's lifecycle: surfaceCreated opens and configures
 * the camera in startPreView, and surfaceDestroyed releases it. safeToTakePicture and
 * safeToTakePictureTime are gates shared by taps and the shutter. Both stay unset until a preview
 * has started, and both paths wait one second after that start. The exit button, or a finished
 * capture, simply finishes the activity.
 */
package com.minevo.arepay.ui.bindcard;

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

public class BankCardTakeActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.AutoFocusCallback {
    private static final String TAG = "BankCardTakeActivity";
    @Inject(R.id.surface_view)
    SurfaceView mSurfaceView;
    @Inject(R.id.surfaceOverlayView)
    SurfaceOverlayView surfaceOverlayView;
    @Inject(R.id.btn_take_photo)
    Button mBtnTakePhoto;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    private List<Camera.Size> supportedVideoSizes;
    private List<Camera.Size> previewSizes;
    /**
     * True only between a successful startPreView and either a capture or releaseCamera; it gates
     * both the shutter and tap-to-focus.
     */
    private boolean safeToTakePicture;
    /**
     * Wall-clock time the preview last started; 0 means it never started, and then the shutter and
     * touches do nothing.
     */
    private long safeToTakePictureTime;
    /**
     * Text shown on the overlay, taken from the "note" extra.
     */
    private String note = "";
    @Inject(R.id.iv_exit)
    ImageView iv_exit;

    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        this.note = intent.getStringExtra("note");
    }

    protected void onSetContentView() {
        // The feature must be requested before setContentView, so this step cannot move below it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The status bar is hidden while the camera is shown.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_idcard_take);
    }

    protected void afterOnCreate(Bundle savedInstanceState) {
        // Preview does not start here; it starts only once the surface exists, through the
        // callback registered below.
        this.mSurfaceHolder = this.mSurfaceView.getHolder();
        // Older platforms require push buffers for camera preview surfaces.
        this.mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.mSurfaceHolder.addCallback(this);
        this.surfaceOverlayView.setText(this.note);
    }

    protected void onSetListener() {
        this.mBtnTakePhoto.setOnClickListener(this);
        this.iv_exit.setOnClickListener(this);
    }

    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_exit:
                finish();
                break;
            case R.id.btn_take_photo:
                // A zero timestamp means startPreView never succeeded, so there is no camera to
                // shoot with.
                if (this.safeToTakePictureTime == 0L) {
                    return;
                }
                // The preview must have run for at least 1000 ms; for example, a press 600 ms
                // after start is ignored, not queued.
                if (this.safeToTakePicture && System.currentTimeMillis() - this.safeToTakePictureTime >= 1000L) {
                    // Cleared before takePicture so a second quick press cannot start another
                    // capture while this one is in flight.
                    this.safeToTakePicture = false;
                    // Only the third callback is given, and in the Camera API that one receives
                    // the compressed JPEG bytes.
                    this.mCamera.takePicture(null, null, new Camera.PictureCallback() {
                        public void onPictureTaken(byte[] data, Camera camera) {
                            PhotoEvent photoEvent = new PhotoEvent();
                            photoEvent.datas = data;
                            photoEvent.type = 3;
                            // Subscribers get the image bytes with type 3; the activity finishes
                            // right after posting, so nothing comes back through an activity
                            // result.
                            EventBus.getDefault().post(photoEvent);
                            BankCardTakeActivity.this.finish();
                        }
                    });
                }
                break;
        }

    }

    /**
     * Every touch is passed to focusOnTouch and then handled normally, so focus taps never consume
     * the event.
     */
    public boolean onTouchEvent(MotionEvent event) {
        this.focusOnTouch(event);
        return super.onTouchEvent(event);
    }

    public void focusOnTouch(MotionEvent event) {
        if (this.safeToTakePictureTime == 0L) {
            return;
        }
        // Same one-second gate as the shutter, plus a null check, because the camera can be
        // released while the activity still gets touches.
        if (this.safeToTakePicture && System.currentTimeMillis() - this.safeToTakePictureTime >= 1000L && this.mCamera != null) {
            Rect focusRect = this.calculateTapArea(event.getRawX(), event.getRawY(), 1.0F);
            // The metering rectangle is 1.5 times the focus one: 450 against 300 units per side
            // before clamping.
            Rect meteringRect = this.calculateTapArea(event.getRawX(), event.getRawY(), 1.5F);
            Camera.Parameters parameters = this.mCamera.getParameters();
            // Replaces the continuous mode chosen in startPreView, so autoFocus below runs a focus
            // pass on the tapped area.
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            // Areas are set only where the device reports support; 1000 is the highest weight
            // Camera.Area allows.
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

            this.mCamera.setParameters(parameters);
            this.mCamera.autoFocus(this);
        }
    }

    // Maps a screen point to the camera's -1000..1000 area coordinates, centered on the tap
    private Rect calculateTapArea(float x, float y, float coefficient) {
        int areaSize = (int) (300.0F * coefficient);
        // On a 1080-wide surface, a tap at x=540 gives centerX 0, left -150 and right 150. A tap
        // at x=1080 gives centerX 1000 and left 850, and right clamps from 1150 to 1000, so the
        // area shrinks at that edge.
        int centerX = (int) (x / this.mSurfaceView.getWidth() * 2000.0F - 1000.0F);
        int centerY = (int) (y / this.mSurfaceView.getHeight() * 2000.0F - 1000.0F);
        int halfSize = areaSize / 2;
        int left = this.clamp(centerX - halfSize, -1000, 1000);
        // right and bottom come from the already clamped left and top, so the full size is kept at
        // the low edge; centerX -1000 gives left -1000 and right -700.
        int right = this.clamp(left + areaSize, -1000, 1000);
        int top = this.clamp(centerY - halfSize, -1000, 1000);
        int bottom = this.clamp(areaSize + top, -1000, 1000);
        Log.e("hyq", left + "  " + top + "  " + right + "  " + bottom);
        return new Rect(left, top, right, bottom);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        this.mSurfaceHolder = holder;
        // Each new surface reopens the camera, since surfaceDestroyed released the previous one.
        this.startPreView(holder);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.mSurfaceHolder = holder;
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here frees the camera whenever the preview surface goes away.
        if (this.mCamera != null) {
            this.releaseCamera();
        }

    }

    public void releaseCamera() {
        if (this.mCamera != null) {
            this.mCamera.release();
            this.mCamera = null;
            // Clearing the flag makes any later shutter press or tap a no-op until startPreView
            // succeeds again.
            this.safeToTakePicture = false;
            Log.d("Recorder", "release Camera");
        }

    }

    public void onAutoFocus(boolean success, Camera camera) {
        // The focus result is only logged; a capture never waits for it.
        Log.d(TAG, "Got auto-focus callback, but no handler for it");
    }

    public void startPreView(SurfaceHolder holder) {
        if (this.mCamera == null) {
            try {
                // With no argument, Camera.open() opens the first back-facing camera; on failure
                // mCamera stays null and the block below is skipped.
                this.mCamera = Camera.open();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.mCamera != null) {
            try {
                // Stopping first lets this method run again on a camera that is already previewing
                // before its display is changed.
                this.mCamera.stopPreview();
                this.mCamera.setPreviewDisplay(holder);
                // Rotates only the on-screen preview 90 degrees for portrait; captured picture
                // data is not rotated by this call.
                this.mCamera.setDisplayOrientation(90);
                Camera.Parameters parameters = this.mCamera.getParameters();
                // 1920x1080 is requested only where the camera lists it; elsewhere its own sizes stay.
                Camera.Size size = this.mCamera.new Size(1920, 1080);
                if (parameters.getSupportedPreviewSizes().contains(size))
                    parameters.setPreviewSize(1920, 1080);
                if (parameters.getSupportedPictureSizes().contains(size))
                    parameters.setPictureSize(1920, 1080);
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes != null) {

                    // Any listed mode whose name contains the continuous-video mode selects it;
                    // otherwise the camera's current focus mode stays.
                    for (String f : focusModes) {
                        if (f.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        }
                    }
                }
                this.mCamera.setParameters(parameters);
                this.mCamera.startPreview();
                // Set only after startPreview returns; an exception above leaves both gates at
                // their previous values.
                this.safeToTakePicture = true;
                this.safeToTakePictureTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Pins x into [min, max]; for example, clamp(1150, -1000, 1000) is 1000 and clamp(-1150,
     * -1000, 1000) is -1000.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        } else {
            return x < min ? min : x;
        }
    }
}
