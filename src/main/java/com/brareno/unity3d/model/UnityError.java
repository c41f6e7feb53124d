/*
 * A plain Gson model of the error that is sent to Unity.
 */
package com.brareno.unity3d.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * The "error" object sent to Unity: {"Error Domain":"don't care","Code":...,"ResultCode":server
 * code,"ResultName":its name,"Params":the server's error parameters or null}. PPFacade sets Code
 * to "request fail".
 */
public class UnityError {
	/**
	 * The JSON key contains a space, so it cannot be a Java field name and is mapped here.
	 */
	@SerializedName("Error Domain")
	public String domain = "don't care";
	public String Code;
	public String ResultCode;
	public String ResultName;
	public HashMap<String, String> Params;

	/**
	 * The same code is stored in both Code and ResultCode.
	 */
	public UnityError(HashMap<String, String> errorParams, String code, String name) {
		Code = code;
		ResultCode = code;
		ResultName = name;
		Params = errorParams;
	}
}
