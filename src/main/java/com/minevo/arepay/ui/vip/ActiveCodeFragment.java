/*
 * Lists activation codes for the logged-in member in a pull-to-refresh list and fetches them from
 * the server on demand. getActiveCode posts a signed request, then replaces the contents of a list
 * that is shared with the adapter and switches between the empty view and the data view.
 * initPayListAdapter, run from afterOnCreate, creates that list and adapter, so it must run before
 * any fetch result arrives. The adapter styles each row as unused or used from the row's isuse
 * text.
 */
package com.minevo.arepay.ui.vip;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseFragment;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.ActiveCodeResponse;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.TimeUtil;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;
import com.minevo.refreshloadmore.OnRefreshListener;
import com.minevo.refreshloadmore.SuperRefreshRecyclerView;
import com.lid.lib.LabelTextView;

import java.util.ArrayList;
import java.util.List;

public class ActiveCodeFragment extends BaseFragment {

    @Inject(R.id.rlActiveCode)
    SuperRefreshRecyclerView rlActiveCode;

    /**
     * Created in initPayListAdapter and handed to the adapter; later loads clear and refill this
     * same instance so the adapter keeps seeing the current data.
     */
    List<ActiveCodeResponse.DataBean.ActivatecodeinfoBean> activatecodeinfoBeans = null;
    ActiveCodeAdapter activeCodeAdapter;
    /**
     * Last filter requested; pull-to-refresh reuses it so a refresh keeps the tab's filter.
     */
    String isuse = "";

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_active_code);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initPayListAdapter();
    }

    /**
     * Ends the refresh spinner after a load finishes or fails; any exception is only printed so a
     * failing view cannot break the response handling.
     */
    private void stopRefresh() {
        try {
            if (rlActiveCode.isRefreshing()) {
                rlActiveCode.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSetListener() {

    }

    /**
     * Stores the filter first so a later pull-to-refresh repeats it, then builds a parameter set
     * with member id, a fixed usercode, the current time and a sign value.
     */
    public void getActiveCode(String isuse) {
        this.isuse = isuse;

        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        requestParam.add("usercode", "100001");
        requestParam.add("timeSpan", TimeUtil.getCurrentTime());
        // The sign is added before isuse, so for a filtered call isuse follows sign in the
        // parameter set.
        requestParam.add("sign", requestParam.getSignString());

        // an empty filter requests all codes
        if (!TextUtils.isEmpty(isuse))
            requestParam.add("isuse", isuse);

        showLoading("加载中", getActivity());
        HttpUtils.getInstance()
                .method("GetMemberActivateCode")
                .paramsDefault(requestParam)
                .executePost("https://api.service.example/Api/Member.ashx?action=", new HttpUtils.HttpListener() {

                    // On failure only the loading and refresh indicators are cleared; the list
                    // keeps whatever it showed before.
                    @Override
                    public void onException(Throwable t) {
                        super.onException(t);
                        dismissLoading();
                        stopRefresh();

                    }

                    @Override
                    public void onHttpSuccess(String responseStr) {
                        super.onHttpSuccess(responseStr);
                        dismissLoading();
                        stopRefresh();
                        // Parsing and list update share one try block, so a malformed response is
                        // printed and the previous rows stay unless the failure happens after
                        // clear.
                        try {
                            ActiveCodeResponse activeCodeResponse = GsonUtil.GsonToBean(responseStr, ActiveCodeResponse.class);
                            activatecodeinfoBeans.clear();
                            activatecodeinfoBeans.addAll(activeCodeResponse.getData().getActivatecodeinfo());
                            activeCodeAdapter.notifyDataSetChanged();
                            // An empty result, for example zero codes for the used filter, swaps
                            // in the empty view; otherwise the list is shown.
                            if (activatecodeinfoBeans.size() == 0) {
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

    private void initPayListAdapter() {
        activatecodeinfoBeans = new ArrayList<>();
        // The refresh callback re-runs the last filter; load-more is turned off below, so only
        // refresh and tab selection fetch.
        rlActiveCode.init(new LinearLayoutManager(getActivity()), new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getActiveCode(isuse);
            }
        }, null);
        rlActiveCode.setLoadingMoreEnable(false);
        activeCodeAdapter = new ActiveCodeAdapter(activatecodeinfoBeans);
        rlActiveCode.setAdapter(activeCodeAdapter);
        // Starts in the empty state until the first response arrives.
        showEmpty();
    }

    private void showHasData() {
        rlActiveCode.showData();
    }

    private void showEmpty() {
        // Inflates a new empty view on each call and hands it to the list before showing it.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_intellect_pay_empty, null);
        rlActiveCode.setEmptyView(emptyView);
        rlActiveCode.showEmpty(null);
    }

    class ActiveCodeAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, ActiveCodeResponse.DataBean.ActivatecodeinfoBean> {

        public ActiveCodeAdapter(List<ActiveCodeResponse.DataBean.ActivatecodeinfoBean> dataList) {
            super(dataList);
        }

        @Override
        public BaseRecyclerAdapter.BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return new ActiveCodeViewHolder(inflater.inflate(R.layout.item_active_code, parent, false));
        }

        @Override
        public void onBindViewHolder(BaseRecyclerAdapter.BaseRecyclerViewHolder holder, int position, ActiveCodeResponse.DataBean.ActivatecodeinfoBean data) {
            ActiveCodeViewHolder activeCodeViewHolder = (ActiveCodeViewHolder) holder;
            activeCodeViewHolder.tvActiveCode.setText(String.format("福利码: %s", data.getActivatecode()));
            activeCodeViewHolder.tvActiveLevel.setText(data.getLevelname());
            // Only the exact text 未使用 gets the unused styling; any other value, including null,
            // takes the used branch.
            if ("未使用".equals(data.getIsuse())) {
                // Both branches set text, colour, visibility and label for every view because
                // holders are recycled and would otherwise keep the previous row's state.
                activeCodeViewHolder.tvUseTimeOrState.setText("");
                activeCodeViewHolder.tvUseTimeOrState.setTextColor(Color.parseColor("#27A4FF"));
                activeCodeViewHolder.llActiveCodeUser.setVisibility(View.GONE);
                activeCodeViewHolder.tvActiveLevel.setLabelBackgroundColor(Color.parseColor("#00C2B3"));
                activeCodeViewHolder.tvActiveLevel.setLabelTextColor(Color.parseColor("#ffffff"));
                activeCodeViewHolder.tvActiveLevel.setLabelText("未激活");
            } else {
                activeCodeViewHolder.tvUserMember.setText(data.getUsemembername());
                activeCodeViewHolder.tvUseTimeOrState.setText(data.getUsetime());
                activeCodeViewHolder.tvUseTimeOrState.setTextColor(Color.parseColor("#999999"));
                activeCodeViewHolder.llActiveCodeUser.setVisibility(View.VISIBLE);
                activeCodeViewHolder.tvActiveLevel.setLabelBackgroundColor(Color.parseColor("#DEDEDE"));
                activeCodeViewHolder.tvActiveLevel.setLabelTextColor(Color.parseColor("#999999"));
                activeCodeViewHolder.tvActiveLevel.setLabelText("已使用");
            }
        }

        class ActiveCodeViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
            @Inject(R.id.tvActiveCode)
            TextView tvActiveCode;

            @Inject(R.id.tvActiveLevel)
            LabelTextView tvActiveLevel;

            @Inject(R.id.llActiveCodeUser)
            LinearLayout llActiveCodeUser;

            @Inject(R.id.tvUserMember)
            TextView tvUserMember;

            @Inject(R.id.tvUseTimeOrState)
            TextView tvUseTimeOrState;

            public ActiveCodeViewHolder(View itemView) {
                super(itemView);
                // Binds the @Inject-annotated fields to views inside itemView, which
                // onBindViewHolder reads.
                InjectUtil.injectObjectFields(this, itemView);
            }
        }
    }

}
