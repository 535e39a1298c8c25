/*
 * Sizes a GridView from its adapter by measuring only the first cell and multiplying by the row
 * count, so every cell is assumed to be as tall as the first.
 */
package com.sytebex.goods.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 让嵌在ScrollView中的GridView显示全部行.
 */
public class GridviewUtility {

    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // 尚未测量时列数未知，先测量一次.
        if (gridView.getNumColumns() <= 0) {
            gridView.measure(0, 0);
        }
        // Falls back to 1 column while the count is still unknown, which also avoids division by
        // zero. The row count rounds up: 7 items in 3 columns give (7+2)/3 = 3 rows.
        int columns = Math.max(1, gridView.getNumColumns());
        int rows = (adapter.getCount() + columns - 1) / columns;

        View item = adapter.getView(0, null, gridView);
        ViewGroup.LayoutParams lp = item.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), heightSpec);

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Spacing counts only between rows: 100 px cells in 3 rows with 10 px spacing and no
        // padding give 320 px.
        params.height = item.getMeasuredHeight() * rows + gridView.getVerticalSpacing() * (rows - 1)
                + gridView.getPaddingTop() + gridView.getPaddingBottom();
        gridView.setLayoutParams(params);
    }
}
