package com.brareno.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of T whose rows are inflated from one layout and filled by setItemContent. add does not notify;
 * callers call notifyDataSetChanged.
 */
public abstract class PPCommonBaseAdapter<T> extends BaseAdapter {
	private final Context context;
	private final int layoutResId;
	private final List<T> items = new ArrayList<T>();

	public PPCommonBaseAdapter(Context context, int layoutResId) {
		this.context = context;
		this.layoutResId = layoutResId;
	}

	protected abstract void setItemContent(int position, View convertView, T item);

	public Context getContext() {
		return context;
	}

	public void add(T item) {
		items.add(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
		setItemContent(position, convertView, getItem(position));
		return convertView;
	}

	/** Redraws the list on the UI thread (e.g. after an image arrived). */
	public void requestInvalidate() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	/** From now on lv is resized to show all its rows whenever the data changes. */
	public void setListViewHeightAutoChange(final ListView lv) {
		registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				Utility.setListViewHeightBasedOnChildren(lv, false);
			}
		});
	}
}
