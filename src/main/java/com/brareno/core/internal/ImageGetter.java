/*
 * Fetches a bitmap by URL on RequestProcessor.EXECUTOR, optionally through a process-wide cache,
 * and reports to an ImageCallbackAdapter on the main thread. The worker checks the cache,
 * otherwise downloads and decodes the body, stores the bitmap when caching, then posts onLoad; any
 * failure along the way is posted to onError instead.
 */
package com.brareno.core.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.request.RequestProcessor;

import org.apache.http.client.methods.HttpGet;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageGetter {

	/**
	 * Bitmaps keyed by URL, written only by getImage when useCache is set, and kept for the life
	 * of the process.
	 */
	private static final Map<String, Bitmap> CACHE = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	/**
	 * Downloads the image off the UI thread; onLoad or onError follows on the main thread. With
	 * useCache an image fetched before is handed back without a download.
	 */
	public static void getImage(final ImageCallbackAdapter cb, final String url, final boolean useCache) {
		// Bound to the main looper, so results reach the main thread whichever thread called
		// getImage.
		final Handler main = new Handler(Looper.getMainLooper());
		RequestProcessor.EXECUTOR.execute(() -> {
			try {
				// With useCache false the cache is neither read nor written.
				Bitmap b = useCache ? CACHE.get(url) : null;
				if (b == null)
					b = RequestProcessor.execute(new HttpGet(url), r -> BitmapFactory.decodeStream(RequestProcessor.entity(r).getContent()));
				// decodeStream returns null for a body it cannot decode, so that case is turned
				// into an IOException and reaches onError.
				if (b == null)
					throw new IOException("not an image: " + url);
				if (useCache)
					CACHE.put(url, b);
				final Bitmap img = b;
				main.post(() -> cb.onLoad(img));
			} catch (Exception e) {
				// Every exception, network failures included, is delivered through onError on the
				// main thread.
				main.post(() -> cb.onError(e));
			}
		});
	}
}
