/*
 * Collects CompositeReqItem entries in an ArrayList, which keeps insertion order, and carries the
 * HTTP method of the combined call.
 */
package com.brareno.core.internal.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Several requests sent as one (POST /v1/composite); the server runs the items in the order added.
 */
public class CompositeUrlRequest {

	public final HttpMethod method;
	private final List<CompositeReqItem> items = new ArrayList<CompositeReqItem>();

	public CompositeUrlRequest(HttpMethod method) {
		this.method = method;
	}

	public void addReqItem(CompositeReqItem item) {
		items.add(item);
	}

	/**
	 * Returns the live list, not a copy, so changes made through it alter the request.
	 */
	public List<CompositeReqItem> getReqItems() {
		return items;
	}
}
