/*
 * Adds callbacks for reaching the list's top or bottom once scrolling becomes idle to the standard
 * scroll listener.
 */
package com.dorvivex.safehero.adapter;

import android.widget.AbsListView;

public interface OnAdapterScrollListener extends AbsListView.OnScrollListener {
    void onTopWhenScrollIdle(AbsListView view);

    void onBottomWhenScrollIdle(AbsListView view);
}
