/*
 * A list that wraps a ListView inside a SwipeRefreshLayout, with pull-to-refresh and
 * scroll-triggered "load more" requests. Attributes are read first and then applied to the
 * inflated list, so initView depends on the fields that initAttrs sets. The class listens to the
 * list's scroll events and calls OnMoreListener once when the user nears the end. The
 * isLoadingMore flag blocks further requests until the adapter's item count changes,
 * hideMoreProgress is called or a new adapter is set. A DataSetObserver on the current adapter
 * also keeps the optional empty view in step with the item count.
 */
package com.dorvivex.safehero.superlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.seltador.etshx2.R;

/**
 * 带下拉刷新和上拉加载更多的列表：ListView 外面套一个 SwipeRefreshLayout，
 * 列表底部下方放一个"加载更多"进度条。列表为空时可显示 superlv__empty 指定的布局。
 * 布局默认为 view_progress_listview，可用 superlv_mainLayoutID 换成别的布局（须有相同的 id）。
 */
public class SuperListview extends FrameLayout implements AbsListView.OnScrollListener {

	private ListView mList;
	private SwipeRefreshLayout mPtrLayout;
	private ViewStub mMoreProgressStub;
	private View mMoreProgress;
	private ViewStub mEmptyStub;
	private View mEmpty;

	private int mMainLayout;
	private int mMoreProgressId;
	private int mEmptyId;
	private int mSelector;
	private int mDivider;
	private int mDividerHeight;
	private boolean mClipToPadding;
	private int mPadding;
	private int mPaddingTop;
	private int mPaddingBottom;
	private int mPaddingLeft;
	private int mPaddingRight;
	private int mScrollbarStyle;

	private OnMoreListener mOnMoreListener;
	/**
	 * Holds the default threshold until setupMoreListener replaces it.
	 */
	private int mItemLeftToLoadMore = 10;
	/**
	 * Stops onScroll from asking again while a load is pending, since scroll callbacks arrive many
	 * times per gesture.
	 */
	private boolean isLoadingMore = false;
	/** 请求加载更多时列表的项数，项数变了才算加载完成 */
	private int mCountWhenAsked = -1;
	private AbsListView.OnScrollListener mOnScrollListener;
	private ListAdapter mAdapter;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The flag is cleared only when the count differs from the count at request time. If
			// 20 items were shown when more was asked, a notify that still reports 20 keeps the
			// flag set, while 30 clears it.
			if (isLoadingMore && mAdapter != null && mAdapter.getCount() != mCountWhenAsked) {
				isLoadingMore = false;
			}
			updateEmpty();
		}
	};

	public SuperListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(attrs);
		initView();
	}

	private void initAttrs(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.superlistview);
		try {
			mClipToPadding = a.getBoolean(R.styleable.superlistview_superlv__listClipToPadding, false);
			mDivider = a.getResourceId(R.styleable.superlistview_superlv__listDivider, 0);
			// -1 marks "not set"; initView applies the divider height only when it is zero or
			// more.
			mDividerHeight = (int) a.getDimension(R.styleable.superlistview_superlv__listDividerHeight, -1);
			// -1 means no uniform padding, so the four per-side values are used instead.
			mPadding = (int) a.getDimension(R.styleable.superlistview_superlv__listPadding, -1);
			mPaddingTop = (int) a.getDimension(R.styleable.superlistview_superlv__listPaddingTop, 0);
			mPaddingBottom = (int) a.getDimension(R.styleable.superlistview_superlv__listPaddingBottom, 0);
			mPaddingLeft = (int) a.getDimension(R.styleable.superlistview_superlv__listPaddingLeft, 0);
			mPaddingRight = (int) a.getDimension(R.styleable.superlistview_superlv__listPaddingRight, 0);
			mScrollbarStyle = a.getInt(R.styleable.superlistview_superlv__scrollbarStyle, -1);
			mEmptyId = a.getResourceId(R.styleable.superlistview_superlv__empty, 0);
			// Default layouts are given here, and initView also maps a resource id of 0 back to
			// them.
			mMoreProgressId = a.getResourceId(R.styleable.superlistview_superlv__moreProgress, R.layout.view_more_progress);
			mSelector = a.getResourceId(R.styleable.superlistview_superlv__listSelector, 0);
			mMainLayout = a.getResourceId(R.styleable.superlistview_superlv_mainLayoutID, R.layout.view_progress_listview);
		} finally {
			a.recycle();
		}
	}

	private void initView() {
		// In the layout editor nothing is inflated, so mList and the other views stay null there.
		if (isInEditMode()) {
			return;
		}
		if (mMainLayout == 0) {
			mMainLayout = R.layout.view_progress_listview;
		}
		if (mMoreProgressId == 0) {
			mMoreProgressId = R.layout.view_more_progress;
		}
		// Inflated straight into this FrameLayout; any replacement main layout must contain
		// ptr_layout, more_progress, empty and list, because they are looked up and used without
		// null checks.
		View v = LayoutInflater.from(getContext()).inflate(mMainLayout, this);
		mPtrLayout = (SwipeRefreshLayout) v.findViewById(R.id.ptr_layout);
		// Pull-to-refresh stays disabled until setRefreshListener turns it on.
		mPtrLayout.setEnabled(false);

		mMoreProgressStub = (ViewStub) v.findViewById(R.id.more_progress);
		mMoreProgressStub.setLayoutResource(mMoreProgressId);

		mEmptyStub = (ViewStub) v.findViewById(R.id.empty);
		// The empty view is inflated eagerly and hidden. Without superlv__empty, mEmpty stays null
		// and updateEmpty does nothing.
		if (mEmptyId != 0) {
			mEmptyStub.setLayoutResource(mEmptyId);
			mEmpty = mEmptyStub.inflate();
			mEmpty.setVisibility(View.GONE);
		}

		mList = (ListView) v.findViewById(R.id.list);
		mList.setClipToPadding(mClipToPadding);
		if (mDivider != 0) {
			mList.setDivider(getResources().getDrawable(mDivider));
		}
		if (mDividerHeight >= 0) {
			mList.setDividerHeight(mDividerHeight);
		}
		if (mPadding >= 0) {
			mList.setPadding(mPadding, mPadding, mPadding, mPadding);
		} else {
			mList.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
		}
		if (mScrollbarStyle != -1) {
			mList.setScrollBarStyle(mScrollbarStyle);
		}
		if (mSelector != 0) {
			mList.setSelector(mSelector);
		}
		mList.setOnScrollListener(this);
	}

	// 没有数据时显示空布局
	private void updateEmpty() {
		if (mEmpty != null) {
			boolean empty = mAdapter == null || mAdapter.getCount() == 0;
			mEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
		}
	}

	public void setAdapter(ListAdapter adapter) {
		// The old adapter is detached first, so its later notifications can no longer clear the
		// loading flag or toggle the empty view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mList.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts with no pending request, so the next scroll near the end can ask
		// again.
		isLoadingMore = false;
		hideMoreProgress();
		updateEmpty();
	}

	/**
	 * 设置下拉刷新监听，设置后才能下拉
	 */
	public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		mPtrLayout.setEnabled(true);
		mPtrLayout.setOnRefreshListener(listener);
	}

	/**
	 * 下拉刷新转圈的颜色（颜色资源 id）
	 */
	public void setRefreshingColor(int colRes1, int colRes2, int colRes3, int colRes4) {
		mPtrLayout.setColorSchemeResources(colRes1, colRes2, colRes3, colRes4);
	}

	public SwipeRefreshLayout getSwipeToRefresh() {
		return mPtrLayout;
	}

	/**
	 * 设置加载更多监听：可见的最后一项距底部不超过 max 项时请求一次，
	 * 列表项数变化或 hideMoreProgress 之后才会再次请求
	 */
	public void setupMoreListener(OnMoreListener onMoreListener, int max) {
		mOnMoreListener = onMoreListener;
		mItemLeftToLoadMore = max;
	}

	public void showMoreProgress() {
		// A ViewStub can be inflated only once, so the inflated view is cached and then only shown
		// or hidden.
		if (mMoreProgress == null) {
			mMoreProgress = mMoreProgressStub.inflate();
		}
		mMoreProgress.setVisibility(View.VISIBLE);
	}

	public void hideMoreProgress() {
		// Clearing the flag here allows a new request even if the item count did not change, for
		// example after a failed load.
		isLoadingMore = false;
		if (mMoreProgress != null) {
			mMoreProgress.setVisibility(View.GONE);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mList.setOnItemClickListener(listener);
	}

	/**
	 * 额外的滚动监听，滚动事件在加载更多的判断之后转发给它
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// This is one past the last visible position. For first 15, visible 5 and total 30, it
		// gives 20, so 10 items are left; with the default threshold of 10 that triggers a
		// request.
		int lastVisibleItem = firstVisibleItem + visibleItemCount;
		// 列表有内容、滚动到接近底部、且没有正在加载时请求加载更多
		if (mOnMoreListener != null && !isLoadingMore && totalItemCount > 0 && visibleItemCount > 0
				&& totalItemCount - lastVisibleItem <= mItemLeftToLoadMore
				&& (mPtrLayout == null || !mPtrLayout.isRefreshing())) {
			isLoadingMore = true;
			// The count at request time is recorded so the observer can tell when new items have
			// actually arrived.
			mCountWhenAsked = mAdapter != null ? mAdapter.getCount() : totalItemCount;
			mOnMoreListener.onMoreAsked(totalItemCount, mItemLeftToLoadMore, lastVisibleItem);
		}
		// Other listeners get the event after the load-more check, so they see isLoadingMore
		// already updated.
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
