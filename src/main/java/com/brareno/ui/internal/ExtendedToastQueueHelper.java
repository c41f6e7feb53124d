package com.brareno.ui.internal;

import android.widget.Toast;

import com.brareno.core.internal.PPCore;
import com.brareno.core.model.ToastBannerType;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Toast banners by type (bit flags: 1 &lt;&lt; ToastBannerType.ordinal(), e.g. ACHIEVEMENT = 2). A type
 * with a queue holds its banners while its display state is POSTPONE and shows them on SHOW.
 */
public class ExtendedToastQueueHelper {
	private static final ExtendedToastQueueHelper instance = new ExtendedToastQueueHelper();

	private final Map<Integer, Queue<CharSequence>> queues = new HashMap<Integer, Queue<CharSequence>>();
	private final Set<Integer> postponed = new HashSet<Integer>();

	public static ExtendedToastQueueHelper getInstance() {
		return instance;
	}

	/** Gives every type whose bit is set in types a queue. */
	public synchronized void setQueueTypes(int types) {
		for (int bit = 1; bit > 0 && bit <= types; bit <<= 1)
			if ((types & bit) != 0 && !queues.containsKey(bit))
				queues.put(bit, new LinkedList<CharSequence>());
	}

	/**
	 * Shows a banner of the given type now, or keeps it while that type is postponed. Types not
	 * chosen by PP.showToastBanner are dropped.
	 */
	public synchronized void showToast(int type, CharSequence text) {
		boolean chosen = false;
		for (ToastBannerType t : UIHelper.showedToastBanner)
			chosen |= (1 << t.ordinal()) == type;
		if (!chosen)
			return;
		if (postponed.contains(type) && queues.containsKey(type))
			queues.get(type).add(text);
		else
			Toast.makeText(PPCore.getInstance().getCtx(), text, Toast.LENGTH_SHORT).show();
	}

	public synchronized void updateToastBannerDisplayState(PPDelegate delegate, int type, int state) {
		if (state == PP.TOASTBANNER_DISPLAY_STATE_POSTPONE) {
			postponed.add(type);
		} else if (state == PP.TOASTBANNER_DISPLAY_STATE_SHOW) {
			postponed.remove(type);
			Queue<CharSequence> q = queues.get(type);
			while (q != null && !q.isEmpty())
				Toast.makeText(PPCore.getInstance().getCtx(), q.poll(), Toast.LENGTH_SHORT).show();
		}
	}
}
