/*
 * Wraps one decoded result in an immutable holder; the value may be of any type, null included,
 * and callers cast it.
 */
package com.brareno.core.internal.request.dto;

/**
 * The answer of one composite item, read as its RequestFactory constant's type.
 */
public class CompositeRespItem {

	private final Object resultObject;

	public CompositeRespItem(Object resultObject) {
		this.resultObject = resultObject;
	}

	public Object getResultObject() {
		return resultObject;
	}
}
