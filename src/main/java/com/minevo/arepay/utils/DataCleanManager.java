/*
 * Measures and empties the app's internal and external cache directories. clearAllCache deletes
 * their contents but keeps the directories; getTotalCacheSize sums file lengths recursively and
 * formats bytes with a unit.
 */
package com.minevo.arepay.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The app's cache: its internal and external cache directories.
 */
public class DataCleanManager {

    public static void clearAllCache(Context context) {
        clearDir(context.getCacheDir());
        // The external cache directory may be null when storage is unavailable; clearDir accepts
        // null.
        clearDir(context.getExternalCacheDir());
    }

    /**
     * Cache size as text, e.g. "0K", "512.00KB", "1.25MB".
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    private static void clearDir(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                CommonUtil.deleteFile(child);
            }
        }
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            // No listing means a plain file, counted by its length.
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    private static String getFormatSize(double size) {
        double kb = size / 1024;
        if (kb < 1) {
            return "0K";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        int i = 0;
        // 1,310,720 bytes is 1280 KB, divided once to 1.25, giving "1.25MB"; TB is the largest
        // unit.
        while (kb >= 1024 && i < units.length - 1) {
            kb /= 1024;
            i++;
        }
        return new BigDecimal(kb).setScale(2, RoundingMode.HALF_UP).toPlainString() + units[i];
    }
}
