package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;

/**
 * A tab indicator: image plus a count badge, hidden while the count is 0.
 */
public class PPTabWidget extends FrameLayout {
	private final ImageView image;
	private final TextView badge;

	public PPTabWidget(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(ResourceUtil.get_layout("pp_tabwidget"), this, true);
		image = (ImageView) findViewById(ResourceUtil.get_id("iv"));
		badge = (TextView) findViewById(ResourceUtil.get_id("tv"));
		setCount(0);
	}

	public void setImage(Drawable d) {
		image.setImageDrawable(d);
	}

	public void setCount(int count) {
		badge.setText(String.valueOf(count));
		badge.setVisibility(count > 0 ? VISIBLE : GONE);
	}
}
