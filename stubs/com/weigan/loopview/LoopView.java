// Stand-in for the weigan LoopView wheel-picker library (not served by any registry): a working wheel of text
// items that is dragged or flung, settles on one item and reports it; only the members the app calls.
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {
    private static final int VISIBLE_ITEMS = 7;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final GestureDetector gestures;
    private List<String> items = new ArrayList<>();
    private OnItemSelectedListener listener;
    private boolean loop = true;
    private int itemHeight;
    // Scroll in pixels: item i sits on the centre line when offset == i * itemHeight.
    private int offset;
    private boolean moving;

    public LoopView(Context context) {
        this(context, null);
    }

    /**
     * Wheel attributes set in XML are not read here, unlike the library, which takes text size,
     * looping and visible count from them.
     */
    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new OverScroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                moving = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                offset = clamp(offset + (int) dy);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                scroller.fling(0, offset, 0, (int) -vy, 0, 0, minOffset(), maxOffset());
                moving = true;
                invalidate();
                return true;
            }
        });
        setTextSize(16);
    }

    public void setItems(List<String> items) {
        this.items = items;
        offset = clamp(offset);
        requestLayout();
        invalidate();
    }

    public void setNotLoop() {
        loop = false;
        offset = clamp(offset);
        invalidate();
    }

    public void setInitPosition(int position) {
        setCurrentPosition(position);
    }

    /** Moves to the item without calling the listener. */
    public void setCurrentPosition(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        scroller.forceFinished(true);
        moving = false;
        offset = position * itemHeight;
        invalidate();
    }

    /** Size in sp. */
    public void setTextSize(float size) {
        if (size <= 0) {
            return;
        }
        int old = itemHeight;
        paint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
        itemHeight = (int) (paint.getTextSize() * 2);
        if (old > 0) {
            offset = offset / old * itemHeight;
        }
        requestLayout();
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Index of the item on the centre line, -1 when there are no items. */
    public int getSelectedItem() {
        if (items.isEmpty()) {
            return -1;
        }
        int index = Math.round((float) offset / itemHeight);
        return loop ? Math.floorMod(index, items.size()) : Math.max(0, Math.min(index, items.size() - 1));
    }

    private int minOffset() {
        return loop ? Integer.MIN_VALUE / 2 : 0;
    }

    private int maxOffset() {
        return loop ? Integer.MAX_VALUE / 2 : Math.max(0, items.size() - 1) * itemHeight;
    }

    private int clamp(int value) {
        return Math.max(minOffset(), Math.min(value, maxOffset()));
    }

    /** Snaps to the nearest item, then reports it. */
    private void settle() {
        int target = Math.round((float) offset / itemHeight) * itemHeight;
        if (target != offset) {
            scroller.startScroll(0, offset, 0, target - offset);
            moving = true;
            invalidate();
        } else if (listener != null) {
            listener.onItemSelected(getSelectedItem());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !moving) {
            settle();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = clamp(scroller.getCurrY());
            invalidate();
        } else if (moving) {
            moving = false;
            settle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        for (String item : items) {
            width = Math.max(width, (int) paint.measureText(item));
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = items.size();
        float center = getHeight() / 2f;
        if (n > 0) {
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = -(fm.ascent + fm.descent) / 2;
            int first = (int) Math.floor((offset - center) / itemHeight);
            int last = (int) Math.ceil((offset + center) / itemHeight);
            for (int i = first; i <= last; i++) {
                int k = loop ? Math.floorMod(i, n) : i;
                if (k < 0 || k >= n) {
                    continue;
                }
                float y = center + i * itemHeight - offset;
                paint.setColor(Math.abs(y - center) < itemHeight / 2f ? 0xff313131 : 0xffafafaf);
                canvas.drawText(items.get(k), getWidth() / 2f, y + baseline, paint);
            }
        }
        paint.setColor(0xffd5d5d5);
        canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, paint);
        canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, paint);
    }
}
