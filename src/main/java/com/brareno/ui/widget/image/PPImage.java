package com.brareno.ui.widget.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * An image at a URL, downloaded once on first use.
 */
public class PPImage {
	private final String url;
	private BitmapDrawable loaded;
	private List<PPImageCallback> waiting;

	public PPImage(String url) {
		this.url = url;
	}

	/**
	 * The image if it is loaded; otherwise an empty drawable at once, and cb hears the image when it
	 * arrives.
	 */
	public BitmapDrawable getIcon(PPImageCallback cb) {
		if (loaded == null) {
			boolean start = waiting == null;
			if (start)
				waiting = new ArrayList<PPImageCallback>();
			waiting.add(cb);
			if (start)
				ImageGetter.getImage(new ImageCallbackAdapter() {
					@Override
					public void onLoad(Bitmap content) {
						loaded = new BitmapDrawable(content);
						List<PPImageCallback> cbs = waiting;
						waiting = null;
						for (PPImageCallback c : cbs)
							c.onImageLoaded(loaded);
					}

					@Override
					public void onError(Throwable e) {
						waiting = null;
						Utility.Log.d("pplus_ui", "image download error: " + e);
					}
				}, url, false);
		}
		return loaded != null ? loaded : new BitmapDrawable();
	}
}
