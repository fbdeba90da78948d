/*
 * Serves as the common base for the app's screens: onCreate runs a fixed template that subclasses
 * fill in through abstract hooks, namely read the intent, set the layout, style the status bar,
 * inject fields, run afterOnCreate and wire listeners. It owns one toast, a loading dialog, a
 * download progress dialog and confirm dialogs, each shown or dismissed on the UI thread and
 * closed on back press and destroy. Static fields share the newest activity, merchant data and
 * photo paths across screens. It also drives the self-update flow, from download to the
 * unknown-sources prompt and an install retried in onResume, and records runtime permission grants
 * in flags.
 */
package com.minevo.arepay.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.testin.analysis.bug.BugOutApi;

import com.minevo.arepay.HomeTabActivity;
import com.minevo.arepay.LoginActivity;
import com.minevo.arepay.R;
import com.minevo.arepay.dialog.CommonConfirmDialog;
import com.minevo.arepay.dialog.CustomProgressDialog;
import com.minevo.arepay.dialog.QuitConfirmDialog;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.MerchantDataResponse;
import com.minevo.arepay.ui.SettingsActivity;
import com.minevo.arepay.ui.fancehelp.FinanceActivity;
import com.minevo.arepay.ui.fancehelp.MineAchieveActivity;
import com.minevo.arepay.ui.mall.DetailProductActivity;
import com.minevo.arepay.updatefir.UpdateUtil;
import com.minevo.arepay.utils.AppInfoUtil;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.LogDebug;
import com.minevo.arepay.utils.NotificationCheckUtil;
import com.minevo.arepay.utils.PermissionUtils;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.StatusBarCompat;
import com.minevo.arepay.utils.SysUtil;
import com.minevo.arepay.utils.inject.InjectUtil;

import java.io.File;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private Toast mToast;
    private ProgressDialog mProgressDialog;
    /**
     * Message code that makes mHandler cancel the current toast; cancelToast removes any still
     * queued.
     */
    private static final int WHAT_CANCEL = 0x1000;
    /**
     * Set to each activity in onCreate, so it points to the most recently created BaseActivity,
     * not necessarily this one; getThis, the toast, the quit dialog and the update check all use
     * it.
     */
    public static BaseActivity mThis;
    private Activity activityThis;
    /**
     * When true, onResume skips its transition animations; subclasses set it through
     * setOverridePending.
     */
    private boolean overridePending = false;
    /**
     * True until the first onResume, which picks the in_back/out_back pair; later resumes use the
     * in_activity/out_activity pair.
     */
    private boolean isFirst = true;
    private CustomProgressDialog mCustomProgressDialog;
    private QuitConfirmDialog quitConfirmDialog;
    private CommonConfirmDialog commonConfirmDialog;
    /**
     * Static, so the merchant data and the photo paths below outlive any one screen and are shared
     * by every activity in the process.
     */
    public static MerchantDataResponse merchantDataResponse;
    public static String strDoorPhoto = "";
    public static String strIDCardZ = "";
    public static String strDCardF = "";
    public static String strBankCardPhoto = "";
    public static String strCertPhoto = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent is handed over first, so subclasses have parsed their extras before
        // onSetContentView and afterOnCreate run.
        onGetIntent(getIntent());
        onSetContentView();
        mThis = this;
        // Status bar style is chosen by concrete class: three screens get a fixed colour, two draw
        // behind a transparent bar, and all others go through setStateColor.
        if (this instanceof LoginActivity || this instanceof MineAchieveActivity || this instanceof HomeTabActivity) {
            StatusBarCompat.setStatusBarColor(this, Color.parseColor("#27A4FF"));
        } else if (this instanceof FinanceActivity || this instanceof DetailProductActivity) {
            setImmerseBar();
        } else {
            setStateColor();
        }
        // Injection runs after the layout is set and before afterOnCreate, so subclass setup sees
        // the injected fields.
        injectView();
        afterOnCreate(savedInstanceState);
        onSetListener();
    }

    /**
     * 设置字体大小和设备无关
     */
    @Override
    public Resources getResources() {
        // Resets the configuration to defaults on every call, so the font scale goes back to 1.0
        // and text size ignores the system font setting; this happens each time any code asks for
        // resources.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Must set the layout; called once per onCreate, before status bar styling and injection.
     */
    protected abstract void onSetContentView();

    /**
     * Main subclass setup, called after injection with the same saved state onCreate received.
     */
    protected abstract void afterOnCreate(Bundle savedInstanceState);

    /**
     * Last step of onCreate, for wiring listeners once views and state are ready.
     */
    protected abstract void onSetListener();

    /**
     * Optional hook, empty by default, called first in onCreate with the launching intent.
     */
    protected void onGetIntent(Intent intent) {
    }

    /**
     * Empty so that only subclasses that register this activity as a click listener need to
     * override it.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * From Lollipop on, clears the translucent flags and lays content out under a transparent
     * status bar; on KitKat it only adds the translucent-status flag to the window attributes;
     * older versions are left unchanged.
     */
    protected void setImmerseBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
    }

    /**
     * From Marshmallow on, a white bar with the light-status-bar flag so the icons draw dark;
     * earlier versions, which lack that flag, get a grey bar instead.
     */
    public void setStateColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"));
        } else {
            StatusBarCompat.setStatusBarColor(this, Color.parseColor("#B6B6B6"));
        }
    }

    public void setOverridePending(boolean overridePending) {
        this.overridePending = overridePending;
    }

    @Override
    protected void onResume() {
        // The transition is set here, so it applies on every return to the screen and not only at
        // creation.
        if (!overridePending) {
            if (!isFirst) {
                overridePendingTransition(R.anim.in_activity_rtl, R.anim.out_activity_ltr);
            } else {
                overridePendingTransition(R.anim.in_back_activity_rtl, R.anim.out_back_activity_ltr);
            }
            isFirst = false;
        }
        super.onResume();
        // Forwards the lifecycle to BugOutApi; onPause and dispatchTouchEvent do the same for
        // pause and touch events.
        BugOutApi.onResume(this);
        // Retries a pending install on each resume: when the system lets this app install packages
        // and the file from the last finished download still exists, installApk runs, subject to
        // its version and attempt checks. This lets the install continue after the user returns
        // from the settings screen opened by toInstallPermissionSettingIntent.
        try {
            // 判断 "是否允许应用安装" 有没有打开
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && App.getCurActivity().getPackageManager().canRequestPackageInstalls()) {
                if (new File(installFilepath).exists()) {
                    installApk(installFilepath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BugOutApi.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        BugOutApi.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // The toast and all dialogs are closed before the activity goes back, so none of them
        // outlives it.
        cancelToast();
        canclAllDialog();
        super.onBackPressed();
    }

    /**
     * Path of the last downloaded APK, set in downComplete and read by onResume.
     */
    private String installFilepath = "";

    @Override
    protected void onDestroy() {
        // The keyboard, toast and every dialog are closed before super.onDestroy, so none stays
        // attached to a finished activity.
        hideSoftInput();
        cancelToast();
        canclAllDialog();

        super.onDestroy();
    }

    private void injectView() {
        // Field injection is delegated to InjectUtil; only onCreate calls this.
        InjectUtil.injectActivityFields(this, false);
    }


    private BaseActivity getThis() {
        // Returns the static mThis, the most recently created activity, rather than this instance.
        return mThis;
    }

    public void canclAllDialog() {
        // 此方法用于关闭程序所有的dialog
        dismissLoading();
        // Each of these runs at once on the UI thread, or is posted there when called from another
        // thread.
        dismissDownProgress();
        cancleQuitDialog();
        cancleCommonDialog();
    }

    /**
     * Notification-settings prompt built by showConfirm; its listener nulls it on confirm or
     * dismiss.
     */
    private TipDialog confirmDialog;

    public void showToast(final String msg) {
        // Callable from any thread, since the work runs on the UI thread. Any visible toast is
        // cancelled first so messages do not queue up; then a custom layout holding msg is shown
        // centred for the short duration, with the newest activity as context.
        runOnUiThread(() -> {
            if (mToast != null) {
                mToast.cancel();
                mToast = null;
            }
            View view = getLayoutInflater().inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.rl_toast));
            TextView message = view.findViewById(R.id.toast_content);
            message.setText(msg);
            if (mToast == null) {
                mToast = new Toast(getThis());
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.setDuration(Toast.LENGTH_SHORT);
            }
            mToast.setView(view);
            mToast.show();
        });
    }

    public void cancelToast() {
        // Cancels and drops the current toast and removes any queued WHAT_CANCEL message; does
        // nothing when no toast is held.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
            mHandler.removeMessages(WHAT_CANCEL);
        }
    }

    // 显示加载对话框
    public void showLoading(final String msg, Activity activity) {
        // The CustomProgressDialog is built once, with the activity passed on that first call, and
        // reused afterwards; later calls only change the message, so their activity argument is
        // not used. Failures are logged, not thrown.
        runOnUiThread(() -> {
            try {
                if (mCustomProgressDialog == null) {
                    mCustomProgressDialog = new CustomProgressDialog(activity);
                }
                mCustomProgressDialog.setMessage(msg);
                mCustomProgressDialog.show();
            } catch (Exception e) {
                LogDebug.d("Exception", e.getMessage());
            }
        });
    }

    // 隐藏加载对话框
    public void dismissLoading() {
        // Hides the loading dialog but keeps it, so the next showLoading reuses the same instance.
        runOnUiThread(() -> {
            try {
                if (mCustomProgressDialog != null && mCustomProgressDialog.isShowing()) {
                    mCustomProgressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds a single spinner dialog on first use, cancellable by back but not by an outside
     * touch, and adds keep-screen-on to the given activity's window only at creation; every call
     * updates the message.
     */
    private ProgressDialog getProgressDialog(String msg, Activity activity) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//样式 STYLE_HORIZONTAL（进度条) 和 STYLE_SPINNER（加载状态，不知道具体进度） 两种样式
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        mProgressDialog.setMessage(msg);
        return mProgressDialog;
    }

    // 显示进度对话框
    public void showDownProgress(final String msg, final Activity activity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from show are printed and dropped.
                    getProgressDialog(msg, activity).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 隐藏进度对话框
    public void dismissDownProgress() {
        // Dismissal clears keep-screen-on from this activity's window and nulls the dialog, so the
        // next showDownProgress builds a fresh one and adds the flag again. If the dialog is not
        // showing, nothing changes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        mProgressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Main-looper handler whose only message, WHAT_CANCEL, cancels the toast.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CANCEL:
                    cancelToast();
                    break;
            }
        }
    };

    /**
     * Unknown-sources prompt built by showInatallLimit, nulled once it is closed.
     */
    private TipDialog tipDialog;

    // 选择确认框
    public void showCommonDialog(final String content, final Activity activity) {
        // Returns quietly for a null activity; otherwise the dialog is created once with the first
        // activity and reused, with its content and listener replaced on each call.
        if (activity == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (commonConfirmDialog == null) {
                        commonConfirmDialog = new CommonConfirmDialog(activity);
                    }
                    commonConfirmDialog.setContent(content);
                    // Confirm closes the dialog and then calls the static HttpUtils.commonlistener
                    // if one is set; errors from that call are printed, not thrown.
                    commonConfirmDialog.setListener(new CommonConfirmDialog.Listener() {
                        @Override
                        public void onConfirm() {
                            super.onConfirm();
                            commonConfirmDialog.dismiss();
                            try {
                                if (HttpUtils.commonlistener != null) {
                                    HttpUtils.commonlistener.onClickCommonDialog();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    commonConfirmDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 取消确认框
    public void cancleCommonDialog() {
        // Hides the common dialog but keeps it for reuse.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (commonConfirmDialog != null && commonConfirmDialog.isShowing()) {
                        commonConfirmDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Counts install attempts made by this instance, across downloads and resumes.
     */
    private int installdefcount = 0;

    // 安装应用
    private void installApk(String filepath) {
        // The count is checked before it is raised, so the installer starts at counts 0, 1 and 2
        // only, which gives at most three attempts per activity instance.
        if (installdefcount > 2) {
            return;
        }
        // The installer starts only if the stored newest version code is higher than the installed
        // one; for example stored 12 against installed 11 launches it and raises the count, while
        // 11 against 11 does nothing and leaves the count as it was.
        int newestVersionCode = SPHelper.getVersionCode();
        int appVersionCode = CommonUtil.getVersionCode(App.getCurActivity());
        if (newestVersionCode > appVersionCode) {
            installdefcount++;
            SysUtil.installApk(App.getCurActivity(), filepath);
        }
    }

    // 退出确认框
    public void showQuitDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (quitConfirmDialog == null) {
                    // Built once with mThis and reused; the message is fixed in code.
                    quitConfirmDialog = new QuitConfirmDialog(mThis);
                }
                String title = "当前账号已在其他设备登录，请重新登录";
                quitConfirmDialog.setContent(title);
                // Confirm sets the quit flag, clears all stored data and stops push through
                // JPushInterface. It then restarts HomeTabActivity with showLogin set, in a new
                // task that clears the back stack, and finishes this screen.
                quitConfirmDialog.setListener(new QuitConfirmDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        quitConfirmDialog.dismiss();
                        SPHelper.setQuitConfirm("1");
                        SPHelper.clearAllData();
                        JPushInterface.stopPush(mThis);

                        Intent iStart = new Intent(mThis, HomeTabActivity.class);
                        iStart.putExtra("showLogin", true);
                        iStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(iStart);
                        finish();
                    }
                });
                quitConfirmDialog.show();
            }
        });
    }

    public void cancleQuitDialog() {
        // Hides the quit dialog but keeps it for reuse.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (quitConfirmDialog != null && quitConfirmDialog.isShowing()) {
                        quitConfirmDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // 显示键盘
    public void showSoftInput(View mEt) {
        // The input method service is taken from the view's own context.
        InputMethodManager inputMethodManager = (InputMethodManager) mEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && mEt != null) {
            inputMethodManager.showSoftInput(mEt, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // 隐藏键盘
    public void hideSoftInput() {
        // Acts only when some view in this window has focus, and hands that view to SysUtil.
        View v = getCurrentFocus();
        if (v != null) {
            SysUtil.hideSoftInput(v);
        }
    }

    /**
     * The permission flags start false, and only mPermissionGrant changes them, always to true;
     * nothing here resets them.
     */
    private boolean readExternalStorage = false;
    private boolean writeExternalStorage = false;
    private boolean showCamera = false;
    private boolean getAccounts = false;
    private boolean callPhone = false;
    private boolean readPhoneState = false;
    private boolean accessFineLocation = false;
    private boolean accessCoarseLocation = false;
    private boolean recordAudio = false;

    // 相机权限
    public boolean showCamera() {
        // Each request method passes its own code to PermissionUtils and returns the matching flag
        // as it stands once requestPermission returns; a grant reported later through
        // onRequestPermissionsResult only shows up on a later call.
        PermissionUtils.requestPermission(this, 4, mPermissionGrant);
        return showCamera;
    }

    // 联系人权限
    public boolean getAccounts() {
        PermissionUtils.requestPermission(this, 1, mPermissionGrant);
        return getAccounts;
    }

    // 拨打电话
    public boolean callPhone() {
        PermissionUtils.requestPermission(this, 3, mPermissionGrant);
        return callPhone;
    }

    // 读取设备信息
    public boolean readPhoneState() {
        PermissionUtils.requestPermission(this, 2, mPermissionGrant);
        return readPhoneState;
    }

    // 定位精准定位
    public boolean accessFineLocation() {
        PermissionUtils.requestPermission(this, 5, mPermissionGrant);
        return accessFineLocation;
    }

    // 定位模糊定位
    public boolean accessCoarseLocation() {
        PermissionUtils.requestPermission(this, 6, mPermissionGrant);
        return accessCoarseLocation;
    }

    // 读取文件目录
    public boolean readExternalStorage() {
        PermissionUtils.requestPermission(this, 7, mPermissionGrant);
        return readExternalStorage;
    }

    // 写入文件目录
    public boolean writeExternalStorage() {
        PermissionUtils.requestPermission(this, 8, mPermissionGrant);
        return writeExternalStorage;
    }

    // 录音权限
    public boolean recordAudio() {
        // Code 0 belongs to recordAudio; codes 1 to 8 belong to the other request methods as
        // mapped in mPermissionGrant.
        PermissionUtils.requestPermission(this, 0, mPermissionGrant);
        return recordAudio;
    }

    /**
     * Maps request codes to flags: 0 audio, 1 accounts, 2 phone state, 3 call, 4 camera, 5 fine
     * location, 6 coarse location, 7 read storage, 8 write storage. Other codes are ignored, and
     * only grants are handled here.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {

        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 0:
                    recordAudio = true;
                    break;
                case 1:
                    getAccounts = true;
                    break;
                case 2:
                    readPhoneState = true;
                    break;
                case 3:
                    callPhone = true;
                    break;
                case 4:
                    showCamera = true;
                    break;
                case 5:
                    accessFineLocation = true;
                    break;
                case 6:
                    accessCoarseLocation = true;
                    break;
                case 7:
                    readExternalStorage = true;
                    break;
                case 8:
                    writeExternalStorage = true;
                    break;
            }

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system result to PermissionUtils with the same callback, which is how granted
        // requests reach mPermissionGrant.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    // 安装应用本地更新
    public void updateNewVersion(Activity activity) {
        // Runs only for a non-empty member id; any exception from reading the login data or
        // starting the check is swallowed without logging.
        try {
            if (!TextUtils.isEmpty(SPHelper.getLoginData().getData().getMemberid())) {
                UpdateUtil.getInstance(mThis, activity).getAppVersion().setCompleteListener(new UpdateUtil.DownCompleteListener() {
                    @Override
                    public void downComplete(String filepath) {
                        // The path is saved first so that onResume can retry the install later.
                        installFilepath = filepath;
                        // An empty path leads to the notification prompt on HomeTabActivity and to
                        // nothing on SettingsActivity; on any other activity it falls through to
                        // the install step.
                        if (TextUtils.isEmpty(installFilepath)) {
                            if (mThis instanceof HomeTabActivity) {
                                showMessageTip();
                                return;
                            } else if (mThis instanceof SettingsActivity) {
                                return;
                            }
                        }
                        try {
                            // 判断 "是否允许应用安装" 有没有打开
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (!getPackageManager().canRequestPackageInstalls()) {
                                    showInatallLimit();
                                } else {
                                    installApk(installFilepath);
                                }
                            } else {
                                installApk(installFilepath);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    private void showMessageTip() {
        // Shows the prompt only when NotificationCheckUtil reports notifications as not open.
        if (!NotificationCheckUtil.notificationIsOpen(App.getCurActivity())) {
            showConfirm();
        }
    }

    private void showConfirm() {
        // A new dialog is built on each call, on the current activity; confirm and dismiss both
        // close and null it, and confirm also opens this app's details page through AppInfoUtil.
        confirmDialog = new TipDialog(App.getCurActivity());
        confirmDialog.setTitle("提示");
        confirmDialog.setContent("消息通知提醒已关闭，是否打开？");
        confirmDialog.setCancelable(true);
        confirmDialog.setConfirm("去设置");
        confirmDialog.show();
        confirmDialog.setListener(new TipDialog.Listener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                try {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppInfoUtil.showInstalledAppDetails(App.getCurActivity(), getPackageName());
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                try {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 提示安装权限
     */
    private void showInatallLimit() {
        // Built fresh on each call; confirm closes it and, on Oreo and later, opens the
        // unknown-sources settings page, after which onResume retries the install.
        tipDialog = new TipDialog(App.getCurActivity());
        tipDialog.setTitle("安装权限");
        tipDialog.setContent("需要打开允许来自未知来源，请去设置中开启此权限");
        tipDialog.setCancle("取消");
        tipDialog.setConfirm("确认");
        tipDialog.setListener(new TipDialog.Listener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                    tipDialog = null;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    toInstallPermissionSettingIntent();
                }
            }


            @Override
            public void onDismiss() {
                super.onDismiss();
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                    tipDialog = null;
                }
            }
        });
        tipDialog.show();
    }

    /**
     * 跳转到此应用未知应用权限的设置界面
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void toInstallPermissionSettingIntent() {
        // The package URI aims the settings screen at this app's own unknown-sources switch.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivity(intent);
    }
}
