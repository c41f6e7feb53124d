/*
 * name() supplies the key suffix, so renaming a constant changes the keys used.
 */
package com.brareno.core.internal.model;

/**
 * Languages of localized server texts (keys like "title.KOR").
 */
public enum LocalCd {
	KOR, JPN, ZHO, ENG
}
