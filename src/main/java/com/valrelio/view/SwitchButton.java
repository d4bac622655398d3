/*
 * Draws a slide switch itself: a rounded track, green when checked and grey otherwise, with a
 * white knob at the right or left end. The preferred size is 52 by 28 dp, and the parent's measure
 * spec can override it.
 */
package com.valrelio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off slide switch of the timer, security and settings rows. A click toggles it
 * (CompoundButton.performClick), which calls the OnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// resolveSize keeps the dp size unless the parent's spec is exact or smaller; at density 2
		// this asks for 104 by 56 px.
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec),
				resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		float r = h / 2f;
		paint.setAlpha(255);
		// setColor also sets the alpha from the colour, so the half alpha for a disabled switch
		// has to come after it.
		paint.setColor(isChecked() ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
		if (!isEnabled())
			paint.setAlpha(128);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		// setColor(WHITE) restores full alpha, so the knob stays opaque even when the switch is
		// disabled.
		paint.setColor(Color.WHITE);
		// The knob centre sits r from the chosen end, with radius r minus 3 px: at 104 by 56 px, r
		// is 28 and the centre is at x 28 or 76.
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 3, paint);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Redraws so the knob moves at once when the state is set from code.
		invalidate();
	}
}
