/*
 * Shows a bottom dialog where the user picks an area in three steps: province, then city, then
 * county. Each level is fetched from the GetAreaInfo endpoint and shown in one shared list. The
 * tab layout works as a breadcrumb. Picking a row renames the current tab to that name, drops any
 * deeper tabs, adds the next level's tab as selected, and requests that area's children by its id.
 * Tab switches and finished loads refill defaultInfoBeans, which the adapter is built over, from
 * one of the three per-level lists. After a county is picked, the names and ids go to the
 * Listener, if one is set, and the dialog closes.
 */
package com.minevo.arepay.ui.identify.merchant;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.App;
import com.minevo.arepay.base.BaseDialog;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.ProviceResponse;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.arepay.widget.GridItemDecoration;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;
import com.minevo.refreshloadmore.SuperRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DialogChooseArea extends BaseDialog {
    private Listener listener;

    @Inject(R.id.tablayout)
    TabLayout tabLayout;
    @Inject(R.id.rlClose)
    RelativeLayout rlClose;
    @Inject(R.id.areaRecycle)
    SuperRefreshRecyclerView areaRecycle;

    private AreaChooseAdapter areaChooseAdapter;
    /**
     * The list given to the adapter in initAdapter. It is only cleared and refilled in place,
     * never reassigned, and each refill is followed by notifyDataSetChanged.
     */
    private List<ProviceResponse.DataBean.AreaInfoBean> defaultInfoBeans=new ArrayList<>();
    /**
     * Per-level caches: provinces, cities of the chosen province, and counties of the chosen city.
     * A clicked row position indexes into whichever of these matches the selected tab.
     */
    private List<ProviceResponse.DataBean.AreaInfoBean> areaInfoBeans = new ArrayList<>();
    private List<ProviceResponse.DataBean.AreaInfoBean> citysInfoBeans = new ArrayList<>();
    private List<ProviceResponse.DataBean.AreaInfoBean> countyInfoBeans = new ArrayList<>();
    /**
     * Start empty and are filled as each level is picked. The three names and three ids are
     * reported together in onConfirm.
     */
    private String proviceName="";
    private String cityName="";
    private String countyName="";
    private String proviceNameId="";
    private String cityNameId="";
    private String countyNameId="";
    /**
     * Level of the last click: 0 for province, 1 for city, 2 for county. Each click reads it from
     * the selected tab first and then advances it to the level just opened.
     */
    private int currantType =0;
    private Context context;
    public DialogChooseArea(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_choose_area_mcc);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 0.65f, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        rlClose.setOnClickListener(this);
        // Switching back to an earlier tab shows that level's cached list without reloading. For
        // example, after choosing a city, tapping the first tab shows the provinces again with the
        // chosen one still checked.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                defaultInfoBeans.clear();
                int type=tab.getPosition();
                switch (type){
                    case 0:
                        defaultInfoBeans.addAll(areaInfoBeans);
                        break;
                    case 1:
                        defaultInfoBeans.addAll(citysInfoBeans);
                        break;
                    case 2:
                        defaultInfoBeans.addAll(countyInfoBeans);
                        break;
                }
                areaChooseAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // areaChooseAdapter is dereferenced here, so initAdapter must already have run before
        // onSetListener.
        areaChooseAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, long id) {
                try{
                    // The level is taken from the tab the user is looking at, so a click on an
                    // earlier tab restarts the drill-down from that level.
                    currantType =tabLayout.getSelectedTabPosition();
                    switch (currantType) {
                        case 0:
                            // The selected tab now shows the chosen name instead of its prompt
                            // text.
                            Objects.requireNonNull(tabLayout.getTabAt(currantType)).setText(areaInfoBeans.get(position).getAreaname());
                            // Trace with three tabs: removing index 2 leaves two, so the next
                            // check also removes index 1, leaving only the province tab. With two
                            // tabs, only index 1 is removed. This order is what lets both checks
                            // fire in a single click.
                            if (tabLayout.getTabCount()==3){
                                tabLayout.removeTabAt(2);
                            }
                            if (tabLayout.getTabCount()==2){
                                tabLayout.removeTabAt(1);
                            }
                            // The previous province's cities are dropped first, so the new tab
                            // (its onTabSelected refills the visible list from citysInfoBeans)
                            // stays empty until getCityData fills it, also when that load fails.
                            citysInfoBeans.clear();
                            // Passing true selects the new tab, which runs onTabSelected case 1
                            // and shows the just-cleared city list.
                            tabLayout.addTab(tabLayout.newTab().setText("选择市"),true);
                            currantType =1;
                            // Rows are matched by name rather than by position, so every entry
                            // sharing the clicked name is checked.
                            for (ProviceResponse.DataBean.AreaInfoBean area : areaInfoBeans) {
                                if (area.getAreaname().equals(areaInfoBeans.get(position).getAreaname())) {
                                    area.setSelected(true);
                                } else {
                                    area.setSelected(false);
                                }
                            }
                            // City and county names and ids from an earlier pass are not cleared
                            // here. They keep their old values until the user picks them again.
                            proviceName=areaInfoBeans.get(position).getAreaname();
                            proviceNameId=areaInfoBeans.get(position).getAreaid();
                            // The load is asynchronous. Its success handler replaces
                            // citysInfoBeans and the visible list.
                            getCityData(areaInfoBeans.get(position).getAreaid());
                            break;
                        case 1:
                            Objects.requireNonNull(tabLayout.getTabAt(currantType)).setText(citysInfoBeans.get(position).getAreaname());
                            // Picking a new city discards only the county tab, keeping the
                            // province tab.
                            if (tabLayout.getTabCount()==3){
                                tabLayout.removeTabAt(2);
                            }
                            countyInfoBeans.clear();
                            // Selecting the new county tab triggers onTabSelected case 2, which
                            // shows the emptied county list until getCountyData fills it.
                            tabLayout.addTab(tabLayout.newTab().setText("选择县"),true);
                            currantType =2;
                            for (ProviceResponse.DataBean.AreaInfoBean area : citysInfoBeans) {
                                if (area.getAreaname().equals(citysInfoBeans.get(position).getAreaname())) {
                                    area.setSelected(true);
                                } else {
                                    area.setSelected(false);
                                }
                            }
                            cityName=citysInfoBeans.get(position).getAreaname();
                            cityNameId=citysInfoBeans.get(position).getAreaid();
                            getCountyData(citysInfoBeans.get(position).getAreaid());
                            break;
                        case 2:
                            // The county level is the last one, so no tab is added. The selection
                            // is recorded and reported instead.
                            Objects.requireNonNull(tabLayout.getTabAt(currantType)).setText(countyInfoBeans.get(position).getAreaname());
                            for (ProviceResponse.DataBean.AreaInfoBean area : countyInfoBeans) {
                                if (area.getAreaname().equals(countyInfoBeans.get(position).getAreaname())) {
                                    area.setSelected(true);
                                } else {
                                    area.setSelected(false);
                                }
                            }
                            countyName=countyInfoBeans.get(position).getAreaname();
                            countyNameId=countyInfoBeans.get(position).getAreaid();
                            // Refreshes the visible list so the new check mark appears before the
                            // dialog closes.
                            defaultInfoBeans.clear();
                            defaultInfoBeans.addAll(countyInfoBeans);
                            areaChooseAdapter.notifyDataSetChanged();
                            // Without a listener, the dialog stays open with the county just
                            // checked.
                            if (null != listener) {
                                listener.onConfirm(proviceName, cityName, countyName,proviceNameId,cityNameId,countyNameId);
                                dismiss();
                            }
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rlClose:
                if (listener != null) {
                    listener.onDismiss();
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The adapter is created before the first tab is added, because adding a tab as selected
        // can fire onTabSelected, which calls notifyDataSetChanged on it.
        initAdapter();
        tabLayout.addTab(tabLayout.newTab().setText("选择省"),true);
        currantType =0;
        // Fills the province tab. The later levels load only in response to clicks.
        getProviceData();
    }

    private void initAdapter() {
        areaChooseAdapter = new AreaChooseAdapter(defaultInfoBeans);
        // Refresh and load-more are turned off because each level arrives whole in one response.
        areaRecycle.setRefreshEnabled(false);
        areaRecycle.setLoadingMoreEnable(false);
        areaRecycle.init(new LinearLayoutManager(context), null, null);
        GridItemDecoration gridItemDecoration = new GridItemDecoration.Builder(context)
                .setHorizontalSpan(R.dimen.common_vew_column_padding)
                .setColorResource(R.color.cDEDEDE)
                .setShowLastLine(false)
                .build();
        // A divider is drawn between rows but not after the last one.
        areaRecycle.addItemDecoration(gridItemDecoration);
        areaRecycle.setAdapter(areaChooseAdapter);
    }
    private void getProviceData(){
        // The loading indicator is attached to the current activity. Both the success and
        // exception callbacks dismiss it.
        showLoading("加载中", App.getCurActivity());
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        // The member id is read from the saved login data on every request.
        params.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        // isprovince "1" with an empty superareaid requests the top level.
        params.add("isprovince","1");
        params.add("superareaid","");
        HttpUtils.getInstance().method("GetAreaInfo")
                .params(params)
                .executePost("https://api.merchant-area.example/Api/Merchant.ashx?action=", new HttpUtils.HttpListener() {
                    @Override
                    public void onHttpSuccess(String result) {
                        super.onHttpSuccess(result);
                        dismissLoading();
                        try{
                            // The response is parsed with Gson into ProviceResponse. A parse
                            // failure or missing data throws into the catch below.
                            ProviceResponse proviceResponse= GsonUtil.GsonToBean(result, ProviceResponse.class);
                            areaInfoBeans.clear();
                            // Each item is reset to unselected, so no check mark carries over from
                            // the response.
                            for (ProviceResponse.DataBean.AreaInfoBean areaInfoBean:proviceResponse.getData().getAreaInfo()){
                                areaInfoBean.setSelected(false);
                                areaInfoBeans.add(areaInfoBean);
                            }
                            // The freshly loaded provinces become the visible rows.
                            defaultInfoBeans.clear();
                            defaultInfoBeans.addAll(areaInfoBeans);
                            areaChooseAdapter.notifyDataSetChanged();
                            // An empty response swaps in the empty view; otherwise the data view
                            // is shown.
                            if (defaultInfoBeans.size()==0){
                                showEmpty();
                            }else{
                                showHasData();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onException(Throwable ex) {
                        // On a request failure, only the loading indicator is removed. Cached and
                        // visible lists keep their previous contents.
                        super.onException(ex);
                        dismissLoading();
                    }
                });
    }

    /**
     * isprovince "0" asks for the children of superareaid, here the province.
     */
    private void getCityData(String provinceId){
        showLoading("加载中", App.getCurActivity());
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        params.add("isprovince","0");
        params.add("superareaid",provinceId);
        HttpUtils.getInstance().method("GetAreaInfo")
                .params(params)
                .executePost("https://api.merchant-area.example/Api/Merchant.ashx?action=", new HttpUtils.HttpListener() {
                    @Override
                    public void onHttpSuccess(String result) {
                        super.onHttpSuccess(result);
                        dismissLoading();
                        try{
                            ProviceResponse proviceResponse= GsonUtil.GsonToBean(result, ProviceResponse.class);
                            // The previous cities are cleared before the response's cities are
                            // added, so the cache holds only this province's children.
                            citysInfoBeans.clear();
                            for (ProviceResponse.DataBean.AreaInfoBean areaInfoBean:proviceResponse.getData().getAreaInfo()){
                                areaInfoBean.setSelected(false);
                                citysInfoBeans.add(areaInfoBean);
                            }
                            // The visible rows are replaced with the fetched cities.
                            defaultInfoBeans.clear();
                            defaultInfoBeans.addAll(citysInfoBeans);
                            areaChooseAdapter.notifyDataSetChanged();
                            if (defaultInfoBeans.size()==0){
                                showEmpty();
                            }else{
                                showHasData();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onException(Throwable ex) {
                        super.onException(ex);
                        dismissLoading();
                    }
                });
    }

    /**
     * Works like getCityData, but passes the chosen city's id as superareaid and fills
     * countyInfoBeans.
     */
    private void getCountyData(String cityId){
        showLoading("加载中", App.getCurActivity());
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        params.add("isprovince","0");
        params.add("superareaid",cityId);
        HttpUtils.getInstance().method("GetAreaInfo")
                .params(params)
                .executePost("https://api.merchant-area.example/Api/Merchant.ashx?action=", new HttpUtils.HttpListener() {
                    @Override
                    public void onHttpSuccess(String result) {
                        super.onHttpSuccess(result);
                        dismissLoading();
                        try{
                            ProviceResponse proviceResponse= GsonUtil.GsonToBean(result, ProviceResponse.class);
                            // The county cache is rebuilt from the response, with every entry
                            // unselected.
                            countyInfoBeans.clear();
                            for (ProviceResponse.DataBean.AreaInfoBean areaInfoBean:proviceResponse.getData().getAreaInfo()){
                                areaInfoBean.setSelected(false);
                                countyInfoBeans.add(areaInfoBean);
                            }
                            defaultInfoBeans.clear();
                            defaultInfoBeans.addAll(countyInfoBeans);
                            areaChooseAdapter.notifyDataSetChanged();
                            // Shows the empty view when the city has no counties. Otherwise the
                            // data view is shown.
                            if (defaultInfoBeans.size()==0){
                                showEmpty();
                            }else{
                                showHasData();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onException(Throwable ex) {
                        // As with the other loads, failure only hides the loading indicator.
                        super.onException(ex);
                        dismissLoading();
                    }
                });
    }
    // 显示有数据
    private void showHasData() {
        // Switches the recycler from the empty view back to its rows.
        areaRecycle.showData();
    }

    // 显示空视图
    private void showEmpty() {
        // A new empty view is inflated on each call, with no parent, and installed before being
        // shown.
        View empty = LayoutInflater.from(context).inflate(R.layout.layout_intellect_pay_empty, null);
        areaRecycle.setEmptyView(empty);
        areaRecycle.showEmpty(null);
    }
    /**
     * Callbacks have empty default bodies, so a caller overrides only the ones it needs.
     */
    public static class Listener {
        public void onDismiss() {
        }

        /**
         * Arguments come as the three names followed by the three ids, in province, city, county
         * order.
         */
        public void onConfirm(String proviceName,String cityName,String countyName,String proviceNameId,String cityNameId,String countyNameId) {
        }
    }

    /**
     * Only one listener is kept. A later call replaces the earlier one.
     */
    public void setListener(Listener selectListener) {
        this.listener = selectListener;
    }

    /**
     * Renders whichever beans are currently in defaultInfoBeans. The check state lives on each
     * bean's selected flag, not in the adapter.
     */
    class AreaChooseAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder,ProviceResponse.DataBean.AreaInfoBean>{

        public AreaChooseAdapter(List<ProviceResponse.DataBean.AreaInfoBean> dataList) {
            super(dataList);
        }

        @Override
        public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            // Each row is inflated from item_choose_area without being attached to the parent. The
            // recycler attaches it.
            return new AreaChooseViewHolder(inflater.inflate(R.layout.item_choose_area, parent, false));
        }

        @Override
        public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, ProviceResponse.DataBean.AreaInfoBean item) {
            AreaChooseViewHolder areaChooseViewHolder=(AreaChooseViewHolder)holder;
            areaChooseViewHolder.tvAreaName.setText(item.getAreaname());
            // Setting the checkbox on every bind keeps recycled rows from showing a previous
            // item's check.
            areaChooseViewHolder.checkBox.setChecked(item.isSelected());
        }
    }

    /**
     * Holds the name text and checkbox for one row.
     */
    static class AreaChooseViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        @Inject(R.id.tvAreaName)
        TextView tvAreaName;
        @Inject(R.id.checkBox)
        CheckBox checkBox;
        public AreaChooseViewHolder(View itemView) {
            super(itemView);
            // Fills tvAreaName and checkBox by their view ids from the inflated row, so they are
            // usable right after construction.
            InjectUtil.injectObjectFields(this, itemView);
        }
    }
}
