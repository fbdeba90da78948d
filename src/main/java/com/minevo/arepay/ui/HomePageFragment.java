/*
 * Home tab fragment with a grid of shortcut entries above a two-column product list loaded from a
 * mall endpoint. Every shortcut tap passes the same gates in onClick (login, stored member status,
 * identity verification and a quick-click check) before opening its screen. Web-backed entries
 * also need a network connection and take their URLs from the stored member status. Products are
 * fetched in afterOnCreate into beanList, which the adapter shares, so the list is refilled in
 * place and redrawn with notifyDataSetChanged. upDateGrade swaps the help and VIP icons by member
 * grade.
 */
package com.minevo.arepay.ui;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minevo.arepay.HomeTabActivity;
import com.minevo.arepay.LoginActivity;
import com.minevo.arepay.R;
import com.minevo.arepay.WebViewActivity;
import com.minevo.arepay.base.BaseFragment;
import com.minevo.arepay.glide.GlideApp;
import com.minevo.arepay.glide.MyGlideUrl;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.MallResponse;
import com.minevo.arepay.ui.bindcard.CardListActivity;
import com.minevo.arepay.ui.fancehelp.FinanceActivity;
import com.minevo.arepay.ui.identify.merchant.MerStateActivity;
import com.minevo.arepay.ui.lowerlevel.LowerLevelListActivity;
import com.minevo.arepay.ui.mall.DetailProductActivity;
import com.minevo.arepay.ui.vip.VipUpgradeActivity;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.QuickClickUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.SysUtil;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.arepay.widget.GridItemDecoration;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HomePageFragment extends BaseFragment {
    public static final String TAG = HomePageFragment.class.getSimpleName();
    @Inject(R.id.tvIdentifyMerChant)
    TextView tvIdentifyMerChant;
    @Inject(R.id.tvQrcodePay)
    TextView tvQrcodePay;
    @Inject(R.id.tvBankCard)
    TextView tvBankCard;
    @Inject(R.id.rlBuyVip)
    TextView rlBuyVip;
    @Inject(R.id.rlApplyCard)
    TextView rlApplyCard;
    @Inject(R.id.imgHelp)
    ImageView imgHelp;
    @Inject(R.id.imgNewGuide)
    TextView imgNewGuide;
    @Inject(R.id.imgMineFriend)
    TextView imgMineFriend;
    @Inject(R.id.imgBuyVip)
    ImageView imgBuyVip;
    @Inject(R.id.mallRecycle)
    RecyclerView mallRecycle;
    @Inject(R.id.rlEvaluateurl)
    TextView rlEvaluateurl;
    @Inject(R.id.rlExchangeurl)
    TextView rlExchangeurl;
    @Inject(R.id.state_empty_product)
    RelativeLayout rlEmptyView;
    @Inject(R.id.llAboutCredit)
    LinearLayout llAboutCredit;
    /**
     * Member id cached from the stored login data; an empty value means logged out. Taps and
     * product clicks read it again, but onResume and the product request use this cached value.
     */
    String memberid = "";
    Intent intent = null;
    /**
     * Backing list passed to MallAdapter by reference. getProductInfoByType refills this same
     * instance, and item clicks index into it by position.
     */
    List<MallResponse.DataBean.ProductinfoBean> beanList;
    MallAdapter mallAdapter;// 商城商品适配器
    GridLayoutManager gridLayoutManager;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.fragment_home);
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // The help icon starts hidden; only upDateGrade makes it visible.
        imgHelp.setVisibility(View.GONE);
        // If reading the login data throws, the user is treated as logged out and the credit block
        // is hidden. The finally block still builds the adapter and requests products, in that
        // case with an empty memberid.
        try {
            memberid = SPHelper.getLoginData().getData().getMemberid();
        } catch (Exception e) {
            memberid = "";
            llAboutCredit.setVisibility(View.GONE);
        } finally {
            initMallAdapter();
            mallRecycle.hasNestedScrollingParent();
            mallRecycle.hasFixedSize();
            getProductInfoByType();
        }

    }

    /**
     * 根据会员等级，显示金融助手图标
     */
    public void upDateGrade(String grade) {
        // The null check skips the update while the views are unbound. Grade 00 or an empty string
        // counts as non-member: the help icon and credit block are hidden and the VIP purchase
        // icon is shown. Any other value, including null, gives the member layout.
        if (imgHelp != null) {
            if ("00".equals(grade) || "".equals(grade)) {
                imgHelp.setVisibility(View.GONE);
                imgBuyVip.setVisibility(View.VISIBLE);
                llAboutCredit.setVisibility(View.GONE);
            } else {
                imgHelp.setVisibility(View.VISIBLE);
                imgBuyVip.setVisibility(View.GONE);
                llAboutCredit.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 需要显示登录且未登录时，跳转到登录页面
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Posted on a view with a 300 ms delay, so it runs on the main thread after resume.
            // Login opens only while HomeTabActivity.showLogin is set and the cached memberid is
            // empty. Clearing the flag means it opens once per setting. The try catches the
            // failure if imgHelp is unbound.
            imgHelp.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (HomeTabActivity.showLogin && CommonUtil.isEmpty(memberid)) {
                        intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, 100);
                        HomeTabActivity.showLogin = false;
                    }
                }
            }, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSetListener() {
        tvIdentifyMerChant.setOnClickListener(this);
        tvQrcodePay.setOnClickListener(this);
        tvBankCard.setOnClickListener(this);
        rlBuyVip.setOnClickListener(this);
        rlApplyCard.setOnClickListener(this);
        imgHelp.setOnClickListener(this);
        imgBuyVip.setOnClickListener(this);
        imgNewGuide.setOnClickListener(this);
        imgMineFriend.setOnClickListener(this);
        rlEvaluateurl.setOnClickListener(this);
        rlExchangeurl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            // Login is read on every tap, so a login made after the fragment was created is picked
            // up. If the read fails, the user counts as logged out and login opens with request
            // code 100.
            memberid = SPHelper.getLoginData().getData().getMemberid();
        } catch (Exception e) {
            memberid = "";
        }
        if (CommonUtil.isEmpty(memberid)) {
            intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, 100);
            return;
        }
        // Until the member status is stored (it comes with login and the tab's resume), a tap does
        // nothing.
        if (SPHelper.getMerstatusData() == null) return;
        //未认证时弹出认证提示框
        if ("0".equals(SPHelper.getMerstatusData().getData().getAuthstatus())) {
            ((HomeTabActivity) Objects.requireNonNull(getActivity())).showConfirmIdentifyDialog();
            return;
        }
        // A tap goes on only when QuickClickUtil.isFastClick returns true. This check runs after
        // the login and status gates, so their prompts are not throttled.
        if (!QuickClickUtil.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.tvIdentifyMerChant:
                intent = new Intent(getActivity(), MerStateActivity.class);
                startActivity(intent);
                break;
            case R.id.tvQrcodePay:
                intent = new Intent(getActivity(), UnionPayActivity.class);
                startActivity(intent);
                break;
            case R.id.tvBankCard:
                intent = new Intent(getActivity(), CardListActivity.class);
                startActivity(intent);
                break;
            // The VIP icon and the VIP row both open the same upgrade screen.
            case R.id.imgBuyVip:
            case R.id.rlBuyVip:
                intent = new Intent(getActivity(), VipUpgradeActivity.class);
                startActivity(intent);
                break;
            case R.id.rlApplyCard:
                // Web-backed entries check the network first. Each reads its URL from the stored
                // member status at tap time and passes it, with a title, as the url and title
                // extras to WebViewActivity.
                if (SysUtil.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", SPHelper.getMerstatusData().getData().getNetapplyurl());
                    intent.putExtra("title", "在线申卡");
                    startActivity(intent);
                } else
                    showToast("请检查网络设置");
                break;
            case R.id.imgHelp:
                // The finance helper also needs a network connection, but it opens its own
                // activity with no extras.
                if (SysUtil.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                    intent = new Intent(getActivity(), FinanceActivity.class);
                    startActivity(intent);
                } else
                    showToast("请检查网络设置");
                break;
            case R.id.imgNewGuide:
                intent = new Intent(getActivity(), SuperImgActivity.class);
                startActivity(intent);
                break;
            case R.id.imgMineFriend:
                intent = new Intent(getActivity(), LowerLevelListActivity.class);
                startActivity(intent);
                break;
            case R.id.rlEvaluateurl:
                if (SysUtil.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", SPHelper.getMerstatusData().getData().getEvaluateurl());
                    intent.putExtra("title", "信用卡测评");
                    startActivity(intent);
                } else
                    showToast("请检查网络设置");
                break;
            case R.id.rlExchangeurl:
                if (SysUtil.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", SPHelper.getMerstatusData().getData().getExchangeurl());
                    intent.putExtra("title", "积分兑换");
                    startActivity(intent);
                } else
                    showToast("请检查网络设置");
                break;
        }
    }

    /**
     * Creates beanList and the adapter once. Later loads change the list rather than replace it,
     * so the adapter keeps seeing the same data.
     */
    private void initMallAdapter() {
        beanList = new ArrayList<>();
        mallAdapter = new MallAdapter(beanList);
        mallAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                //跳转到商品详细页面
                if (!SysUtil.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                    showToast("请检查网络设置");
                    return;
                }
                // This local read shadows the field, so a login finished since the last tap is
                // picked up. A logged-in user opens the product detail with the tapped item's
                // productid; otherwise login opens with request code 100.
                String memberid = "";
                try {
                    memberid = SPHelper.getLoginData().getData().getMemberid();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(memberid)) {
                    Intent intent = new Intent(getActivity(), DetailProductActivity.class);
                    intent.putExtra("productid", beanList.get(position).getProductid());
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 100);
            }
        });
        // Two columns; the cell width math in MallAdapter.createViewHolder assumes this count.
        mallRecycle.setLayoutManager(gridLayoutManager = new GridLayoutManager(getActivity(), 2));
        // Spans come from the padding_8 dimension, and createViewHolder subtracts three 8 dp gaps
        // per row to fit two cells.
        GridItemDecoration decoration = new GridItemDecoration.Builder(Objects.requireNonNull(getActivity()))
                .setVerticalSpan(R.dimen.padding_8)
                .setHorizontalSpan(R.dimen.padding_8)
                .setColorResource(R.color.white)
                .setShowLastLine(true)
                .setShowTop(false)
                .build();
        mallRecycle.addItemDecoration(decoration);
        mallRecycle.setAdapter(mallAdapter);
    }

    /**
     * 获取商城商品
     */
    public void getProductInfoByType() {
        // Posts GetMallHomePageInfo with the cached memberid to a mall endpoint URL passed
        // explicitly to executePost.
        HttpUtils.RequestParam param = new HttpUtils.RequestParam();
        param.add("memberid", memberid);
        HttpUtils.getInstance().method("GetMallHomePageInfo").params(param).executePost("https://api.mall.example/Api/Mall.ashx?action=", new HttpUtils.HttpListener() {
            @Override
            public void onHttpSuccess(String bodyString) {
                super.onHttpSuccess(bodyString);
                try {
                    // A parsed reply clears and refills the list, and the size then decides
                    // between the empty view and the product view. If parsing throws, or the
                    // product list is null, the catch redraws whatever the list holds and shows
                    // the empty view regardless.
                    MallResponse response = GsonUtil.GsonToBean(bodyString, MallResponse.class);
                    beanList.clear();
                    beanList.addAll(response.getData().getProductinfo());
                    mallAdapter.notifyDataSetChanged();
                    if (beanList.size() == 0) {
                        showEmpty();
                    } else
                        showHasData();
                } catch (Exception e) {
                    e.printStackTrace();
                    mallAdapter.notifyDataSetChanged();
                    showEmpty();
                }
            }

            @Override
            public void onException(Throwable e) {
                // A transport failure leaves existing items in place and picks the view from the
                // current size, so a failed refresh after a good one keeps showing products.
                super.onException(e);
                if (beanList.size() == 0)
                    showEmpty();
                else
                    showHasData();
            }
        });
    }

    private void showHasData() {
        rlEmptyView.setVisibility(View.GONE);
        // The 6dp top margin is used only when items are present; showEmpty resets it to 0.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = CommonUtil.dip2px(6, getActivity());
        mallRecycle.setLayoutParams(params);
    }

    private void showEmpty() {
        rlEmptyView.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mallRecycle.setLayoutParams(params);
    }

    class MallAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, MallResponse.DataBean.ProductinfoBean> {

        /**
         * Screen width in pixels, captured once in the constructor.
         */
        private int width;

        @Override
        public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_home_mall, parent, false);
            ImageView ivMallImg = view.findViewById(R.id.ivMallImg);
            ViewGroup.LayoutParams params = ivMallImg.getLayoutParams();
            // Two cells share the width minus three 8 dp gaps, and the height keeps a 220:318
            // ratio. At 1080 px wide, if 8 dp converts to 24 px, the width is (1080 - 72) / 2 =
            // 504 and the height is 504 * 220 / 318 = 348 after integer division.
            params.width = (width - CommonUtil.dip2px(8, getActivity()) * 3) / 2;
            params.height = params.width * 220 / 318;
            ivMallImg.setLayoutParams(params);
            return new MallViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerViewHolder viewHolder, int realPosition, MallResponse.DataBean.ProductinfoBean bean) {
            try {
                // The cast holds because createViewHolder returns a MallViewHolder in every case.
                // Bind errors are caught, so one bad item does not break the list.
                MallViewHolder holder = (MallViewHolder) viewHolder;
                holder.tvProductname.setText(bean.getProductname());
                // The price gets a ¥ prefix, so 99.00 shows as ¥99.00.
                holder.tvMallPrice.setText(String.format("¥%s", bean.getProductprice()));
                //图片加载，磁盘缓存
                GlideApp.with(getActivity()).asBitmap()
                        .placeholder(R.mipmap.load_default)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).priority(Priority.HIGH)
                        .load(new MyGlideUrl(bean.getProductpicture()))
                        .into(holder.ivMallImg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        class MallViewHolder extends BaseRecyclerViewHolder {
            @Inject(R.id.tvMallPrice)
            TextView tvMallPrice;
            @Inject(R.id.tvProductname)
            TextView tvProductname;
            @Inject(R.id.ivMallImg)
            ImageView ivMallImg;

            public MallViewHolder(View itemView) {
                super(itemView);
                // Fills the @Inject fields from itemView; onBindViewHolder uses them without null
                // checks.
                InjectUtil.injectObjectFields(this, itemView);
            }
        }

        /**
         * The fragment must be attached here, because requireNonNull throws when getActivity is
         * null. So initMallAdapter has to run while the fragment has its activity.
         */
        public MallAdapter(List<MallResponse.DataBean.ProductinfoBean> list) {
            super(list);
            DisplayMetrics dm = new DisplayMetrics();
            Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
        }

    }
}
