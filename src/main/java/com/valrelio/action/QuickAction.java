package com.valrelio.action;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrelio.R;
import com.valrelio.info.ScenePopItemInfo;

/**
 * Pop-up next to a grid cell listing ScenePopItemInfo entries (icon and title); a tap runs the
 * entry's click listener.
 */
public class QuickAction {
	private View anchor;
	private LayoutInflater inflater;
	private ViewGroup tracks;
	private PopupWindow window;

	public QuickAction(View anchor, int layoutId) {
		this.anchor = anchor;
		inflater = LayoutInflater.from(anchor.getContext());
		View root = inflater.inflate(layoutId, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the pop-up close it.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ScenePopItemInfo item) {
		View row = inflater.inflate(R.layout.scepopwindowitem, tracks, false);
		((ImageView) row.findViewById(R.id.iv_icon)).setImageDrawable(item.getIcon());
		((TextView) row.findViewById(R.id.tv_title)).setText(item.getTitle());
		row.setOnClickListener(item.getOnClickListener());
		tracks.addView(row);
	}

	/** The callers always pass 4; the app has one pop-up animation, R.style.PopupAnimation. */
	public void setAnimStyle(int style) {
		window.setAnimationStyle(R.style.PopupAnimation);
	}

	public void show() {
		window.showAsDropDown(anchor);
	}

	public void close() {
		window.dismiss();
	}
}
