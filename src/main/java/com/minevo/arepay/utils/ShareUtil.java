package com.minevo.arepay.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Hands a picture to WeChat's own share screens (a chat, or moments).
 */
public class ShareUtil {
    private static final String WX_PACKAGE = "com.tencent.mm";

    public static void shareWxChat(Context context, Bitmap bitmap) {
        share(context, bitmap, "com.tencent.mm.ui.tools.ShareImgUI");
    }

    public static void shareWxToQ(Context context, Bitmap bitmap) {
        share(context, bitmap, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    }

    private static void share(Context context, Bitmap bitmap, String screen) {
        // WeChat reads the picture from the media store, so it is put there first.
        Uri uri = CommonUtil.insertImage(context, bitmap, "share_" + System.currentTimeMillis());
        if (uri == null) {
            // When saving fails, nothing is shared and the user is not told.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The explicit component sends the picture straight to that WeChat screen, with no
        // chooser.
        intent.setComponent(new ComponentName(WX_PACKAGE, screen));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // NEW_TASK lets this start from a non-activity context. The read grant lets WeChat open
        // the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // WeChat is not installed
            LogDebug.e(e);
        }
    }
}
