/*
 * Builds an order confirmation screen from either one product passed in the intent or the items
 * chosen in the shopping cart, shows their total, and submits the order before opening the payment
 * screen. The launch extras supply the address, product, count and shopType. A shopType of "1" or
 * "2" decides both how the static item list is filled and which id parameter the submit request
 * sends. When no address is passed, the default address is fetched from the server, and the
 * address can later be replaced by the result of AddressManageActivity. The pay button only
 * submits once addressinfo is non-null.
 */
package com.minevo.arepay.ui.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.App;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.glide.GlideUtils;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.AddressResponse;
import com.minevo.arepay.response.ProductDetailResponse;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.response.ShoppingCarResponse;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.TimeUtil;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.arepay.widget.GridItemDecoration;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderConfirmActivity extends BaseActivity {
    @Inject(R.id.tvAddress)
    TextView tvAddress;
    @Inject(R.id.llChooseAddress)
    LinearLayout llChooseAddress;
    @Inject(R.id.addressRecycle)
    RecyclerView addressRecycle;
    @Inject(R.id.tvAllMoney)
    TextView tvAllMoney;
    @Inject(R.id.llGotoPay)
    LinearLayout llGotoPay;

    /**
     * Static, so it is shared by every instance of this screen; initData clears it before
     * refilling it, and the adapter holds this same list object.
     */
    static List<ShoppingCarResponse.DataBean.ShoppingcartinfoentityBean> beans = new ArrayList<>();
    /**
     * Set from the launch extra, the fetched default address or the picker result; the pay click
     * refuses to proceed while it is null.
     */
    AddressResponse.DataBean.AddressinfoBean addressinfo = null;
    ProductDetailResponse productDetailResponse = null;
    String count = "";
    /**
     * "1" means a single product built from productDetailResponse and count, and "2" means the
     * cart selection; any other value leaves the list empty and the total at zero.
     */
    String type = "";

    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        addressinfo = (AddressResponse.DataBean.AddressinfoBean) intent.getSerializableExtra("address");
        productDetailResponse = (ProductDetailResponse) intent.getSerializableExtra("productinfo");
        count = intent.getStringExtra("count");
        type = intent.getStringExtra("shopType");
    }


    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_order_confirm);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // With no address extra, the label is filled asynchronously by the server request instead.
        if (addressinfo != null) {
            tvAddress.setText(String.format("收货人：%s\r\n地址：%s\r\n联系电话：%s",
                    addressinfo.getName(), addressinfo.getDetailaddress(), addressinfo.getMobilenumber()));
        } else {
            getAddressManageData();
        }
        initData();
        initAdapterData();
    }

    private void initData() {
        beans.clear();
        if ("1".equals(type)) {
            // The product id is stored in the cart-id field so that confirmOrderPagePay can join
            // ids the same way for both types. Only the first picture is used, so productpicinfo
            // must be non-empty.
            ShoppingCarResponse.DataBean.ShoppingcartinfoentityBean bean = new ShoppingCarResponse.DataBean.ShoppingcartinfoentityBean();
            bean.setShoppingcartid(productDetailResponse.getData().getProductid());
            bean.setProductname(productDetailResponse.getData().getProductname());
            bean.setShoppingcartmoney(productDetailResponse.getData().getProductprice());
            bean.setProductimage(productDetailResponse.getData().getProductpicinfo().get(0).getProductpicture());
            bean.setProductcount(count);
            bean.setChoose(true);
            beans.add(bean);
        } else if ("2".equals(type)) {
            // Adds the references held in the cart screen's static selection, so these rows are
            // the same objects the cart holds.
            beans.addAll(ShoppingCarActivity.beanListChoosed);
        }
        // Computed after the list is filled, so the total covers exactly these items.
        tvAllMoney.setText(String.format("合计：￥%s", getChoosedMoney()));
    }

    private void initAdapterData() {
        OrderAdapter adapter = new OrderAdapter(beans);
        addressRecycle.setLayoutManager(new LinearLayoutManager(this));
        GridItemDecoration decoration = new GridItemDecoration.Builder(this)
                .setHorizontalSpan(R.dimen.common_vew_column_padding)
                .setColorResource(R.color.cDEDEDE)
                .setShowLastLine(false)
                .build();
        addressRecycle.addItemDecoration(decoration);
        addressRecycle.setAdapter(adapter);
    }

    class OrderAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, ShoppingCarResponse.DataBean.ShoppingcartinfoentityBean> {

        public OrderAdapter(List<ShoppingCarResponse.DataBean.ShoppingcartinfoentityBean> dataList) {
            super(dataList);
        }

        @Override
        public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return new OrderViewHolder(inflater.inflate(R.layout.item_order_confirm, parent, false));
        }

        @Override
        public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, ShoppingCarResponse.DataBean.ShoppingcartinfoentityBean item) {
            OrderViewHolder vh = (OrderViewHolder) holder;
            // A failure while binding one row is printed and leaves that row partly filled, rather
            // than stopping the list.
            try {
                vh.tvProductname.setText(item.getProductname());
                vh.tvMallPrice.setText(String.format("¥%s", item.getShoppingcartmoney()));
                vh.tvCount.setText(String.format("×%s", item.getProductcount()));
                GlideUtils.showImgNoGlideCache2(App.getCurActivity(), item.getProductimage(), vh.ivProductImg, R.mipmap.load_default);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        class OrderViewHolder extends BaseRecyclerViewHolder {

            @Inject(R.id.ivProductImg)
            ImageView ivProductImg;
            @Inject(R.id.tvProductname)
            TextView tvProductname;
            @Inject(R.id.tvMallPrice)
            TextView tvMallPrice;
            @Inject(R.id.tvCount)
            TextView tvCount;

            public OrderViewHolder(View itemView) {
                super(itemView);
                // Binds the four @Inject fields of this holder from the inflated row view.
                InjectUtil.injectObjectFields(this, itemView);
            }
        }
    }

    //合计
    private String getChoosedMoney() {
        // Sums in whole cents so float error does not build up across items. Only items marked
        // chosen count, and a non-numeric count or price throws NumberFormatException.
        int money = 0;
        for (ShoppingCarResponse.DataBean.ShoppingcartinfoentityBean bean : beans) {
            if (bean.isChoose()) {
                int count = Integer.valueOf(bean.getProductcount());
                // The price is rounded to cents before it is multiplied by the count. For price
                // "12.5" and count "3", round(1250.0) is 1250, and 1250 × 3 adds 3750.
                money += Math.round(Float.valueOf(bean.getShoppingcartmoney()) * 100) * count;
            }
        }
        // Converts cents back to whole units: 3750 / 100.0 gives 37.5, which is passed to
        // CommonUtil.getDoubleDigit for display.
        return CommonUtil.getDoubleDigit(String.valueOf(money / 100.0));
    }

    //获取地址管理数据
    private void getAddressManageData() {
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        HttpUtils.getInstance()
                .method("GetAddress")
                .params(requestParam)
                .executePost("https://api.mall.example/Api/Mall.ashx?action=", new HttpUtils.HttpListener() {
                    @Override
                    public void onHttpSuccess(String res) {
                        super.onHttpSuccess(res);
                        AddressResponse mAddressResponse;
                        try {
                            mAddressResponse = GsonUtil.GsonToBean(res, AddressResponse.class);
                            // Every entry with isdefault "1" overwrites both the label and
                            // addressinfo, so if several entries are flagged the last one wins.
                            for (AddressResponse.DataBean.AddressinfoBean bean : mAddressResponse.getData().getAddressinfo()) {
                                if ("1".equals(bean.getIsdefault())) {
                                    tvAddress.setText(String.format("收货人：%s\r\n地址：%s\r\n联系电话：%s",
                                            bean.getName(), bean.getDetailaddress(), bean.getMobilenumber()));
                                    addressinfo = bean;
                                }
                            }
                            // If the label is still empty after the loop, the first address in the
                            // list is used instead. An empty list makes get(0) throw, which is
                            // caught below and leaves addressinfo unchanged.
                            if (TextUtils.isEmpty(tvAddress.getText().toString())) {
                                tvAddress.setText(String.format("收货人：%s\r\n地址：%s\r\n联系电话：%s",
                                        mAddressResponse.getData().getAddressinfo().get(0).getName(),
                                        mAddressResponse.getData().getAddressinfo().get(0).getDetailaddress(),
                                        mAddressResponse.getData().getAddressinfo().get(0).getMobilenumber()));
                                addressinfo = mAddressResponse.getData().getAddressinfo().get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onException(Throwable ex) {
                        super.onException(ex);
                    }
                });
    }

    @Override
    protected void onSetListener() {
        llChooseAddress.setOnClickListener(this);
        llGotoPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.llChooseAddress) {//选择地址
            // Request code 100 is matched in onActivityResult to read the chosen address.
            startActivityForResult(new Intent(this, AddressManageActivity.class), 100);
        } else if (v.getId() == R.id.llGotoPay) {
            // Blocks submitting without an address, because the request needs its addressid.
            if (addressinfo == null) {
                showToast("请添加收获地址");
                return;
            }
            confirmOrderPagePay();
        }
    }

    //确认订单-进入支付页
    private void confirmOrderPagePay() {
        String ids = "";
        // Joins the ids with commas and no trailing comma: ids 7 and 9 give "7,9", and an empty
        // list gives "".
        for (int i = 0; i < beans.size(); i++) {
            if (i != beans.size() - 1) {
                ids += (beans.get(i).getShoppingcartid() + ",");
            } else {
                ids += beans.get(i).getShoppingcartid();
            }
        }
        HttpUtils.RequestParam requestParam = new HttpUtils.RequestParam();
        requestParam.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        requestParam.add("addressid", addressinfo.getAddressid());
        requestParam.add("usercode", "100001");
        requestParam.add("timeSpan", TimeUtil.getCurrentTime());
        // getSignString is called once memberid, addressid, usercode and timeSpan are in the
        // params; the type-specific ids below are added after it.
        requestParam.add("sign", requestParam.getSignString());
        // Type "1" sends the product id with the requested count, while type "2" sends cart ids
        // with no counts.
        if ("1".equals(type)) {
            requestParam.add("productid", ids);
            requestParam.add("count", count);
        } else if ("2".equals(type)) {
            requestParam.add("shoppingcartid", ids);
        }
        showLoading("正在生成订单", this);
        HttpUtils.getInstance()
                .method("ConfirmOrderPagePay")
                .paramsDefault(requestParam)
                .executePost("https://api.mall.example/Api/Mall.ashx?action=", new HttpUtils.HttpListener() {
                    @Override
                    public void onHttpSuccess(String res) {
                        super.onHttpSuccess(res);
                        // The loading dialog is dismissed on both success and exception.
                        dismissLoading();
                        try {
                            ResponseResult responseResult = GsonUtil.GsonToBean(res, ResponseResult.class);
                            // Only status "00" opens PayWayActivity. Any other status, or a parse
                            // failure, leaves the user on this screen with no message.
                            if ("00".equals(responseResult.getStatus())) {
                                Intent intent = new Intent(OrderConfirmActivity.this, PayWayActivity.class);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the picker returns without a result intent, and in that case the
        // current address is kept.
        if (requestCode == 100 && data != null) {
            try {
                // A missing extra sets addressinfo to null, so the pay click asks for an address
                // again, while the label keeps its old text.
                addressinfo = (AddressResponse.DataBean.AddressinfoBean) data.getSerializableExtra("address");
                if (addressinfo != null) {
                    tvAddress.setText(String.format("收货人：%s\r\n地址：%s\r\n联系电话：%s",
                            addressinfo.getName(), addressinfo.getDetailaddress(), addressinfo.getMobilenumber()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void back(View view) {
        onBackPressed();
    }
}
