/*
 * Product sold in the app, filled by reflection or built from a string map by generateFromMap.
 */
package com.brareno.core.model.purchase;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

public class AppProduct extends ProductBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Builds a product from result parameters keyed by the snake_case field names
	 * (product_id, price_vat, ...); numbers are given as decimal text.
	 */
	public static AppProduct generateFromMap(HashMap<String, String> map) {
		// A fresh Gson is built on each call. The map becomes a JSON tree of strings, and Gson
		// parses numeric fields such as product_id from that text, so "42" becomes 42.
		Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
		return gson.fromJson(gson.toJsonTree(map), AppProduct.class);
	}
}
