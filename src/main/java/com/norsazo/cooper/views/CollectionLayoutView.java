/*
 * Places children on a grid of rows and columns whose cells are 1.2 times as wide as they are
 * tall, using the row, column and spans in each child's LayoutParams. setDimensions supplies the
 * grid size that both onMeasure and onLayout divide by. onMeasure derives the cell height from the
 * available height, sizes each child to its span minus margins and sets this view's width to fit
 * the columns. onLayout then recomputes cells from the measured size and positions each child
 * inside its cell range.
 */
package com.norsazo.cooper.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class CollectionLayoutView extends RelativeLayout {

    /**
     * Width-to-height ratio of one cell: with a height of 600 px and 5 rows, each cell is 120 px
     * tall and 144 px wide.
     */
    private static final double CHILD_ASPECT_RATIO = 1.2d;

    /**
     * Both stay zero until setDimensions runs, and onMeasure and onLayout divide by them, so the
     * grid size should be set before the first layout pass.
     */
    private int rows;
    private int columns;

    public CollectionLayoutView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setDimensions(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Only this class's LayoutParams count as valid, because onMeasure and onLayout cast every
        // child's params to it to read row, column and spans.
        return layoutParams instanceof LayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The width spec is not used for cells; the width follows from the height through the
        // aspect ratio.
        double cellHeight = height / (double)rows;
        double cellWidth = CHILD_ASPECT_RATIO * cellHeight;

        for (int i = 0, childCount = getChildCount(); i < childCount; ++i) {
            View child = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams)child.getLayoutParams();
            // A child spanning 2 columns of 144 px with 4 px side margins gets 2*144-4-4 = 280 px;
            // margins are subtracted here so the size matches the inset that onLayout applies.
            layoutParams.width = (int)cellWidth * layoutParams.colSpan - layoutParams.leftMargin
                - layoutParams.rightMargin;
            layoutParams.height = (int)cellHeight * layoutParams.rowSpan - layoutParams.topMargin
                - layoutParams.bottomMargin;

            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }

        // Measured width is the column count times the cell width, rounded, e.g. 4 columns of 144
        // px give 576 px, whatever the width spec allowed.
        int width = (int)Math.round(cellWidth * columns);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Cells are recomputed from the final measured size, so the cell width here is measured
        // width over columns rather than the ratio-based value from onMeasure.
        double cellHeight = getMeasuredHeight() / (double)rows;
        double cellWidth = getMeasuredWidth() / (double)columns;

        for (int i = 0, childCount = getChildCount(); i < childCount; ++i) {
            View child = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams)child.getLayoutParams();
            // Each edge is the grid line of the child's cell range inset by its margin: row 1 with
            // span 2, 120 px cells and 4 px margins gives top 124 and bottom 356.
            int top = (int)Math.round((layoutParams.row * cellHeight) + layoutParams.topMargin);
            int bottom = (int)Math.round(((layoutParams.row + layoutParams.rowSpan) * cellHeight)
                - layoutParams.bottomMargin);
            int left = (int)Math.round((layoutParams.column * cellWidth) + layoutParams.leftMargin);
            int right = (int)Math
                .round(((layoutParams.column + layoutParams.colSpan) * cellWidth)
                    - layoutParams.rightMargin);
            child.layout(left, top, right, bottom);
        }
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {

        public final int row;
        public final int column;
        public final int rowSpan;
        public final int colSpan;

        /**
         * Width and height start at 0 because onMeasure overwrites them from the spans before each
         * child is measured.
         */
        public LayoutParams(int row, int column, int rowSpan, int colSpan) {
            super(0, 0);
            this.row = row;
            this.column = column;
            this.rowSpan = rowSpan;
            this.colSpan = colSpan;
        }

    }

}
