package com.brareno.stub.server;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import org.junit.Test;

public class ApiServerTest {
	private static final String APP = "app_id=1001&app_key=stub-app-key&app_secret=stub-app-secret&udid=test-udid";
	private static final String BODY = "{\"app_id\":\"1001\",\"app_key\":\"stub-app-key\",\"app_secret\":\"stub-app-secret\",\"udid\":\"test-udid\"";

	@Test
	public void postedScoreIsRankedInGlobalRanking() throws Exception {
		ApiServer server = ApiServer.start(0);
		try {
			String base = "http://localhost:" + server.port() + "/v1/";
			JsonObject login = call(base + "session/auto", BODY + "}").getAsJsonObject("data");
			String token = login.get("access_token").getAsString();
			long me = login.getAsJsonObject("member").get("member_id").getAsLong();
			call(base + "leaderboards/10/scores", BODY + ",\"access_token\":\"" + token + "\",\"score\":1300}");
			JsonObject second = call(base + "leaderboards/10/ranks/global?" + APP + "&start=1&size=1", null)
					.getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
			assertEquals(me, second.get("member_id").getAsLong());
			assertEquals(2, second.get("rank").getAsLong());
		} finally {
			server.stop();
		}
	}

	private static JsonObject call(String url, String body) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url));
		if (body != null)
			b.POST(HttpRequest.BodyPublishers.ofString(body)).header("Content-Type", "application/json; charset=UTF-8");
		return JsonParser.parseString(HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
	}
}
