/*
 * Base for screens that load their data over the network and may be opened directly by the game.
 * onCreate stacks the subclass content, a loading view and an error view in one FrameLayout, then
 * calls init; in the subclasses shown, init ends by calling reloadData. showLoadingSplash,
 * stopLoadingSplash and gotoError switch which of the three views is visible, and the error view's
 * reload button switches back and calls reloadData again. finish notifies the delegate once, and
 * only for a WHITELABEL screen that reports itself as the top.
 */
package com.brareno.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.ResourceUtil;

/**
 * A screen that can also be opened on its own from the game (extra WHITELABEL). Its content
 * (getContentId) shares the window with a loading view (pp_loading) and an error view (pp_error) whose
 * reload button calls reloadData. When such a screen is the top one (isTopOfWhiteLabeling) and closes,
 * the game hears onBrareNoDisappear(getWhiteLabelType()).
 */
public abstract class PPWhiteLabelSupportingActivity extends PPBaseActivity {

	boolean isWhiteLabel;

	private View contentView;
	private View loadingView;
	private View errorView;

	abstract int getContentId();

	/** Binds the content views; runs once in onCreate, after the content view is set. */
	abstract void init();

	abstract PPDelegate.UIType getWhiteLabelType();

	abstract boolean isTopOfWhiteLabeling();

	/** (Re)loads the screen's data; also what the error view's reload button does. */
	protected abstract void reloadData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isWhiteLabel = getIntent().getBooleanExtra("WHITELABEL", false);

		// Later children draw on top, so the loading and error views cover the content when shown.
		// Inflating against root without attaching gives each layout FrameLayout parameters before
		// addView.
		FrameLayout root = new FrameLayout(this);
		contentView = getLayoutInflater().inflate(getContentId(), root, false);
		loadingView = getLayoutInflater().inflate(ResourceUtil.get_layout("pp_loading"), root, false);
		errorView = getLayoutInflater().inflate(ResourceUtil.get_layout("pp_error"), root, false);
		root.addView(contentView);
		root.addView(loadingView);
		root.addView(errorView);
		// Both overlays start hidden, so the content shows until a subclass calls
		// showLoadingSplash.
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		errorView.findViewById(ResourceUtil.get_id("pp_btn_reload")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				reloadData();
			}
		});
		setContentView(root);
		init();
	}

	void showLoadingSplash() {
		errorView.setVisibility(View.GONE);
		// INVISIBLE keeps the content's layout in place under the loading view, while gotoError
		// removes it with GONE.
		contentView.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.VISIBLE);
	}

	void stopLoadingSplash() {
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
	}

	/** Replaces the content with the error view: a network message for network failures, a service message otherwise. */
	void gotoError(Throwable e) {
		// Only RequestFailException and TimeoutException get the network text; any other throwable
		// gets the service text.
		boolean network = e instanceof RequestFailException || e instanceof TimeoutException;
		((TextView) errorView.findViewById(ResourceUtil.get_id("pp_error_tv")))
				.setText(ResourceUtil.get_string(network ? "pp_error_network" : "pp_error_service"));
		((TextView) errorView.findViewById(ResourceUtil.get_id("pp_error_tv_content")))
				.setText(ResourceUtil.get_string(network ? "pp_error_network_content" : "pp_error_service_content"));
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	@Override
	public void finish() {
		// isFinishing is checked first, so a second finish call does not notify the delegate
		// twice.
		if (!isFinishing() && isWhiteLabel && isTopOfWhiteLabeling()) {
			PPImpl.getInstance().getDelegate().onBrareNoDisappear(getWhiteLabelType());
		}
		super.finish();
	}
}
