/*
 * Shows the logged-in member's child members returned by the GetChildMember request, optionally
 * filtered by the text in the search field. Editing the search text and pull-to-refresh both call
 * getLowerLevelData. Its success handler refills the list that is shared with LowerLevelAdapter,
 * then updates the count label and the empty view. Tapping a row's call area opens a confirm
 * dialog before dialing. Tapping a row opens LowerMemberDetailActivity with that member's id.
 */
package com.minevo.arepay.ui.lowerlevel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.LowerLevelResponse;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.SysUtil;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.widget.GridItemDecoration;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;
import com.minevo.refreshloadmore.OnRefreshListener;
import com.minevo.refreshloadmore.SuperRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class LowerLevelListActivity extends BaseActivity {

    @Inject(R.id.tvQuerycondition)
    EditText tvQuerycondition;
    @Inject(R.id.tvLowerAccount)
    TextView tvLowerAccount;
    @Inject(R.id.rvLowerLevel)
    SuperRefreshRecyclerView rvLowerLevel;
    private LowerLevelAdapter lowerLevelAdapter;
    /**
     * The same list instance is handed to the adapter and later indexed by the item click handler,
     * so it is only ever cleared and refilled, never replaced.
     */
    private List<LowerLevelResponse.DataBean.MemberlistBean> memberlistBeans;
    private String querycondition = "";
    private TipDialog tipDialog;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_lower_level);
    }

    @Override
    protected void onSetListener() {
        tvQuerycondition.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit sends a new request with the untrimmed text, whereas the refresh path
                // trims it. An emptied field sends no querycondition at all.
                querycondition = s.toString();
                getLowerLevelData(querycondition);
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The adapter and the shared list must exist before the first request, because the
        // response handler writes into them.
        initLowerAdapter();
        getLowerLevelData("");
    }

    private void initLowerAdapter() {
        memberlistBeans = new ArrayList<>();
        lowerLevelAdapter = new LowerLevelAdapter(memberlistBeans);
        // Load-more is turned off and no load-more listener is given (null), so only
        // pull-to-refresh triggers reloads.
        rvLowerLevel.setLoadingMoreEnable(false);
        rvLowerLevel.init(new LinearLayoutManager(this), new OnRefreshListener() {
            @Override
            public void onRefresh() {
                querycondition = tvQuerycondition.getText().toString().trim();
                getLowerLevelData(querycondition);
            }
        }, null);
        GridItemDecoration decoration = new GridItemDecoration.Builder(LowerLevelListActivity.this)
                .setHorizontalSpan(R.dimen.common_vew_column_padding).setColorResource(R.color.cDEDEDE)
                .setShowLastLine(false)
                .build();
        rvLowerLevel.addItemDecoration(decoration);
        rvLowerLevel.setAdapter(lowerLevelAdapter);
        // The empty view stays visible until a response arrives with at least one row.
        showEmpty();
        lowerLevelAdapter.setClickPhoneListener(new LowerLevelAdapter.onClickPhone() {
            @Override
            public void clickPhone(final String phone) {
                showCallPhoneDialog(phone);
            }
        });
        lowerLevelAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, long id) {
                Intent intent = new Intent(LowerLevelListActivity.this, LowerMemberDetailActivity.class);
                // The position indexes memberlistBeans, the same list the adapter displays, so the
                // id matches the tapped row.
                intent.putExtra("memberid", memberlistBeans.get(position).getMemberid());
                startActivity(intent);
            }
        });

    }

    private void showCallPhoneDialog(final String phone) {
        // The dialog is created once and reused. Its text and listener are replaced on every call,
        // so confirming always dials the most recently tapped number.
        if (tipDialog == null) {
            tipDialog = new TipDialog(this);
        }
        tipDialog.setContent("确认拨打：" + phone);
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
                // The number is trimmed before dialing. Dismissing without confirming dials
                // nothing.
                SysUtil.callPhone(LowerLevelListActivity.this, phone.trim());
            }
        });
        tipDialog.show();
    }

    /**
     * Runs on both success and failure so the refresh spinner never stays on after a request ends.
     */
    private void cancleRefresh() {
        if (rvLowerLevel.isRefreshing()) {
            rvLowerLevel.setRefreshing(false);
        }
    }

    private void getLowerLevelData(String querycondition) {
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        // The logged-in member's id is always sent. querycondition is added only when non-empty,
        // so an empty search asks for every child member.
        param.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        if (!CommonUtil.isEmpty(querycondition)) {
            param.add("querycondition", querycondition);
        }
        HttpUtils.getInstance().method("GetChildMember").params(param).executePost(new HttpUtils.HttpListener() {
            @Override
            public void onException(Throwable ex) {
                super.onException(ex);
                cancleRefresh();
            }

            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                cancleRefresh();
                try {
                    LowerLevelResponse lowerLevelResponse = GsonUtil.GsonToBean(result, LowerLevelResponse.class);
                    // Clears and refills the same list instance the adapter holds, so the adapter
                    // sees the new rows without being rebuilt. The new rows are read first, so a
                    // reply without them throws before the list is touched.
                    List<LowerLevelResponse.DataBean.MemberlistBean> memberlist = new ArrayList<>(lowerLevelResponse.getData().getMemberlist());
                    memberlistBeans.clear();
                    memberlistBeans.addAll(memberlist);
                    lowerLevelAdapter.notifyDataSetChanged();
                    // An empty list shows the empty view and a count of 0. Otherwise the label
                    // shows the server's sumchildmembercount rather than memberlistBeans.size().
                    if (memberlistBeans.size() == 0) {
                        showEmpty();
                        tvLowerAccount.setText(String.format("我的下级共计%s人", "0"));
                    } else {
                        showHasData();
                        tvLowerAccount.setText(String.format("我的下级共计%s人", lowerLevelResponse.getData().getSumchildmembercount()));
                    }
                } catch (Exception e) {
                    // A parse failure is only printed, leaving the rows, label and empty view as
                    // they were.
                    e.printStackTrace();
                }
            }
        });
    }

    private void showHasData() {
        rvLowerLevel.showData();
    }

    private void showEmpty() {
        // A fresh empty view is inflated and installed on every call.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_intellect_pay_empty, null);
        rvLowerLevel.setEmptyView(emptyView);
        rvLowerLevel.showEmpty(null);
    }

    /**
     * Takes a View so it matches the click-handler signature. The view itself is unused.
     */
    public void back(View view) {
        onBackPressed();
    }
}
