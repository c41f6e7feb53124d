package com.brareno.ui.widget;

import android.content.Context;

import com.brareno.ui.widget.image.PPImage;

/**
 * A row of PPCommonAdapter: icon (may be null), top and bottom text (null hides the line).
 */
public interface PPCommonBaseItem {
	PPImage getIcon();

	String getTopString();

	String getBottomString(Context ctx);
}
