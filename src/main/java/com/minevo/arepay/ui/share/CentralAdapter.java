/*
 * Binds each post to a row showing its text, time and image, and reports taps to a single Listener
 * set by the host activity. Screen size is read once in the constructor and used both to size the
 * thumbnail in createViewHolder and to size the bitmaps handed to the listener. For the
 * image-based actions, the item's file is resolved by Constant.getFileName and skipped when its
 * size is 0. Otherwise it is decoded with Glide, bypassing memory and disk caches, before the
 * matching callback fires. Copying text needs no bitmap and is reported at once.
 */
package com.minevo.arepay.ui.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.minevo.arepay.R;
import com.minevo.arepay.config.Constant;
import com.minevo.arepay.glide.GlideApp;
import com.minevo.arepay.glide.GlideUtils;
import com.minevo.arepay.response.CentralResponse;
import com.minevo.arepay.utils.CommonUtil;
import com.minevo.arepay.utils.inject.Inject;
import com.minevo.arepay.utils.inject.InjectUtil;
import com.minevo.refreshloadmore.BaseRecyclerAdapter;

import java.util.List;

public class CentralAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, CentralResponse.DataBean> {
    /**
     * An Activity rather than a plain Context because the constructor reads the window manager for
     * display metrics.
     */
    private Activity context;
    private Listener listener;
    /**
     * Screen pixels are captured at construction and never refreshed, so rows and share bitmaps
     * keep the display size from when the adapter was made.
     */
    private int width;
    private int height;

    public CentralAdapter(List<CentralResponse.DataBean> dataBeans, Activity context) {
        super(dataBeans);
        this.context = context;
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View inflate = inflater.inflate(R.layout.item_central, parent, false);
        ImageView ivBg = inflate.findViewById(R.id.ivCentral);
        ViewGroup.LayoutParams layoutParams = ivBg.getLayoutParams();
        // The thumbnail is the screen width minus 58dp wide and 7/4 of that tall, then divided by
        // 3. For example, on a 1080 px screen where 58dp is 174 px: width 906, height 906 + 2718/4
        // = 906 + 679 = 1585. After integer division that gives 302 by 528.
        layoutParams.width = width - CommonUtil.dip2px(58, context);
        layoutParams.height = layoutParams.width + (layoutParams.width * 3) / 4;
        // 缩小3倍
        layoutParams.width /= 3;
        layoutParams.height /= 3;
        ivBg.setLayoutParams(layoutParams);
        return new CentralViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, CentralResponse.DataBean data) {
        try {
            CentralViewHolder centralViewHolder = (CentralViewHolder) holder;
            centralViewHolder.tvContent.setText(data.getContent());
            centralViewHolder.tvCentralTime.setText(data.getCreatetime());
            // The row shows the image from its address with a placeholder, while the tap handlers
            // below decode the file named by Constant.getFileName.
            GlideUtils.showImgNoGlideCache(context, data.getImageaddress(), centralViewHolder.ivCentral, R.mipmap.load_default);
            // Listeners are reassigned on each bind and capture this position's data, so a
            // recycled holder always acts on the item it currently shows.
            centralViewHolder.ivCentral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked at tap time, so taps before setListener do nothing.
                    if (listener != null) {
                        String fileName = Constant.getFileName(data.getImageaddress());
                        // A size of 0 stops here: there is no decode and no callback.
                        if (CommonUtil.getFileSize(fileName) == 0) {
                            return;
                        }
                        // The image is decoded to screen width by 7/4 of it, e.g. 1080 by 1890,
                        // and skipping both caches makes every tap read the file afresh. The
                        // listener still receives the full screen width and height.
                        GlideApp.with(context)
                                .asBitmap()
                                .load(fileName)
                                .override(width, width + (width * 3) / 4)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        listener.onShowShareImg(resource, width, height);
                                    }
                                });
                    }
                }
            });
            centralViewHolder.llSavePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        String fileName = Constant.getFileName(data.getImageaddress());
                        if (CommonUtil.getFileSize(fileName) == 0) {
                            return;
                        }
                        GlideApp.with(context)
                                .asBitmap()
                                .load(fileName)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        try {
                                            // The name is the part of the address between the last
                                            // "/" and the last ".", e.g. ".../img/abc.jpg" gives
                                            // "abc". If there is no dot after the last slash,
                                            // substring throws and the catch means onSavePhoto is
                                            // never called.
                                            listener.onSavePhoto(resource, data.getImageaddress().substring(data.getImageaddress().lastIndexOf("/") + 1, data.getImageaddress().lastIndexOf(".")));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }
            });
            centralViewHolder.ivShareWxq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        String fileName = Constant.getFileName(data.getImageaddress());
                        if (CommonUtil.getFileSize(fileName) == 0) {
                            return;
                        }
                        GlideApp.with(context)
                                .asBitmap()
                                .load(fileName)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        try {
                                            // Uses the same name extraction as saving, and the
                                            // post text is passed along. Unlike the tap on the
                                            // image, no override size is set for this decode.
                                            listener.onShareToQ(data.getContent(), resource, data.getImageaddress().substring(data.getImageaddress().lastIndexOf("/") + 1, data.getImageaddress().lastIndexOf(".")));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                    }
                }
            });
            centralViewHolder.llSaveCentral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The text is passed straight through, with no file check or decode.
                        listener.onSaveCentral(data.getContent());
                    }
                }
            });
        } catch (Exception e) {
            // Any exception during binding is printed, and the row keeps whatever was set before
            // the failure.
            e.printStackTrace();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A plain class with empty methods, so the activity overrides only the callbacks it needs and
     * the rest do nothing.
     */
    public static class Listener {
        public void onSavePhoto(Bitmap bitmap, String name) {

        }

        public void onShareToQ(String content, Bitmap bitmap, String name) {

        }

        public void onSaveCentral(String content) {

        }

        public void onShowShareImg(Bitmap bitmap, int width, int height) {

        }
    }

    static class CentralViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        @Inject(R.id.ivCentral)
        ImageView ivCentral;
        @Inject(R.id.tvCentralTime)
        TextView tvCentralTime;
        @Inject(R.id.tvContent)
        TextView tvContent;
        @Inject(R.id.llSavePic)
        LinearLayout llSavePic;
        @Inject(R.id.ivShareWxq)
        LinearLayout ivShareWxq;
        @Inject(R.id.llSaveCentral)
        LinearLayout llSaveCentral;

        public CentralViewHolder(View itemView) {
            super(itemView);
            InjectUtil.injectObjectFields(this, itemView);
        }
    }
}
