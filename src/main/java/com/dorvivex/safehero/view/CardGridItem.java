/*
 * Value object for one calendar cell: the day number, an enabled flag and an optional Calendar
 * date. The setters return this, so a cell can be built in one chained expression.
 */
package com.dorvivex.safehero.view;

import java.util.Calendar;

/**
 * 日历格子（CalendarCard）携带的数据：几号、是否可选、对应日期（不可选的格子没有日期）。
 */
public class CardGridItem {

	private Integer dayOfMonth;
	private boolean enabled;
	private Calendar date;

	public CardGridItem(Integer dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public Integer getDayOfMonth() {
		return dayOfMonth;
	}

	public CardGridItem setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public Calendar getDate() {
		return date;
	}

	public CardGridItem setDate(Calendar date) {
		this.date = date;
		return this;
	}
}
