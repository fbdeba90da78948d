/*
 * Converts sp to whole pixels with the system display's scaled density, rounding to nearest.
 */
package com.minevo.arepay.widget;

import android.content.res.Resources;

public class ConvertUtils {

    public static int spToPx(float sp) {
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
