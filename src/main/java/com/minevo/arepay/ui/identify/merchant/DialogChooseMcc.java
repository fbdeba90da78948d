/*
 * Shows a bottom sheet where the user picks an MCC in two levels. The first tab lists categories
 * from the GetMccType request. Choosing a category fetches its entries through GetMccInfo into a
 * second tab. Both levels are kept as McctypeinfoBean lists, and defaultInfoBeans, the only list
 * bound to the adapter, is refilled from the level that the selected tab shows. Picking an entry
 * gives the category name, entry name and entry code to the Listener and closes the dialog. The
 * close button calls onDismiss instead.
 */
package com.minevo.arepay.ui.identify.merchant;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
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
import com.minevo.arepay.response.MccInfoResponse;
import com.minevo.arepay.response.MccTypeResponse;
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

public class DialogChooseMcc extends BaseDialog {
    @Inject(R.id.areaRecycle)
    SuperRefreshRecyclerView areaRecycle;
    @Inject(R.id.rlClose)
    RelativeLayout rlClose;
    @Inject(R.id.tablayout)
    TabLayout tabLayout;
    private MccChooseAdapter mccChooseAdapter;
    private Listener listener;
    /**
     * The adapter holds this same list object, so it is always cleared and refilled in place,
     * never reassigned; a new list would no longer be what the adapter draws.
     */
    private List<MccTypeResponse.DataBean.McctypeinfoBean> defaultInfoBeans = new ArrayList<>();
    /**
     * First-level categories from the latest GetMccType response.
     */
    private List<MccTypeResponse.DataBean.McctypeinfoBean> mcctypeinfoBeans = new ArrayList<>();
    /**
     * Second-level entries for the chosen category, copied into the first-level bean type so one
     * adapter can draw both levels; cleared on every new category pick.
     */
    private List<MccTypeResponse.DataBean.McctypeinfoBean> mccinfoBeans = new ArrayList<>();
    private String mcctypename; //MCC类型的名字
    private String mccname; //MCC类型下面的名字
    /**
     * Tab index the last item click acted on: 0 for categories, 1 for entries.
     */
    private int currantType = 0;

    private Context context;

    public DialogChooseMcc(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_choose_area_mcc);
    }

    @Override
    protected void initViews() {
        // Full width, 65% of the screen height, anchored to the bottom edge.
        initWindow(1f, 0.65f, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The adapter must exist before the fetch starts, because the response callback calls
        // notifyDataSetChanged on it.
        initAdapter();
        // The first tab starts with a placeholder label that is replaced by the category name
        // after a pick.
        tabLayout.addTab(tabLayout.newTab().setText("请选择"), true);
        currantType = 0;
        getMccTypeData();
    }

    @Override
    protected void onSetListener() {
        rlClose.setOnClickListener(this);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs swaps the shown level without a new request: tab 0 restores the
                // categories, tab 1 the last loaded entries, and any other position leaves the
                // list empty.
                defaultInfoBeans.clear();
                int index = tab.getPosition();
                switch (index) {
                    case 0:
                        defaultInfoBeans.addAll(mcctypeinfoBeans);
                        break;
                    case 1:
                        defaultInfoBeans.addAll(mccinfoBeans);
                        break;
                }
                mccChooseAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    //初始化Adapter
    private void initAdapter() {

        mccChooseAdapter = new MccChooseAdapter(defaultInfoBeans);
        areaRecycle.setRefreshEnabled(false);
        areaRecycle.setLoadingMoreEnable(false);
        // Refresh and load-more are both turned off, so the view acts as a plain list.
        areaRecycle.init(new LinearLayoutManager(context), null, null);
        GridItemDecoration spaceDecor = new GridItemDecoration.Builder(context)
                .setHorizontalSpan(R.dimen.common_vew_column_padding)
                .setColorResource(R.color.cDEDEDE)
                .setShowLastLine(false)
                .build();
        areaRecycle.addItemDecoration(spaceDecor);
        areaRecycle.setAdapter(mccChooseAdapter);
        mccChooseAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index, long itemId) {
                try {
                    // The clicked index is a position in defaultInfoBeans, which is a copy of the
                    // level list for the selected tab, so the same index reads the right level
                    // list below.
                    currantType = tabLayout.getSelectedTabPosition();
                    switch (currantType) {

                        case 0:
                            Objects.requireNonNull(tabLayout.getTabAt(currantType)).setText(mcctypeinfoBeans.get(index).getMcctypename());
                            // Drops the entries of an earlier category so the second tab does not
                            // show stale rows while the new request runs.
                            mccinfoBeans.clear();
                            // The first pick adds and selects a second tab; later picks reuse tab
                            // 1, select it and reset its label. Selecting it fires onTabSelected,
                            // which copies the now empty mccinfoBeans into the shown list.
                            if (tabLayout.getTabCount()==1) {
                                tabLayout.addTab(tabLayout.newTab().setText("请选择"), true);
                            }else {
                                Objects.requireNonNull(tabLayout.getTabAt(1)).select();
                                Objects.requireNonNull(tabLayout.getTabAt(1)).setText("请选择");
                            }
                            currantType = 1;
                            // Selection is matched by name, so categories sharing a name would all
                            // show as checked.
                            for (MccTypeResponse.DataBean.McctypeinfoBean bean : mcctypeinfoBeans) {
                                if (bean.getMcctypename().equals(mcctypeinfoBeans.get(index).getMcctypename())) {
                                    bean.setSelected(true);
                                } else {
                                    bean.setSelected(false);
                                }
                            }
                            // Kept for the onConfirm call made after the second-level pick.
                            mcctypename = mcctypeinfoBeans.get(index).getMcctypename();
                            getMccData(mcctypeinfoBeans.get(index).getMcctypecode());
                            break;
                        case 1:
                            Objects.requireNonNull(tabLayout.getTabAt(currantType)).setText(mccinfoBeans.get(index).getMccname());
                            for (MccTypeResponse.DataBean.McctypeinfoBean bean : mccinfoBeans) {
                                if (bean.getMccname().equals(mccinfoBeans.get(index).getMccname())) {
                                    bean.setSelected(true);
                                } else {
                                    bean.setSelected(false);
                                }
                            }
                            // Refreshes the list so the checkbox moves to the clicked entry.
                            defaultInfoBeans.clear();
                            defaultInfoBeans.addAll(mccinfoBeans);
                            mccChooseAdapter.notifyDataSetChanged();
                            mccname = mccinfoBeans.get(index).getMccname();
                            // The result is only delivered, and the dialog only closed, when a
                            // listener is set; without one the dialog stays open showing the
                            // checked entry.
                            if (listener != null) {
                                listener.onConfirm(mcctypename, mccname, mccinfoBeans.get(index).getMcccode());
                                dismiss();
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any failure while handling the click is printed and the click is ignored.
                    e.printStackTrace();
                }
            }
        });
    }

    //第一级
    private void getMccTypeData() {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        // Both requests identify the user by the memberid from the saved login data.
        param.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        // A loading indicator is shown on the current activity; both the success and the exception
        // callback hide it.
        showLoading("加载中", App.getCurActivity());
        HttpUtils.getInstance().method("GetMccType").params(param)
                .executePost("https://api.merchant.example/Api/Merchant.ashx?action=", new HttpUtils.HttpListener() {

                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);
                        dismissLoading();
                    }

                    @Override
                    public void onHttpSuccess(String result) {
                        super.onHttpSuccess(result);
                        dismissLoading();
                        try {
                            // Parsing happens before any list is cleared, so a body that fails to
                            // parse keeps the earlier categories on screen.
                            MccTypeResponse mccTypeResponse = GsonUtil.GsonToBean(result, MccTypeResponse.class);
                            mcctypeinfoBeans.clear();
                            for (MccTypeResponse.DataBean.McctypeinfoBean bean : mccTypeResponse.getData().getMcctypeinfo()) {
                                // Every fetched category starts unselected.
                                bean.setSelected(false);
                                mcctypeinfoBeans.add(bean);
                            }
                            defaultInfoBeans.clear();
                            defaultInfoBeans.addAll(mcctypeinfoBeans);
                            mccChooseAdapter.notifyDataSetChanged();
                            // The empty view is shown when the response has no categories.
                            if (defaultInfoBeans.size() == 0) {
                                showEmpty();
                            } else {
                                showHasData();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //第二级
    private void getMccData(String mccTypeCode) {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        // Code of the category that was clicked.
        param.add("mcctypecode", String.valueOf(mccTypeCode));
        showLoading("加载中", App.getCurActivity());
        HttpUtils.getInstance().method("GetMccInfo").params(param)
                .executePost("https://api.merchant.example/Api/Merchant.ashx?action=", new HttpUtils.HttpListener() {
                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);
                        dismissLoading();
                    }

                    @Override
                    public void onHttpSuccess(String result) {
                        super.onHttpSuccess(result);
                        dismissLoading();
                        try {
                            MccInfoResponse mccinfoResponse = GsonUtil.GsonToBean(result, MccInfoResponse.class);
                            mccinfoBeans.clear();
                            for (MccInfoResponse.DataBean.MccinfoBean bean : mccinfoResponse.getData().getMccinfo()) {
                                // Each entry becomes a bean carrying only the name and code, with
                                // the category fields left empty; onBindViewHolder relies on this
                                // to choose which label to show.
                                MccTypeResponse.DataBean.McctypeinfoBean infoBean = new MccTypeResponse.DataBean.McctypeinfoBean();
                                infoBean.setSelected(false);
                                infoBean.setMccname(bean.getMccname());
                                infoBean.setMcccode(bean.getMcccode());
                                mccinfoBeans.add(infoBean);
                            }
                            // The shown list changes only if tab 1 is still selected; if the user
                            // went back to tab 0 meanwhile, the entries wait in mccinfoBeans until
                            // tab 1 is selected again.
                            if (tabLayout.getSelectedTabPosition() == 1) {
                                defaultInfoBeans.clear();
                                defaultInfoBeans.addAll(mccinfoBeans);
                            }
                            mccChooseAdapter.notifyDataSetChanged();
                            // The empty check runs on the shown list, which on tab 0 is still the
                            // category list.
                            if (defaultInfoBeans.size() == 0) {
                                showEmpty();
                            } else {
                                showHasData();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The base dialog handles the click first.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rlClose:
                if (listener != null) {
                    // Closing by the button reports onDismiss, never onConfirm.
                    listener.onDismiss();
                }
                dismiss();
                break;
        }
    }

    //已有数据
    private void showHasData() {
        areaRecycle.showData();
    }

    //空状态
    private void showEmpty() {
        // A new empty view is inflated on each empty result.
        View empty = LayoutInflater.from(context).inflate(R.layout.layout_intellect_pay_empty, null);
        areaRecycle.setEmptyView(empty);
        areaRecycle.showEmpty(null);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks have empty bodies, so a caller overrides only the ones it needs.
     */
    public static class Listener {
        public void onConfirm(String mccTypeName, String mccName, String mccCode) {
        }

        public void onDismiss() {
        }
    }

    //MCC选择的Adapter
    class MccChooseAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, MccTypeResponse.DataBean.McctypeinfoBean> {
        public MccChooseAdapter(List<MccTypeResponse.DataBean.McctypeinfoBean> data) {
            super(data);
        }

        @Override
        public BaseRecyclerAdapter.BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return new MccChooseViewHolder(inflater.inflate(R.layout.item_choose_area, parent, false));
        }

        @Override
        public void onBindViewHolder(BaseRecyclerAdapter.BaseRecyclerViewHolder holder, int position, MccTypeResponse.DataBean.McctypeinfoBean data) {
            try {
                MccChooseViewHolder viewHolder = (MccChooseViewHolder) holder;
                // A row sets its text only when both the name and the code of a level are
                // non-empty. Category beans fill the type pair and converted entries fill the mcc
                // pair. If a bean had both pairs, the entry name would win because it is applied
                // second; if it had neither, the recycled row keeps its old text and check state.
                if (TextUtils.isEmpty(data.getMcctypename()) == false && TextUtils.isEmpty(data.getMcctypecode()) == false) {
                    viewHolder.tvAreaName.setText(data.getMcctypename());
                    viewHolder.checkBox.setChecked(data.isSelected());
                }
                if (TextUtils.isEmpty(data.getMccname()) == false && TextUtils.isEmpty(data.getMcccode()) == false) {
                    viewHolder.tvAreaName.setText(data.getMccname());
                    viewHolder.checkBox.setChecked(data.isSelected());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The row's views are bound from the Inject annotations by InjectUtil inside the constructor,
     * so they are only usable after super returns.
     */
    static class MccChooseViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        @Inject(R.id.tvAreaName)
        TextView tvAreaName;
        @Inject(R.id.checkBox)
        CheckBox checkBox;

        public MccChooseViewHolder(View itemView) {
            super(itemView);
            //初始化注入框架
            InjectUtil.injectObjectFields(MccChooseViewHolder.this, itemView);
        }
    }
}
