/*
 * Shows a paged list of the logged-in member's partners, which can be filtered by membership level
 * and supports pull-to-refresh and load-more. On create it sets up the list, requests the first
 * page for all levels, and separately fetches the level table that labels the level radio buttons
 * and installs the radio group listener. Every list request goes through getMyPartners, which
 * reads startpage, pagesize and the given level id when it sends. On reply it uses CURRENTMODE to
 * decide whether to clear or append and which spinner to stop. The refresh, load-more and radio
 * handlers therefore set those fields before calling it, and levelType chooses the heading shown
 * beside the count.
 */
package com.minevo.arepay.ui.fancehelp;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.MemberLevelResponse;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.refreshloadmore.OnLoadMoreListener;
import com.minevo.refreshloadmore.OnRefreshListener;
import com.minevo.refreshloadmore.SuperRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MyPartnerActivity extends BaseActivity {

    @Inject(R.id.radioGroup)
    RadioGroup radioGroup;
    @Inject(R.id.radioQingtong)
    RadioButton radioQingtong;
    @Inject(R.id.radioYinpai)
    RadioButton radioYinpai;
    @Inject(R.id.radioJinpai)
    RadioButton radioJinpai;
    @Inject(R.id.radioBaijin)
    RadioButton radioBaijin;
    @Inject(R.id.radioZuanshi)
    RadioButton radioZuanshi;
    @Inject(R.id.radioHeizuan)
    RadioButton radioHeizuan;
    @Inject(R.id.partnerRecycle)
    SuperRefreshRecyclerView partnerRecycle;
    @Inject(R.id.tvMemberCount)
    TextView tvMemberCount;
    @Inject(R.id.tvLevelName)
    TextView tvLevelName;
    @Inject(R.id.radioYouke)
    RadioButton radioYouke;

    /**
     * Sent with every request. startpage counts from 1; refresh and a level change reset it to 1,
     * and load-more increments it.
     */
    int pagesize = 10;
    int startpage = 1;
    /**
     * Stays 0 until the first refresh or load-more. In mode 0, which covers the initial request,
     * neither switch matches, so the reply is appended without clearing and no spinner is stopped.
     */
    int CURRENTMODE = 0;
    final int REFRESH = 1;
    final int LOADMORE = 2;
    /**
     * 1 means all levels; 2 to 8 stand for levelInfoBeans indices 0 to 6 (levelType minus 2). It
     * is read only to pick the heading text after a reply.
     */
    int levelType = 1;
    /**
     * The empty string is sent to request every level.
     */
    private String memberlevelid = "";

    /**
     * Filled by getVipLevelId and read by index for radio ids and headings.
     */
    private List<MemberLevelResponse.DataBean.MemberLevelInfoBean> levelInfoBeans = new ArrayList<>();
    private PartnersAdapter partnersAdapter;
    /**
     * Handed to PartnersAdapter as its backing list, so it is changed in place with clear and
     * addAll and then notified, never reassigned.
     */
    private List<MemberLevelResponse.DataBean.MemberNameInfoBean> nameInfoBeans = new ArrayList<>();

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_my_partner);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The adapter must exist before the first reply arrives, because the reply notifies it.
        // The two requests below run independently; the first list reply needs no level table,
        // because levelType starts at 1.
        initPartnerAdapter();
        //初始化数据
        getMyPartners(memberlevelid);
        getVipLevelId();
    }

    private void initPartnerAdapter() {
        partnersAdapter = new PartnersAdapter(nameInfoBeans);
        partnerRecycle.init(new LinearLayoutManager(this), new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The mode is set before the request so that the reply and closeRefreshOrLoadMOre
                // know to replace the list and stop the refresh spinner.
                CURRENTMODE = REFRESH;
                startpage = 1;
                getMyPartners(memberlevelid);
            }
        }, new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                CURRENTMODE = LOADMORE;
                // Moved forward before the request; the handlers step it back when the page comes
                // back empty or the request fails.
                startpage++;
                getMyPartners(memberlevelid);
            }
        });
        partnerRecycle.setAdapter(partnersAdapter);
    }

    @Override
    protected void onSetListener() {

    }

    public void back(View w) {
        onBackPressed();
    }

    /**
     * 1展示列表
     */
    private void showHasData() {
        partnerRecycle.showData();
    }

    /**
     * 2展示空数据
     */
    private void showEmpty() {
        // Inflates a new empty view every time the accumulated list turns out empty.
        View empty = LayoutInflater.from(this).inflate(R.layout.layout_intellect_pay_empty, null);
        partnerRecycle.setEmptyView(empty);
        partnerRecycle.showEmpty(null);
    }

    /**
     * 功能描述:获取合伙人vip等级id
     */
    private void getVipLevelId() {
        // Calls the same GetMyPartner method as the list, with an empty level id, but keeps only
        // the member level table from the response.
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        param.add("memberlevelid", "");
        param.add("pagesize", String.valueOf(pagesize));
        param.add("startpage", String.valueOf(startpage));
        HttpUtils.getInstance().method("GetMyPartner").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String resultJson) {
                super.onHttpSuccess(resultJson);

                try {
                    MemberLevelResponse memberLevelResponse = GsonUtil.GsonToBean(resultJson, MemberLevelResponse.class);
                    levelInfoBeans.addAll(memberLevelResponse.getData().getMemberLevelInfo());
                    // Labels the buttons in a fixed order from the first seven entries. If fewer
                    // come back, get throws, the catch below logs it, some buttons stay
                    // unlabelled, and the radio listener is never installed.
                    radioYouke.setText(levelInfoBeans.get(0).getMemberlevelname());
                    radioQingtong.setText(levelInfoBeans.get(1).getMemberlevelname());
                    radioYinpai.setText(levelInfoBeans.get(2).getMemberlevelname());
                    radioJinpai.setText(levelInfoBeans.get(3).getMemberlevelname());
                    radioBaijin.setText(levelInfoBeans.get(4).getMemberlevelname());
                    radioZuanshi.setText(levelInfoBeans.get(5).getMemberlevelname());
                    radioHeizuan.setText(levelInfoBeans.get(6).getMemberlevelname());
                    //更改id
                    if (levelInfoBeans.size() != 0) {
                        // Installed only after the labels are set, so tapping a level before the
                        // table arrives loads nothing new.
                        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                // Cleared right away so the old level's rows go at once, and a
                                // REFRESH reply clears the list again anyway.
                                nameInfoBeans.clear();
                                partnersAdapter.notifyDataSetChanged();
                                // REFRESH and page 1 make the reply replace the list and stop the
                                // refresh spinner.
                                CURRENTMODE = REFRESH;
                                startpage = 1;
                                // Each button maps to one table index and one levelType. For
                                // example, radioJinpai sends entry 3's id with levelType 5, and
                                // the reply's heading then uses entry 5 - 2 = 3's name. radioAll
                                // sends the empty id.
                                switch (checkedId) {
                                    case R.id.radioAll:
                                        memberlevelid = "";
                                        levelType = 1;
                                        getMyPartners(memberlevelid);
                                        break;
                                    case R.id.radioYouke:
                                        memberlevelid = levelInfoBeans.get(0).getMemberlevelid();
                                        levelType = 2;
                                        getMyPartners(memberlevelid);
                                        break;
                                    case R.id.radioQingtong:
                                        memberlevelid = levelInfoBeans.get(1).getMemberlevelid();
                                        levelType = 3;
                                        getMyPartners(memberlevelid);
                                        break;
                                    case R.id.radioYinpai:
                                        memberlevelid = levelInfoBeans.get(2).getMemberlevelid();
                                        levelType = 4;
                                        getMyPartners(memberlevelid);
                                        break;
                                    case R.id.radioJinpai:
                                        memberlevelid = levelInfoBeans.get(3).getMemberlevelid();
                                        levelType = 5;
                                        getMyPartners(memberlevelid);
                                        break;
                                    case R.id.radioBaijin:
                                        memberlevelid = levelInfoBeans.get(4).getMemberlevelid();
                                        levelType = 6;
                                        getMyPartners(memberlevelid);
                                        break;
                                    case R.id.radioZuanshi:
                                        memberlevelid = levelInfoBeans.get(5).getMemberlevelid();
                                        levelType = 7;
                                        getMyPartners(memberlevelid);
                                        break;
                                    case R.id.radioHeizuan:
                                        memberlevelid = levelInfoBeans.get(6).getMemberlevelid();
                                        levelType = 8;
                                        getMyPartners(memberlevelid);
                                        break;
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 功能描述:获取我的合伙人
     */
    private void getMyPartners(String memberlevelid) {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        param.add("memberlevelid", memberlevelid);
        param.add("pagesize", String.valueOf(pagesize));
        param.add("startpage", String.valueOf(startpage));
        HttpUtils.getInstance().method("GetMyPartner").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable ex) {
                super.onException(ex);
                // Network failure stops the spinner and steps a load-more's page back, so the next
                // load-more asks for the same page again.
                closeRefreshOrLoadMOre();
                // The guard keeps startpage at 1 or higher. Example: a load-more moves page 2 to
                // 3, the request fails, and the page goes back to 2.
                if (CURRENTMODE == LOADMORE && startpage > 1)
                    startpage--;
            }

            @Override
            public void onHttpSuccess(String resultJson) {
                super.onHttpSuccess(resultJson);
                // The spinner is stopped before parsing, so it also stops when parsing throws or
                // the status is not "00".
                closeRefreshOrLoadMOre();
                try {
                    MemberLevelResponse memberLevelResponse = GsonUtil.GsonToBean(resultJson, MemberLevelResponse.class);
                    // Any other status leaves the list, the count and the heading unchanged.
                    if ("00".equals(memberLevelResponse.getStatus())) {
                        List<MemberLevelResponse.DataBean.MemberNameInfoBean> memberNameInfo = memberLevelResponse.getData().getMemberNameInfo();
                        //更新数据
                        switch (CURRENTMODE) {
                            case REFRESH:
                                // A refresh clears the list here, so the addAll below replaces the
                                // rows instead of adding to them.
                                nameInfoBeans.clear();
                                break;
                            case LOADMORE:
                                // With pages 1 and 2 loaded, a load-more asks for page 3. If that
                                // page is empty, a toast shows and startpage drops back to 2, so
                                // the next load-more asks for page 3 again.
                                if (memberNameInfo.size() == 0) {
                                    showToast("暂无更多数据");
                                    if (startpage > 1)
                                        startpage--;
                                }
                                break;
                        }
                        nameInfoBeans.addAll(memberNameInfo);
                        partnersAdapter.notifyDataSetChanged();
                        //判断是否为空
                        if (nameInfoBeans.size() != 0) {
                            showHasData();
                        } else {
                            showEmpty();
                        }
                        // The count comes from the server's total, not from the number of rows
                        // loaded.
                        tvMemberCount.setText(String.format("%s个", memberLevelResponse.getData().getCount()));
                        // levelType 1 shows fixed text. The others use the level name at index
                        // levelType - 2 with a colon after it.
                        switch (levelType) {
                            case 1:
                                tvLevelName.setText("全部：");
                                break;
                            case 2:
                                tvLevelName.setText(String.format("%s:", levelInfoBeans.get(0).getMemberlevelname()));
                                break;
                            case 3:
                                tvLevelName.setText(String.format("%s:", levelInfoBeans.get(1).getMemberlevelname()));
                                break;
                            case 4:
                                tvLevelName.setText(String.format("%s:", levelInfoBeans.get(2).getMemberlevelname()));
                                break;
                            case 5:
                                tvLevelName.setText(String.format("%s:", levelInfoBeans.get(3).getMemberlevelname()));
                                break;
                            case 6:
                                tvLevelName.setText(String.format("%s:", levelInfoBeans.get(4).getMemberlevelname()));
                                break;
                            case 7:
                                tvLevelName.setText(String.format("%s:", levelInfoBeans.get(5).getMemberlevelname()));
                                break;
                            case 8:
                                tvLevelName.setText(String.format("%s:", levelInfoBeans.get(6).getMemberlevelname()));
                                break;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 功能描述:关闭下拉刷新或者 上啦加载更多
     */
    private void closeRefreshOrLoadMOre() {
        // Mode 0 matches neither case, so the initial request stops no spinner.
        switch (CURRENTMODE) {
            case REFRESH:
                partnerRecycle.setRefreshing(false);
                break;
            case LOADMORE:
                partnerRecycle.setLoadingMore(false);
                break;
        }
    }
}
