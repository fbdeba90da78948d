/*
 * Shows a paged list of notifications for the logged-in member, of the type given by the "msgType"
 * intent extra, in a list with pull-to-refresh and load-more. onGetIntent stores the type, and
 * afterOnCreate labels the header and wires both gestures. The gestures and the first load all
 * call getGetInformAffiche, which posts the current page. CURRENTMODE records which gesture
 * started the request, so the reply knows whether to replace or append to the shared list and
 * which spinner to stop. startpage is the page cursor shared by the listeners and the reply
 * handler.
 */
package com.minevo.arepay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.NoteResponse;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.refreshloadmore.OnLoadMoreListener;
import com.minevo.refreshloadmore.OnRefreshListener;
import com.minevo.refreshloadmore.SuperRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知
 */

public class NoteActivity extends BaseActivity {

    @Inject(R.id.msgRecycle)
    SuperRefreshRecyclerView msgRecycle;
    @Inject(R.id.tvMsgType)
    TextView tvMsgType;
    /**
     * Sent as informtype: "1" is a system notice and "2" an announcement. For any other value the
     * header label keeps its layout text.
     */
    String msgType = "";
    int pagesize = 10;
    int startpage = 1;
    /**
     * Stays 0 until the first gesture, so the initial request is neither REFRESH nor LOADMORE: its
     * reply appends to the list without clearing it and stops no spinner.
     */
    int CURRENTMODE = 0;
    final int REFRESH = 1;
    final int LOADMORE = 2;
    private List<NoteResponse.DataBean> list = new ArrayList<>();
    private NoteAdapter noteAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_note);
    }

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        msgType = intent.getStringExtra("msgType");
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The label is optional in the layout; the type is still used for the request when the
        // view is absent.
        if (tvMsgType != null) {
            if ("1".equals(msgType)) {
                tvMsgType.setText("系统通知");
            } else if ("2".equals(msgType)) {
                tvMsgType.setText("公告");
            }
        }
        // The adapter is built over this same list instance, so the reply handler changes the list
        // in place and then notifies the adapter.
        noteAdapter = new NoteAdapter(list);
        msgRecycle.init(new LinearLayoutManager(this), new OnRefreshListener() {
            @Override
            public void onRefresh() {
                CURRENTMODE = REFRESH;
                // Resetting to page 1 lets the REFRESH branch of the reply clear the list and
                // start over from the first page.
                startpage = 1;
                getGetInformAffiche(msgType);
            }
        }, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                CURRENTMODE = LOADMORE;
                // The page is advanced before the request; an empty or failed reply steps it back
                // so the next load more asks for the same page again.
                startpage++;
                getGetInformAffiche(msgType);
            }

        });
        msgRecycle.setAdapter(noteAdapter);
        // The empty view is shown until the first reply reports data.
        showEmpty();
        getGetInformAffiche(msgType);
    }

    private void showHasData() {
        msgRecycle.showData();
    }


    private void showEmpty() {
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_intellect_pay_empty, null);
        msgRecycle.setEmptyView(emptyView);
        msgRecycle.showEmpty(null);
    }

    private void closeRefreshOrLoadMOre() {
        // Mode 0 from the initial load matches no case, so no spinner is touched.
        switch (CURRENTMODE) {
            case REFRESH:
                msgRecycle.setRefreshing(false);
                break;
            case LOADMORE:
                msgRecycle.setLoadingMore(false);
                break;
        }
    }

    @Override
    protected void onSetListener() {

    }

    /**
     * 查询消息通知列表
     * <p>
     * memberid  商户ID
     * informtype 消息类型 1为系统通知 2为公告
     */
    private void getGetInformAffiche(String msgType) {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        param.add("informtype", msgType);
        param.add("pagesize", String.valueOf(pagesize));
        param.add("startpage", String.valueOf(startpage));
        HttpUtils.getInstance().method("GetInformAffiche").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                closeRefreshOrLoadMOre();
                // Only a failed load-more moves the cursor back, and never below 1; a failed
                // refresh stays on page 1.
                if (CURRENTMODE == LOADMORE && startpage > 1) {
                    startpage--;
                }
            }

            @Override
            public void onHttpSuccess(String res) {
                super.onHttpSuccess(res);
                closeRefreshOrLoadMOre();
                try {
                    NoteResponse noteResponse = GsonUtil.GsonToBean(res, NoteResponse.class);
                    if ("00".equals(noteResponse.getStatus())) {
                        List<NoteResponse.DataBean> data = noteResponse.getData();
                        // LOADMORE keeps the existing rows and appends. REFRESH clears the rows
                        // first. Mode 0 from the initial load falls through and appends to the
                        // list, which is still empty at that point.
                        switch (CURRENTMODE) {
                            case LOADMORE:
                                // Example: pages 1 and 2 are loaded, load-more asks for page 3 and
                                // gets nothing back; startpage returns to 2, and the empty list is
                                // still appended, which changes nothing.
                                if (data.size() == 0) {
                                    showToast("暂无更多数据");
                                    if (startpage > 1) {
                                        startpage--;
                                    }
                                }
                                break;
                            case REFRESH:
                                list.clear();
                                break;
                        }
                        list.addAll(data);
                        noteAdapter.notifyDataSetChanged();
                        // The empty view is chosen by the total row count, not by the size of this
                        // page.
                        if (list.size() == 0) {
                            showEmpty();
                        } else {
                            showHasData();
                        }
                    } else if (CURRENTMODE == LOADMORE && startpage > 1) {
                        startpage--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (CURRENTMODE == LOADMORE && startpage > 1) {
                        startpage--;
                    }
                }
            }
        });
    }

    public void back(View view) {
        onBackPressed();
    }

}
