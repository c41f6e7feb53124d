/*
 * The SNS targets that the delegate's posting and connection callbacks report.
 */
package com.brareno.core.model;

public enum SnsService {
	FB, TWT, WEIBO, KAIXIN
}
