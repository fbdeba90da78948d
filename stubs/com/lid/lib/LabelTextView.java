// Stand-in for the lid LabelView library (not served by any registry): a TextView that also draws a ribbon label
// across its top-right corner; only the setters the app calls.
package com.lid.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

public class LabelTextView extends TextView {
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private String labelText;

    public LabelTextView(Context context) {
        this(context, null);
    }

    /**
     * Label attributes set in XML are not read here, unlike the library, which takes the label's
     * text, colours and size from them.
     */
    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(0xffffffff);
        bandPaint.setColor(0xff999999);
    }

    public void setLabelBackgroundColor(int color) {
        bandPaint.setColor(color);
        invalidate();
    }

    public void setLabelTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setLabelText(String text) {
        labelText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (labelText == null || labelText.isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float gap = 16 * density;
        float band = 18 * density;
        int w = getWidth();
        // A band at 45 degrees: gap away from the corner along both edges, band wide.
        path.reset();
        path.moveTo(w - gap - band, 0);
        path.lineTo(w - gap, 0);
        path.lineTo(w, gap);
        path.lineTo(w, gap + band);
        path.close();
        canvas.drawPath(path, bandPaint);
        float c = gap + band / 2;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.save();
        canvas.translate(w - c / 2, c / 2);
        canvas.rotate(45);
        canvas.drawText(labelText, 0, -(fm.ascent + fm.descent) / 2, textPaint);
        canvas.restore();
    }
}
