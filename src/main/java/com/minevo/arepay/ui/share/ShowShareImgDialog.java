/*
 * Shows a bitmap in a centred dialog with its own animation and closes when the image is tapped.
 * setBitmap() may run before or after the dialog is created. If it runs before, the values are
 * only stored and afterOnCreate applies them; if after, the image view is resized and filled at
 * once.
 */
package com.minevo.arepay.ui.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minevo.arepay.R;
import com.minevo.arepay.base.BaseDialog;
import com.minevo.arepay.utils.inject.Inject;

public class ShowShareImgDialog extends BaseDialog {

    @Inject(R.id.iv_show_share)
    private ImageView iv_show_share;
    private Context context;
    private Bitmap bitmap;
    private int width;
    private int height;
    public void setBitmap(Bitmap bitmap,int width,int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        // Before the views are injected this field is null, so an early call only stores the
        // arguments.
        if (null != iv_show_share) {
            ViewGroup.LayoutParams params = iv_show_share.getLayoutParams();
            params.width = width;
            // The height comes from the width alone, in integer arithmetic: width 400 gives 400 +
            // 1200/4 = 700, and width 401 gives 401 + 1203/4 = 701. The height argument plays no
            // part.
            params.height = width+width*3/4;
            iv_show_share.setImageBitmap(bitmap);
            iv_show_share.setLayoutParams(params);
            iv_show_share.setImageBitmap(bitmap);
        }
    }
    public ShowShareImgDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.dialog_show_share_img);
    }

    @Override
    protected void initViews() {
        initWindow(1f, 1f, Gravity.CENTER);
        setAnimate(R.style.animatedialog2);
    }

    @Override
    protected void onSetListener() {
        iv_show_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        // Applies a bitmap that was set before creation; with none set, the view keeps its layout
        // size.
        if (bitmap != null) {
            ViewGroup.LayoutParams params = iv_show_share.getLayoutParams();
            params.width = width;
            params.height = width+width*3/4;
            iv_show_share.setImageBitmap(bitmap);
            iv_show_share.setLayoutParams(params);
        }
    }
}
