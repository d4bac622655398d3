/*
 * Bundles the title, icon and click listener that QuickAction.addActionItem copies into one row
 * when it builds the pop-up.
 */
package com.valrelio.info;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of the QuickAction pop-up.
 */
public class ScenePopItemInfo {
	private String title;
	private Drawable icon;
	/**
	 * Read only when the row is built, so setting a new listener afterwards does not change a row
	 * that was already added.
	 */
	private View.OnClickListener onClickListener;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Drawable getIcon() {
		return icon;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
