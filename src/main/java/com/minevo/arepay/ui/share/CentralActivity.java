/*
 * Lists paged posts fetched from the "GetOfficial" endpoint in a refreshable recycler and turns
 * the adapter's per-item callbacks into actions: saving an image on a worker thread, copying text,
 * opening a share dialog, or showing an enlarged image. afterOnCreate wires the recycler and
 * adapter, then issues the first request. Every request goes through getGetOfficial, whose
 * callbacks read CURRENTMODE to decide whether to replace or append the shared centralResponses
 * list and which spinner to stop. Each dialog is created on first use and then reused.
 */
package com.minevo.arepay.ui.share;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.CentralResponse;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.ShareUtil;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.widget.GridItemDecoration;
import com.minevo.refreshloadmore.SuperRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CentralActivity extends BaseActivity {
    @Inject(R.id.centralRecycle)
    SuperRefreshRecyclerView centralRecycle;

    /**
     * The adapter is given this same list instance, so it is changed in place with clear and
     * addAll followed by notifyDataSetChanged, never replaced.
     */
    private List<CentralResponse.DataBean> centralResponses = new ArrayList<>();
    private CentralAdapter centralAdapter;
    int pagesize = 10;
    /**
     * 1-based page number sent with each request. Only the refresh path sets it back to 1, while
     * load more moves it up and, on an empty or failed page, back down.
     */
    int startpage = 1;
    /**
     * Starts at 0, which matches neither REFRESH nor LOADMORE, so the first load from
     * afterOnCreate appends to the list, stops no spinner and rolls back no page.
     */
    int CURRENTMODE = 0;
    final int REFRESH = 1;
    final int LOADMORE = 2;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_central);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        centralAdapter = new CentralAdapter(centralResponses, this);
        // The refresh callback resets startpage to 1. The load-more callback bumps it before the
        // request, and it is stepped back when that page comes back empty or fails.
        centralRecycle.init(new LinearLayoutManager(this), () -> {
            CURRENTMODE = REFRESH;
            startpage = 1;
            getGetOfficial();
        }, () -> {
            CURRENTMODE = LOADMORE;
            startpage++;
            getGetOfficial();
        });
        // Row spacing comes from this decoration rather than the item layout, and no line is drawn
        // after the last row.
        GridItemDecoration decoration = new GridItemDecoration.Builder(this)
                .setHorizontalSpan(R.dimen.padding_8)
                .setColorResource(R.color.cF6F6F6)
                .setShowLastLine(false)
                .build();
        centralRecycle.addItemDecoration(decoration);
        centralRecycle.setAdapter(centralAdapter);
        // Puts the recycler into its data state before the first response; the response later
        // switches it to either the empty or the data state.
        centralRecycle.showData();
        centralAdapter.setListener(new CentralAdapter.Listener() {
            @Override
            public void onSavePhoto(Bitmap bitmap, String name) {
                super.onSavePhoto(bitmap, name);
                // Both storage checks from the base activity must return true; if either is false
                // the tap does nothing here.
                if (writeExternalStorage() && readExternalStorage()) {
                    showLoading("保存中", CentralActivity.this);
                    // The bitmap is written off the main thread, and the dialog is shown back on
                    // it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isOk = CommonUtil.saveBitmapBoolean(CentralActivity.this, bitmap, name);
                            if (isOk) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        showCopySuccessDialog("图片保存成功");
                                        // The success dialog closes itself after 2000 ms. The
                                        // isShowing check skips the dismiss when the user has
                                        // already closed it.
                                        centralRecycle.postDelayed(() -> {
                                            if (copySuccessDialog.isShowing()) {
                                                copySuccessDialog.dismiss();
                                            }
                                        }, 2000);
                                    }
                                });
                            } else {
                                // On failure the loading dialog is removed and a toast is shown
                                // instead of the success dialog.
                                runOnUiThread(() -> {
                                    dismissLoading();
                                    showToast("图片保存失败");
                                });
                            }
                        }
                    }).start();
                }
            }

            @Override
            public void onShareToQ(String content, Bitmap bitmap, String name) {
                super.onShareToQ(content, bitmap, name);
                if (writeExternalStorage() && readExternalStorage()) {
                    // Only the bitmap is used on this path; the content and name supplied by the
                    // adapter are not passed on.
                    showShareCentralDialog(bitmap);
                }
            }

            @Override
            public void onSaveCentral(String content) {
                super.onSaveCentral(content);
                // The dialog and its timed dismiss only follow when CommonUtil.copy returns true;
                // a false result shows nothing.
                boolean copy = CommonUtil.copy(content, CentralActivity.this);
                if (copy) {
                    showCopySuccessDialog("复制文案成功");
                    centralRecycle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (copySuccessDialog.isShowing()) {
                                copySuccessDialog.dismiss();
                            }
                        }
                    }, 2000);
                }
            }

            @Override
            public void onShowShareImg(Bitmap bitmap, int width, int height) {
                super.onShowShareImg(bitmap, width, height);
                // Any exception while showing the enlarged image is printed and otherwise ignored,
                // so the screen stays as it was.
                try {
                    showShowShareImgDialog(bitmap, width, height);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        getGetOfficial();
    }

    private ShowShareImgDialog showShareImgDialog;

    private void showShowShareImgDialog(Bitmap bitmap, int width, int height) {
        // Created once and reused; each call replaces the bitmap and size before showing.
        if (showShareImgDialog == null) {
            showShareImgDialog = new ShowShareImgDialog(CentralActivity.this);
        }
        showShareImgDialog.setBitmap(bitmap, width, height);
        showShareImgDialog.show();
    }

    @Override
    protected void onSetListener() {

    }

    private CopySuccessDialog copySuccessDialog;

    private void showCopySuccessDialog(String content) {
        if (copySuccessDialog == null) {
            copySuccessDialog = new CopySuccessDialog(this);
        }
        // The text is set before every show, so a reused dialog displays the current message and
        // not the previous one.
        copySuccessDialog.setContent(content);
        copySuccessDialog.show();
    }

    private void getGetOfficial() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // Reads the member id from the stored login data on every call, so a login record must
        // already be present.
        params.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        params.add("pagesize", String.valueOf(pagesize));
        params.add("startpage", String.valueOf(startpage));
        // A loading dialog is shown for every request, including pull-to-refresh and load more.
        showLoading("加载中", this);
        HttpUtils.getInstance().method("GetOfficial").params(params).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                dismissLoading();
                // On failure the spinner is stopped and a load more is rolled back: if page 2 has
                // loaded and page 3 fails, startpage returns to 2, so the next load more asks for
                // 3 again.
                closeRefreshOrLoadMOre();
                if (CURRENTMODE == LOADMORE) {
                    startpage--;
                }
            }

            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                dismissLoading();
                closeRefreshOrLoadMOre();
                try {
                    CentralResponse centralResponse = GsonUtil.GsonToBean(result, CentralResponse.class);
                    // Only a "00" status changes the list; any other status leaves the items and
                    // the view state as they were.
                    if ("00".equals(centralResponse.getStatus())) {
                        List<CentralResponse.DataBean> data = centralResponse.getData();
                        switch (CURRENTMODE) {
                            case REFRESH:
                                // The list is cleared only once a refresh has succeeded, so a
                                // failed refresh keeps the old items on screen.
                                centralResponses.clear();
                                break;
                            case LOADMORE:
                                // An empty page during load more shows a toast and steps back,
                                // e.g. startpage 4 returning nothing becomes 3. The guard keeps
                                // the value at 1 or above.
                                if (data.size() == 0) {
                                    showToast("暂无更多数据");
                                    if (startpage > 1) {
                                        startpage--;
                                    }
                                }
                                break;
                        }
                        // In the initial mode 0 neither case runs, so the first page is simply
                        // appended to the empty list.
                        centralResponses.addAll(data);
                        centralAdapter.notifyDataSetChanged();
                        // The empty state depends on the whole list, not on this page, so an empty
                        // load-more page keeps the existing rows visible.
                        if (centralResponses.size() == 0) {
                            showEmpty();
                        } else {
                            showHasData();
                        }
                    }
                } catch (Exception e) {
                    // Parse or data errors are printed and swallowed; the spinners were already
                    // stopped above.
                    e.printStackTrace();
                }
            }
        });

    }

    private void showHasData() {
        centralRecycle.showData();
    }

    private void showEmpty() {
        // A fresh empty view is inflated on each call, with no parent, and handed to the recycler.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_intellect_pay_empty, null);
        centralRecycle.setEmptyView(emptyView);
        centralRecycle.showEmpty(null);
    }

    private void closeRefreshOrLoadMOre() {
        // Uses the mode of the latest request; in mode 0 neither spinner is touched.
        switch (CURRENTMODE) {
            case REFRESH:
                centralRecycle.setRefreshing(false);
                break;
            case LOADMORE:
                centralRecycle.setLoadingMore(false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown. The text copied by onSaveCentral goes through CommonUtil,
        // and this call is its counterpart when the screen is destroyed.
        CommonUtil.clearClipboard();
    }

    private ShowShareDialog showShareDialog;
    private TipDialog tipDialog;

    private void showShareCentralDialog(Bitmap bitmap) {
        if (showShareDialog == null) {
            showShareDialog = new ShowShareDialog(this);
        }
        // The listener is set on every call, not only on creation, because each anonymous listener
        // captures this call's bitmap; keeping an earlier listener would share an earlier image.
        showShareDialog.setListener(new ShowShareDialog.Listener() {
            @Override
            public void onShareWxq() {
                super.onShareWxq();
                showShareDialog.dismiss();
                ShareUtil.shareWxToQ(CentralActivity.this, bitmap);
            }

            @Override
            public void onSendToF() {
                super.onSendToF();
                showShareDialog.dismiss();
                ShareUtil.shareWxChat(CentralActivity.this, bitmap);
            }
        });
        showShareDialog.show();
    }

    /**
     * A type of 1 or 2 picks the ShareUtil method run on confirm; any other value only dismisses
     * the tip.
     */
    private void showShareTip(int type, Bitmap bitmap, String content) {
        if (tipDialog == null) {
            tipDialog = new TipDialog(this);
        }
        tipDialog.setContent("文案已复制到剪切板");
        tipDialog.setConfirm("去分享");
        tipDialog.setListener(new TipDialog.Listener() {
            @Override
            public void onDismiss() {
                super.onDismiss();
                tipDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                super.onConfirm();
                tipDialog.dismiss();
                if (type == 1) {
                    ShareUtil.shareWxChat(CentralActivity.this, bitmap);
                } else if (type == 2) {
                    ShareUtil.shareWxToQ(CentralActivity.this,bitmap);
                }
            }
        });
        tipDialog.show();
    }

    /**
     * Public and taking a View, which is the signature Android requires for a handler named in a
     * layout's onClick attribute.
     */
    public void back(View view) {
        onBackPressed();
    }
}
