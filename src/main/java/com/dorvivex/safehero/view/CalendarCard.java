/*
 * Shows a grid of date cells that ends with the current week, Monday first. Days after today are
 * disabled and undated; today and every earlier cell are filled backwards, one day per cell. init
 * inflates the layout, writes the weekday header, gives each grid cell a click listener, collects
 * the cells in order and then calls updateCells, which notifyChanges reruns. Each cell's tag holds
 * a CardGridItem that goes to an OnItemRender (the custom one if set, else a built-in default) and
 * to the OnCellItemClick listener when the cell is tapped.
 */
package com.dorvivex.safehero.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltador.etshx2.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarCard extends RelativeLayout {
	private TextView cardTitle;
	private LinearLayout cardGrid;
	private Calendar dateDisplay;
	/**
	 * This layout is inflated into each cell during construction, and init runs in the
	 * constructor, so setItemLayout afterwards leaves existing cells unchanged.
	 */
	private int itemLayout = R.layout.cell_item;

	private OnCellItemClick mOnCellItemClick;
	/**
	 * Cells in grid order, row by row; updateCells relies on this order, with the last entry being
	 * the last day of the current week.
	 */
	private ArrayList<CheckableLayout> cells = new ArrayList<CheckableLayout>();
	private OnItemRender mOnItemRender;
	private OnItemRender mOnItemRenderDefault;
	
	public CalendarCard(Context context) {
		super(context);
		init(context);
	}

	public CalendarCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CalendarCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context ctx) {
		// In the layout editor nothing is inflated and the view fields stay null.
		if (this.isInEditMode()) {
			return;
		}
		View view = LayoutInflater.from(ctx).inflate(R.layout.card_view, null, false);
		if (dateDisplay == null) {
			dateDisplay = Calendar.getInstance();
		}

		cardTitle = (TextView)view.findViewById(R.id.cardTitle);
		// The title is hidden, though its text is still set here and in setDateDisplay.
		cardTitle.setVisibility(View.GONE);
		cardGrid = (LinearLayout)view.findViewById(R.id.cardGrid);
		cardTitle.setText(new SimpleDateFormat("MMM yyyy", Locale.getDefault())
				.format(dateDisplay.getTime()));

		Calendar cal = Calendar.getInstance();
		// Moving to Monday of the current week and then one day per header cell labels the columns
		// Monday to Sunday in the locale's short form.
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		TextView txt = (TextView)view.findViewById(R.id.cardDay1);
		txt.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
		cal.add(Calendar.DAY_OF_WEEK, 1);
		txt = (TextView)view.findViewById(R.id.cardDay2);
		txt.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
		cal.add(Calendar.DAY_OF_WEEK, 1);
		txt = (TextView)view.findViewById(R.id.cardDay3);
		txt.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
		cal.add(Calendar.DAY_OF_WEEK, 1);
		txt = (TextView)view.findViewById(R.id.cardDay4);
		txt.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
		cal.add(Calendar.DAY_OF_WEEK, 1);
		txt = (TextView)view.findViewById(R.id.cardDay5);
		txt.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
		cal.add(Calendar.DAY_OF_WEEK, 1);
		txt = (TextView)view.findViewById(R.id.cardDay6);
		txt.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
		cal.add(Calendar.DAY_OF_WEEK, 1);
		txt = (TextView)view.findViewById(R.id.cardDay7);
		txt.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));

		LayoutInflater la = LayoutInflater.from(ctx);
		int child_len = cardGrid.getChildCount();
		for (int y = 0; y < child_len; y++) {

			// Only LinearLayout children of the grid count as rows, and each child of a row is
			// cast to CheckableLayout.
			if (cardGrid.getChildAt(y) instanceof LinearLayout) {
				LinearLayout child = (LinearLayout)cardGrid.getChildAt(y);
				int row_len = child.getChildCount();
				for (int x = 0; x < row_len; x++) {
					final CheckableLayout cell = (CheckableLayout)child.getChildAt(x);
					// Disabled cells, the days after today, get no onClick, because Android does
					// not perform clicks on disabled views. Unchecking every cell first keeps at
					// most one cell checked.
					cell.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							for(CheckableLayout c:cells) {
								c.setChecked(false);
							}
							cell.setChecked(true);
							if(getOnCellItemClick() != null) {
								// The tag is the CardGridItem set in updateCells.
								getOnCellItemClick().onCellClick(view, (CardGridItem) view.getTag());
							}
						}
					});

					// The item view becomes child 0 of the cell, which the default renderer reads
					// with getChildAt(0).
					View cellContent = la.inflate(itemLayout, cell, false);
					cell.addView(cellContent);
					cells.add(cell);
				}
			}
		}

		addView(view);
		
		// The default renderer prints the day of month and greys disabled cells. For dated cells
		// it marks today in red and marks the first of a month with its month number;
		// Calendar.MONTH is zero-based, hence the plus one.
		mOnItemRenderDefault = new OnItemRender() {
			@Override
			public void onRender(CheckableLayout v, CardGridItem item) {
				View cv = v.getChildAt(0);
				TextView ctv = (TextView) cv.findViewById(R.id.ctv);
				ctv.setText(item.getDayOfMonth().toString());
				
				TextView today = (TextView)cv.findViewById(R.id.today);
				TextView month = (TextView)cv.findViewById(R.id.month);
				// A cell is rendered again with another date by notifyChanges, so the marks of its
				// last date are cleared first.
				today.setVisibility(View.GONE);
				month.setVisibility(View.GONE);
				
				Calendar curCal = item.getDate();
				if(!v.isEnabled()) {
					ctv.setTextColor(Color.LTGRAY);
				} else {
					ctv.setTextColor(getResources().getColor(R.color.black_deep));
				}
				if(curCal != null) {
					// 今天
					if(isToday(curCal.getTimeInMillis())) {
						today.setText("今天");
						today.setVisibility(View.VISIBLE);
						today.setTextColor(Color.RED);
					}
					// 月份首天
					if(isFirstOfMonth(curCal)) {
						month.setText((curCal.get(Calendar.MONTH) + 1) + "月");
						month.setVisibility(View.VISIBLE);
					}
					
				}
			}
		};
		
		// This first fill uses the default renderer, so a custom renderer set later takes effect
		// only at the next notifyChanges.
		updateCells();
	}
	
	
	// 距周一的天数，周一为0，周日为6
	private int getDaySpacing(int curDayOfWeek) {
		int len = 0;
		// Calendar numbers Sunday as 1 through Saturday as 7, so Monday gives 0 and Saturday 5,
		// while Sunday gets 6 by this special case.
		if(Calendar.SUNDAY == curDayOfWeek) {
			len = 6;
		}else {
			len = curDayOfWeek-2;
		}
		return len;
	}
	// 月份后，补，默认以周一开始计算
	private int getDaySpacingEnd(int curDayOfWeek) {
		int len = 0;
		len = 8 - curDayOfWeek;
		return len;
	}
	

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed == true) {
			if(cells.size()>0) {
				// Each cell's height becomes one seventh of the card's width, e.g. 700 px wide
				// gives 100 px.
				int cellHeight = (right - left) / 7;
				for(CheckableLayout c:cells) {
					c.getLayoutParams().height = cellHeight;
				}
			}
		}
	}


	public int getItemLayout() {
		return itemLayout;
	}


	public void setItemLayout(int itemLayout) {
		this.itemLayout = itemLayout;
	}

	public OnItemRender getOnItemRender() {
		return mOnItemRender;
	}


	public void setOnItemRender(OnItemRender mOnItemRender) {
		this.mOnItemRender = mOnItemRender;
	}



	public Calendar getDateDisplay() {
		return dateDisplay;
	}
	/**
	 * Only the hidden title changes; the grid is not refilled, and updateCells dates its cells
	 * from the current time anyway.
	 */
	public void setDateDisplay(Calendar dateDisplay) {
		this.dateDisplay = dateDisplay;
		cardTitle.setText(new SimpleDateFormat("MMM yyyy", Locale.getDefault())
				.format(dateDisplay.getTime()));
	}


	public OnCellItemClick getOnCellItemClick() {
		return mOnCellItemClick;
	}


	public void setOnCellItemClick(OnCellItemClick mOnCellItemClick) {
		this.mOnCellItemClick = mOnCellItemClick;
	}


	public void notifyChanges() {
		 updateCells();
	}
	
	
	
	private void updateCells() {
		Integer lastCell = cells.size() - 1;
		// 以今天为准
		Calendar cal ;
		if(dateDisplay != null) {
			cal = (Calendar)dateDisplay.clone();
		}else {
			cal = Calendar.getInstance();
		}
		// setTime replaces the cloned date with now, so the grid always ends at the current week
		// whatever dateDisplay holds; only the clone's settings, such as time zone, carry over.
		cal.setTime(new Date());
		
		// 今天之后到本周末的格子，不可选
		int len = getDaySpacing(cal.get(Calendar.DAY_OF_WEEK));
		// len is 6 when today is Sunday, and then no later days remain in the week.
		if(len < 6) {
			int tlen = 6 - len;
			Calendar laterDay = (Calendar)cal.clone();
			while(tlen>=1) {
				laterDay.add(Calendar.DAY_OF_MONTH, 1);
				Calendar dayCal = (Calendar)laterDay.clone();
				
				// tlen counts down while laterDay moves forward. On a Wednesday, len is 2 and tlen
				// starts at 4, which places Thursday at lastCell - 3 and Sunday at lastCell.
				CheckableLayout cell = cells.get(lastCell - tlen + 1);
				// These items get no date, so the default renderer skips the today and
				// first-of-month marks for them.
				cell.setTag(new CardGridItem(dayCal.get(Calendar.DAY_OF_MONTH)).setEnabled(false));
				cell.setEnabled(false);
				
				OnItemRender itemRender = mOnItemRender;
				if(itemRender == null ) {
					itemRender = mOnItemRenderDefault;
				}
				itemRender.onRender(cell, (CardGridItem) cell.getTag());
				
				tlen--;
			}
		}
		// 今天及之前的日期，倒序
		Calendar pastDay = (Calendar)cal.clone();
		// Today goes at lastCell - (6 - len), just before the later days, and each earlier cell
		// gets one day less, down to cell 0; every date keeps the current time of day.
		for(int i = lastCell - (6 - len); i>=0; i--) {
			final CheckableLayout cell = cells.get(i);
			// Each tag gets its own copy, because pastDay keeps changing.
			Calendar dayCal = (Calendar)pastDay.clone();
			
			cell.setTag(new CardGridItem(dayCal.get(Calendar.DAY_OF_MONTH)).setEnabled(true).setDate(dayCal));
			cell.setEnabled(true);
			cell.setVisibility(View.VISIBLE);
			
			OnItemRender itemRender = mOnItemRender;
			if(itemRender == null ) {
				itemRender = mOnItemRenderDefault;
			}
			itemRender.onRender(cell, (CardGridItem) cell.getTag());
			pastDay.add(Calendar.DAY_OF_MONTH, -1);
		}
	}
	
	/**
	 * A time counts as today when it is after today's date at 00:00:00 and no later than the next
	 * day's date at 00:00:00; d + 1 past a month's end rolls over through Calendar's lenient
	 * setting. Cells from updateCells carry the current time of day, so today's cell falls inside.
	 */
	public boolean isToday(long comparedMillons) {
		Calendar c = Calendar.getInstance();
		
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH);
		int d = c.get(Calendar.DAY_OF_MONTH);
		
		c.set(y, m, d, 0, 0, 0);
		long currDayMillions = c.getTimeInMillis();
		c.set(y, m, d+1, 0, 0, 0);
		long nexDayMillions = c.getTimeInMillis();
		
		
		return !(comparedMillons > nexDayMillions || comparedMillons <= currDayMillions);
	}
	
	/**
	 * Applies the same window to the 1st of cal's own month, using a clone so cal itself is
	 * unchanged; a time on the 1st after 00:00:00, such as 09:30, qualifies.
	 */
	public boolean isFirstOfMonth(Calendar cal) {
		long comparedMillons = cal.getTimeInMillis();
		Calendar c = (Calendar)cal.clone();
		
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH);
		
		c.set(y, m, 1, 0, 0, 0);
		long currDayMillions = c.getTimeInMillis();
		c.set(y, m, 2, 0, 0, 0);
		long nexDayMillions = c.getTimeInMillis();
		
		return !(comparedMillons > nexDayMillions || comparedMillons <= currDayMillions);
	}
}
