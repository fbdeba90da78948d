/*
 * Shows the member's promotion pictures as an auto-scrolling banner in a bottom dialog and reports
 * the tapped picture through Listener.onConfirm. Creation triggers getList(), which posts
 * GetGeneralizePicture with the logged-in member id. Only when the reply arrives does
 * setBannerAdapter() build the adapter from the shared arr list. Touching a page pauses
 * auto-scroll and lifting the finger resumes it. The close icon and the back key both stop
 * auto-scroll before dismissing.
 */
package com.minevo.arepay.ui.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseDialog;
import com.minevo.arepay.http.HttpUtils;
import com.minevo.arepay.response.GeneralizePictureResponse;
import com.minevo.arepay.utils.GsonUtil;
import com.minevo.arepay.utils.SPHelper;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.widget.banner.BannerAdapter;
import com.minevo.arepay.widget.banner.BannerBaseAdapter;
import com.minevo.arepay.widget.banner.BannerBean;
import com.minevo.arepay.widget.banner.BannerView;

import java.util.ArrayList;
import java.util.List;

public class ShareCodeDialog extends BaseDialog {
    @Inject(R.id.ivClose)
    ImageView ivClose;
    @Inject(R.id.bannerView)
    private BannerView bannerview;// 轮播图
    private BannerAdapter mAdapter;// 轮播图适配器

    private List<BannerBean> arr = new ArrayList<>();
    /**
     * Called from setBannerAdapter once the adapter is attached; bannerview must already be
     * injected when this runs.
     */
    public void setBannerviewPosition(int position) {
        bannerview.resetCurrentPosition(position);
    }

    /**
     * The Activity handed to BannerAdapter when the picture list arrives.
     */
    private Activity context;
    public ShareCodeDialog(Activity context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_share_code);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 1f, Gravity.BOTTOM);
    }

    @Override
    protected void onSetListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bannerview.stopAutoScroll();
                dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            bannerview.stopAutoScroll();
            // Returning true consumes the back key, so the default back handling does not also
            // run.
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
       getList();
    }
    private void setBannerAdapter() {
        bannerview.setAdapter(mAdapter = new BannerAdapter(context));
        bannerview.setAdapter(mAdapter);
        mAdapter.setData(arr);
        mAdapter.setOnPageTouchListener(new BannerBaseAdapter.OnPageTouchListener<BannerBean>() {
            @Override
            public void onPageDown(int pos) {
                bannerview.stopAutoScroll();
            }

            @Override
            public void onPageUp(int pos) {
                bannerview.startAutoScroll();
            }

            @Override
            public void onPageClick(int pos, BannerBean t, int id) {
                if (listener != null) {
                    // Passes the pic of the tapped page's BannerBean, which getList() built from
                    // that item's picture URL.
                    listener.onConfirm(t.pic);
                }
            }

        });
        // With three or more pictures the banner starts on index 1; with one or two it keeps its
        // default position.
        if(arr.size()>=3){
            setBannerviewPosition(1);
        }

    }
    public void getList() {
    HttpUtils.RequestParam param = new HttpUtils.RequestParam();
    param.add("memberid", SPHelper.getLoginData().getData().getMemberid());
    HttpUtils.getInstance()
            .method("GetGeneralizePicture").params(param)
            .executePost(new HttpUtils.HttpListener() {
        @Override
        public void onHttpSuccess(String result) {
            super.onHttpSuccess(result);
            try {
                GeneralizePictureResponse data= GsonUtil.GsonToBean(result,GeneralizePictureResponse.class);
                // Cleared first so that a repeated getList() replaces the pictures instead of
                // appending to them.
                arr.clear();
                // A reply without a data list throws here. The catch prints the error, and the
                // banner never gets an adapter.
                for (GeneralizePictureResponse.DataBean bean:data.getData()){
                    arr.add(new BannerBean(bean.getPictureurl()));
                }
                setBannerAdapter();
            }catch (Exception e){e.printStackTrace();}
        }
    });
}
    /**
     * A class with empty method bodies, so callers override only what they need.
     */
    public static class Listener{
        public void onConfirm(String picUrl){}
    }

}
