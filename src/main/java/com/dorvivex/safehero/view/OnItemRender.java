package com.dorvivex.safehero.view;

/**
 * Called per item so the CheckableLayout reflects the item's data.
 */
public interface OnItemRender {

    /**
     * 功能: 条目渲染时调用渲染CheckableLayout, CardGridItem为该条目携带的数据;
     * 参数: CheckableLayout, CardGridItem;
     * 返回: 无;
     */
    void onRender(CheckableLayout checkableLayout, CardGridItem item);
}
