/*
 * Base list adapter that sets itself as the scroll listener of the list it serves and keeps two
 * flags for subclasses: whether a scroll is in progress, and whether the last row was visible when
 * scrolling last stopped. Every stop also calls notifyDataSetChanged, so rows bound during a fling
 * are bound again once the list settles.
 */
package com.dorvivex.safehero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dorvivex.safehero.superlistview.SuperListview;

import java.util.ArrayList;
import java.util.Map;

public abstract class ABaseAdapter extends BaseAdapter implements
        AbsListView.OnScrollListener {


    /**
     * Only updated when scrolling stops, so it reflects the list at its last idle moment and not
     * mid-fling.
     */
    private boolean isLastRow;
    protected Context context;
    protected ArrayList<Map<String, Object>> list;
    protected LayoutInflater mInflater;
    protected int width;
    /** 是否正在滑动 */
    private boolean isScrolling;

    public ABaseAdapter(Context ctx, SuperListview view,
                        ArrayList<Map<String, Object>> lists, int width) {
        this.context = ctx;
        this.list = lists;
        this.width = width;
        isLastRow = false;
        mInflater = LayoutInflater.from(ctx);

        view.setOnScrollListener(this);
    }

    /**
     * Sets only the scroll listener; context, list, mInflater and width stay unset, so a subclass
     * using this constructor must not rely on them.
     */
    protected ABaseAdapter(AbsListView listView) {
        listView.setOnScrollListener(this);
    }

    /**
     * 是否正在滑动
     */
    public boolean isScrolling() {
        return isScrolling;
    }

    public boolean isLastRow() {
        return isLastRow;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            isScrolling = false;
            notifyDataSetChanged();
            // 判断是否是最后一行数据
            if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                isLastRow = true;
            } else {
                isLastRow = false;
            }
        } else {
            isScrolling = true;
        }
    }
}
