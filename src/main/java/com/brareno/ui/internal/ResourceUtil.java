package com.brareno.ui.internal;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks resources up by name in the app package (the SDK's resources are merged into it). Every get_*
 * but get_color returns the resource id, 0 when the name is unknown.
 */
public class ResourceUtil {
	private static Resources res;
	private static String pkg;

	public static void init(Context ctx) {
		res = ctx.getResources();
		pkg = ctx.getPackageName();
	}

	/** null until init. */
	public static Resources getResource() {
		return res;
	}

	private static int get(String name, String type) {
		return res.getIdentifier(name, type, pkg);
	}

	public static int get_id(String name) {
		return get(name, "id");
	}

	public static int get_layout(String name) {
		return get(name, "layout");
	}

	public static int get_string(String name) {
		return get(name, "string");
	}

	public static int get_drawable(String name) {
		return get(name, "drawable");
	}

	public static int get_style(String name) {
		return get(name, "style");
	}

	public static int get_dimen(String name) {
		return get(name, "dimen");
	}

	/** The colour value itself (ARGB), not its id. */
	public static int get_color(String name) {
		return res.getColor(get(name, "color"));
	}
}
