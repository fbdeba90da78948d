/*
 * Shows a two-column grid of mall products for one product type and opens a product's detail page
 * when an item is tapped. initMallAdapter wires the grid once at creation and hands the adapter
 * the beanList instance. getProductInfoByType later posts a request and refills that same list in
 * place, so the adapter shows the new items after notifyDataSetChanged. showEmpty and showHasData
 * switch between the empty-state view and the grid. A tap checks network and login before it
 * navigates.
 */
package com.minevo.arepay.ui.mall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minevo.arepay.LoginActivity;
import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseFragment;
import com.minevo.arepay.glide.GlideApp;
import com.minevo.arepay.glide.MyGlideUrl;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.MallResponse;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.SysUtil;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.arepay.widget.GridItemDecoration;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProductsFragment extends BaseFragment {

    @Inject(R.id.recycleMall)
    RecyclerView recycleMall;
    public MallAdapter mallAdapter;
    /**
     * Backing list handed to MallAdapter; it is only cleared and refilled, never reassigned, so
     * the adapter keeps pointing at the current data.
     */
    List<MallResponse.DataBean.ProductinfoBean> beanList;
    @Inject(R.id.state_empty_product)
    RelativeLayout rlEmptyView;

    GridLayoutManager gridLayoutManager;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_products);
    }

    @Override
    protected void onSetListener() {

    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        initMallAdapter();
    }

    /**
     * Posts GetProductInfoByType with the given type id and the logged-in member id. It must run
     * after afterOnCreate, since the callbacks use beanList and mallAdapter, which are created in
     * initMallAdapter.
     */
    public void getProductInfoByType(String producttypeid){
        String memberid = "";
        // If no login data is stored or any step of the chain throws, memberid stays the empty
        // string and the request is still sent.
        try {
            memberid = SPHelper.getLoginData().getData().getMemberid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtils.RequestParam params = new HttpUtils.RequestParam();
        params.add("memberid",memberid);
        params.add("producttypeid", producttypeid);
        HttpUtils.getInstance().method("GetProductInfoByType").params(params).executePost("https://api.mall.example/Api/Mall.ashx?action=", new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                try {
                    MallResponse mallResponse = GsonUtil.GsonToBean(result, MallResponse.class);
                    // The list is replaced rather than appended to, so repeated calls for
                    // different types never mix products.
                    beanList.clear();
                    beanList.addAll(mallResponse.getData().getProductinfo());
                    mallAdapter.notifyDataSetChanged();
                    if(beanList.size()==0){
                        showEmpty();
                    }else {
                        showHasData();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    mallAdapter.notifyDataSetChanged();
                    showEmpty();
                }
            }

            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                // On a network failure the previous list is kept, and the view matches whatever it
                // still holds.
                if(beanList.size()==0){
                    showEmpty();
                }else {
                    showHasData();
                }
            }
        });
    }

    /**
     * Hides the empty view and gives the grid 8dp side margins; showEmpty removes the margins
     * again.
     */
    private void showHasData() {
        rlEmptyView.setVisibility(View.GONE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        int leftMargin = CommonUtil.dip2px(8, getActivity());
        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = leftMargin;
        recycleMall.setLayoutParams(layoutParams);
    }

    private void showEmpty() {
        rlEmptyView.setVisibility(View.VISIBLE);
        recycleMall.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void initMallAdapter(){
        beanList = new ArrayList<>() ;
        mallAdapter = new MallAdapter(beanList);
        mallAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, long id) {
                // requireNonNull throws if the fragment is detached when the click arrives.
                if (!SysUtil.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                    showToast("请检查网络设置");
                    return;
                }
                String memberid = "";
                try {
                    memberid = SPHelper.getLoginData().getData().getMemberid();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty member id means no usable login, so the login screen opens with request
                // code 100 instead of the detail page.
                if (TextUtils.isEmpty(memberid)) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 100);
                }else {
                    Intent intent = new Intent(getActivity(), DetailProductActivity.class);
                    // position indexes beanList directly, which works because the adapter shows
                    // that list in the same order.
                    intent.putExtra("productid",beanList.get(position).getProductid());
                    startActivity(intent);
                }
            }
        });
        // The column count of 2 is also assumed by the image width calculation in
        // createViewHolder.
        recycleMall.setLayoutManager(gridLayoutManager = new GridLayoutManager(getActivity(),2));
        GridItemDecoration gridItemDecoration = new GridItemDecoration.Builder(Objects.requireNonNull(getActivity()))
                .setHorizontalSpan(R.dimen.padding_8)
                .setVerticalSpan(R.dimen.padding_8)
                .setColorResource(R.color.white)
                .setShowLastLine(true)
                .setShowTop(false)
                .build();
        recycleMall.addItemDecoration(gridItemDecoration);
        recycleMall.setAdapter(mallAdapter);
    }

    class MallAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder,MallResponse.DataBean.ProductinfoBean>{
        /**
         * Screen width in pixels, read once when the adapter is built and used to size every item
         * image.
         */
        private int width;
        public MallAdapter(List<MallResponse.DataBean.ProductinfoBean> data){
            super(data);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            width = displayMetrics.widthPixels ;
        }

        @Override
        public BaseRecyclerViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
            View view = layoutInflater.inflate(R.layout.item_home_mall, parent, false);
            ImageView ivMallImg = view.findViewById(R.id.ivMallImg);
            ViewGroup.LayoutParams paramsView = ivMallImg.getLayoutParams();
            // The image width is the screen width minus three 8dp gaps, split across two columns,
            // and the height keeps a 318:220 ratio using integer math. Example: a width of 1080
            // and dip2px(8) returning 24 give (1080-72)/2 = 504 wide and 504*220/318 = 348 high.
            paramsView.width = (width - 3*CommonUtil.dip2px(8,getActivity()))/2 ;
            paramsView.height = paramsView.width * 220/318 ;
            ivMallImg.setLayoutParams(paramsView);
            return new MallViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, MallResponse.DataBean.ProductinfoBean data) {
            // Any exception while binding is printed and swallowed, so a bad item leaves its cell
            // partly filled instead of stopping the list.
            try {
                MallViewHolder viewHolder = (MallViewHolder) holder;
                viewHolder.tvProductname.setText(data.getProductname());
                viewHolder.tvMallPrice.setText(String.format("¥%s", data.getProductprice()));
                // Loads the image as a bitmap behind a placeholder, caches only the decoded
                // resource on disk, and requests high priority.
                GlideApp.with(getActivity())
                        .asBitmap()
                        .placeholder(R.mipmap.load_default)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .priority(Priority.HIGH)
                        .load(new MyGlideUrl(data.getProductpicture()))
                        .into(viewHolder.ivMallImg);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        class MallViewHolder extends BaseRecyclerViewHolder{
            @Inject(R.id.ivMallImg)
            ImageView ivMallImg ;
            @Inject(R.id.tvMallPrice)
            TextView tvMallPrice ;
            @Inject(R.id.tvProductname)
            TextView tvProductname ;
            public MallViewHolder(View itemView) {
                super(itemView);
                // Fills the @Inject fields from itemView by their view ids; this must happen
                // before onBindViewHolder reads them.
                InjectUtil.injectObjectFields(this,itemView);
            }
        }
    }
}
