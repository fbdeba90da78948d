/*
 * Lists the signed-in member's saved delivery addresses, fetched from the mall API with the
 * GetAddress action, and lets the user pick, add or delete one. Fetched entries go into a static
 * list that the adapter displays, and every reload clears and refills that list, then switches the
 * view between the list and an empty layout. Tapping a row hands that address back to the caller
 * as the "address" extra with RESULT_OK and finishes; DetailProductActivity reads that extra to
 * get its delivery address. Adding goes through AddAddressActivity and deleting through a confirm
 * dialog, and both end in a reload.
 */
package com.minevo.arepay.ui.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.dialog.TipDialog;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.AddressResponse;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.arepay.widget.GridItemDecoration;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;
import com.minevo.refreshloadmore.OnRefreshListener;
import com.minevo.refreshloadmore.SuperRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/** 地址管理 */
public class AddressManageActivity extends BaseActivity {

    /**
     * Static, so one list belongs to the class and every instance shares it. The adapter wraps
     * this same object, so it is cleared and refilled in place and never reassigned.
     */
    static List<AddressResponse.DataBean.AddressinfoBean> addressinfoBeans = new ArrayList<>();

    @Inject(R.id.superrefreshrecyclerview)
    SuperRefreshRecyclerView superrefreshrecyclerview;
    @Inject(R.id.rlAdd)
    RelativeLayout rlAdd;

    /**
     * Created in initAddressAdapter. onSetListener dereferences it, so the adapter must exist
     * before listeners are set.
     */
    AddressAdapter addressAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_address_manage);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initAddressAdapter();
        getAddressManageData();
    }

    @Override
    protected void onSetListener() {
        rlAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressManageActivity.this, AddAddressActivity.class);
                // onActivityResult matches request code 100 to reload the list after the add
                // screen closes.
                startActivityForResult(intent, 100);
            }
        });


        addressAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, long itemId) {
                Intent intent = new Intent();
                // position indexes the static list, which holds the rows the adapter shows.
                // DetailProductActivity reads the bean back with getSerializableExtra under the
                // same "address" key.
                intent.putExtra("address", addressinfoBeans.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the list reloads even when the add screen returns without
        // saving.
        if (requestCode==100){
            getAddressManageData();
        }
    }

    /**
     * Posts GetAddress for the logged-in member and rebuilds the list from the reply.
     * Pull-to-refresh also calls this method, which is why both callbacks end the refresh spinner.
     */
    private void getAddressManageData() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        HttpUtils.getInstance().method("GetAddress")
                .params(params)
                .executePost("https://api.mall.example/Api/Mall.ashx?action=", new HttpUtils.HttpListener() {

                    @Override
                    public void onHttpSuccess(String res) {
                        super.onHttpSuccess(res);
                        stopRefresh();
                        try {
                            AddressResponse response = GsonUtil.GsonToBean(res, AddressResponse.class);
                            // Clearing and then calling addAll keeps the adapter's list reference
                            // intact, and rows from earlier loads do not pile up.
                            addressinfoBeans.clear();
                            addressinfoBeans.addAll(response.getData().getAddressinfo());
                            addressAdapter.notifyDataSetChanged();
                            // A reply with no addresses shows the empty layout; otherwise the list
                            // is shown.
                            if (addressinfoBeans.size() == 0) {
                                showEmpty();
                            } else {
                                showHasData();
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or refilling, for example a reply
                            // without a data object, lands here. The adapter is then refreshed and
                            // the empty layout is shown.
                            e.printStackTrace();
                            addressAdapter.notifyDataSetChanged();
                            showEmpty();
                        }
                    }

                    @Override
                    public void onException(Throwable t) {
                        super.onException(t);
                        stopRefresh();
                    }
                });

    }

    /**
     * Posts DelAddress for the given address id while a loading indicator shows, and each callback
     * dismisses that indicator. The list is reloaded only when the reply status equals "00".
     */
    private void deleteAddress(String addressId) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        params.add("addressid", addressId);
        showLoading("处理中",this);
        HttpUtils.getInstance().method("DelAddress")
                .params(params)
                .executePost("https://api.mall.example/Api/Mall.ashx?action=", new HttpUtils.HttpListener() {

                    @Override
                    public void onException(Throwable t) {
                        super.onException(t);
                        dismissLoading();
                    }

                    @Override
                    public void onHttpSuccess(String res) {
                        super.onHttpSuccess(res);
                        dismissLoading();
                        ResponseResult responseResult = GsonUtil.GsonToBean(res, ResponseResult.class);
                        if ("00".equals(responseResult.getStatus())) {
                            getAddressManageData();
                        }
                    }
                });
    }

    private TipDialog tipDialog;
    /**
     * The dialog is created once and reused. Its listener is replaced on every call, so confirming
     * deletes the id passed this time rather than one captured by an earlier call.
     */
    private void showDeleteDialog(String addressid) {
        if (tipDialog==null){
            tipDialog = new TipDialog(this);
        }
        tipDialog.setContent("确认删除此收获地址吗？");
        tipDialog.setListener(new TipDialog.Listener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                // The dialog is dismissed before the delete request starts, which then shows its
                // own loading indicator.
                tipDialog.dismiss();
                deleteAddress(addressid);
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }

    /**
     * Only a widget that is refreshing is told to stop, so a load not started by pull-to-refresh
     * leaves the widget's state alone.
     */
    private void stopRefresh() {
        if (superrefreshrecyclerview.isRefreshing()) {
            superrefreshrecyclerview.setRefreshing(false);
        }
    }

    private void initAddressAdapter() {
        addressAdapter = new AddressAdapter(addressinfoBeans);
        // Load-more is switched off, so a pull-to-refresh, which calls getAddressManageData, is
        // the only reload gesture on the list itself.
        superrefreshrecyclerview.setLoadingMoreEnable(false);
        superrefreshrecyclerview.init(new LinearLayoutManager(this), new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAddressManageData();
            }
        }, null);
        // Rows are separated by padding_8-sized lines in the cF6F6F6 colour, with no line after
        // the last row.
        GridItemDecoration gridItemDecoration = new GridItemDecoration
                .Builder(this)
                .setHorizontalSpan(R.dimen.padding_8)
                .setColorResource(R.color.cF6F6F6)
                .setShowLastLine(false)
                .build();
        superrefreshrecyclerview.addItemDecoration(gridItemDecoration);
        superrefreshrecyclerview.setAdapter(addressAdapter);
    }

    private void showHasData() {
        superrefreshrecyclerview.showData();
    }

    /**
     * A fresh empty layout is inflated on each call and set before showEmpty, so the widget has a
     * view to display.
     */
    private void showEmpty() {
        View view = LayoutInflater.from(AddressManageActivity.this)
                .inflate(R.layout.layout_intellect_pay_empty, null);
        superrefreshrecyclerview.setEmptyView(view);
        superrefreshrecyclerview.showEmpty(null);
    }

    public void back(View v) {
        onBackPressed();
    }

    /**
     * Binds each address bean to an item_address_info row and wires that row's delete button to
     * the confirm dialog.
     */
    class AddressAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, AddressResponse.DataBean.AddressinfoBean> {

        public AddressAdapter(List<AddressResponse.DataBean.AddressinfoBean> datas) {
            super(datas);
        }

        @Override
        public BaseRecyclerViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, int i) {
            return new AddressViewHolder(layoutInflater.inflate(R.layout.item_address_info, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(BaseRecyclerViewHolder baseRecyclerViewHolder, int i, final AddressResponse.DataBean.AddressinfoBean data) {
            AddressViewHolder holder = (AddressViewHolder) baseRecyclerViewHolder;
            holder.tvReceiverName.setText(String.format("收货人：%s", data.getName()));
            holder.tvReceiverPhone.setText(data.getMobilenumber());
            holder.tvDetailAddress.setText(data.getDetailaddress());
            // INVISIBLE rather than GONE keeps the default-address area's space, so every row
            // keeps the same layout.
            holder.llDefaultAddress.setVisibility(View.INVISIBLE);

            // The listener is set again on every bind, so a recycled row's delete button targets
            // the bean shown there now.
            holder.llDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(data.getAddressid());
                }
            });


        }

        class AddressViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
            @Inject(R.id.tvReceiverName)
            TextView tvReceiverName;
            @Inject(R.id.tvReceiverPhone)
            TextView tvReceiverPhone;
            @Inject(R.id.tvDetailAddress)
            TextView tvDetailAddress;
            @Inject(R.id.llDefaultAddress)
            LinearLayout llDefaultAddress;
            @Inject(R.id.llDelete)
            LinearLayout llDelete;

            public AddressViewHolder(View itemView) {
                super(itemView);
                InjectUtil.injectObjectFields(this, itemView);
            }
        }
    }
}
