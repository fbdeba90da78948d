/*
 * Builds the mall home tab from one POST: its slide pictures fill a looping banner with indicator
 * dots, and its product types become sliding tabs over a pager of product fragments. afterOnCreate
 * reads the member id once and starts that request. The success callback stores the parsed
 * response, fills the banner list, then calls initBanner and initTitles in that order. The tab and
 * pager listeners share the stored response and use an index into it to load a type's products.
 * Each resume refreshes the floating cart icon's badge with the summed item count, or hides the
 * icon when there is no member id.
 */
package com.minevo.arepay.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minevo.arepay.LoginActivity;
import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseFragment;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.MallResponse;
import com.minevo.arepay.response.ShoppingCarResponse;
import com.minevo.arepay.ui.mall.ProductsFragment;
import com.minevo.arepay.ui.mall.ShoppingCarActivity;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.SysUtil;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.widget.DragImageView;
import com.minevo.arepay.widget.banner.BannerAdapter;
import com.minevo.arepay.widget.banner.BannerBean;
import com.minevo.arepay.widget.banner.BannerView;
import com.minevo.segment.OnTabSelectListener;
import com.minevo.segment.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MallFirstFragment extends BaseFragment {
    private BannerAdapter mAdapter;
    /**
     * Member id read once in afterOnCreate, or empty when no login data could be read; onResume
     * and getMallData both use this stored value.
     */
    String memberid = "";
    @Inject(R.id.bannerView)
    private BannerView bannerview;
    @Inject(R.id.llPoints)
    LinearLayout llPoints;
    @Inject(R.id.slidingTabLayout)
    SlidingTabLayout slidingTabLayout;
    @Inject(R.id.vp)
    ViewPager vp;
    @Inject(R.id.ivShoppingCar)
    DragImageView ivShoppingCar;
    @Inject(R.id.llMallEmpty)
    LinearLayout llMallEmpty;


    String[] mTitles = null;
    private ProductsFragment productsFragment;
    ArrayList<Fragment> productsFragments;
    /**
     * Banner items from the home-page response; initBanner builds one indicator dot per item, and
     * its size is the modulus in the banner page listener.
     */
    private List<BannerBean> arr = new ArrayList<>();
    /**
     * Index of the dot currently drawn as selected; starts at 0 to match the first dot, which
     * initBanner draws selected.
     */
    private int lastPosition = 0;

    /**
     * Sum of product counts across cart entries, reset before each recount so that repeated
     * resumes don't keep adding to it.
     */
    private int totalCount = 0;
    @Override
    protected void onSetContentView() {

        setContentView(R.layout.fragment_mall_first);
    }


    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        try {
            // Any failure along this chain, such as having no stored login, leaves the member id
            // empty, and the home-page request is still sent with it.
            memberid = SPHelper.getLoginData().getData().getMemberid();
        } catch (Exception e) {
            memberid = "";
        }

        getMallData(memberid);

    }


    @Override
    public void onResume() {
        super.onResume();

        // Uses the id stored at creation rather than a fresh read, so a login made later isn't
        // picked up here while this value stays empty.
        if (TextUtils.isEmpty(memberid)) {
                ivShoppingCar.setVisibility(View.GONE);
        } else {
            getShoppingCarData(memberid);
        }


    }


    public void upDateNetState() {

        try {
            // The null check covers calls made before the views are injected; requireNonNull
            // throws when there is no activity, and that exception is only printed, leaving the
            // view as it was.
            if (llMallEmpty != null) {
                llMallEmpty.setVisibility(SysUtil.isNetworkAvailable(Objects.requireNonNull(getActivity()))? View.GONE:View.VISIBLE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onSetListener() {
        ivShoppingCar.setListener(new DragImageView.Listener() {
            @Override
            public void onClickListener() {
                super.onClickListener();
                // Login state is read again at tap time rather than taken from the stored member
                // id, so a login made after creation takes the cart path.
                if (TextUtils.isEmpty(SPHelper.getLoginData().getData().getMemberid())) {

                    Intent intent = new Intent(getActivity(), LoginActivity.class);

                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(getActivity(), ShoppingCarActivity.class);


                    startActivity(intent);
                }

            }
        });
    }

    /**
     * Parsed home-page response, set in getMallData's success callback before initTitles runs. The
     * tab and pager listeners index its product types by the same position as productsFragments.
     */
    MallResponse mallResponse;


    private void initBanner() {
        int BANNER_CIRCLE_POINT_SIZE = 6;//每个圆点的直径为6dp
        LinearLayout.LayoutParams selectParams;
        LinearLayout.LayoutParams normalParams;
        // After dip2px each dot is 6 dp square; normalParams, which lays out every dot below, adds
        // a 6 dp left margin, so neighbouring dots sit one diameter apart.
        selectParams = new LinearLayout.LayoutParams(CommonUtil.dip2px(BANNER_CIRCLE_POINT_SIZE, getActivity()), CommonUtil.dip2px(BANNER_CIRCLE_POINT_SIZE, getActivity()));
        normalParams = new LinearLayout.LayoutParams(CommonUtil.dip2px(BANNER_CIRCLE_POINT_SIZE, getActivity()), CommonUtil.dip2px(BANNER_CIRCLE_POINT_SIZE, getActivity()));
        selectParams.leftMargin = 0;
        normalParams.leftMargin = CommonUtil.dip2px(BANNER_CIRCLE_POINT_SIZE, getActivity());

        //指示圆点，用于标识 Banner 轮播当前的位置
        for (int i = 0; i < arr.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            // Only the first dot starts with the selected drawable, which matches lastPosition
            // starting at 0.
            if (i == 0) {
                imageView.setBackground(getResources().getDrawable(R.drawable.shape_indicator_selected));
                imageView.setLayoutParams(normalParams);
            } else {
                imageView.setBackground(getResources().getDrawable(R.drawable.shape_indicator_nomal));
                imageView.setLayoutParams(normalParams);
            }
            llPoints.addView(imageView);
        }
        // The adapter is built with 2 as its second argument, stored in mAdapter, and then given
        // the banner items.
        bannerview.setAdapter(mAdapter = new BannerAdapter(getActivity(), 2));
        bannerview.setAdapter(mAdapter);
        mAdapter.setData(arr);

        bannerview.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override   //此方法有三个参数，位置position，位置偏移的百分比positionOffset，位置偏移像素值positionOffsetPixels
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                try {
                    // Page indices can exceed the banner count, so the modulo maps them onto a
                    // dot: with 3 banners, page 4 gives dot 1. An empty banner list makes this
                    // divide by zero, and the catch absorbs it.
                    int newPosition = i % arr.size();//ViewPager页面选择的方法，参数为当前选中的位置
                    // Skipping an unchanged position avoids clearing the same dot right after
                    // lighting it.
                    if (lastPosition == newPosition) {
                        return;
                    }
                    // The new dot is lit before the old one is cleared; lastPosition then advances
                    // so the next selection clears this dot.
                    llPoints.getChildAt(newPosition).setBackground(llPoints.getContext().getResources().getDrawable(R.drawable.shape_indicator_selected));//根据position更新指示点
                    llPoints.getChildAt(lastPosition).setBackground(llPoints.getContext().getResources().getDrawable(R.drawable.shape_indicator_nomal));//将上一个点设为未选择
                    lastPosition = newPosition;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override   //ViewPager页面滚动状态改变的方法，参数state有三种状态
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The banner view's position is reset to 1 only when there are three or more banners; with
        // fewer, its start position is left as it is.
        if (arr.size() >= 3) {
            bannerview.resetCurrentPosition(1);
        }


    }

    private void initTitles(ArrayList<String> mTitles_list) {
        // One ProductsFragment is built per title, in the response's order, so tab, fragment and
        // product-type indices all match; the productsFragment field ends up holding the last one
        // created.
        productsFragments = new ArrayList<>();
        mTitles = new String[mTitles_list.size()];
        for (int i = 0; i < mTitles_list.size(); i++) {
            productsFragment = new ProductsFragment();
            productsFragments.add(productsFragment);
            mTitles[i] = mTitles_list.get(i);
        }

        slidingTabLayout.setViewPager(vp, mTitles, getActivity(), productsFragments);
        slidingTabLayout.setIndicatorCornerRadius(5);
        // The listeners are registered after this call, so the first type's products are requested
        // directly; with no product types, get(0) throws and getMallData's catch stops the rest of
        // the setup.
        slidingTabLayout.setCurrentTab(0);//默认显示第一个
        ((ProductsFragment) productsFragments.get(0)).getProductInfoByType(mallResponse.getData().getProducttypeinfo().get(0).getProducttypeid());

        // Tab taps and pager swipes both call getProductInfoByType with the type id at the
        // selected index.
        slidingTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

                ((ProductsFragment) productsFragments.get(position)).getProductInfoByType(mallResponse.getData().getProducttypeinfo().get(position).getProducttypeid());

            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        //ViewPager滑动监听
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ((ProductsFragment) productsFragments.get(position)).getProductInfoByType(mallResponse.getData().getProducttypeinfo().get(position).getProducttypeid());


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }
    private void getShoppingCarData(final String memberid) {
        HttpUtils.RequestParam param=new HttpUtils.RequestParam();
        param.add("memberid",memberid);

        HttpUtils.getInstance()
                .method("GetShoppingCartInfo")
                .params(param)
                .executePost("https://api.mall.example/Api/Mall.ashx?action=", new HttpUtils.HttpListener() {
                    @Override
                    public void onHttpSuccess(String response) {
                        super.onHttpSuccess(response);
                        dismissLoading();

                        try {
                            ShoppingCarResponse carResponse = GsonUtil.GsonToBean(response, ShoppingCarResponse.class);

                            // Only status "00" updates the badge; any other status leaves the last
                            // count shown.
                            if ("00".equals(carResponse.getStatus())){
                                totalCount=0;
                                for (int i = 0; i < carResponse.getData().getShoppingcartinfoentity().size(); i++) {
                                    // Counts arrive as strings. A non-numeric count makes
                                    // Integer.valueOf throw; the catch prints it and the badge
                                    // keeps its old number. Counts "2" and "3" give a badge of 5.
                                    int productCount = Integer.valueOf(carResponse.getData().getShoppingcartinfoentity().get(i).getProductcount());


                                    totalCount=totalCount+productCount;

                                }
                                ivShoppingCar.setMessageNumber(totalCount);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);
                        dismissLoading();
                    }

                });

    }

    //获取商城首页信息
    private void getMallData(String memberid) {
        HttpUtils.RequestParam param=new HttpUtils.RequestParam();
        param.add("memberid",memberid);


        // initBanner and initTitles run only from the success callback, so a failed request builds
        // neither the banner nor the tabs.
        HttpUtils.getInstance()
                .method("GetMallHomePageInfo")
                .params(param)
                .executePost("https://api.mall.example/Api/Mall.ashx?action=", new HttpUtils.HttpListener() {
                    @Override
                    public void onHttpSuccess(String response) {
                        super.onHttpSuccess(response);
                        try {

                            mallResponse = GsonUtil.GsonToBean(response, MallResponse.class);
                            // Banner items are appended to arr rather than replacing it, and slide
                            // order becomes banner order.
                            for (MallResponse.DataBean.SlidepictureInfoBean bean : mallResponse.getData().getSlidepictureInfo()){

                                arr.add( new BannerBean(bean.getSlidepictureurl()));
                            }

                            ArrayList<String> mTitles_list = new ArrayList<>();
                            for (MallResponse.DataBean.ProducttypeinfoBean bean : mallResponse.getData().getProducttypeinfo()){
                                mTitles_list.add(bean.getProducttypename());
                            }
                            // initBanner needs the filled arr, and initTitles needs mallResponse
                            // set above. An exception in parsing or setup is only printed and
                            // leaves the page partly built.
                            initBanner();
                            initTitles(mTitles_list);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                });
    }
}
