/*
 * Pages through the promotion banners from PPCore one image at a time, loading each image only
 * when first shown and keeping it in images, so paging back shows it at once. onCreate narrows the
 * list to one banner when APPBANNER_IDX is given, wires all four buttons to onClick and calls
 * show. show sets the arrows from idx and starts a download for a missing image. finish is
 * overridden, so every way of closing tells the delegate.
 */
package com.brareno.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.model.AppBanner;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

import java.util.List;

/**
 * Shows the promotion banners' images one at a time with previous/next buttons, or only the banner
 * at APPBANNER_IDX. A tap on the image opens the banner's link; closing tells the delegate.
 */
public class PPPromotionBanner extends PPBaseActivity implements View.OnClickListener {

	List<AppBanner> banners;

	/**
	 * Parallel to banners; an entry stays null until its download succeeds, so a failed load is
	 * tried again the next time that banner is shown.
	 */
	Bitmap[] images;

	int idx;

	ImageView bannerIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.get_layout("pp_promotion_banner"));
		banners = PPCore.getInstance().getPromotionBannerList();
		if (getIntent().hasExtra("APPBANNER_IDX")) {
			int i = getIntent().getIntExtra("APPBANNER_IDX", 0);
			banners = banners.subList(i, i + 1);
		}
		images = new Bitmap[banners.size()];
		bannerIv = (ImageView) findViewById(ResourceUtil.get_id("pp_banner"));
		for (String name : new String[] { "pp_banner", "btn_left", "btn_right", "btn_close" })
			findViewById(ResourceUtil.get_id(name)).setOnClickListener(this);
		show();
	}

	private void show() {
		// The arrows hide at the ends, which keeps idx within 0..size-1 through onClick; with a
		// single banner both are hidden.
		findViewById(ResourceUtil.get_id("btn_left")).setVisibility(idx > 0 ? View.VISIBLE : View.INVISIBLE);
		findViewById(ResourceUtil.get_id("btn_right")).setVisibility(idx < banners.size() - 1 ? View.VISIBLE : View.INVISIBLE);
		bannerIv.setImageBitmap(images[idx]);
		if (images[idx] == null) {
			// Captured so the image is stored under the banner that asked for it, even if idx
			// moves on before the callback runs.
			final int i = idx;
			ImageGetter.getImage(new ImageCallbackAdapter() {
				@Override
				public void onLoad(Bitmap content) {
					images[i] = content;
					// The user may have moved on to another banner meanwhile.
					if (i == idx)
						bannerIv.setImageBitmap(content);
				}

				@Override
				public void onError(Throwable e) {
					Toast.makeText(PPPromotionBanner.this, ResourceUtil.get_string("pp_err_banner_get_image"), Toast.LENGTH_SHORT).show();
				}
			}, banners.get(i).getImgUrl(), false);
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtil.get_id("btn_close")) {
			finish();
		} else if (id == ResourceUtil.get_id("pp_banner")) {
			String url = banners.get(idx).getLinkUrl();
			if (url != null && url.length() > 0)
				UIHelper.openUrl(this, url);
		} else {
			// Any other clicked view is an arrow: left steps back one banner, right steps forward
			// one.
			idx += id == ResourceUtil.get_id("btn_left") ? -1 : 1;
			show();
		}
	}

	/** Close button and back key both end here. */
	@Override
	public void finish() {
		super.finish();
		PPImpl.getInstance().getDelegate().onClosePromotionBanner();
	}
}
