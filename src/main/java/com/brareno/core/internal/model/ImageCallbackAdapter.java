/*
 * Both bodies are empty, so a caller overrides only the outcome it needs, success or error.
 */
package com.brareno.core.internal.model;

import android.graphics.Bitmap;

/**
 * Receives the result of ImageGetter.getImage; both methods do nothing unless overridden.
 */
public class ImageCallbackAdapter {

	public void onLoad(Bitmap content) {
	}

	public void onError(Throwable e) {
	}
}
