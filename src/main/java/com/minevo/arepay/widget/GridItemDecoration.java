/*
 * Spaces the items of a RecyclerView and paints the gaps. getItemOffsets reserves space around
 * each child from its column and row, and onDraw fills those strips with the paint colour beneath
 * the children. The span count comes from a GridLayoutManager, and any other layout manager counts
 * as one column. The Builder resolves dimens and colour from resources, and the private
 * constructor copies them, so a built decoration never changes.
 */
package com.minevo.arepay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Coloured gaps between the items of a list or grid: horizontal span is the line between rows,
 * vertical span the line between columns. The line under the last row and the one above the
 * first row are drawn only when asked for.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int mHorizontalSpan;
    private final int mVerticalSpan;
    private final boolean mShowLastLine;
    private final boolean mShowTop;
    private final Paint mPaint = new Paint();

    private GridItemDecoration(Builder builder) {
        mHorizontalSpan = builder.horizontalSpan;
        mVerticalSpan = builder.verticalSpan;
        mShowLastLine = builder.showLastLine;
        mShowTop = builder.showTop;
        mPaint.setColor(builder.color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A child that is being removed or not yet bound has no adapter position and gets no
        // offsets.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int spanCount = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        // Column and row follow position order, which matches the layout only when each item takes
        // one span.
        int column = position % spanCount;
        int row = position / spanCount;
        // Row of the last item: 10 items in 3 columns give (10 - 1) / 3 = 3.
        int lastRow = (state.getItemCount() - 1) / spanCount;
        // Shares the column gap so every cell loses the same width. With 3 columns and a 30 px
        // span, left/right are 0/20, 10/10 and 20/0: each cell loses 20 px, and neighbours sum to
        // 30.
        outRect.left = column * mVerticalSpan / spanCount;
        outRect.right = mVerticalSpan - (column + 1) * mVerticalSpan / spanCount;
        outRect.top = row == 0 && mShowTop ? mHorizontalSpan : 0;
        // Every row but the last gets the row line beneath it; the last row gets it only with
        // showLastLine.
        outRect.bottom = row == lastRow && !mShowLastLine ? 0 : mHorizontalSpan;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Decorated bounds include the offsets, so the four rectangles below are the strips
            // above, below, left and right of the child.
            int left = lm.getDecoratedLeft(child), top = lm.getDecoratedTop(child);
            int right = lm.getDecoratedRight(child), bottom = lm.getDecoratedBottom(child);
            // The top and bottom strips span the full decorated width, so they also cover the
            // corners.
            c.drawRect(left, top, right, child.getTop(), mPaint);
            c.drawRect(left, child.getBottom(), right, bottom, mPaint);
            c.drawRect(left, child.getTop(), child.getLeft(), child.getBottom(), mPaint);
            c.drawRect(child.getRight(), child.getTop(), right, child.getBottom(), mPaint);
        }
    }

    /**
     * Spans and colour stay 0 unless set, which gives no gap and a transparent paint.
     */
    public static class Builder {
        private final Context context;
        private int horizontalSpan;
        private int verticalSpan;
        private int color;
        private boolean showLastLine;
        private boolean showTop;

        public Builder(Context context) {
            this.context = context;
        }

        /** Thickness of the line between rows, as a dimen resource. */
        public Builder setHorizontalSpan(int dimenRes) {
            horizontalSpan = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        /** Width of the line between columns, as a dimen resource. */
        public Builder setVerticalSpan(int dimenRes) {
            verticalSpan = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public Builder setColorResource(int colorRes) {
            color = context.getResources().getColor(colorRes);
            return this;
        }

        public Builder setShowLastLine(boolean showLastLine) {
            this.showLastLine = showLastLine;
            return this;
        }

        public Builder setShowTop(boolean showTop) {
            this.showTop = showTop;
            return this;
        }

        public GridItemDecoration build() {
            return new GridItemDecoration(this);
        }
    }
}
