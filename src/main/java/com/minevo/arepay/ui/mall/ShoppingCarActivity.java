/*
 * Shows the member's shopping cart as a swipe-to-delete list, lets the user pick items, and keeps
 * a running total of the picked ones. getShoppingCarData loads the cart once into the static
 * beanList. The quantity buttons call edittoshoppingcart and the swipe delete calls
 * delshoppingcart; on a "00" status each of these refetches the cart through getAddShoppingCarData
 * to refresh the counts. Every selection change goes through getChoosedMoney, which recomputes the
 * total in cents and rebuilds beanListChoosed, the list that the buy button requires to be
 * non-empty.
 */
package com.minevo.arepay.ui.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.App;
import com.minevo.arepay.base.BaseActivity;
import com.minevo.arepay.glide.GlideUtils;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.ResponseResult;
import com.minevo.arepay.response.ShoppingCarResponse;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.arepay.widget.GridItemDecoration;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShoppingCarActivity extends BaseActivity {

    @Inject(R.id.swiperecyclerview)
    SwipeRecyclerView swipeRecyclerView;
    /**
     * Static, so it outlives any one activity instance; initShoppingCarAdapter clears it before
     * reuse, and the adapter reads it directly.
     */
    static List<ShoppingCarResponse.DataBean.ShoppingcartinfoentityBean> beanList = new ArrayList<>();
    /**
     * Rebuilt from scratch on every getChoosedMoney call and holds the same bean objects as
     * beanList; it is public and static, so other classes can read it without an instance.
     */
    public static List<ShoppingCarResponse.DataBean.ShoppingcartinfoentityBean> beanListChoosed = new ArrayList<>();
    ShoppingCarAdapter shoppingCarAdapter;
    @Inject(R.id.llCheckBox)
    LinearLayout llCheckBox;
    @Inject(R.id.checkBox)
    CheckBox checkBox;
    @Inject(R.id.tvAllMoney)
    TextView tvAllMoney;
    @Inject(R.id.llBuyAtOnce)
    LinearLayout llBuyAtOnce;
    @Inject(R.id.shopping_empey)
    LinearLayout shopping_empey;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_shopping_car);
    }

    @Override
    protected void onSetListener() {
        // Both layouts send their taps to onClick below, which tells them apart by view id.
        llCheckBox.setOnClickListener(this);
        llBuyAtOnce.setOnClickListener(this);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initShoppingCarAdapter();
        // The request is asynchronous, so the total set on the next line comes from the list that
        // initShoppingCarAdapter emptied, and it starts at zero.
        getShoppingCarData();
        tvAllMoney.setText(String.format("总计：￥%s", getChoosedMoney()));
        // The empty view is sized to fill its parent; the request callbacks decide whether it is
        // visible.
        shopping_empey.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void back(View view) {
        onBackPressed();
    }

    /**
     * Initial load: replaces beanList with the server cart and resets every item to unselected.
     * The member id is read with no fallback, so login data must already be stored.
     */
    private void getShoppingCarData() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("memberid",SPHelper.getLoginData().getData().getMemberid());
        HttpUtils.getInstance().method("GetShoppingCartInfo").params(params).executePost("https://api.mall.example/Api/Mall.ashx?action=", new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                ShoppingCarResponse shoppingCarResponse = GsonUtil.GsonToBean(result, ShoppingCarResponse.class);
                // The list is replaced only on a "00" status; any other status leaves it as it
                // was, and the empty view below still follows its size.
                if("00".equals(shoppingCarResponse.getStatus())){
                    beanList.clear();
                    for (ShoppingCarResponse.DataBean.ShoppingcartinfoentityBean bean : shoppingCarResponse.getData().getShoppingcartinfoentity()) {
                        // Every item starts unselected, which matches the zero total set in
                        // afterOnCreate.
                        bean.setChoose(false);
                        beanList.add(bean);
                    }
                    shoppingCarAdapter.notifyDataSetChanged();
                }
                if(beanList.size()==0){
                    shopping_empey.setVisibility(View.VISIBLE);
                }else {
                    shopping_empey.setVisibility(View.GONE);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                shopping_empey.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Refresh used after an edit or a delete. Instead of replacing beanList, it copies only the
     * product counts from the server onto items already in the list, matched by cart id, so
     * selection flags survive. Items the server returns that are not in beanList are not added,
     * and local items with no match keep their old count.
     */
    private void getAddShoppingCarData() {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("memberid",SPHelper.getLoginData().getData().getMemberid());
        HttpUtils.getInstance().method("GetShoppingCartInfo").params(params).executePost("https://api.mall.example/Api/Mall.ashx?action=", new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                // Closes the loading dialog that edittoshoppingcart opened before its request.
                dismissLoading();
                ShoppingCarResponse shoppingCarResponse = GsonUtil.GsonToBean(result, ShoppingCarResponse.class);
                if("00".equals(shoppingCarResponse.getStatus())){
                    for (ShoppingCarResponse.DataBean.ShoppingcartinfoentityBean bean : beanList) {
                        //设置数量
                        for (ShoppingCarResponse.DataBean.ShoppingcartinfoentityBean bean1 : shoppingCarResponse.getData().getShoppingcartinfoentity()) {
                            // Stops at the first server entry with the same cart id.
                            if(bean.getShoppingcartid().equals(bean1.getShoppingcartid())){
                                bean.setProductcount(bean1.getProductcount());
                                break;
                            }
                        }
                    }
                    shoppingCarAdapter.notifyDataSetChanged();
                    // Counts may have changed, so the total is recomputed for the items that are
                    // still selected.
                    tvAllMoney.setText(String.format("总计：￥%s", getChoosedMoney()));
                }
                if(beanList.size()==0){
                    shopping_empey.setVisibility(View.VISIBLE);
                }else {
                    shopping_empey.setVisibility(View.GONE);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                dismissLoading();
                shopping_empey.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Asks the server to change one cart line's quantity; countSub is "1" from the add button and
     * "0" from the reduce button. The loading dialog stays up until getAddShoppingCarData
     * finishes, or is closed here on a non-"00" status or on failure.
     */
    private void edittoshoppingcart(String shoppingcartid,String countSub){
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("memberid",SPHelper.getLoginData().getData().getMemberid());
        params.add("shoppingcartid",shoppingcartid);
        params.add("addorsub",countSub);//是否加1
        showLoading("处理中",this);
        HttpUtils.getInstance().method("EditToShoppingCart").params(params).executePost("https://api.mall.example/Api/Mall.ashx?action=", new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                ResponseResult responseResult = GsonUtil.GsonToBean(result, ResponseResult.class);
                // The local count is not changed here; the new value arrives with the refetch.
                if("00".equals(responseResult.getStatus())){
                    //修改数量
                    getAddShoppingCarData();
                }else {
                    dismissLoading();
                }
            }

            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                dismissLoading();
            }
        });
    }

    /**
     * Deletes one cart line on the server. On a "00" status it removes every local entry with that
     * cart id and then refetches to refresh the counts, the list and the total. On failure or any
     * other status the list is left untouched.
     */
    private void delshoppingcart(String shoppingcartid) {
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("memberid",SPHelper.getLoginData().getData().getMemberid());
        params.add("shoppingcartid",shoppingcartid);
        HttpUtils.getInstance().method("DelShoppingCart").params(params).executePost("https://api.mall.example/Api/Mall.ashx?action=", new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                ResponseResult responseResult = GsonUtil.GsonToBean(result, ResponseResult.class);
                if("00".equals(responseResult.getStatus())){
                    // An iterator is used so entries can be removed while walking the list without
                    // a ConcurrentModificationException.
                    Iterator<ShoppingCarResponse.DataBean.ShoppingcartinfoentityBean> iterator = beanList.iterator();
                    while (iterator.hasNext()){
                        ShoppingCarResponse.DataBean.ShoppingcartinfoentityBean next = iterator.next();
                        if(next.getShoppingcartid().equals(shoppingcartid)){
                            iterator.remove();
                        }
                    }
                    // notifyDataSetChanged is only called inside the refetch, so the removed row
                    // leaves the screen once that request succeeds.
                    getAddShoppingCarData();
                }
            }

            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
            }
        });
    }

    /**
     * The static lists are emptied first so that items and selections from an earlier instance do
     * not show up in this one.
     */
    private void initShoppingCarAdapter() {
        beanList.clear();
        beanListChoosed.clear();
        shoppingCarAdapter = new ShoppingCarAdapter(beanList);
        swipeRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(ShoppingCarActivity.this);
                deleteItem.setText("删除");
                deleteItem.setTextSize(15);// 当前文本中内容的尺寸大小
                deleteItem.setWidth(CommonUtil.dip2px(50,ShoppingCarActivity.this));
                deleteItem.setTextColorResource(R.color.white);// 文字颜色
                deleteItem.setBackgroundColorResource(R.color.cFC3D42);
                deleteItem.setHeight(CommonUtil.dip2px(96,ShoppingCarActivity.this));
                swipeRightMenu.addMenuItem(deleteItem);
            }
        };
        swipeRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        // 菜单点击监听。
        OnItemMenuClickListener mItemMenuClickListener = new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge swipeMenuBridge, int position) {
                // The menu is closed before the request; position indexes beanList, which the
                // adapter displays in the same order.
                swipeMenuBridge.closeMenu();
                delshoppingcart(beanList.get(position).getShoppingcartid());
            }
        };
        swipeRecyclerView.setOnItemMenuClickListener(mItemMenuClickListener);
        GridItemDecoration gridItemDecoration = new GridItemDecoration.Builder(this)
                .setHorizontalSpan(R.dimen.common_vew_column_padding)
                .setColorResource(R.color.cDEDEDE)
                .setShowLastLine(false)
                .build();
        swipeRecyclerView.addItemDecoration(gridItemDecoration);
        swipeRecyclerView.setAdapter(shoppingCarAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The tapped view is a layout that wraps the checkbox, so the box is toggled by hand and
        // then every item is selected or cleared to match it.
        if (v.getId() == R.id.llCheckBox) {//全选
            checkBox.setChecked(!checkBox.isChecked());
            if (checkBox.isChecked()) {
                resetCheckboxAll();
            } else {
                resetCheckboxNomal();
            }
        }else if(v.getId() == R.id.llBuyAtOnce){
            // beanListChoosed is current only because every selection change calls
            // getChoosedMoney.
            if(beanListChoosed.size()==0){
                showToast("请选择商品");
                return;
            }
            Intent intent = new Intent(this, OrderConfirmActivity.class);
            // Only the shopType extra is passed; the chosen items are not put into the intent.
            intent.putExtra("shopType","2");
            startActivity(intent);
        }
    }

    private void resetCheckboxNomal() {
        for (int i = 0;i<beanList.size();i++){
            beanList.get(i).setChoose(false);
        }
        shoppingCarAdapter.notifyDataSetChanged();
        tvAllMoney.setText(String.format("总计：￥%s", getChoosedMoney()));
    }

    private void resetCheckboxAll() {
        for (int i = 0;i<beanList.size();i++){
            beanList.get(i).setChoose(true);
        }
        shoppingCarAdapter.notifyDataSetChanged();
        tvAllMoney.setText(String.format("总计：￥%s", getChoosedMoney()));
    }

    /**
     * Toggles only the item at clickindex; an index outside the list matches no step of the loop,
     * so only the redraw and the total run.
     */
    private void resetCheckbox(int clickindex) {
        for (int index = 0;index<beanList.size();index++){
            if(clickindex==index){
                beanList.get(clickindex).setChoose(!beanList.get(clickindex).isChoose());
            }
        }
        shoppingCarAdapter.notifyDataSetChanged();
        tvAllMoney.setText(String.format("总计：￥%s", getChoosedMoney()));
    }

    /**
     * Sums the selected lines in integer cents, so fractional prices are added as whole numbers.
     * Example: price "12.5" and count "3" give 1250*3 = 3750 cents, and 3750/100.0 = 37.5 is
     * passed to getDoubleDigit for display. Counts must be integer strings and prices numeric, or
     * the parse throws.
     */
    private String getChoosedMoney(){
        beanListChoosed.clear();
        int money = 0 ;
        for (ShoppingCarResponse.DataBean.ShoppingcartinfoentityBean bean : beanList) {
            if(bean.isChoose()){
                int count = Integer.valueOf(bean.getProductcount());
                int priceCents = Math.round(Float.valueOf(bean.getShoppingcartmoney()) * 100); //分
                money += priceCents *count ;
                beanListChoosed.add(bean);
            }
        }
        // With nothing selected the header checkbox is cleared; this method never sets it, even
        // when every item is selected.
        if(beanListChoosed.size()==0){
            checkBox.setChecked(false);
        }
        return CommonUtil.getDoubleDigit(String.valueOf(money / 100.0));
    }

    class ShoppingCarAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder,ShoppingCarResponse.DataBean.ShoppingcartinfoentityBean>{
        public ShoppingCarAdapter(List<ShoppingCarResponse.DataBean.ShoppingcartinfoentityBean> data) {
            super(data);
        }

        @Override
        public BaseRecyclerViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.item_shopping_car, parent, false);
            return new ShoppingCarViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, ShoppingCarResponse.DataBean.ShoppingcartinfoentityBean data) {
            ShoppingCarViewHolder shoppingCarViewHolder = (ShoppingCarViewHolder) holder;
            shoppingCarViewHolder.tvProductname.setText(data.getProductname());
            shoppingCarViewHolder.tvMallPrice.setText(String.format("¥%s", data.getShoppingcartmoney()));
            GlideUtils.showImgNoGlideCache2(App.getCurActivity(), data.getProductimage(), shoppingCarViewHolder.ivProductImg, R.mipmap.load_default);
            // The count is shown as the server's string; it changes on screen only when a refetch
            // causes a rebind.
            shoppingCarViewHolder.tvCount.setText(data.getProductcount());
            shoppingCarViewHolder.checkBox.setChecked(data.isChoose());
            // Listeners are set again on each bind and replace those left by a previous item in
            // this recycled holder; the add and reduce taps send the bound item's cart id.
            shoppingCarViewHolder.tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edittoshoppingcart(data.getShoppingcartid(),"1");
                }
            });
            shoppingCarViewHolder.tvReduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edittoshoppingcart(data.getShoppingcartid(),"0");
                }
            });
            shoppingCarViewHolder.llCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position this row was bound with; every selection change calls
                    // notifyDataSetChanged, so rows are rebound and the value stays current.
                    resetCheckbox(position);
                }
            });
        }

        class ShoppingCarViewHolder extends BaseRecyclerViewHolder{
            @Inject(R.id.llCheckBox)
            LinearLayout llCheckBox;
            @Inject(R.id.checkBox)
            CheckBox checkBox;
            @Inject(R.id.ivProductImg)
            ImageView ivProductImg;
            @Inject(R.id.tvProductname)
            TextView tvProductname;
            @Inject(R.id.tvMallPrice)
            TextView tvMallPrice;
            @Inject(R.id.tvAdd)
            TextView tvAdd;
            @Inject(R.id.tvCount)
            TextView tvCount;
            @Inject(R.id.tvReduce)
            TextView tvReduce;
            public ShoppingCarViewHolder(View itemView) {
                super(itemView);
                // Fills the @Inject fields from itemView by their view ids before onBindViewHolder
                // reads them.
                InjectUtil.injectObjectFields(this,itemView);
            }
        }
    }
}
