package com.minevo.arepay.widget.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minevo.arepay.glide.GlideUtils;

/**
 * One picture per page. Type 1 (the default) shows the whole picture, as the share posters need;
 * the other types fill the page. Pictures are loaded with GlideUtils, which also keeps the local
 * copy that sharing reads.
 */
public class BannerAdapter extends BannerBaseAdapter<BannerBean> {
    private final Context mContext;
    private final int mType;

    public BannerAdapter(Context context) {
        this(context, 1);
    }

    public BannerAdapter(Context context, int type) {
        mContext = context;
        mType = type;
    }

    @Override
    protected View createView(ViewGroup container, BannerBean bean) {
        // A new view per page, because the base adapter rebuilds its pages whenever the data
        // changes.
        ImageView imageView = new ImageView(mContext);
        // Any type other than 1 crops the picture to fill the page.
        imageView.setScaleType(mType == 1 ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        GlideUtils.showImgNoGlideCache(mContext, bean.pic, imageView);
        return imageView;
    }
}
