/*
 * An immutable triple of id, request constant and params for one CompositeUrlRequest entry.
 */
package com.brareno.core.internal.request;

import java.util.Map;

/**
 * One request of a composite request; its answer is found under reqId.
 */
public class CompositeReqItem {

	/**
	 * Keep it unique within one composite, since the answers come back keyed by it.
	 */
	public final String reqId;
	public final RequestFactory req;
	public final Map<String, Object> params;

	public CompositeReqItem(String reqId, RequestFactory req, Map<String, Object> params) {
		this.reqId = reqId;
		this.req = req;
		this.params = params;
	}
}
