/*
 * Shows one product, named by the "productid" intent extra, and lets the member buy it at once or
 * add it to the cart. On create it requests the product details and the cart contents. The details
 * fill the name, the price and a picture banner with dot indicators. The cart reply sets the count
 * badge, which is refreshed again on every resume and after each successful add. Buying needs a
 * delivery address, picked through AddressManageActivity under request code 100; a quantity dialog
 * then leads to OrderConfirmActivity. Both dialogs stay closed until productDetailResponse has
 * loaded.
 */
package com.minevo.arepay.ui.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.customwebview.KeFuWebviewActivity;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.AddressResponse;
import com.minevo.arepay.response.ProductDetailResponse;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.response.ShoppingCarResponse;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.widget.banner.BannerAdapter;
import com.minevo.arepay.widget.banner.BannerBean;
import com.minevo.arepay.widget.banner.BannerView;

import java.util.ArrayList;
import java.util.List;

//产品详情
public class DetailProductActivity extends BaseActivity  {
    @Inject(R.id.bannerView)
    private BannerView bannerview;
    private BannerAdapter mAdapter;
    /**
     * Banner picture entries, filled by getDetailProduct before initBanner builds one dot for each
     * entry.
     */
    private List<BannerBean> arr = new ArrayList<>();
    @Inject(R.id.llPoints)
    LinearLayout llPoints;
    //  指示器起始位置
    private int lastPosition = 0;
    @Inject(R.id.tvProductname)
    TextView tvProductname;
    @Inject(R.id.tvProductPrice)
    TextView tvProductPrice;
    @Inject(R.id.tvAddToShoppingCar)
    TextView tvAddToShoppingCar;
    @Inject(R.id.tvBuyAtOnce)
    TextView tvBuyAtOnce;
    @Inject(R.id.tvCount)
    TextView tvCount;
    //收货地址
    @Inject(R.id.tvAddress)
    TextView tvAddress;
    @Inject(R.id.llKefu)
    LinearLayout llKefu;
    @Inject(R.id.llShoppingCar)
    LinearLayout llShoppingCar;
    @Inject(R.id.llChooseAddress)
    LinearLayout llChooseAddress;
    /**
     * Replaced in onGetIntent by the extra. getStringExtra returns null when the caller sent no
     * extra, and that null is then posted as productid.
     */
    private String productid = "";


    @Override
    protected void onGetIntent(Intent intent) {
        super.onGetIntent(intent);
        productid = intent.getStringExtra("productid");

    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_detail_product);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // This indicator is dismissed by the cart request's callbacks, not by the product
        // request's, so it can close before the details arrive.
        showLoading("加载中", this);
        getDetailProduct(productid);
        getShoppingCarData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the cart count on return from another screen, such as ShoppingCarActivity,
        // where the cart may have changed.
        getShoppingCarData();
    }

    @Override
    protected void onSetListener() {
        tvBuyAtOnce.setOnClickListener(this);
        tvAddToShoppingCar.setOnClickListener(this);
        llShoppingCar.setOnClickListener(this);
        llKefu.setOnClickListener(this);
        llChooseAddress.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvBuyAtOnce:
                // Buy-now needs an address chosen through llChooseAddress first; adding to the
                // cart does not.
                if (addressinfo == null) {
                    showToast("请选择收获地址");
                    return;
                }
                buyAtonceDialog();
                break;
            case R.id.tvAddToShoppingCar:
                addShoppingCarDialog();
                break;
            case R.id.llShoppingCar:
                startActivity(new Intent(this, ShoppingCarActivity.class));
                break;
            case R.id.llKefu:
                Intent intent = new Intent(this,
                        KeFuWebviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("urlKey",
                        "https://kefu.easemob.com/webim/im.html?tenantId=YOUR_TENANT_ID");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.llChooseAddress:
                Intent addressIntent = new Intent(this, AddressManageActivity.class);
                // onActivityResult matches request code 100 and takes the picked address from the
                // returned intent.
                startActivityForResult(addressIntent, 100);

                break;
        }
    }

    /**
     * Set only from the address screen's result and passed on to the order screen.
     */
    AddressResponse.DataBean.AddressinfoBean addressinfo = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // resultCode is not checked. data is null when the address screen closes without
            // setting a result, for example after a back press, and the previous address then
            // stays.
            if (data != null) {
                addressinfo = (AddressResponse.DataBean.AddressinfoBean) data.getSerializableExtra("address");
                if (addressinfo != null) {
                    // Shown as three CRLF-separated lines: the receiver's name, the detailed
                    // address and the phone number.
                    tvAddress.setText(String.format("收货人：%s\r\n地址：%s\r\n联系电话：%s",
                            addressinfo.getName(), addressinfo.getDetailaddress(), addressinfo.getMobilenumber()));
                }
            }
        }
    }

    private AddShoppingCarDialog buyAtonceDialog;

    /**
     * Returns early until the details have loaded. One quantity dialog is reused, and its listener
     * is reset on each call so that confirm sends the current address and product. Confirm passes
     * the address, the product, the chosen count and shopType "1" to OrderConfirmActivity.
     */
    private void buyAtonceDialog() {
        if (productDetailResponse == null) {
            return;
        }
        if (buyAtonceDialog == null) {
            buyAtonceDialog = new AddShoppingCarDialog(this);
        }
        buyAtonceDialog.setProductDetailResponse(productDetailResponse);
        buyAtonceDialog.setListener(new AddShoppingCarDialog.Listener() {
            @Override
            public void onCancle() {
                super.onCancle();
                buyAtonceDialog.dismiss();
            }

            @Override
            public void onConfirm(String buyCount) {
                super.onConfirm(buyCount);
                buyAtonceDialog.dismiss();
                //跳转确认订单界面
                Intent intent = new Intent(DetailProductActivity.this, OrderConfirmActivity.class);
                intent.putExtra("address", addressinfo);
                intent.putExtra("productinfo", productDetailResponse);
                intent.putExtra("count", buyCount);
                intent.putExtra("shopType", "1");
                startActivity(intent);

            }
        });
        buyAtonceDialog.show();
    }

    private AddShoppingCarDialog addShoppingCarDialog;

    /**
     * 加入购物车dialog
     */
    private void addShoppingCarDialog() {
        // Returns early until the details have loaded, because the dialog and the add request both
        // need the product. This dialog is a separate instance from the buy-now dialog, so each
        // keeps its own listener.
        if (productDetailResponse == null) {
            return;
        }
        if (addShoppingCarDialog == null) {
            addShoppingCarDialog = new AddShoppingCarDialog(this);
        }

        addShoppingCarDialog.setProductDetailResponse(productDetailResponse);
        addShoppingCarDialog.setListener(new AddShoppingCarDialog.Listener() {
            @Override
            public void onCancle() {
                super.onCancle();
                addShoppingCarDialog.dismiss();
            }

            @Override
            public void onConfirm(String buyCount) {
                super.onConfirm(buyCount);
                addShoppingCarDialog.dismiss();
                // A confirmed quantity is posted to the cart, and a "00" reply then refreshes the
                // count.
                addtoShoppingcart(productDetailResponse.getData().getProductid(), buyCount);
            }
        });
        addShoppingCarDialog.show();
    }

    /**
     * Sum of the product counts of all cart entries, shown in tvCount.
     */
    private int totalCount = 0;

    /**
     * 获取购物车数据
     */
    private void getShoppingCarData() {
        // Posts GetShoppingCartInfo. Both callbacks dismiss the loading indicator started in
        // afterOnCreate, and later calls from onResume or after an add dismiss it again.
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        HttpUtils.getInstance().method("GetShoppingCartInfo")
                .params(params)
                .executePost("https://api.mall.example/Api/Mall.ashx?action=", new HttpUtils.HttpListener() {

                    @Override
                    public void onHttpSuccess(String res) {
                        super.onHttpSuccess(res);
                        dismissLoading();
                        try {
                            ShoppingCarResponse shoppingCarResponse = GsonUtil.GsonToBean(res, ShoppingCarResponse.class);
                            if ("00".equals(shoppingCarResponse.getStatus())) {
                                // Reset before summing so repeated refreshes do not add to the old
                                // total. For example, entries with counts "2" and "3" give 5.
                                totalCount = 0;
                                for (ShoppingCarResponse.DataBean.ShoppingcartinfoentityBean shoppingcartinfoentityBean : shoppingCarResponse.getData().getShoppingcartinfoentity()) {
                                    // Integer.valueOf throws NumberFormatException on a
                                    // non-numeric count. The catch below then skips setText, so
                                    // tvCount keeps its old text.
                                    totalCount = totalCount + Integer.valueOf(shoppingcartinfoentityBean.getProductcount());
                                }

                                tvCount.setText(String.valueOf(totalCount));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onException(Throwable t) {
                        super.onException(t);
                        dismissLoading();
                    }
                });

    }


    /**
     * 加入购物车
     *
     * @param productId 产品id
     * @param count     产品数量
     */
    private void addtoShoppingcart(String productId, String count) {
        // Posts AddToShoppingCart with the member, the product and the quantity string from the
        // dialog. Only a "00" status triggers a count refresh, and an exception is passed to the
        // base listener and nothing more.
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        params.add("productid", productId);
        params.add("productcount", count);
        HttpUtils.getInstance().method("AddToShoppingCart")
                .params(params)
                .executePost("https://api.mall.example/Api/Mall.ashx?action=", new HttpUtils.HttpListener() {

                    @Override
                    public void onHttpSuccess(String res) {
                        super.onHttpSuccess(res);
                        ResponseResult responseResult = GsonUtil.GsonToBean(res, ResponseResult.class);
                        if ("00".equals(responseResult.getStatus())) {
                            getShoppingCarData();
                        }
                    }

                    @Override
                    public void onException(Throwable t) {
                        super.onException(t);
                    }
                });
    }

    /**
     * Null until a details reply with status "00" arrives; both dialogs check it before opening.
     */
    private ProductDetailResponse productDetailResponse;

    /**
     * 获取产品详情
     */
    private void getDetailProduct(String productId) {
        // The reply is parsed twice: first as a ResponseResult just to check for status "00",
        // returning silently otherwise, then as the full ProductDetailResponse.
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("memberid", SPHelper.getLoginData().getData().getMemberid());
        params.add("productid", productId);
        HttpUtils.getInstance().method("GetProductInfo")
                .params(params)
                .executePost("https://api.mall.example/Api/Mall.ashx?action=", new HttpUtils.HttpListener() {

                    @Override
                    public void onHttpSuccess(String res) {
                        super.onHttpSuccess(res);
                        if (!"00".equals(GsonUtil.GsonToBean(res, ResponseResult.class).getStatus())) {
                            return;
                        }
                        productDetailResponse = GsonUtil.GsonToBean(res, ProductDetailResponse.class);
                        for (ProductDetailResponse.DataBean.ProductpicinfoBean productpicinfoBean : productDetailResponse.getData().getProductpicinfo()) {
                            // Each product picture becomes one banner page. arr is only appended
                            // to here and never cleared.
                            arr.add(new BannerBean(productpicinfoBean.getProductpicture()));
                        }
                        initBanner();
                        tvProductname.setText(productDetailResponse.getData().getProductname());
                        tvProductPrice.setText(String.format("¥%s", productDetailResponse.getData().getProductprice()));
                    }

                    @Override
                    public void onException(Throwable t) {
                        super.onException(t);
                    }
                });
    }

    private void initBanner() {
        // Dots are 6dp squares. The first has no left margin and each later dot sits 6dp after the
        // previous one, so 3 pictures give 3 dots with the first drawn as selected.
        int margin = CommonUtil.dip2px(6, this);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(margin, margin);
        LinearLayout.LayoutParams mParams2 = new LinearLayout.LayoutParams(margin, margin);
        mParams.leftMargin = 0;
        mParams2.leftMargin = margin;

        for (int i = 0; i < arr.size(); i++) {
            ImageView imageView = new ImageView(this);
            if (i == 0) {
                imageView.setBackground(getResources().getDrawable(R.drawable.shape_indicator_selected));
                imageView.setLayoutParams(mParams);
            } else {
                imageView.setBackground(getResources().getDrawable(R.drawable.shape_indicator_nomal));
                imageView.setLayoutParams(mParams2);
            }
            llPoints.addView(imageView);
        }

        bannerview.setAdapter(mAdapter = new BannerAdapter(this, 3));
        bannerview.setAdapter(mAdapter);

        mAdapter.setData(arr);
        bannerview.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // The page index is reduced modulo the picture count to find its dot; with 3
                // pictures, page 4 maps to dot 1. If that dot is already selected, nothing
                // changes.
                int p = i % arr.size();
                if (lastPosition == p) {
                    return;
                }
                // The new dot is marked selected and the old one reset. lastPosition then records
                // the new dot for the next page change.
                llPoints.getChildAt(p).setBackground(getResources().getDrawable(R.drawable.shape_indicator_selected));
                llPoints.getChildAt(lastPosition).setBackground(getResources().getDrawable(R.drawable.shape_indicator_nomal));

                lastPosition = p;
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // resetCurrentPosition(1) is called only when there are three or more pictures.
        if (arr.size() >= 3) {
            bannerview.resetCurrentPosition(1);
        }

        // With zero or one picture the dots are hidden, since there is nothing to switch between.
        if (arr.size() < 2){
            llPoints.setVisibility(View.GONE);
        }
    }

    public void back(View v) {
        onBackPressed();
    }
}
