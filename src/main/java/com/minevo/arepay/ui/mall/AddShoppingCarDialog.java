/*
 * Bottom-anchored dialog for choosing how many units of a product to add to the cart. The product
 * can be supplied before or after the dialog's views exist: setProductDetailResponse fills the
 * views at once if they are injected, and afterOnCreate fills them otherwise. The add and reduce
 * buttons change count, which never goes below 1. Confirm reports the shown count to the Listener
 * without dismissing, while close dismisses and then calls onCancle.
 */
package com.minevo.arepay.ui.mall;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.App;
import com.minevo.arepay.base.BaseDialog;
import com.minevo.arepay.glide.GlideUtils;
import com.minevo.arepay.response.ProductDetailResponse;
import com.minevo.arepay.utils.inject.Inject;

public class AddShoppingCarDialog extends BaseDialog {


    @Inject(R.id.ivClose)
    ImageView ivClose;
    @Inject(R.id.tvProduct)
    ImageView tvProduct;
    @Inject(R.id.tvProductname)
    TextView tvProductname;
    @Inject(R.id.tvMallPrice)
    TextView tvProductPrice;
    @Inject(R.id.tvReduce)
    TextView tvReduce;
    @Inject(R.id.tvCount)
    TextView tvCount;
    @Inject(R.id.tvAdd)
    TextView tvAdd;
    @Inject(R.id.tvConfirm)
    TextView tvConfirm;
    private Listener listener;

    public AddShoppingCarDialog(Context context) {
        super(context);
    }

    private ProductDetailResponse productDetailResponse;
    public void setProductDetailResponse(ProductDetailResponse productDetailResponse) {
        this.productDetailResponse = productDetailResponse;
        // A null tvProduct means the views are not injected yet. The response is stored and
        // afterOnCreate applies it once the views exist.
        if(tvProduct == null){
            return;
        }
        tvCount.setText(String.valueOf(count));
        tvProductname.setText(productDetailResponse.getData().getProductname());
        tvProductPrice.setText(String.format("¥%s",productDetailResponse.getData().getProductprice()));
        // This needs at least one entry in productpicinfo, since it reads the first picture.
        GlideUtils.showImgNoGlideCacheCorner(App.getCurActivity(),productDetailResponse.getData().getProductpicinfo().get(0).getProductpicture(),tvProduct,R.mipmap.load_default);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_add_shopping_car);
    }

    @Override
    protected void onSetListener() {
        ivClose.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        tvReduce.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.ivClose){
            dismiss();
            if (listener != null) {
                listener.onCancle();
            }
        }else if(v.getId() == R.id.tvConfirm){
            if (listener != null) {
                // The count is passed as the displayed text and the dialog stays open, so the
                // caller decides when to dismiss it.
                listener.onConfirm(tvCount.getText().toString());
            }
        }else if(v.getId() == R.id.tvAdd){
            // The count has no upper limit.
            count ++ ;
            tvCount.setText(String.valueOf(count));
        }else if(v.getId() == R.id.tvReduce){
            // Example: at count 1, reduce makes 0, which is reset to 1 with a toast, and the label
            // keeps showing 1.
            count -- ;
            if(count >= 1){
                tvCount.setText(String.valueOf(count));
            }else{
                count = 1;
                showToast("最少添加一件商品");
            }
        }
    }

    @Override
    protected void initViews() {
        // Anchors the window at the bottom of the screen and applies the animatedialog style.
        initWindow(1, 0, Gravity.BOTTOM);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        if(productDetailResponse != null){
            tvCount.setText(String.valueOf(count));
            tvProductname.setText(productDetailResponse.getData().getProductname());
            tvProductPrice.setText(String.format("¥%s",productDetailResponse.getData().getProductprice()));
            GlideUtils.showImgNoGlideCacheCorner(App.getCurActivity(),productDetailResponse.getData().getProductpicinfo().get(0).getProductpicture(),tvProduct, R.mipmap.load_default);
        }
    }
    /**
     * Starts at 1 and is never reset by setProductDetailResponse, so a reused dialog shows the
     * last chosen quantity.
     */
    int count = 1;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A class with empty bodies rather than an interface, so callers override only the callbacks
     * they need.
     */
    public static class Listener {

        public void onConfirm(String count) {

        }

        public void onCancle() {
        }
    }
}
