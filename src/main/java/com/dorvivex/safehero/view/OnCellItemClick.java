package com.dorvivex.safehero.view;

import android.view.View;

/**
 * Receives the tapped cell's view and its CardGridItem.
 */
public interface OnCellItemClick {

    /**
     * 功能: 条目点击时触发;
     * 参数: View为点击条目, CardGridItem为点击条目携带数据;
     * 返回: 无;
     */
    public void onCellClick(View view, CardGridItem item);
}
