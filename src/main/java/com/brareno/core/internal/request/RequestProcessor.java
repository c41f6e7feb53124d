/*
 * The HTTP layer for the API. newRequest builds an Apache HttpClient request from a host, method,
 * path template and params. execute sends it on a fresh client with PPCore.HTTP_TIMEOUT, and a
 * handler such as BODY turns the reply into text, failing on an error status. parse unwraps the
 * envelope into the requested type and throws on a non-OK code. failure maps any caught exception
 * to the SDK's exception types.
 */
package com.brareno.core.internal.request;

import com.brareno.core.ErrorCode;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds, sends and reads API requests. Answers are envelopes
 * {"result_code":"000","error_params":{...}|null,"data":...}.
 */
public class RequestProcessor {

	public static enum ApiHost {
		DEV("dev-api.brareno.com", ""), QA("localhost:8080", ""), REAL("api.brareno.com", ""), REAL_GLOBAL("global-api.brareno.com", "");

		/** "host" or "host:port"; QA's comes from the system property brareno.api.qa. */
		public String host;
		public final String urlPrefix;

		ApiHost(String host, String urlPrefix) {
			this.host = host;
			this.urlPrefix = urlPrefix;
		}

		/**
		 * Maps the config's server by name, so every PPConfig.ApiServer constant needs an ApiHost
		 * of the same name, or valueOf throws IllegalArgumentException.
		 */
		public static ApiHost getHostByApiServer(PPConfig.ApiServer server) {
			ApiHost h = valueOf(server.name());
			// Writes the property, or its default, into the shared QA constant on each lookup, so
			// every holder of QA sees the last value read.
			if (h == QA)
				h.host = System.getProperty("brareno.api.qa", "localhost:8080");
			return h;
		}
	}

	public static final Type ERROR_PARAMS = TypeToken.getParameterized(HashMap.class, String.class, String.class).getType();
	/**
	 * Matches {name}, where name is word characters. Group 1 is the param key.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)\\}");

	/** Runs requests and downloads off the UI thread. */
	public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "pplus-api");
		t.setDaemon(true);
		return t;
	});

	/** The body as UTF-8 text; an HTTP error status throws. */
	public static final ResponseHandler<String> BODY = r -> EntityUtils.toString(entity(r), "UTF-8");

	/**
	 * Rejects 3xx as well as 4xx and 5xx, so redirects also surface as HttpResponseException.
	 */
	public static HttpEntity entity(HttpResponse r) throws HttpResponseException {
		int status = r.getStatusLine().getStatusCode();
		if (status >= 300)
			throw new HttpResponseException(status, r.getStatusLine().getReasonPhrase());
		return r.getEntity();
	}

	/**
	 * GET and DELETE carry the params in the query string, POST and PUT as one JSON object. {x} in
	 * the path is filled from the param x, which is still sent. QA uses HTTP, others HTTPS.
	 */
	public static HttpUriRequest newRequest(ApiHost host, HttpMethod method, String path, Map<String, Object> params) throws IOException {
		RequestScheme scheme = host == ApiHost.QA ? RequestScheme.HTTP : RequestScheme.HTTPS;
		StringBuilder url = new StringBuilder(new HttpHost(host.host, scheme.port, scheme.name()).toString()).append(host.urlPrefix)
				.append(fillPath(path, params));
		if (method == HttpMethod.GET || method == HttpMethod.DELETE) {
			char sep = '?';
			// Every param goes in the query, including those already used in the path, in the
			// map's iteration order. params must not be null.
			for (Map.Entry<String, Object> e : params.entrySet()) {
				// For example, type "a" and key "k 1" on STORAGE_GET give
				// /v1/storage/a/k%201?type=a&key=k%201.
				url.append(sep).append(encode(e.getKey())).append('=').append(encode(text(e.getValue())));
				sep = '&';
			}
			return method == HttpMethod.GET ? new HttpGet(url.toString()) : new HttpDelete(url.toString());
		}
		HttpEntityEnclosingRequestBase req = method == HttpMethod.POST ? new HttpPost(url.toString()) : new HttpPut(url.toString());
		StringEntity body = new StringEntity(Util.getGson().toJson(params), "UTF-8");
		body.setContentType("application/json; charset=UTF-8");
		req.setEntity(body);
		return req;
	}

	public static String fillPath(String path, Map<String, Object> params) {
		Matcher m = PLACEHOLDER.matcher(path);
		StringBuffer b = new StringBuffer();
		while (m.find())
			m.appendReplacement(b, Matcher.quoteReplacement(encode(text(params.get(m.group(1))))));
		return m.appendTail(b).toString();
	}

	/** Arrays and collections become comma-joined lists. */
	static String text(Object v) {
		// Collections become arrays first so one loop joins both. For example, the list [3,5,8]
		// gives "3,5,8".
		if (v instanceof Collection)
			v = ((Collection<?>) v).toArray();
		if (v == null || !v.getClass().isArray())
			return String.valueOf(v);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < Array.getLength(v); i++)
			b.append(i == 0 ? "" : ",").append(Array.get(v, i));
		return b.toString();
	}

	private static String encode(String s) {
		// URLEncoder writes a space as +, so + becomes %20, and a literal + was already %2B, so
		// nothing clashes. @ is restored: "a b@c" becomes "a%20b@c".
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("%40", "@");
	}

	public static <T> T execute(HttpUriRequest req, ResponseHandler<T> handler) throws IOException {
		// A new client per call, shut down afterwards, so no connection is pooled between
		// requests.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), PPCore.HTTP_TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), PPCore.HTTP_TIMEOUT);
		// The handler runs inside this call and must read the body here, because the stream is
		// closed once the connection manager shuts down.
		try {
			return client.execute(req, handler);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public static Object parse(String body, Type type) throws ApiFailException {
		return parse(JsonParser.parseString(body), type);
	}

	/** The envelope's data as type; a result code other than "000" throws ApiFailException. */
	public static Object parse(JsonElement envelope, Type type) throws ApiFailException {
		JsonObject o = envelope.getAsJsonObject();
		String code = o.get("result_code").getAsString();
		// Any code other than API_OK's is thrown with its mapped ErrorCode and the error params
		// map.
		if (!ErrorCode.API_OK.code.equals(code))
			throw new ApiFailException(ErrorCode.getErrorCode(code), Util.getGson().fromJson(o.get("error_params"), ERROR_PARAMS));
		// A missing data member gives null, so a Boolean answer can come back as null rather than
		// false.
		return Util.getGson().fromJson(o.get("data"), type);
	}

	/** ApiFailException as it is, timeouts as TimeoutException, anything else as RequestFailException. */
	public static Exception failure(Exception e) {
		// Checked first so API errors keep their code and params instead of being wrapped.
		if (e instanceof ApiFailException)
			return e;
		if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException)
			return new TimeoutException(e.toString(), e);
		return new RequestFailException(e.toString(), e);
	}
}
