/*
 * Immutable start offset and page size; both are stored exactly as given.
 */
package com.brareno.core.model;

public class PagingParam {

	private final long start;
	private final long size;

	public PagingParam(long start, long size) {
		this.start = start;
		this.size = size;
	}

	public long getStart() { return start; }
	public long getSize() { return size; }
}
