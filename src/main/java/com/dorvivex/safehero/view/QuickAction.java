/*
 * A popup menu built from the popup_vertical layout. Each addActionItem inflates a row into the
 * tracks container with a click that reports the row's position and action id, then dismisses.
 * show measures the content and centres it on the anchor horizontally. It places the menu below
 * the anchor, or above when there is too little room below and more room above, and shortens the
 * scroller when the chosen side is too small. It then points the matching arrow at the anchor's
 * centre. Every dismissal goes through onDismiss to the optional OnDismissListener.
 */
package com.dorvivex.safehero.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seltador.etshx2.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖排的弹出菜单（切换手表、分享/删除等）：show(anchor) 在锚点控件下方弹出，
 * 下方放不下时在上方弹出，箭头指向锚点中间。点击一项后回调 OnActionItemClickListener 并关闭菜单。
 */
public class QuickAction implements PopupWindow.OnDismissListener {

	private Context mContext;
	private PopupWindow mWindow;
	private View mRootView;
	private ViewGroup mTrack;
	private ScrollView mScroller;
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	private LayoutInflater mInflater;

	/**
	 * Positions are indices in this list, which match row order.
	 */
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	public QuickAction(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mRootView = mInflater.inflate(R.layout.popup_vertical, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		mScroller = (ScrollView) mRootView.findViewById(R.id.scroller);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mWindow = new PopupWindow(context);
		// ACTION_OUTSIDE reaches this interceptor because show enables outside touches.
		mWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击菜单外部时关闭
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		mWindow.setOnDismissListener(this);
	}

	/**
	 * 添加一项，显示顺序即添加顺序，回调里的 pos 是它的序号
	 */
	public void addActionItem(ActionItem action) {
		actionItems.add(action);
		// Captured as finals so each row's listener reports its own position and id.
		final int pos = actionItems.size() - 1;
		final int actionId = action.getActionId();

		View container = mInflater.inflate(R.layout.action_item_vertical, null);
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);
		// A missing icon or title hides that view, so rows can be icon-only or title-only.
		if (action.getIcon() != null) {
			img.setImageDrawable(action.getIcon());
		} else {
			img.setVisibility(View.GONE);
		}
		if (action.getTitle() != null) {
			text.setText(action.getTitle());
		} else {
			text.setVisibility(View.GONE);
		}
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				}
				mWindow.dismiss();
			}
		});
		container.setFocusable(true);
		container.setClickable(true);
		mTrack.addView(container);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	/**
	 * 在锚点控件旁弹出菜单
	 */
	public void show(View anchor) {
		mWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setContentView(mRootView);

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		// Measuring with UNSPECIFIED gives the content's natural size before the window is shown.
		mRootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

		// 水平方向：以锚点中间为中心，不超出屏幕
		int xPos = anchorRect.centerX() - rootWidth / 2;
		if (xPos + rootWidth > screenWidth) {
			xPos = screenWidth - rootWidth;
		}
		if (xPos < 0) {
			xPos = 0;
		}

		// 竖直方向：下方空间够就放下方，否则放在空间较大的一侧
		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;
		// E.g. screen height 1920, anchor 1600 to 1700 and menu height 500: 220px is left below
		// and 1600px above, so the menu goes above at y 1100.
		boolean onTop = rootHeight > dyBottom && dyTop > dyBottom;
		int yPos;
		if (onTop) {
			// If the menu does not fit even above, the scroller is shrunk to the space above minus
			// the anchor height and the menu is placed at y 15.
			if (rootHeight > dyTop) {
				mScroller.getLayoutParams().height = dyTop - anchor.getHeight();
				yPos = 15;
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			yPos = anchorRect.bottom;
			// Below the anchor but too tall, the scroller is limited to the space below.
			if (rootHeight > dyBottom) {
				mScroller.getLayoutParams().height = dyBottom;
			}
		}

		// The arrow position is relative to the popup's left edge, e.g. 1000 - 780 = 220.
		showArrow(onTop ? R.id.arrow_down : R.id.arrow_up, anchorRect.centerX() - xPos);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	// 显示指向锚点的箭头，另一个隐藏
	private void showArrow(int whichArrow, int requestedX) {
		View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp : mArrowDown;
		View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown : mArrowUp;
		// The up arrow's measured width is used for either arrow; e.g. width 30 and x 220 give a
		// left margin of 205.
		int arrowWidth = mArrowUp.getMeasuredWidth();
		showArrow.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
		param.leftMargin = Math.max(0, requestedX - arrowWidth / 2);
		// INVISIBLE rather than GONE keeps the hidden arrow's space in the layout.
		hideArrow.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDismiss() {
		if (mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}

	/**
	 * 菜单项点击监听
	 */
	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	/**
	 * 菜单关闭监听
	 */
	public interface OnDismissListener {
		void onDismiss();
	}
}
