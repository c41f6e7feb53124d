/*
 * Two-valued flag; a field of this type is null until something sets it.
 */
package com.brareno.core.model;

public enum YN {
	Y, N
}
