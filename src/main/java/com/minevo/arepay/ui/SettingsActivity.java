/*
 * Settings screen for clearing caches, changing the password, logging out, checking for a new
 * version and cancelling the account. onSetListener routes the five rows to onClick, which
 * dispatches by view id. Logout and cancellation each post to the server and, after status "00",
 * clear stored data, stop push and restart HomeTabActivity in a fresh task with the login prompt.
 * Cancellation goes through two dialogs in order: a warning TipDialog, then a password dialog
 * whose entry becomes the UserCancel request.
 */
package com.minevo.arepay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.minevo.arepay.HomeTabActivity;
import com.minevo.arepay.LoginActivity;
import com.minevo.arepay.R;
import com.minevo.arepay.base.App;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.dialog.CancleUserDialog;
import com.minevo.arepay.dialog.CommonConfirmDialog;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.glide.GlideUtils;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.ui.safe.ChangePassWordActivity;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.DataCleanManager;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity {
    @Inject(R.id.llClearCache)
    LinearLayout llClearCache;
    @Inject(R.id.llResetPwd)
    LinearLayout llResetPwd;
    @Inject(R.id.llLogout)
    RelativeLayout llLogout;
    @Inject(R.id.llUpdateVersion)
    LinearLayout llUpdateVersion;
    @Inject(R.id.llCancleAccount)
    RelativeLayout llCancleAccount;
    @Inject(R.id.txt_cache)
    TextView mTxtCache;
    /**
     * The dialogs are created on first use and reused; each show sets a new listener on them.
     */
    private CommonConfirmDialog commonConfirmDialog;
    private TipDialog tipDialog;
    private CancleUserDialog cancleUserDialog;
    /**
     * Holds the member id sent with the logout request.
     */
    String merchantid = "";

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_settings);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        showCacheLength();
    }

    @Override
    protected void onSetListener() {
        llClearCache.setOnClickListener(this);
        llResetPwd.setOnClickListener(this);
        llLogout.setOnClickListener(this);
        llUpdateVersion.setOnClickListener(this);
        llCancleAccount.setOnClickListener(this);
    }

    /**
     * Shows "清理中" and clears the image caches on the UI thread. After 500 ms a worker thread wipes
     * the cache directories and the files directory. Back on the UI thread it shows "清理完成", and
     * after another 500 ms it refreshes the size label and closes the loader, so the loader stays
     * up for at least about a second.
     */
    private void clearCache(final Activity activity) {
        showLoading("清理中", this);
        GlideUtils.clearMemoryCache(activity);
        GlideUtils.clearFileCache(activity);

        mTxtCache.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The disk deletion runs off the main thread; the UI updates that follow are
                // posted back through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DataCleanManager.clearAllCache(activity);
                        CommonUtil.deleteFile(getFilesDir());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading("清理完成", activity);
                                mTxtCache.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showCacheLength();
                                        dismissLoading();
                                    }
                                }, 500);
                            }
                        });
                    }
                }).start();
            }
        }, 500);

    }

    /**
     * If the size cannot be read, the exception is only logged and the label keeps its previous
     * text.
     */
    private void showCacheLength() {
        try {
            mTxtCache.setText(DataCleanManager.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoginOut() {
        // The stored login data is read without a null check, so logging out needs a stored login.
        merchantid = SPHelper.getLoginData().getData().getMemberid();
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", merchantid);
        showLoading("正在退出", this);
        HttpUtils.getInstance().method("LoginOut").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String res) {
                super.onHttpSuccess(res);
                try {
                    // The status is read before the delay and captured by the lambda. A parse
                    // failure goes to the catch block, which closes the loader.
                    String status = GsonUtil.GsonToBean(res, ResponseResult.class).getStatus();
                    // Waits 500 ms before acting. On "00" it shows "退出成功" and navigates after
                    // another 500 ms; any other status just closes the loader with no message.
                    llLogout.postDelayed(() -> {
                        if ("00".equals(status)) {
                            showLoading("退出成功", SettingsActivity.this);
                            // Login data is cleared and push stopped before navigating, so the new
                            // task starts with no stored login.
                            SPHelper.clearAllData();
                            JPushInterface.stopPush(SettingsActivity.this);
                            mTxtCache.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    navigateLogin();
                                }
                            }, 500);
                        } else {
                            dismissLoading();
                        }
                    }, 500);
                } catch (Exception e) {
                    dismissLoading();
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The password typed into CancleUserDialog is sent unchanged with the member id.
     */
    private void cancleAccount(String pwd) {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        param.add("password", pwd);
        showLoading("处理中", this);
        HttpUtils.getInstance().method("UserCancel").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String res) {
                super.onHttpSuccess(res);
                // The loader closes before parsing. A status other than "00" leaves the user on
                // this screen with no message.
                dismissLoading();
                ResponseResult responseResult = GsonUtil.GsonToBean(res, ResponseResult.class);
                if (responseResult.getStatus().equals("00")) {
                    showCommonDialog(responseResult.getMsg());
                }
            }
        });
    }

    /**
     * The account data is cleared and push stopped only when the user confirms this dialog.
     * Dismissing it any other way leaves the login data in place.
     */
    public void showCommonDialog(String msg) {
        if (commonConfirmDialog == null) {
            commonConfirmDialog = new CommonConfirmDialog(this);
        }
        commonConfirmDialog.setContent(msg);
        commonConfirmDialog.setListener(new CommonConfirmDialog.Listener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                commonConfirmDialog.dismiss();
                SPHelper.clearAllData();
                JPushInterface.stopPush(SettingsActivity.this);
                navigateLogin();
            }
        });
        commonConfirmDialog.show();
    }

    private void showTipDialog() {
        if (tipDialog == null) {
            tipDialog = new TipDialog(this);
        }
        tipDialog.setContent("1、请确认卡片都已解绑。\n2、请确认商城订单付款状态。" + "\n\n注：注销不可登陆，若需恢复用户使用，请联系管理员。");
        tipDialog.setListener(new TipDialog.Listener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                tipDialog.dismiss();
                showCancleUserDialog();
            }
        });
        tipDialog.show();
    }

    private void showCancleUserDialog() {
        if (cancleUserDialog == null) {
            cancleUserDialog = new CancleUserDialog(this);
        }
        cancleUserDialog.setListener(new CancleUserDialog.Listener() {
            @Override
            public void onConfirm(String pwd) {
                super.onConfirm(pwd);
                cancleUserDialog.dismiss();
                cancleAccount(pwd);
            }
        });
        cancleUserDialog.show();
        // The input is cleared after showing, so the reused dialog does not keep a password typed
        // earlier.
        cancleUserDialog.clearEditContent();
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes every activity in the task, so HomeTabActivity
     * becomes the only one and opens with showLogin set to true.
     */
    final void navigateLogin() {
        Intent intent = new Intent(this, HomeTabActivity.class);
        intent.putExtra("showLogin", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void navigateLogin2() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.llClearCache:
                clearCache(this);
                break;
            case R.id.llResetPwd: //修改密码
                startActivity(new Intent(this, ChangePassWordActivity.class));
                break;
            case R.id.llLogout:
                onLoginOut();
                break;
            case R.id.llUpdateVersion:
                // The update check runs against the activity that App.getCurActivity() returns,
                // not necessarily this one.
                mThis.updateNewVersion(App.getCurActivity());
                break;
            case R.id.llCancleAccount:
                //注销用户
                showTipDialog();
                break;
        }
    }

    /**
     * Request and result codes are ignored: any result delivered to this activity leads to
     * navigateLogin.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        navigateLogin();
    }

    public void back(View view) {
        onBackPressed();
    }

}
