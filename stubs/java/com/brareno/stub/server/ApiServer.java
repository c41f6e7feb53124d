// Stands in for the platform's REST API server: answers PPCore's requests from memory, seeded from api-data.json (stubs/resources).
package com.brareno.stub.server;

import com.brareno.core.ErrorCode;
import com.brareno.core.internal.model.*;
import com.brareno.core.model.*;
import com.brareno.core.model.purchase.*;
import com.google.gson.*;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import static com.brareno.core.ErrorCode.*;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Every answer is the envelope {result_code, error_params, data}; data is passed through the model class of the
 * call (same naming policy and Date-as-millis as Util.getGson()), so both sides agree by construction.
 */
public class ApiServer {
	static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
			.registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
				@Override public void write(JsonWriter w, Date d) throws IOException { w.value(d.getTime()); }
				@Override public Date read(JsonReader r) throws IOException { return new Date(r.nextLong()); }
			}.nullSafe()).create();
	static final Pattern VAR = Pattern.compile("\\{(\\w+)\\}");

	/** A call answered with a result code other than "000". */
	static class Fail extends RuntimeException {
		final ErrorCode code;
		final JsonObject params;
		Fail(ErrorCode code) { this(code, null); }
		Fail(ErrorCode code, JsonObject params) { super(code.name(), null, false, false); this.code = code; this.params = params; }
	}

	interface Handler { Object run(Call c); }

	record Route(String method, Pattern path, List<String> vars, Type type, Handler handler) {}

	/** One request: its params (path variables included) and the member its access token names (or null). */
	record Call(JsonObject p, Long member) {
		long me() {
			if (member == null)
				throw new Fail(API_ERR_AUTH_ACCESS_TOKEN);
			return member;
		}
		String s(String k) { return str(p, k); }
		long l(String k) { return id(p, k); }
		boolean has(String k) { return s(k) != null && !s(k).isEmpty(); }
		List<String> list(String k) {
			JsonElement e = p.get(k);
			if (e != null && e.isJsonArray())
				return e.getAsJsonArray().asList().stream().map(JsonElement::getAsString).toList();
			return has(k) ? Arrays.asList(s(k).split(",")) : List.of();
		}
	}

	private final HttpServer server;
	private final JsonObject d;
	private final List<Route> routes = new ArrayList<>();
	private final Map<Long, JsonObject> members = new LinkedHashMap<>();
	private final Map<Long, Set<Long>> friends = new HashMap<>();
	private final Map<String, Long> tokens = new HashMap<>();
	private final Map<String, JsonObject> sessions = new HashMap<>(), devices = new HashMap<>(), state = new HashMap<>();
	private final Map<Long, Map<Long, JsonObject>> scores = new HashMap<>();
	private final Map<String, Map<String, String>> storage = new HashMap<>();
	private final List<JsonObject> inventory = new ArrayList<>(), payments = new ArrayList<>(), history = new ArrayList<>();
	private final Set<Long> cards = new HashSet<>();
	private long seq = 1000;

	private ApiServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// the data's image and link addresses (http://localhost/...) point at this server
		d = JsonParser.parseString(new String(ApiServer.class.getResourceAsStream("api-data.json").readAllBytes(), UTF_8)
				.replace("http://localhost/", "http://localhost:" + port() + "/")).getAsJsonObject();
		for (JsonObject m : list("members")) {
			members.put(id(m, "member_id"), m);
			for (JsonElement f : m.getAsJsonArray("friends")) {
				friends.computeIfAbsent(id(m, "member_id"), k -> new HashSet<>()).add(f.getAsLong());
				friends.computeIfAbsent(f.getAsLong(), k -> new HashSet<>()).add(id(m, "member_id"));
			}
		}
		for (JsonObject s : list("scores"))
			scores.computeIfAbsent(id(s, "leaderboard_id"), k -> new HashMap<>()).put(id(s, "member_id"), s);
		routes();
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on the loopback address; port 0 picks a free port. */
	public static ApiServer start(int port) throws IOException {
		return new ApiServer(port);
	}

	/** Test hook: gives the member a stored card, the only thing that pays an ID payment here. */
	public void storeCard(long memberId) {
		cards.add(memberId);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("API stand-in server on http://localhost:" + s.port());
	}

	private void routes() {
		Type ok = Boolean.class;
		// session and members
		// the session extra string comes back in the member's extra infos
		r("POST /v1/session/auto", null, c -> {
			JsonObject r = autoLogin(c);
			if (c.has("session_extra"))
				r.getAsJsonObject("member").add("extra_infos", obj("session_extra", c.s("session_extra")));
			return r;
		});
		r("POST /v1/session", null, c -> issue(mergeFirst(c, byPassword(c)), c.s("udid"), null));
		// a token of the SNS sign-in page: its member, else the caller's member (a guest becomes one) or a new one; the service is connected
		r("POST /v1/session/sns", null, c -> {
			JsonObject t = state.get("sns:" + c.s("token"));
			if (t == null || !eq(t, "secret", c.s("secret")) || !eq(t, "sns_cd", c.s("sns_cd")))
				throw new Fail(API_ERR_AUTH_ACCESS_TOKEN);
			JsonObject m = t.has("member_id") ? mergeFirst(c, members.get(id(t, "member_id"))) : members.get(c.member() != null ? c.member() : anonymous());
			become(m, c.s("sns_cd"));
			t.add("member_id", m.get("member_id"));
			if (!"PMANG".equals(c.s("sns_cd")) && !m.getAsJsonArray("sns").contains(new JsonPrimitive(c.s("sns_cd"))))
				m.getAsJsonArray("sns").add(c.s("sns_cd"));
			return issue(m, c.s("udid"), null);
		});
		// the caller's guest becomes the new member, else a new one
		r("POST /v1/members", null, c -> {
			if (members.values().stream().anyMatch(x -> eq(x, "email", c.s("email"))))
				throw new Fail(API_ERR_REGISTER_DUP_EMAIL);
			JsonObject g = c.member() != null && eq(members.get(c.member()), "anonymous_yn", "Y") ? members.get(c.member()) : null;
			String n = g != null && eq(g, "nickname", c.s("nickname")) ? c.s("nickname") : nick(c.s("nickname"));
			JsonObject m = g != null ? g : members.get(anonymous());
			become(m, "EMAIL");
			m.add("email", c.p().get("email"));
			m.add("passwd", c.p().get("passwd"));
			m.addProperty("nickname", n);
			return issue(m, c.s("udid"), null);
		});
		// the caller's scores (the better one stays), member storage, items and transactions move to the account; its sessions then answer 116
		r("POST /v1/members/merge", null, c -> {
			long from = c.me();
			JsonObject to = c.has("email") ? byPassword(c) : members.get(id(state("sns:" + c.s("token")), "member_id"));
			if (to == null)
				throw new Fail(API_ERR_AUTH_MEMBER);
			long t = id(to, "member_id");
			for (Map<Long, JsonObject> b : scores.values()) {
				JsonObject s = b.remove(from);
				if (s != null && (!b.containsKey(t) || id(s, "score") > id(b.get(t), "score"))) {
					s.addProperty("member_id", t);
					b.put(t, s);
				}
			}
			Map<String, String> st = storage.remove("MEMBER:" + from);
			if (st != null)
				storage.computeIfAbsent("MEMBER:" + t, k -> new LinkedHashMap<>()).putAll(st);
			Stream.concat(inventory.stream(), payments.stream()).filter(i -> id(i, "member_id") == from).forEach(i -> i.addProperty("member_id", t));
			members.get(from).addProperty("merged_into", t);
			return issue(to, c.s("udid"), null);
		});
		r("POST /v1/members/password/reset", ok, c -> {
			if (members.values().stream().noneMatch(x -> eq(x, "email", c.s("email"))))
				throw new Fail(API_ERR_REQ_WRONG);
			return true;
		});
		r("PUT /v1/members/@me", ok, c -> { members.get(c.me()).addProperty("feeling", c.s("feeling")); return true; });
		r("DELETE /v1/session", ok, c -> { c.me(); tokens.remove(c.s("access_token")); return true; });
		r("GET /v1/members/@me/appinfo", MemberAppInfo.class, c -> state("appinfo:" + c.me()));
		r("PUT /v1/members/@me/nickname", ok, c -> { members.get(c.me()).addProperty("nickname", nick(c.s("nickname"))); return true; });
		r("PUT /v1/members/@me/area", ok, c -> { members.get(c.me()).addProperty("area", c.s("area")); return true; });
		r("GET /v1/members/search", pageOf(MemberInfo.class), c -> {
			String k = c.has("keyword") ? c.s("keyword").toLowerCase() : "", opt = c.has("option") ? c.s("option") : "all";
			return page(c, members.values().stream().filter(m -> !"1".equals(c.s("friend")) || friends.getOrDefault(c.me(), Set.of()).contains(id(m, "member_id")))
					.filter(m -> !opt.equals("nickname") && low(m, "email").contains(k) || !opt.equals("email") && low(m, "nickname").contains(k)).toList());
		});
		r("GET /v1/members", listOf(MemberInfo.class), c -> c.list("member_ids").stream().map(i -> members.get(Long.parseLong(i))).filter(Objects::nonNull).toList());
		r("DELETE /v1/devices/push", ok, c -> { device(c.s("udid")).remove("reg_id"); return true; });
		r("POST /v1/devices/push", ok, c -> { device(c.s("udid")).addProperty("reg_id", c.s("reg_id")); return true; });
		r("DELETE /v1/devices/{udid}", ok, c -> { devices.remove(c.s("udid")); return true; });
		r("GET /v1/friends", pageOf(Friend.class), c -> page(c, friends.getOrDefault(c.me(), Set.of()).stream().sorted()
				.map(i -> with(members.get(i), obj("new_msg_yn", unread(c.me(), String.valueOf(i)) > 0 ? "Y" : "N"))).toList()));
		r("GET /v1/friends/{friend_id}/messages/count", Integer.class, c -> unread(c.me(), c.s("friend_id")));
		r("POST /v1/contacts", Long.class, c -> { // how many of the phone book's numbers (digits alone) are members'
			c.me();
			Set<String> phones = members.values().stream().map(m -> str(m, "phone")).filter(Objects::nonNull).map(ApiServer::digits).collect(Collectors.toSet());
			return c.p().getAsJsonArray("contacts").asList().stream().map(e -> digits(str(e.getAsJsonObject(), "phone"))).distinct().filter(phones::contains).count();
		});
		r("GET /v1/districts", listOf(District.class), c -> d.get("districts"));
		r("GET /v1/districts/{district_id}/counties", listOf(District.class), c -> where("counties", "district_srl", c.s("district_id")));
		r("GET /v1/apps/{app_id}", App.class, c -> d.get("app"));
		// leaderboards and achievements
		r("GET /v1/apps/{app_id}/leaderboards", listOf(LeaderboardMenu.class), c -> c.has("lb_id") && !"-1".equals(c.s("lb_id")) ? where("leaderboards", "board_srl", c.s("lb_id")) : d.get("leaderboards"));
		r("GET /v1/leaderboards/{leaderboard_id}/ranks/global", Scores.class, c -> page(c, ranking(c, false)));
		r("GET /v1/leaderboards/{leaderboard_id}/ranks/friends", Scores.class, c -> page(c, ranking(c, true)));
		r("GET /v1/leaderboards/{leaderboard_id}/ranks/global/me", listOf(Ranker.class), c -> around(c, false));
		r("GET /v1/leaderboards/{leaderboard_id}/ranks/friends/me", listOf(Ranker.class), c -> around(c, true));
		r("POST /v1/leaderboards/{leaderboard_id}/scores", ScorePostResult.class, this::postScore);
		r("GET /v1/apps/{app_id}/achievements", listOf(Achievement.class), c -> list("achievements").stream()
				.map(a -> c.member() == null ? a : with(a, state("ach:" + c.member() + ":" + str(a, "achievement_id")))).toList());
		r("PUT /v1/achievements/{achievement_id}", Achievement.class, c -> {
			JsonObject a = find("achievements", "achievement_id", c.s("achievement_id"), API_ERR_REQ_WRONG),
					s = state("ach:" + c.me() + ":" + c.s("achievement_id")), now = with(a, s);
			boolean unlock = "UNLOCK".equals(c.s("status"));
			if (unlock ? !"Y".equals(str(now, "lock_yn")) : "Y".equals(str(now, "done_yn")))
				throw new Fail(unlock ? API_ERR_REQ_NON_LOCK_ACHIEVEMENT : API_ERR_REQ_DUP_ACHIEVEMENT);
			s.addProperty(unlock ? "lock_yn" : "done_yn", unlock ? "N" : "Y");
			return with(a, s);
		});
		// storage: APP entries shared by the app, MEMBER entries per member (id = another member's id, 0 = mine)
		r("PUT /v1/storage/{type}/{key}", ok, c -> { store(c, 0).put(c.s("key"), c.s("data")); return true; });
		r("GET /v1/storage/{type}/{key}", Storage.class, c -> obj("key", c.s("key"), "data", store(c, c.l("id")).get(c.s("key"))));
		r("GET /v1/storage/{type}", listOf(String.class), c -> new ArrayList<>(store(c, 0).keySet()));
		// quests, notices, missions, banners, cover view, crack apps
		r("GET /v1/questgroups", listOf(QuestGroup.class), c -> d.get("questgroups"));
		r("GET /v1/quests", listOf(Quest.class), c -> list("quests").stream().filter(q -> Stream.of("questgroup_id", "repeat_type", "complete_type")
				.allMatch(k -> !c.has(k) || c.s(k).equals(str(q, k)))).map(q -> quest(c.me(), q)).toList());
		r("POST /v1/quests/complete", listOf(Quest.class), c -> c.list("quest_ids").stream().map(q -> complete(c, q)).toList());
		r("GET /v1/quests/{quest_id}", Quest.class, c -> quest(c.me(), find("quests", "quest_id", c.s("quest_id"), API_ERR_REQ_NOT_EXIST_QUEST)));
		r("POST /v1/quests/{quest_id}/complete", Quest.class, c -> complete(c, c.s("quest_id")));
		r("GET /v1/notices", pageOf(Notice.class), c -> page(c, list("notices")));
		r("GET /v1/notices/{notice_id}", Notice.class, c -> "@recent".equals(c.s("notice_id"))
				? list("notices").stream().max(Comparator.comparingLong(n -> id(n, "crt_dt"))).orElseThrow(() -> new Fail(API_ERR_REQ_WRONG))
				: find("notices", "notice_id", c.s("notice_id"), API_ERR_REQ_WRONG));
		r("GET /v1/missions", pageOf(Mission.class), c -> page(c, list("missions")));
		r("GET /v1/banners", listOf(AppBanner.class), c -> d.get("banners"));
		r("GET /v1/coverview", CoverViewWrapper.class, c -> obj("cover_view_data", d.getAsJsonObject("coverviews").get(String.valueOf(c.s("banner_type")))));
		r("GET /v1/crackapps", listOf(App.class), c -> d.get("crackapps"));
		r("GET /v1/pgcodes", listOf(String.class), c -> d.get("pgcodes"));
		// products, inventory, purchases
		r("GET /v1/products", listOf(AppProduct.class), c -> byCategory("products", c));
		r("GET /v1/googleplay/products/{store_id}", AppProduct.class, c -> find("products", "inapp_id", c.s("store_id"), API_ERR_NOT_EXIST_PRODUCT));
		r("GET /v1/products/{product_id}", AppProduct.class, c -> product("products", c.s("product_id")));
		// also RequestFactory.PURCHASABLE_PRODUCT: a consumable can always be bought again
		r("GET /v1/products/{product_id}/first_purchase", ok, c -> "CONSUMABLE".equals(str(product("products", c.s("product_id")), "use_type"))
				|| owned(c.me(), c.l("product_id")).isEmpty());
		r("GET /v1/inventory", null, c -> {
			List<JsonObject> mine = inventory.stream().filter(i -> id(i, "member_id") == c.me()).toList();
			return c.has("life_type") ? out(listOf(PurchaseResultLog.class), mine.stream().filter(i -> c.s("life_type").equals(str(i, "life_type"))).toList())
					: out(TypeToken.getParameterized(Map.class, String.class, listOf(PurchaseResultLog.class)).getType(),
							mine.stream().collect(Collectors.groupingBy(i -> str(i, "life_type"), TreeMap::new, Collectors.toList())));
		});
		r("POST /v1/inventory/{product_id}/consume", PurchaseResultLog.class, c -> {
			JsonObject i = owned(c.me(), c.l("product_id")).stream().filter(x -> id(x, "buy_id") == c.l("buy_id")).findFirst()
					.orElseThrow(() -> new Fail(API_ERR_NOT_EXIST_PRODUCT));
			if (id(i, "remain_count") <= 0)
				throw new Fail(API_ERR_ZERO_REMAINED);
			i.addProperty("remain_count", id(i, "remain_count") - 1);
			i.addProperty("upd_dt", now());
			return i;
		});
		r("POST /v1/purchases", null, this::purchase);
		// game currency
		r("GET /v1/vaproducts", listOf(VaProduct.class), c -> byCategory("vaproducts", c));
		r("GET /v1/vaproducts/{product_id}", VaProduct.class, c -> product("vaproducts", c.s("product_id")));
		r("POST /v1/vaproducts/{product_id}/purchase", VaProduct.class, c -> charge(c, c.s("product_id"), "PAYGATE"));
		r("GET /v1/accounts", listOf(VaAccount.class), c -> list("accounts").stream().map(a -> account(c.me(), id(a, "account_id"))).toList());
		r("POST /v1/accounts/{account_id}/deduct", VaAccount.class, c -> move(account(c.me(), c.l("account_id")), -1, c.p(), c.s("use_reason"), null));
		r("GET /v1/accounts/{account_id}/history", pageOf(VaChargeHistory.class), c -> page(c, history.stream()
				.filter(h -> id(h, "member_id") == c.me() && id(h, "account_id") == c.l("account_id")).toList()));
		// transactions: a purchase is recorded SUCCESS (incomplete) until the game completes it (COMPLETE)
		r("GET /v1/transactions", listOf(Payment.class), c -> payments.stream().filter(t -> id(t, "member_id") == c.me()).toList());
		r("GET /v1/transactions/incomplete", listOf(Payment.class), c -> payments.stream()
				.filter(t -> id(t, "member_id") == c.me() && "SUCCESS".equals(str(t, "pay_status"))).toList());
		r("GET /v1/transactions/{transaction_id}", Payment.class, c -> transaction(c));
		r("POST /v1/transactions/{transaction_id}/complete", ok, c -> { finish(transaction(c)); return true; });
		// by our transaction id, or by Play's notification id
		r("POST /v1/payments/finalize", ok, c -> { payments.stream().filter(t -> eq(t, "pay_id", c.s("transaction_id"))
				|| c.has("transaction_id") && eq(t, "pg_transaction_id", c.s("transaction_id"))).forEach(this::finish); return true; });
		// a carrier never pays here; a stored card (storeCard) pays with its member's password
		r("GET /v1/payments/payinfo", PaymentRequestInfo.class, c -> cards.contains(c.me()) && "CREDIT".equals(c.s("pay_type")) ? obj("result", "EXIST") : new JsonObject());
		r("POST /v1/payments/id", ProductBase.class, c -> {
			if (!eq(members.get(c.me()), "passwd", c.s("passwd")))
				throw new Fail(API_ERR_AUTH_MEMBER);
			if (!cards.contains(c.me()))
				throw new Fail(API_ERR_NOT_EXIST_MEMBER_PAY_INFO);
			if (!"app".equals(c.s("product_type")))
				return charge(c, c.s("product_id"), "PAYGATE");
			JsonObject p = product("products", c.s("product_id"));
			if (!"CONSUMABLE".equals(str(p, "use_type")) && !owned(c.me(), id(p, "product_id")).isEmpty())
				throw new Fail(API_ERR_ALREADY_HAVE_PRODUCT);
			buy(c.me(), List.of(p), 1, tid(c), "PAYGATE");
			return p;
		});
		r("POST /v1/mop/checkout", ok, c -> { c.me(); throw new Fail(API_ERR_MOBILE_PAY); });
		// stores
		r("POST /v1/tstore/products", AppProduct.class, c -> {
			JsonObject p = product("products", c.s("product_id"));
			buy(c.me(), List.of(p), 1, tid(c), "TSTORE");
			return p;
		});
		r("POST /v1/tstore/vaproducts", VaProduct.class, c -> charge(c, c.s("product_id"), "TSTORE"));
		r("GET /v1/tstore/verify", ok, c -> { // params in camelCase, as Utility sends them
			if ("app".equals(c.s("productType")))
				buy(c.me(), List.of(product("products", c.s("productId"))), 1, tid(c), "TSTORE");
			else
				charge(c, c.s("productId"), "TSTORE");
			return true;
		});
		r("POST /v1/stores/verify", ProductModel.class, c -> {
			JsonObject p = find("products", "inapp_id", c.s("inapp_id"), API_ERR_NOT_EXIST_PRODUCT);
			buy(c.me(), List.of(p), 1, c.s("transaction_id"), "STORE");
			return obj("product_id", id(p, "product_id"), "inapp_id", c.s("inapp_id"), "transaction_id", c.s("transaction_id"));
		});
		r("GET /v1/googleplay/request", GoogleIAPRequest.class, c -> { c.me(); return obj("developer_payload", c.s("tid")); });
		r("POST /v1/googleplay/purchases", listOf(GoogleIAPResult.class), c -> {
			List<JsonObject> res = new ArrayList<>();
			for (JsonElement e : JsonParser.parseString(c.s("signed_data")).getAsJsonObject().getAsJsonArray("orders")) {
				JsonObject o = e.getAsJsonObject();
				boolean paid = id(o, "purchaseState") == 0;
				if (paid) {
					buy(c.me(), List.of(find("products", "inapp_id", str(o, "productId"), API_ERR_NOT_EXIST_PRODUCT)), 1,
							o.has("developerPayload") ? str(o, "developerPayload") : str(o, "orderId"), "GOOGLEPLAY");
					payments.get(payments.size() - 1).addProperty("pg_transaction_id", str(o, "notificationId"));
				}
				res.add(obj("result", paid, "notification_id", str(o, "notificationId"), "product_id", str(o, "productId"), "time", id(o, "purchaseTime")));
			}
			return res;
		});
		r("POST /v1/sns/{service}/posts", ok, c -> {
			if (!members.get(c.me()).getAsJsonArray("sns").contains(new JsonPrimitive(c.s("service"))))
				throw new Fail(API_ERR_REQ_SNS_REGISTER);
			return true;
		});
		r("POST /v1/composite", null, c -> {
			JsonObject res = new JsonObject();
			for (JsonElement e : c.p().getAsJsonArray("items")) {
				JsonObject it = e.getAsJsonObject(), p = c.p().deepCopy();
				p.remove("items");
				p.remove("method");
				if (it.has("params") && it.get("params").isJsonObject())
					it.getAsJsonObject("params").entrySet().forEach(x -> p.add(x.getKey(), x.getValue()));
				res.add(str(it, "req_id"), answer(c.s("method"), VAR.matcher(str(it, "path")).replaceAll(m -> Matcher.quoteReplacement(str(p, m.group(1)))), p, true));
			}
			return res;
		});
	}

	/** Adds a route: "METHOD /path/{var}". */
	private void r(String route, Type type, Handler h) {
		String[] mp = route.split(" ");
		routes.add(new Route(mp[0], Pattern.compile(VAR.matcher(mp[1]).replaceAll("([^/]+)")), VAR.matcher(mp[1]).results().map(m -> m.group(1)).toList(), type, h));
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath(), q = x.getRequestURI().getRawQuery(), type = "application/json", out;
			if (path.endsWith(".png")) { // images: a plain placeholder, one solid colour
				BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
				img.getGraphics().fillRect(0, 0, 64, 32);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(img, "png", png);
				x.getResponseHeaders().set("Content-Type", "image/png");
				x.sendResponseHeaders(200, png.size());
				x.getResponseBody().write(png.toByteArray());
				return;
			}
			if (!path.startsWith("/v1/")) { // web pages: payment, adult verification, SNS sign-in and the terms (EULA)
				type = "text/html";
				out = path.startsWith("/kmc") ? "<p>Adult verification: not verified</p>" : path.startsWith("/sns/") ? snsPage(path.split("/")[2].toUpperCase())
						: path.startsWith("/eula/") ? "<h1>" + str(d.getAsJsonObject("eula"), path.substring(6)) + "</h1>"
						: "<p>Payment: not paid</p><script>if(window.brareno)brareno.setData(true,'code=ERR')</script>";
			} else {
				JsonObject p = new JsonObject();
				for (String kv : q == null ? new String[0] : q.split("&"))
					if (kv.indexOf('=') > 0)
						p.addProperty(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), UTF_8), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), UTF_8));
				String body = new String(x.getRequestBody().readAllBytes(), UTF_8).trim();
				if (body.startsWith("{"))
					JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
				out = answer(x.getRequestMethod(), path, p, false).toString();
			}
			byte[] b = out.getBytes(UTF_8);
			x.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
		} finally {
			x.close();
		}
	}

	/** The sign-in page of an SNS (GET /sns/{svc}/login): its link hands a new token of that service to the app. */
	private String snsPage(String svc) {
		String t = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString();
		state.put("sns:" + t, obj("sns_cd", svc, "secret", secret));
		return "<a href=\"brareno://sns?token=" + t + "&secret=" + secret + "\">Sign in with " + svc + "</a>";
	}

	/** The envelope for one call; a composite item may take a route of any method. */
	private JsonObject answer(String method, String path, JsonObject p, boolean anyMethod) {
		JsonObject env = new JsonObject();
		JsonElement data = JsonNull.INSTANCE, params = JsonNull.INSTANCE;
		String code = API_OK.code;
		try {
			JsonObject app = d.getAsJsonObject("app");
			for (String k : List.of("app_id", "app_key", "app_secret"))
				if (!eq(app, k, str(p, k)))
					throw new Fail(API_ERR_AUTH_APP);
			Matcher m = null;
			Route r = null;
			for (int pass = 0; r == null && pass < (anyMethod ? 2 : 1); pass++)
				for (Route x : routes)
					if ((pass == 1 || x.method.equals(method)) && (m = x.path.matcher(path)).matches()) {
						r = x;
						break;
					}
			if (r == null)
				throw new Fail(API_ERR_REQ_PATH);
			for (int i = 0; i < r.vars.size(); i++)
				p.addProperty(r.vars.get(i), m.group(i + 1));
			data = out(r.type, r.handler.run(new Call(p, tokens.get(str(p, "access_token")))));
		} catch (Fail e) {
			code = e.code.code;
			if (e.params != null)
				params = e.params;
		} catch (RuntimeException e) {
			System.err.println("API stand-in: " + method + " " + path + ": " + e);
			code = API_ERR_EXEC.code;
		}
		env.addProperty("result_code", code);
		env.add("error_params", params);
		env.add("data", data);
		return env;
	}

	/** The payload as the client reads it: through the call's model type when it has one. */
	static JsonElement out(Type type, Object o) {
		JsonElement e = o instanceof JsonElement j ? j : GSON.toJsonTree(o);
		return type == null || e.isJsonNull() ? e : GSON.toJsonTree(GSON.fromJson(e, type), type);
	}

	static Type listOf(Type t) {
		return TypeToken.getParameterized(List.class, t).getType();
	}

	static Type pageOf(Type t) {
		return TypeToken.getParameterized(PagingList.class, t).getType();
	}

	// --- session and members

	private JsonObject autoLogin(Call c) {
		String udid = c.s("udid");
		if (c.has("session")) {
			JsonObject s = sessions.get(c.s("session"));
			if (s == null)
				throw new Fail(API_ERR_AUTH_MEMBER);
			JsonObject m = live(members.get(id(s, "member_id")));
			if (!eq(s, "udid", udid)) // first run of this member on this device
				throw new Fail(API_ERR_AUTH_NEED_PASSWORD, obj("email", str(m, "email"), "nickname", str(m, "nickname"), "profile_img_url", str(m, "profile_img_url")));
			return issue(m, udid, c.s("session"));
		}
		JsonObject dev = device(c.has("external_session_id") ? "ext:" + c.s("platform_code") + ":" + c.s("external_session_id") : udid);
		if (!dev.has("member_id"))
			dev.addProperty("member_id", anonymous());
		return issue(live(members.get(id(dev, "member_id"))), udid, null);
	}

	/** m, unless it was merged into an account: then 116 names that account. */
	private JsonObject live(JsonObject m) {
		if (!m.has("merged_into"))
			return m;
		JsonObject to = members.get(id(m, "merged_into"));
		throw new Fail(API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE, obj("email", str(to, "email"), "nickname", str(to, "nickname"), "profile_img_url", str(to, "profile_img_url")));
	}

	private JsonObject byPassword(Call c) {
		return members.values().stream().filter(x -> eq(x, "email", c.s("email")) && eq(x, "passwd", c.s("passwd"))).findFirst()
				.orElseThrow(() -> new Fail(API_ERR_AUTH_MEMBER));
	}

	/** Signing in to account m from a guest with game data of its own (a score, storage, items) asks for a merge first (116). */
	private JsonObject mergeFirst(Call c, JsonObject m) {
		Long g = c.member();
		if (g != null && g != id(m, "member_id") && eq(members.get(g), "anonymous_yn", "Y") && (scores.values().stream().anyMatch(b -> b.containsKey(g))
				|| storage.containsKey("MEMBER:" + g) || inventory.stream().anyMatch(i -> id(i, "member_id") == g)))
			throw new Fail(API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE, obj("nickname", str(m, "nickname")));
		return m;
	}

	/** A guest becomes a member registered through regPath. */
	private static void become(JsonObject m, String regPath) {
		if (eq(m, "anonymous_yn", "Y")) {
			m.addProperty("anonymous_yn", "N");
			m.addProperty("reg_path", regPath);
		}
	}

	/** Login result: a new access token, the session for later auto logins, the member and its connected SNS. */
	private JsonObject issue(JsonObject m, String udid, String session) {
		long id = id(m, "member_id"), now = now();
		String token = UUID.randomUUID().toString();
		session = session != null ? session : UUID.randomUUID().toString();
		tokens.put(token, id);
		sessions.put(session, obj("member_id", id, "udid", udid));
		m.addProperty("recent_login_dt", now);
		JsonObject info = state("appinfo:" + id);
		state.put("appinfo:" + id, obj("member_id", id, "app_id", appId(), "crt_dt", info.has("crt_dt") ? info.get("crt_dt") : now, "recent_login_dt", now));
		JsonObject r = obj("access_token", token, "session", session, "member", out(Member.class, m));
		r.add("sns_services", m.get("sns"));
		return r;
	}

	private long anonymous() {
		long id = ++seq;
		members.put(id, obj("member_id", id, "nickname", "Guest" + id, "anonymous_yn", "Y", "adult_auth_yn", "N", "reg_path", "ANONYMOUS", "sns", new JsonArray()));
		return id;
	}

	private String nick(String nickname) {
		if (nickname == null || nickname.isBlank())
			throw new Fail(API_ERR_REQ_INVALID_NICKNAME);
		if (members.values().stream().anyMatch(m -> nickname.equals(str(m, "nickname"))))
			throw new Fail(API_ERR_REQ_DUP_NICKNAME);
		return nickname;
	}

	/** New messages to me from the friend (from all with "@all"). */
	private int unread(long me, String from) {
		return (int) list("messages").stream().filter(m -> id(m, "to_id") == me && ("@all".equals(from) || eq(m, "from_id", from))).count();
	}

	private JsonObject device(String udid) {
		return devices.computeIfAbsent(udid, k -> new JsonObject());
	}

	// --- leaderboards

	/** Best scores of the board, highest first, ranked (equal scores share a rank); friends = me and my friends; addr = area prefix. */
	private List<JsonObject> ranking(Call c, boolean friendsOnly) {
		long me = friendsOnly ? c.me() : 0;
		List<JsonObject> l = scores.getOrDefault(c.l("leaderboard_id"), Map.of()).values().stream()
				.filter(s -> (!friendsOnly || id(s, "member_id") == me || friends.getOrDefault(me, Set.of()).contains(id(s, "member_id"))) && (!c.has("addr") || String.valueOf(str(s, "area")).startsWith(c.s("addr"))))
				.sorted(Comparator.comparingLong((JsonObject s) -> id(s, "score")).reversed()).toList();
		List<JsonObject> ranked = new ArrayList<>();
		for (int i = 0; i < l.size(); i++) {
			JsonObject r = members.get(id(l.get(i), "member_id")).deepCopy();
			r.add("score", l.get(i).get("score"));
			r.addProperty("rank", i > 0 && id(l.get(i), "score") == id(l.get(i - 1), "score") ? id(ranked.get(i - 1), "rank") : i + 1);
			ranked.add(r);
		}
		return ranked;
	}

	/** size rankers around me (me in the middle where possible). */
	private List<JsonObject> around(Call c, boolean friendsOnly) {
		List<JsonObject> l = ranking(c, friendsOnly);
		int i = l.stream().map(r -> id(r, "member_id")).toList().indexOf(c.me()), n = c.l("size") > 0 ? (int) c.l("size") : 10;
		if (i < 0)
			return List.of();
		int from = Math.max(0, Math.min(i - n / 2, l.size() - n));
		return l.subList(from, Math.min(l.size(), from + n));
	}

	/** Keeps the best score; answers the best score and global rank held before this post (nulls on a first post). */
	private Object postScore(Call c) {
		long me = c.me(), score = c.l("score");
		Map<Long, JsonObject> board = scores.computeIfAbsent(c.l("leaderboard_id"), k -> new HashMap<>());
		JsonObject old = board.get(me), res = new JsonObject();
		if (old != null) {
			res.add("score", old.get("score"));
			res.addProperty("rank", 1 + board.values().stream().filter(s -> id(s, "score") > id(old, "score")).count());
		}
		if (old == null || score > id(old, "score"))
			board.put(me, obj("member_id", me, "score", score, "area", c.has("area") ? c.s("area") : str(members.get(me), "area")));
		return res;
	}

	// --- storage and quests

	private Map<String, String> store(Call c, long id) {
		long me = c.me();
		return storage.computeIfAbsent("APP".equals(c.s("type")) ? "APP" : "MEMBER:" + (id > 0 ? id : me), k -> new LinkedHashMap<>());
	}

	private JsonObject quest(long me, JsonObject q) {
		return with(with(obj("amount", 0, "done_yn", "N"), q), state("quest:" + me + ":" + str(q, "quest_id")));
	}

	/** Adds amount to the member's progress; done at goal; a done quest is done until its repeat period (day, week) changes. */
	private JsonObject complete(Call c, String id) {
		JsonObject q = find("quests", "quest_id", id, API_ERR_REQ_NOT_EXIST_QUEST), s = state("quest:" + c.me() + ":" + id);
		long day = now() / 86400000L;
		long period = switch (String.valueOf(str(q, "repeat_type"))) { case "DAILY" -> day; case "WEEKLY" -> day / 7; default -> 0; };
		if (s.has("period") && id(s, "period") != period)
			for (String k : List.of("amount", "done_yn"))
				s.remove(k);
		if ("Y".equals(str(s, "done_yn")))
			throw new Fail(API_ERR_REQ_DUP_QUEST);
		long amount = id(s, "amount") + c.l("amount");
		s.addProperty("period", period);
		s.addProperty("amount", amount);
		s.addProperty("done_yn", amount >= id(q, "goal") ? "Y" : "N");
		return quest(c.me(), q);
	}

	// --- products, accounts, transactions

	private List<JsonObject> byCategory(String name, Call c) {
		return list(name).stream().filter(p -> !c.has("category") || c.s("category").equals(str(p, "product_category"))).toList();
	}

	private JsonObject product(String name, String id) {
		return find(name, "product_id", id, API_ERR_NOT_EXIST_PRODUCT);
	}

	private List<JsonObject> owned(long me, long productId) {
		return inventory.stream().filter(i -> id(i, "member_id") == me && id(i, "product_id") == productId).toList();
	}

	private String tid(Call c) {
		return c.has("tid") ? c.s("tid") : "T" + ++seq;
	}

	/** Pays price x amount from the account's cash; product_ids or amount given -> a list of results, else one. */
	private Object purchase(Call c) {
		long me = c.me(), amount = c.has("amount") ? c.l("amount") : 1;
		boolean many = c.has("product_ids") || c.has("amount");
		List<JsonObject> ps = (c.has("product_ids") ? c.list("product_ids") : List.of(c.s("product_id"))).stream().map(i -> product("products", i)).toList();
		for (JsonObject p : ps)
			if (!"CONSUMABLE".equals(str(p, "use_type")) && !owned(me, id(p, "product_id")).isEmpty())
				throw new Fail(API_ERR_ALREADY_HAVE_PRODUCT);
		String tid = tid(c);
		move(account(me, c.l("account_id")), -1, obj("cash", total(ps, amount).toPlainString()), "purchase", tid);
		List<JsonObject> logs = buy(me, ps, amount, tid, "ACCOUNT");
		return many ? out(listOf(PurchaseResultLog.class), logs) : out(PurchaseResultLog.class, logs.get(0));
	}

	/** Adds the products to the member's inventory and records one transaction. */
	private List<JsonObject> buy(long me, List<JsonObject> ps, long amount, String tid, String pg) {
		long now = now();
		List<JsonObject> logs = ps.stream().map(p -> obj("buy_id", ++seq, "member_id", me, "product_id", id(p, "product_id"), "pay_id", tid,
				"inapp_id", str(p, "inapp_id"), "remain_count", amount, "life_type", str(p, "use_type"), "crt_dt", now, "upd_dt", now)).toList();
		inventory.addAll(logs);
		pay(me, tid, ps.get(0), total(ps, amount), pg);
		return logs;
	}

	private static BigDecimal total(List<JsonObject> ps, long amount) {
		return ps.stream().map(p -> num(p, "price_vat").multiply(BigDecimal.valueOf(amount))).reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	private void pay(long me, String tid, JsonObject p, BigDecimal price, String pg) {
		long now = now();
		payments.add(obj("pay_id", tid, "app_id", appId(), "member_id", me, "product_id", id(p, "product_id"),
				"pg_code", pg, "pay_currency", str(p, "currency"), "pay_amount", price.toPlainString(), "pay_status", "SUCCESS", "crt_dt", now, "upd_dt", now));
	}

	/** Credits a game-currency product to the app's account of to_member_id (or mine) and records the payment. */
	private JsonObject charge(Call c, String productId, String pg) {
		long me = c.me(), to = c.l("to_member_id") > 0 ? c.l("to_member_id") : me;
		JsonObject p = product("vaproducts", productId);
		String tid = tid(c);
		move(account(to, id(list("accounts").get(0), "account_id")), 1, p, "charge", tid);
		pay(me, tid, p, num(p, "price_vat"), pg);
		return p;
	}

	private JsonObject account(long me, long id) {
		return state.computeIfAbsent("account:" + me + ":" + id, k -> {
			JsonObject a = find("accounts", "account_id", String.valueOf(id), API_ERR_REQ_CASH_ACCOUNT_NOT_EXIST).deepCopy();
			a.addProperty("member_id", me);
			return a;
		});
	}

	/** Adds sign x (cash, point, mileage) of amounts to the account, all or nothing (short -> API_ERR_REQ_CASH_SHORTAGE), and records it. */
	private JsonObject move(JsonObject a, int sign, JsonObject amounts, String reason, String payId) {
		JsonObject h = obj("cash_account_history_id", ++seq, "account_id", id(a, "account_id"), "app_id", id(a, "app_id"), "member_id", id(a, "member_id"),
				"pay_id", payId, "reason", reason, "is_canceled", "N", "crt_dt", now());
		for (String k : List.of("cash", "point", "mileage")) {
			BigDecimal v = num(amounts, k).multiply(BigDecimal.valueOf(sign));
			if (num(a, k).add(v).signum() < 0)
				throw new Fail(API_ERR_REQ_CASH_SHORTAGE);
			h.addProperty(k, v.toPlainString());
		}
		for (String k : List.of("cash", "point", "mileage"))
			a.addProperty(k, num(a, k).add(num(h, k)).toPlainString());
		a.addProperty("upd_dt", now());
		history.add(0, h);
		return a;
	}

	private JsonObject transaction(Call c) {
		long me = c.me();
		return payments.stream().filter(t -> id(t, "member_id") == me && eq(t, "pay_id", c.s("transaction_id"))).findFirst()
				.orElseThrow(() -> new Fail(API_ERR_TRANSACTION_NOT_EXIST));
	}

	private void finish(JsonObject t) {
		t.addProperty("pay_status", "COMPLETE");
		t.addProperty("upd_dt", now());
	}

	// --- JSON helpers

	/** PagingList of all from the offset page with size items (all when 0). */
	private JsonObject page(Call c, List<?> all) {
		int n = all.size(), from = (int) Math.min(n, c.l("page"));
		int to = (int) Math.min(n, from + (c.l("size") > 0 ? c.l("size") : n));
		JsonObject o = obj("start", from, "next", to, "total", n, "has_more", to < n);
		o.add("list", GSON.toJsonTree(all.subList(from, to)));
		return o;
	}

	private List<JsonObject> list(String name) {
		return d.getAsJsonArray(name).asList().stream().map(JsonElement::getAsJsonObject).toList();
	}

	private List<JsonObject> where(String name, String k, String v) {
		return list(name).stream().filter(o -> eq(o, k, v)).toList();
	}

	private JsonObject find(String name, String k, String v, ErrorCode missing) {
		return where(name, k, v).stream().findFirst().orElseThrow(() -> new Fail(missing));
	}

	private JsonElement appId() {
		return d.getAsJsonObject("app").get("app_id");
	}

	private JsonObject state(String key) {
		return state.computeIfAbsent(key, k -> new JsonObject());
	}

	static JsonObject with(JsonObject base, JsonObject over) {
		JsonObject o = base.deepCopy();
		over.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
		return o;
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static String digits(String phone) {
		return phone == null ? null : phone.replaceAll("\\D", "");
	}

	static boolean eq(JsonObject o, String k, String v) {
		return Objects.equals(str(o, k), v);
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static long id(JsonObject o, String k) {
		String v = str(o, k);
		return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
	}

	static String low(JsonObject o, String k) {
		return String.valueOf(str(o, k)).toLowerCase();
	}

	static BigDecimal num(JsonObject o, String k) {
		String v = str(o, k);
		return v == null || v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
	}
}
