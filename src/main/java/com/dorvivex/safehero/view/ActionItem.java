/*
 * Holds one menu entry's id, title and optional icon, all set once in the constructor and read
 * only through getters.
 */
package com.dorvivex.safehero.view;

import android.graphics.drawable.Drawable;

/**
 * QuickAction 弹出菜单里的一项：编号、文字和图标（图标可为 null）。
 */
public class ActionItem {

	private int actionId;
	private String title;
	private Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
