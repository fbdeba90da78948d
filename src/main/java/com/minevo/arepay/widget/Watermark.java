/*
 * Keeps one shared set of watermark settings (text, color, size in sp, rotation in degrees),
 * changed through chained setters. show() copies those settings into a new drawable and adds a
 * full-screen FrameLayout with that drawable as background to the activity's content view. Because
 * the values are copied, later setter calls do not change watermarks already shown, and each call
 * to show adds another layer. The drawable tiles the text in staggered rows over a rotated canvas.
 */
package com.minevo.arepay.widget;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Watermark {

    private String mText = "";

    /**
     * ARGB value with alpha 0x0D (13 of 255), so the text is a faint black.
     */
    private int mTextColor = 0x0D000000;

    /**
     * Treated as sp and converted to pixels on each draw.
     */
    private float mTextSize = 10;

    /**
     * Degrees passed to Canvas.rotate; a negative value turns the text counterclockwise.
     */
    private float mRotation = -20;

    private static Watermark sInstance = null;

    private Watermark() {
    }

    public static Watermark getInstance() {
        if (sInstance == null) {
            synchronized (Watermark.class) {
                sInstance = new Watermark();
            }
        }
        return sInstance;
    }


    /**
     * Returns the shared instance so setter calls can be chained after getInstance().
     */
    public Watermark setText(String text) {
        this.mText = text;
        return sInstance;
    }

    public Watermark setTextColor(int textColor) {
        this.mTextColor = textColor;
        return sInstance;
    }

    public Watermark setTextSize(float textSize) {
        this.mTextSize = textSize;
        return sInstance;
    }

    public Watermark setRotation(float rotation) {
        this.mRotation = rotation;
        return sInstance;
    }

    public void show(Activity activity) {
        show(activity, mText);
    }

    /**
     * The text given here is used for this call only; mText is left unchanged.
     */
    public void show(Activity activity, String text) {
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WatermarkDrawable watermark = new WatermarkDrawable();
        watermark.mText = text;
        watermark.mTextColor = mTextColor;
        watermark.mTextSize = mTextSize;
        watermark.mRotation = mRotation;
        frameLayout.setBackground(watermark);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Added as the last child of the content view, so it is drawn above the existing layout.
        content.addView(frameLayout);
    }

    private class WatermarkDrawable extends Drawable {

        private Paint mPaint = new Paint();

        private String mText;

        private int mTextColor;

        private float mTextSize;

        private float mRotation;

        WatermarkDrawable() {
        }

        @Override
        public void draw(Canvas canvas) {
            int w = getBounds().right;
            int h = getBounds().bottom;

            // The diagonal length covers the rotated canvas; for 1080 by 1920 it is sqrt(4852800),
            // about 2202.
            int max = (int) Math.sqrt(w * w + h * h);
// 设置画笔
            mPaint.setColor(mTextColor);
            mPaint.setTextSize(ConvertUtils.spToPx(mTextSize));
            mPaint.setAntiAlias(true);
// 指定字符串占用的宽度
            float textWidth = mPaint.measureText(mText);
            // 空文字宽度为0，行内循环不会前进
            if (textWidth <= 0) {
                return;
            }
// 清空画布
            canvas.drawColor(Color.TRANSPARENT);
            int xInitMultiple = 0;
            canvas.rotate(mRotation);
            // With max 2202 both spacings are 220, giving rows at y = 220, 440, …, 2200, which is
            // 10 rows.
            int xSpace = max /10;  //总水印的数量取决于xSpace和ySpace
            int ySpace = max /10;
            int index = 0;
            for (int y = xSpace; y <= max; y += ySpace) {
                // Each row starts at xInitMultiple text widths minus w, so it also covers area
                // rotated in from the left, and steps three text widths between copies.
                for (float x = xInitMultiple * textWidth - w; x < w; x += 3 * textWidth)
                    canvas.drawText(mText, x, y, mPaint);
                // Row offsets cycle 0, 1, 2 text widths, staggering neighbouring rows diagonally.
                xInitMultiple = (index + 1) % 3;
                index++;
            }

            canvas.save();
            canvas.restore();

        }

        @Override
        public void setAlpha(int i) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // Translucent because only faint text is drawn and the rest of the area stays
            // transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
