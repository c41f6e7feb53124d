/*
 * A mutable holder filled field by field: service, content bundle and request code. It is
 * Serializable with a fixed version, so svc and bundle must be Serializable too for it to be
 * written out.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.SnsBundle;
import com.brareno.core.model.SnsService;

import java.io.Serializable;

/**
 * An SNS posting kept across auto-login, so it can be resumed.
 */
public class SnsPostingParams implements Serializable {

	private static final long serialVersionUID = 1L;

	private SnsService svc;
	private SnsBundle bundle;
	private int reqCode;

	public SnsService getSvc() { return svc; }
	public void setSvc(SnsService svc) { this.svc = svc; }
	public SnsBundle getBundle() { return bundle; }
	public void setBundle(SnsBundle bundle) { this.bundle = bundle; }
	public int getReqCode() { return reqCode; }
	public void setReqCode(int reqCode) { this.reqCode = reqCode; }
}
