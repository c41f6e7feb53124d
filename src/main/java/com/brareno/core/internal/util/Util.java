/*
 * Static helpers the core shares for JSON, small collections, locale, hashing and per-app special
 * cases. All state is fixed when the class loads and is never written again, so any method may be
 * called at any time and from any thread. Sharing the single Gson instance is fine because Gson
 * instances are thread-safe.
 */
package com.brareno.core.internal.util;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.model.LocalCd;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Util {

	/** snake_case field names, dates as epoch milliseconds. Never change: stored hashes are over its output. */
	private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
			.registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(d.getTime()))
			.registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (j, t, c) -> new Date(j.getAsLong())).create();

	/** Apps whose Olympic edition hides the platform branding; the dev and QA servers number apps apart from the live ones. */
	private static final long OLYMPIC_APP_ID = 1019, OLYMPIC_TEST_APP_ID = 219;

	/** Apps whose PMANG members are certified as adults by PMANG, not by the platform. */
	private static final List<Long> PMANG_ADULT_APPS = Arrays.asList(1001L, 1002L);

	private Util() {
	}

	public static Gson getGson() {
		return GSON;
	}

	/** Alternating keys and values, in order; null values are kept. */
	public static Map<String, Object> newMap(Object... keyValues) {
		// LinkedHashMap keeps insertion order, so newMap("a", 1, "b", 2) iterates a then b. The i
		// + 1 bound drops a trailing key that has no value, as in newMap("a", 1, "b"), and a
		// non-String key throws ClassCastException.
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2)
			m.put((String) keyValues[i], keyValues[i + 1]);
		return m;
	}

	@SafeVarargs
	public static <T> List<T> newList(T... items) {
		// Copied into an ArrayList because Arrays.asList alone is fixed-size; callers may add and
		// remove afterwards.
		return new ArrayList<T>(Arrays.asList(items));
	}

	public static void closeQuietly(Closeable c) {
		// A null argument does nothing, and an IOException from close is swallowed; runtime
		// exceptions still propagate.
		try {
			if (c != null)
				c.close();
		} catch (IOException ignored) {
		}
	}

	public static LocalCd getLocaleCode() {
		String lang = Locale.getDefault().getLanguage();
		// Only the language part is compared, so ko_KR and ko both give KOR; any language other
		// than the three listed falls back to ENG.
		return "ko".equals(lang) ? LocalCd.KOR : "ja".equals(lang) ? LocalCd.JPN : "zh".equals(lang) ? LocalCd.ZHO : LocalCd.ENG;
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String getMd5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			// %02x keeps leading zeros, so each of the 16 digest bytes gives two characters and
			// the result is always 32 characters long; byte 0x0a becomes "0a".
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide MD5, so this branch is not expected to run;
			// it is wrapped rather than declared.
			throw new IllegalStateException(e);
		}
	}

	public static boolean isOlympicEdition(PPConfig.ApiServer server, long appId) {
		// Only DEV and QA count as test servers; any other server, null included, is compared
		// against the live id.
		boolean test = server == PPConfig.ApiServer.DEV || server == PPConfig.ApiServer.QA;
		return appId == (test ? OLYMPIC_TEST_APP_ID : OLYMPIC_APP_ID);
	}

	public static boolean isSpecialCase(long appId) {
		// contains boxes appId to a Long, and Long.equals compares values, so any long equal to a
		// listed id matches.
		return PMANG_ADULT_APPS.contains(appId);
	}
}
