/*
 * Paired with PagingParam: while isHasMore is true, the next value becomes the start of the
 * following request. The list is null when no data set it.
 */
package com.brareno.core.model;

import java.util.List;

/**
 * One page of a list: items from start, the start of the next page, the total count.
 */
public class PagingList<T> {

	private long start;
	private long next;
	private long total;
	private boolean hasMore;
	private List<T> list;

	public long getStart() { return start; }
	public long getNext() { return next; }
	public long getTotal() { return total; }
	public boolean isHasMore() { return hasMore; }
	public List<T> getList() { return list; }
}
