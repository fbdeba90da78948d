package com.minevo.arepay.face.DataTreasure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.minevo.arepay.widget.ConvertUtils;

/**
 * Drawn over the camera preview: darkens everything outside the card frame, outlines the frame
 * and shows the prompt under it. The frame is the area the ID screens crop from the photo.
 */
public class SurfaceOverlayView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";

    public SurfaceOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        // Null becomes "", so drawText never gets null.
        mText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // Same frame as the crop in ShenfenFragment: 4/5 of the width, ID-card proportions.
        int bw = w * 4 / 5;
        // With w = 1080: bw = 864 and bh = 546. 1.58 is the card's width-to-height ratio.
        int bh = (int) (bw / 1.58);
        // With h = 1920 and bh = 546: top ≈ 419, bottom ≈ 994. Top and bottom use different
        // divisors, so the drawn height is not exactly bh.
        RectF frame = new RectF((w - bw) / 2f, (float) ((h - bh) / 3.28), (w + bw) / 2f, (float) ((h + bh) / 2.48));

        Path outside = new Path();
        // EVEN_ODD makes the frame a hole in the full-view rectangle, so only the outside is
        // darkened.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, w, h, Path.Direction.CW);
        outside.addRect(frame, Path.Direction.CW);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        canvas.drawPath(outside, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(frame, mPaint);

        // The paint is shared. FILL is restored for the text, and the color stays the white set
        // for the outline.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(ConvertUtils.spToPx(16));
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mText, w / 2f, frame.bottom + ConvertUtils.spToPx(32), mPaint);
    }
}
