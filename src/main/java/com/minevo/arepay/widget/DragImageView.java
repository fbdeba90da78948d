/*
 * An image button the user can drag. A down event records the finger and view positions, and moves
 * past the touch slop turn the gesture into a drag that moves the view, clamped inside its parent.
 * An up event with no drag reports a tap to the listener. onDraw adds a red count badge when the
 * message number is positive.
 */
package com.minevo.arepay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Floating button that can be dragged anywhere inside its parent; a tap without a drag reaches
 * the listener.
 */
public class DragImageView extends ImageView {
    /**
     * Distance in pixels the finger must travel before a press becomes a drag.
     */
    private final int mTouchSlop;
    /**
     * Raw screen coordinates of the down event and the view's x and y at that moment. Each move is
     * applied relative to these, not to the previous event.
     */
    private float mDownX, mDownY, mStartX, mStartY;
    private boolean mDragging;
    private Listener mListener;
    private int mMessageNumber;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** Shows the number in a red badge at the top right corner; 0 hides it. */
    public void setMessageNumber(int number) {
        mMessageNumber = number;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMessageNumber <= 0) return;
        // The badge radius is a fifth of the width: a 100 px view gets a 20 px circle centred 20
        // px in from the top and right edges.
        float r = getWidth() / 5f;
        mPaint.setColor(Color.RED);
        canvas.drawCircle(getWidth() - r, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(r * 1.2f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // With the text size at 1.2 r, a baseline at 1.4 r sets the digits near the circle's
        // vertical middle.
        canvas.drawText(String.valueOf(mMessageNumber), getWidth() - r, r * 1.4f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mStartX = getX();
                mStartY = getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                // Once the finger passes the slop, the gesture stays a drag until the next down,
                // even if the finger returns to the start.
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    View parent = (View) getParent();
                    // Keeps x between 0 and the parent width minus the view width. Example: parent
                    // 1080, view 120, start 1000, dx 100 gives min(1100, 960) = 960. The parent
                    // must be a View.
                    setX(Math.max(0, Math.min(mStartX + dx, parent.getWidth() - getWidth())));
                    setY(Math.max(0, Math.min(mStartY + dy, parent.getHeight() - getHeight())));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragging && mListener != null) {
                    mListener.onClickListener();
                }
                break;
        }
        // Every event is consumed so that move and up keep arriving. super is never called, so a
        // listener set with setOnClickListener does not fire; taps go through Listener.
        return true;
    }

    /**
     * The default onClickListener does nothing; subclasses override it to handle a tap.
     */
    public static class Listener {
        public void onClickListener() {
        }
    }
}
