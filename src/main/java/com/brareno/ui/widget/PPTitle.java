package com.brareno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;

/**
 * A screen's title bar (pp_widget_title), placed in layouts.
 */
public class PPTitle extends FrameLayout {
	private final TextView text;

	public PPTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(ResourceUtil.get_layout("pp_widget_title"), this, true);
		text = (TextView) findViewById(ResourceUtil.get_id("pp_title_text"));
	}

	public void setText(String title) {
		text.setText(title);
	}
}
