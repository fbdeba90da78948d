/*
 * Stateless helpers used across the app: empty checks, dp-to-pixel conversion, card and amount
 * formatting, file copy, size and delete, package version lookup, window flags, bitmap and Base64
 * conversion, saving pictures to the media store, and clipboard access. insertImage is the route
 * by which a bitmap reaches the album, both for saveBitmapBoolean here and for ShareUtil.
 * getVersionCode supplies the installed side of the updater's comparison.
 */
package com.minevo.arepay.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.minevo.arepay.base.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CommonUtil {

    /**
     * True for null as well as "".
     */
    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static int dip2px(float dp, Context context) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5, so 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Card number shown with only its last four digits: "**** **** **** 1234". Formatting an
     * already formatted number gives the same text.
     */
    public static String getCardString(String cardNo) {
        // Null or up to four characters comes back unchanged, e.g. "123".
        if (cardNo == null || cardNo.length() <= 4) {
            return cardNo;
        }
        return "**** **** **** " + cardNo.substring(cardNo.length() - 4);
    }

    /**
     * Amount with two decimals, rounded half up: "12" gives "12.00", "0.456" gives "0.46".
     */
    public static String getDoubleDigit(String money) {
        // money must be non-null and parse as a decimal after trimming, else an exception is
        // thrown; HALF_UP rounds away from zero, so "-1.005" gives "-1.01".
        return new BigDecimal(money.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Size in bytes of the file, 0 when it does not exist.
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        // A directory also gives 0.
        return file.isFile() ? file.length() : 0;
    }

    public static boolean copyFileResult(String src, String dst) {
        // Both streams are closed by try-with-resources; an existing destination is overwritten.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            LogDebug.e(e);
            // Removes the partly written destination before reporting failure.
            new File(dst).delete();
            return false;
        }
    }

    /**
     * Deletes the file, or the directory with everything in it.
     */
    public static void deleteFile(File file) {
        // listFiles is null for a plain file, which ends the recursion; children go first because
        // a directory must be empty before delete can remove it.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static String getCurrentDate(String pattern) {
        // A new formatter per call, since SimpleDateFormat must not be shared between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A 0 here makes any positive server code look newer to the updater.
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Hides the navigation bar; it comes back for a while on a swipe from the edge.
     */
    public static void hideBottomUIMenu(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * JPEG bytes of the bitmap as Base64 without line breaks; null for a null bitmap.
     */
    public static String imgToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap stringToBitmap(String base64) {
        // DEFAULT decoding accepts text with or without line breaks, so it reads imgToBase64
        // output; decodeByteArray returns null when the bytes are not an image.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Saves the bitmap to the phone's picture album as name.jpg.
     */
    public static boolean saveBitmapBoolean(Context context, Bitmap bitmap, String name) {
        return insertImage(context, bitmap, name) != null;
    }

    /**
     * Adds the bitmap to the media store (the album) and returns its content Uri, or null.
     */
    static Uri insertImage(Context context, Bitmap bitmap, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            // The provider may refuse the row and return null, which is passed on.
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            // The stream is closed before the Uri is returned so the JPEG data is flushed.
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            return uri;
        } catch (Exception e) {
            LogDebug.e(e);
            return null;
        }
    }

    public static boolean copy(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // No clipboard service reports false instead of throwing.
        if (cm == null) {
            return false;
        }
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    public static void clearClipboard() {
        // Uses the application context, so it can be called without an activity.
        ClipboardManager cm = (ClipboardManager) App.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }
}
