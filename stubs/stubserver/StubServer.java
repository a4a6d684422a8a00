/*
 * Stand-in for the app's REST ordering backend (the server the url_v1_* strings point at), for
 * tests and local runs. It listens on 127.0.0.1 with the JDK's HTTP server, keeps its state in
 * memory, and starts fresh from stubserver/seed.json (a class path resource) on every start.
 *
 * Accounts in the seed data:
 *   manager@example.com / manager1   staff: Store Manager of store 1
 *   customer@example.com / customer1 customer with one address and one Visa card (last four 1111)
 *
 * Requests are read the way com.brirara.rest.HttpHelper sends them: a POST/PUT body is the
 * form-encoded post data, CRLF, then the JSON; Authorization is Basic with standard Base64;
 * X-Request-Id (the GCM registration id) names the device whose cart is used.
 *
 * Pushes go through the GCM stand-in to every device a user has signed requests from: a placed
 * order to the store's staff (collapse_key new_order), a state change to the ordering customer
 * (order_<state>, with a notification) and to the staff (order_updated, a refresh only).
 */
package stubserver;

import com.google.android.gcm.GCMServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer implements HttpHandler
{
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
	private static final List<String> OPEN_STATES = Arrays.asList("placed", "confirmed", "available", "delivered");
	private static StubServer sRunning;

	private final HttpServer mServer;
	private final String mBase;
	private final JsonArray mStores, mUsers, mCards, mLocalities;
	private final Map<Integer, JsonObject> mCategories = new HashMap<>(), mProducts = new HashMap<>();
	private final Map<Integer, Integer> mProductStore = new HashMap<>();
	private final Map<Integer, JsonArray> mProductCategories = new HashMap<>();
	private final Map<String, JsonArray> mCarts = new HashMap<>();
	private final Map<Integer, Set<String>> mDevices = new HashMap<>();
	private final List<JsonObject> mOrders = new ArrayList<>();
	private final Random mRandom = new Random();
	private int mNextId = 1000;

	/** Starts a server with fresh seed state on 127.0.0.1:port, stopping one already running. */
	public static synchronized StubServer start(int port) throws IOException
	{
		stop();
		sRunning = new StubServer(port);
		return sRunning;
	}

	public static synchronized void stop()
	{
		if(sRunning != null)
		{
			sRunning.mServer.stop(0);
			sRunning = null;
		}
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port);
		System.out.println("Stub API server on http://127.0.0.1:" + port);
	}

	private StubServer(int port) throws IOException
	{
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(
				StubServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		mStores = seed.getAsJsonArray("stores");
		mUsers = seed.getAsJsonArray("users");
		mCards = seed.getAsJsonArray("credit_cards");
		mLocalities = seed.getAsJsonArray("localities");
		for(JsonElement s : mStores)
			index(seed.getAsJsonObject("option_groups"), arr(s.getAsJsonObject(), "menu"), num(s.getAsJsonObject(), "id"));
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
		mServer.createContext("/", this);
		mServer.start();
	}

	/** Indexes the menu tree and puts the shared option groups (named by id) into the products. */
	private void index(JsonObject groups, JsonArray categories, int store)
	{
		for(JsonElement ce : categories)
		{
			JsonObject c = ce.getAsJsonObject();
			mCategories.put(num(c, "id"), c);
			for(JsonElement pe : arr(c, "products"))
			{
				JsonObject p = pe.getAsJsonObject();
				JsonArray options = new JsonArray();
				for(JsonElement g : arr(p, "options"))
					options.add(g.isJsonPrimitive() ? groups.get(g.getAsString()).deepCopy() : g);
				p.add("options", options);
				mProducts.put(num(p, "id"), p);
				mProductStore.put(num(p, "id"), store);
				mProductCategories.computeIfAbsent(num(p, "id"), k -> new JsonArray()).add(num(c, "id"));
			}
			index(groups, arr(c, "children"), store);
		}
	}

	// ---- plumbing ----

	private static class Fail extends RuntimeException
	{
		final int code;
		final JsonElement body;

		Fail(int code, JsonElement body)
		{
			super(null, null, false, false);
			this.code = code;
			this.body = body;
		}
	}

	/** 4xx with the body {"field":["message"]}, or {"error":"message"} for field "error". */
	private static Fail fail(int code, String field, String message)
	{
		if(field.equals("error"))
			return new Fail(code, obj("error", message));
		Map<String, List<String>> errors = new LinkedHashMap<>();
		errors.put(field, Arrays.asList(message));
		return invalid(code, errors);
	}

	private static Fail invalid(int code, Map<String, List<String>> errors)
	{
		return new Fail(code, GSON.toJsonTree(errors));
	}

	private static class Req
	{
		String method;
		String[] path;
		Map<String, String> query = new HashMap<>();
		JsonObject body;
		HttpExchange ex;
		int status = 200;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException
	{
		Req r = new Req();
		r.ex = ex;
		r.method = ex.getRequestMethod();
		r.path = Arrays.stream(ex.getRequestURI().getPath().split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
		String raw = ex.getRequestURI().getRawQuery();
		if(raw != null)
			for(String pair : raw.split("&"))
			{
				if(pair.startsWith("amp;"))
					pair = pair.substring(4);
				int eq = pair.indexOf('=');
				r.query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		// HttpHelper writes the post data, CRLF, then the JSON body
		String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int crlf = text.indexOf("\r\n");
		String json = crlf >= 0 ? text.substring(crlf + 2) : text;
		Object out;
		try
		{
			JsonElement parsed = json.isBlank() ? new JsonObject() : JsonParser.parseString(json);
			r.body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
			out = route(r);
		}
		catch(Fail f)
		{
			r.status = f.code;
			out = f.body;
		}
		catch(NumberFormatException e)
		{
			r.status = 404;
			out = obj("error", "not found");
		}
		catch(RuntimeException e)
		{
			e.printStackTrace();
			r.status = e instanceof com.google.gson.JsonParseException ? 400 : 500;
			out = obj("error", String.valueOf(e.getMessage()));
		}
		byte[] bytes;
		String type;
		if(out instanceof byte[])
		{
			bytes = (byte[]) out;
			type = "image/png";
		}
		else if(out instanceof String)
		{
			bytes = ((String) out).getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		}
		else
		{
			bytes = GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		}
		System.out.println("[stub] " + r.method + " " + ex.getRequestURI() + " -> " + r.status);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(r.status, bytes.length);
		try(OutputStream os = ex.getResponseBody())
		{
			os.write(bytes);
		}
	}

	private Object route(Req r)
	{
		String[] p = r.path;
		String m = r.method;
		String top = p.length == 0 ? "" : p[0];
		if(top.equals("users") && p.length == 1)
		{
			if(m.equals("GET"))
				return userOut(need(r));
			if(m.equals("POST"))
				return createUser(r);
			if(m.equals("PUT"))
				return updateUser(r, need(r));
		}
		if(top.equals("users") && p.length == 2 && p[1].equals("password") && m.equals("POST"))
			return resetPassword(r);
		if(top.equals("stores"))
		{
			if(p.length == 1 && m.equals("GET"))
			{
				JsonArray all = new JsonArray();
				for(JsonElement s : mStores)
					all.add(storeOut(s.getAsJsonObject()));
				return all;
			}
			if(p.length == 1)
				throw fail(404, "error", "not found");
			JsonObject store = find(mStores, Integer.parseInt(p[1]));
			if(p.length == 2 && m.equals("GET"))
				return storeOut(store);
			if(p.length >= 3 && p[2].equals("cart"))
				return cart(r, store);
			if(p.length >= 3 && p[2].equals("orders"))
				return orders(r, store);
		}
		if(top.equals("categories") && m.equals("GET"))
			return categories(r);
		if(top.equals("products") && p.length == 2 && m.equals("GET"))
		{
			JsonObject product = mProducts.get(Integer.parseInt(p[1]));
			if(product == null)
				throw fail(404, "error", "not found");
			JsonObject out = productOut(product);
			out.addProperty("catalog_id", mProductStore.get(num(product, "id")));
			out.add("category_ids", mProductCategories.get(num(product, "id")));
			out.add("options", product.get("options").deepCopy());
			return out;
		}
		if(top.equals("addresses"))
			return addresses(r, need(r));
		if(top.equals("credit_cards"))
			return cards(r, need(r));
		if(top.equals("orders") && p.length == 1 && m.equals("GET"))
		{
			JsonObject user = need(r);
			JsonArray out = new JsonArray();
			for(int i = mOrders.size() - 1; i >= 0; i--)
				if(num(mOrders.get(i), "_user") == num(user, "id") && !str(mOrders.get(i), "state").equals("pending"))
					out.add(orderOut(mOrders.get(i)));
			return out;
		}
		if(top.equals("localities") && m.equals("GET"))
		{
			JsonArray out = new JsonArray();
			String code = r.query.getOrDefault("postal_code", "").trim();
			for(JsonElement l : mLocalities)
				if(str(l.getAsJsonObject(), "postal_code").equals(code))
					out.add(l);
			return out;
		}
		if(top.equals("images") && p.length == 2 && p[1].matches("[a-z0-9]+-\\d{1,3}\\.png"))
		{
			String name = p[1].substring(0, p[1].indexOf('-'));
			int size = Integer.parseInt(p[1].substring(p[1].indexOf('-') + 1, p[1].length() - 4));
			// Every image this server serves is generated on the fly: a checker PNG whose colour
			// comes from the name's hash, so no real picture is stored or returned for any product
			// or category.
			return png(size, 0x808080 | (name.hashCode() * 40503) & 0x7f7f7f);
		}
		if(top.equals("pages") && p.length == 2 && m.equals("GET"))
		{
			if(p[1].equals("terms"))
				return "<html><body><h1>Terms of Service</h1><p>Orders placed through the app are "
						+ "prepared by the store you choose and paid for on pickup or delivery.</p></body></html>";
			if(p[1].equals("privacy"))
				return "<html><body><h1>Privacy Policy</h1><p>Your name, phone, addresses and the last "
						+ "four digits of your cards are kept to fill your orders.</p></body></html>";
		}
		throw fail(404, "error", "not found");
	}

	// ---- users ----

	private JsonObject user(Req r)
	{
		String auth = r.ex.getRequestHeaders().getFirst("Authorization");
		if(auth == null || !auth.startsWith("Basic "))
			return null;
		String enc = auth.substring(6).trim();
		byte[] raw;
		try
		{
			raw = Base64.getDecoder().decode(enc);
		}
		catch(IllegalArgumentException e)
		{
			return null;
		}
		String pair = new String(raw, StandardCharsets.UTF_8);
		int colon = pair.indexOf(':');
		if(colon < 0)
			return null;
		JsonObject u = userByEmail(pair.substring(0, colon).trim());
		if(u == null || !str(u, "password").equals(pair.substring(colon + 1)))
			return null;
		String device = r.ex.getRequestHeaders().getFirst("X-Request-Id");
		if(device != null && !device.isBlank())
			mDevices.computeIfAbsent(num(u, "id"), k -> new LinkedHashSet<>()).add(device);
		return u;
	}

	private JsonObject need(Req r)
	{
		JsonObject u = user(r);
		if(u == null)
			throw fail(401, "error", "Invalid email or password");
		return u;
	}

	private JsonObject userByEmail(String email)
	{
		for(JsonElement e : mUsers)
			if(str(e.getAsJsonObject(), "email").equalsIgnoreCase(email))
				return e.getAsJsonObject();
		return null;
	}

	private static JsonObject userOut(JsonObject u)
	{
		JsonObject o = u.deepCopy();
		o.remove("password");
		return o;
	}

	/** Checks a ModifyUserModel body; the password only when required or sent. */
	private void checkUser(JsonObject b, JsonObject self, boolean needPassword)
	{
		Map<String, List<String>> errors = new LinkedHashMap<>();
		String email = str(b, "email").trim();
		JsonObject other = userByEmail(email);
		if(email.isEmpty())
			add(errors, "email", "can't be blank");
		else if(!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			add(errors, "email", "is invalid");
		else if(other != null && other != self)
			add(errors, "email", "has already been taken");
		if(str(b, "first_name").isBlank())
			add(errors, "first_name", "can't be blank");
		if(str(b, "last_name").isBlank())
			add(errors, "last_name", "can't be blank");
		if((needPassword || !str(b, "password").isEmpty()) && str(b, "password").length() < 6)
			add(errors, "password", "is too short (minimum is 6 characters)");
		if(!errors.isEmpty())
			throw invalid(422, errors);
	}

	private JsonObject createUser(Req r)
	{
		JsonObject b = r.body;
		checkUser(b, null, true);
		JsonObject u = obj("id", mNextId++, "email", str(b, "email").trim(), "password", str(b, "password"),
				"phone", str(b, "phone"), "first_name", str(b, "first_name").trim(), "last_name", str(b, "last_name").trim());
		u.add("addresses", new JsonArray());
		u.add("roles", new JsonArray());
		mUsers.add(u);
		r.status = 201;
		return userOut(u);
	}

	private JsonObject updateUser(Req r, JsonObject u)
	{
		JsonObject b = r.body;
		checkUser(b, u, false);
		u.addProperty("email", str(b, "email").trim());
		u.addProperty("first_name", str(b, "first_name").trim());
		u.addProperty("last_name", str(b, "last_name").trim());
		if(b.has("phone") && !b.get("phone").isJsonNull())
			u.addProperty("phone", str(b, "phone"));
		if(!str(b, "password").isEmpty())
			u.addProperty("password", str(b, "password"));
		return userOut(u);
	}

	private JsonObject resetPassword(Req r)
	{
		JsonObject u = userByEmail(str(r.body, "email").trim());
		if(u == null)
			throw fail(422, "email", "was not found");
		StringBuilder password = new StringBuilder();
		for(int i = 0; i < 10; i++)
			password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(mRandom.nextInt(31)));
		u.addProperty("password", password.toString());
		// No mail is sent: the reset message, including the new plain-text password, is only
		// printed to standard output, so the password has to be read from the log.
		System.out.println("[stub] mail to " + str(u, "email") + "\nSubject: Your new password\n\nHello "
				+ str(u, "first_name") + ",\nyour password was reset. Your new password is: " + password + "\n[stub] end of mail");
		return obj("email", str(u, "email"));
	}

	// ---- addresses and cards ----

	private static void checkAddress(JsonObject a)
	{
		Map<String, List<String>> errors = new LinkedHashMap<>();
		for(String field : new String[] {"street_1", "city", "postal_code"})
			if(str(a, field).isBlank())
				add(errors, field, "can't be blank");
		if(!errors.isEmpty())
			throw invalid(422, errors);
	}

	private Object addresses(Req r, JsonObject u)
	{
		JsonArray list = arr(u, "addresses");
		if(r.path.length == 1 && r.method.equals("POST"))
		{
			checkAddress(r.body);
			JsonObject a = r.body.deepCopy();
			a.addProperty("id", mNextId++);
			list.add(a);
			u.add("addresses", list);
			r.status = 201;
			return a;
		}
		if(r.path.length != 2)
			throw fail(404, "error", "not found");
		JsonObject a = find(list, Integer.parseInt(r.path[1]));
		if(r.method.equals("DELETE"))
		{
			list.remove(a);
			return new JsonObject();
		}
		if(!r.method.equals("PUT"))
			throw fail(404, "error", "not found");
		checkAddress(r.body);
		for(String k : r.body.keySet())
			if(!k.equals("id"))
				a.add(k, r.body.get(k));
		return a;
	}

	private static JsonObject cardOut(JsonObject c)
	{
		JsonObject o = c.deepCopy();
		o.remove("user_id");
		return o;
	}

	private Object cards(Req r, JsonObject u)
	{
		int uid = num(u, "id");
		if(r.path.length == 1 && r.method.equals("GET"))
		{
			if(!r.query.getOrDefault("user_id", "").isEmpty() && !r.query.get("user_id").equals("" + uid))
				throw fail(403, "error", "forbidden");
			JsonArray out = new JsonArray();
			for(int i = mCards.size() - 1; i >= 0; i--)
				if(num(mCards.get(i).getAsJsonObject(), "user_id") == uid)
					out.add(cardOut(mCards.get(i).getAsJsonObject()));
			return out;
		}
		if(r.path.length == 1 && r.method.equals("POST"))
		{
			JsonObject c = obj("id", mNextId, "user_id", uid);
			setCard(c, r.body, true);
			mNextId++;
			mCards.add(c);
			r.status = 201;
			return cardOut(c);
		}
		if(r.path.length != 2)
			throw fail(404, "error", "not found");
		JsonObject c = find(mCards, Integer.parseInt(r.path[1]));
		if(num(c, "user_id") != uid)
			throw fail(404, "error", "not found");
		if(r.method.equals("DELETE"))
		{
			mCards.remove(c);
			return new JsonObject();
		}
		if(!r.method.equals("PUT"))
			throw fail(404, "error", "not found");
		setCard(c, r.body, false);
		return cardOut(c);
	}

	/** Checks a card body and copies it into c, keeping only the last four digits of the number. */
	private static void setCard(JsonObject c, JsonObject b, boolean needNumber)
	{
		List<String> errors = new ArrayList<>();
		String number = str(b, "number").replaceAll("[\\s-]", "");
		if(str(b, "name").isBlank())
			errors.add("Name on card can't be blank");
		if(needNumber || !number.isEmpty())
		{
			if(!number.matches("\\d{12,19}") || !luhn(number))
				errors.add("Card number is invalid");
			if(!str(b, "security_code").matches("\\d{3,4}"))
				errors.add("Security code is invalid");
		}
		int month = str(b, "expiration_month").matches("\\d{1,2}") ? Integer.parseInt(str(b, "expiration_month")) : 0;
		int year = str(b, "expiration_year").matches("\\d{4}") ? Integer.parseInt(str(b, "expiration_year")) : 0;
		LocalDate today = LocalDate.now();
		if(month < 1 || month > 12 || year == 0)
			errors.add("Expiration date is invalid");
		else if(year < today.getYear() || year == today.getYear() && month < today.getMonthValue())
			errors.add("Card has expired");
		if(!errors.isEmpty())
		{
			JsonArray list = new JsonArray();
			for(String e : errors)
				list.add(obj("message", e));
			JsonObject body = new JsonObject();
			body.add("errors", list);
			throw new Fail(422, body);
		}
		c.addProperty("name", str(b, "name").trim());
		c.addProperty("expiration_month", "" + month);
		c.addProperty("expiration_year", "" + year);
		if(!number.isEmpty())
		{
			c.addProperty("last_four", number.substring(number.length() - 4));
			c.addProperty("type", number.startsWith("4") ? "Visa" : number.matches("5[1-5].*|2[2-7].*") ? "MasterCard"
					: number.matches("3[47].*") ? "American Express" : number.matches("6(011|5).*") ? "Discover" : "Card");
		}
	}

	private static boolean luhn(String number)
	{
		int sum = 0;
		for(int i = 0; i < number.length(); i++)
		{
			int d = number.charAt(number.length() - 1 - i) - '0';
			if(i % 2 == 1)
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			sum += d;
		}
		return sum % 10 == 0;
	}

	// ---- stores and menu ----

	private static JsonObject storeOut(JsonObject s)
	{
		JsonObject o = s.deepCopy();
		o.remove("menu");
		o.addProperty("is_open", isOpen(s));
		return o;
	}

	/** Open when the clock is within today's hours; a close before the open runs past midnight. */
	private static boolean isOpen(JsonObject s)
	{
		JsonElement day = s.getAsJsonObject("hours").get(LocalDate.now().getDayOfWeek().name().toLowerCase(Locale.US));
		if(day == null || !day.isJsonObject() || str(day.getAsJsonObject(), "open").isEmpty()
				|| str(day.getAsJsonObject(), "close").isEmpty())
			return false;
		LocalTime open = LocalTime.parse(str(day.getAsJsonObject(), "open"));
		LocalTime close = LocalTime.parse(str(day.getAsJsonObject(), "close"));
		LocalTime now = LocalTime.now();
		return close.isAfter(open) ? !now.isBefore(open) && !now.isAfter(close) : !now.isBefore(open) || !now.isAfter(close);
	}

	private JsonArray assets(String key)
	{
		JsonArray sizes = new JsonArray();
		for(int w : new int[] {64, 240})
			sizes.add(obj("url", mBase + "/images/" + key + "-" + w + ".png", "width", w, "height", w));
		JsonArray all = new JsonArray();
		all.add(sizes);
		return all;
	}

	private JsonObject productOut(JsonObject p)
	{
		JsonObject o = obj("id", num(p, "id"), "name", str(p, "name"), "description", str(p, "description"), "price", dbl(p, "price"));
		o.add("assets", assets("p" + num(p, "id")));
		return o;
	}

	private JsonObject categoryOut(JsonObject c)
	{
		JsonObject o = obj("id", num(c, "id"), "name", str(c, "name"), "description", str(c, "description"));
		o.add("assets", assets("c" + num(c, "id")));
		JsonArray children = new JsonArray(), products = new JsonArray();
		for(JsonElement e : arr(c, "children"))
			children.add(categoryOut(e.getAsJsonObject()));
		for(JsonElement e : arr(c, "products"))
			products.add(productOut(e.getAsJsonObject()));
		o.add("children", children);
		o.add("products", products);
		return o;
	}

	/** /categories?store_id=N&parent_id (root categories, or a parent's children) and /categories/{id}. */
	private Object categories(Req r)
	{
		if(r.path.length == 2)
		{
			JsonObject c = mCategories.get(Integer.parseInt(r.path[1]));
			if(c == null)
				throw fail(404, "error", "not found");
			return categoryOut(c);
		}
		JsonArray list;
		if(!r.query.getOrDefault("parent_id", "").isEmpty())
		{
			JsonObject parent = mCategories.get(Integer.parseInt(r.query.get("parent_id")));
			if(parent == null)
				throw fail(404, "error", "not found");
			list = arr(parent, "children");
		}
		else
			list = arr(find(mStores, Integer.parseInt(r.query.getOrDefault("store_id", ""))), "menu");
		JsonArray out = new JsonArray();
		for(JsonElement e : list)
			out.add(categoryOut(e.getAsJsonObject()));
		return out;
	}

	// ---- cart ----

	/**
	 * Prices a cart line {id, product_id, quantity, options:[{id, product_option_id,
	 * product_option_value_id, product_option_modifier_id}]} of a store as a cart item. An option
	 * costs its value's price (or the group's override_price for the first
	 * override_maximum_quantity chosen) times its modifier's percentage / 100. With check, each
	 * group's minimum and maximum (in whole choices, a modifier's percentage / 100 each) must hold.
	 */
	private JsonObject itemOut(int store, JsonObject line, boolean check)
	{
		JsonObject p = mProducts.get(num(line, "product_id"));
		if(p == null || mProductStore.get(num(p, "id")) != store)
			throw fail(422, "product_id", "is not on this store's menu");
		if(num(line, "quantity") < 1)
			throw fail(422, "quantity", "must be at least 1");
		double unit = dbl(p, "price");
		Map<Integer, Integer> chosen = new HashMap<>();
		Map<Integer, Double> weight = new HashMap<>();
		JsonArray options = new JsonArray();
		for(JsonElement e : arr(line, "options"))
		{
			JsonObject lo = e.getAsJsonObject();
			JsonObject g = find(arr(p, "options"), num(lo, "product_option_id"), "product_option_id");
			JsonObject v = find(arr(g, "values"), num(lo, "product_option_value_id"), "product_option_value_id");
			boolean hasModifier = lo.has("product_option_modifier_id") && !lo.get("product_option_modifier_id").isJsonNull();
			JsonObject mod = hasModifier ? find(arr(g, "modifiers"), num(lo, "product_option_modifier_id"), "product_option_modifier_id") : null;
			double pct = mod == null ? 100 : dbl(mod, "percentage");
			int n = chosen.merge(num(g, "id"), 1, Integer::sum);
			weight.merge(num(g, "id"), pct, Double::sum);
			double cost = money((n <= num(g, "override_maximum_quantity") ? dbl(g, "override_price") : dbl(v, "price")) * pct / 100);
			unit += cost;
			JsonObject group = g.deepCopy();
			group.remove("values");
			group.remove("modifiers");
			JsonObject o = obj("id", lo.get("id"), "price", cost);
			o.add("product_option", group);
			o.add("product_option_value", v);
			o.add("product_option_modifier", mod);
			options.add(o);
		}
		if(check)
			for(JsonElement e : arr(p, "options"))
			{
				JsonObject g = e.getAsJsonObject();
				double w = weight.getOrDefault(num(g, "id"), 0.0);
				if(w < num(g, "minimum") * 100 || num(g, "maximum") != 0 && w > num(g, "maximum") * 100)
					throw fail(422, "options", str(g, "name") + ": choose " + num(g, "minimum") + (num(g, "maximum") == 0
							? " or more" : num(g, "maximum") == num(g, "minimum") ? "" : " to " + num(g, "maximum")));
			}
		JsonObject item = obj("id", line.get("id"), "quantity", num(line, "quantity"), "price", money(unit * num(line, "quantity")),
				"unit_price", money(unit));
		item.add("product", productOut(p));
		item.add("options", options);
		return item;
	}

	private JsonObject cartOut(int store, JsonArray lines)
	{
		JsonArray items = new JsonArray();
		double price = 0;
		for(JsonElement e : lines)
		{
			JsonObject item = itemOut(store, e.getAsJsonObject(), false);
			price += dbl(item, "price");
			items.add(item);
		}
		JsonObject cart = obj("store_id", store, "price", money(price));
		cart.add("items", items);
		return cart;
	}

	/** Applies options_attributes to a line: _destroy true removes the option with that id, others are added. */
	private void applyOptions(JsonObject line, JsonArray attributes)
	{
		JsonArray options = arr(line, "options");
		for(JsonElement e : attributes)
		{
			JsonObject a = e.getAsJsonObject();
			if(a.has("_destroy") && !a.get("_destroy").isJsonNull() && a.get("_destroy").getAsBoolean())
			{
				for(int i = options.size() - 1; i >= 0; i--)
					if(num(options.get(i).getAsJsonObject(), "id") == num(a, "id"))
						options.remove(i);
			}
			else
			{
				JsonObject o = a.deepCopy();
				o.remove("_destroy");
				o.addProperty("id", mNextId++);
				options.add(o);
			}
		}
		line.add("options", options);
	}

	private Object cart(Req r, JsonObject store)
	{
		String device = r.ex.getRequestHeaders().getFirst("X-Request-Id");
		if(device == null || device.isBlank())
			throw fail(422, "device", "is not registered");
		int sid = num(store, "id");
		String key = device + "/" + sid;
		JsonArray lines = mCarts.computeIfAbsent(key, k -> new JsonArray());
		String[] p = r.path;
		if(p.length == 3 && r.method.equals("GET"))
			return cartOut(sid, lines);
		if(p.length == 3 && r.method.equals("DELETE"))
		{
			mCarts.remove(key);
			return cartOut(sid, new JsonArray());
		}
		if(p.length == 4 && p[3].equals("price_check") && r.method.equals("POST"))
		{
			JsonObject line = obj("product_id", num(r.body, "product_id"), "quantity", r.body.has("quantity") ? num(r.body, "quantity") : 1);
			applyOptions(line, arr(r.body, "options_attributes"));
			for(JsonElement o : arr(line, "options"))
				o.getAsJsonObject().remove("id");
			return itemOut(sid, line, false);
		}
		if(p.length == 4 && p[3].equals("items") && r.method.equals("POST"))
		{
			JsonObject line = obj("id", mNextId++, "product_id", num(r.body, "product_id"),
					"quantity", r.body.has("quantity") ? num(r.body, "quantity") : 1);
			applyOptions(line, arr(r.body, "options_attributes"));
			JsonObject item = itemOut(sid, line, true);
			lines.add(line);
			r.status = 201;
			return item;
		}
		if(p.length == 5 && p[3].equals("items"))
		{
			JsonObject line = find(lines, Integer.parseInt(p[4]));
			if(r.method.equals("DELETE"))
			{
				lines.remove(line);
				return cartOut(sid, lines);
			}
			if(r.method.equals("PUT"))
			{
				JsonObject changed = line.deepCopy();
				if(r.body.has("quantity"))
					changed.addProperty("quantity", num(r.body, "quantity"));
				if(r.body.has("options_attributes") && r.body.get("options_attributes").isJsonArray())
					applyOptions(changed, r.body.getAsJsonArray("options_attributes"));
				JsonObject item = itemOut(sid, changed, true);
				lines.set(indexOf(lines, line), changed);
				return item;
			}
		}
		throw fail(404, "error", "not found");
	}

	// ---- orders ----

	private static boolean staff(JsonObject u, int store)
	{
		for(JsonElement e : arr(u, "roles"))
		{
			JsonObject role = e.getAsJsonObject();
			if(Arrays.asList("Store", "Franchise", "Brand").contains(str(role, "role"))
					&& Arrays.asList("Employee", "Manager").contains(str(role, "type")))
				for(JsonElement id : arr(role, "ids"))
					if(id.getAsInt() == store)
						return true;
		}
		return false;
	}

	private List<JsonObject> staffOf(int store)
	{
		List<JsonObject> staff = new ArrayList<>();
		for(JsonElement e : mUsers)
			if(staff(e.getAsJsonObject(), store))
				staff.add(e.getAsJsonObject());
		return staff;
	}

	/** Pushes the order's message, titled with its store's name, to every device of the users. */
	private void push(List<JsonObject> users, JsonObject o, boolean merchant, String collapseKey, String message)
	{
		Map<String, String> data = new LinkedHashMap<>();
		data.put("message", message);
		data.put("subject", str(find(mStores, num(o, "_store")), "name"));
		data.put("order_id", String.valueOf(num(o, "id")));
		data.put("collapse_key", collapseKey);
		data.put("merchant", String.valueOf(merchant));
		for(JsonObject u : users)
			for(String device : mDevices.getOrDefault(num(u, "id"), new LinkedHashSet<>()))
				GCMServer.send(device, data);
	}

	private static String now()
	{
		return ZonedDateTime.now().format(TIME);
	}

	private static String day(LocalDate d)
	{
		return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
	}

	/** Recomputes sub_total, tax, delivery charge and total. */
	private static void totals(JsonObject o)
	{
		double sub = 0;
		for(JsonElement e : arr(o, "items"))
			sub += dbl(e.getAsJsonObject(), "price");
		double tax = money(sub * dbl(o, "tax_rate"));
		double delivery = o.get("is_pickup").getAsBoolean() ? 0 : dbl(o, "delivery_charge");
		o.addProperty("sub_total", money(sub));
		o.addProperty("tax", tax);
		o.addProperty("total", money(sub + tax + dbl(o, "tip") + delivery));
		o.addProperty("updated_at", now());
	}

	private JsonObject orderOut(JsonObject o)
	{
		JsonObject out = o.deepCopy();
		JsonObject u = find(mUsers, num(o, "_user"));
		out.add("store", storeOut(find(mStores, num(o, "_store"))));
		out.add("user", obj("id", num(u, "id"), "name", str(u, "first_name") + " " + str(u, "last_name"), "phone", str(u, "phone")));
		out.remove("_user");
		out.remove("_store");
		out.remove("_closed_on");
		return out;
	}

	private JsonObject createOrder(Req r, JsonObject store, JsonObject u)
	{
		String device = r.ex.getRequestHeaders().getFirst("X-Request-Id");
		JsonArray lines = mCarts.get(device + "/" + num(store, "id"));
		if(lines == null || lines.size() == 0)
			throw fail(422, "cart", "is empty");
		JsonArray items = new JsonArray(), ids = new JsonArray();
		for(JsonElement e : lines)
		{
			JsonObject ci = itemOut(num(store, "id"), e.getAsJsonObject(), false);
			JsonObject product = mProducts.get(num(e.getAsJsonObject(), "product_id"));
			JsonArray options = new JsonArray();
			for(JsonElement oe : arr(ci, "options"))
			{
				JsonObject co = oe.getAsJsonObject();
				JsonElement mod = co.get("product_option_modifier");
				options.add(obj("value", str(co.getAsJsonObject("product_option_value"), "name"),
						"modifier", mod == null || mod.isJsonNull() ? null : str(mod.getAsJsonObject(), "name"), "price", dbl(co, "price")));
			}
			JsonObject item = obj("id", num(ci, "id"), "name", str(product, "name"), "quantity", num(ci, "quantity"),
					"base_price", dbl(product, "price"), "unit_price", dbl(ci, "unit_price"), "price", dbl(ci, "price"));
			item.add("options", options);
			items.add(item);
			ids.add(num(ci, "id"));
		}
		int id = mNextId++;
		JsonObject o = obj("id", id, "number", "R" + (100000 + id), "_user", num(u, "id"), "_store", num(store, "id"),
				"state", "pending", "is_pickup", false, "notes", "", "sub_total", 0, "tax", 0, "tax_rate", dbl(store, "tax_rate"),
				"tip", 0.0, "total", 0, "created_at", now());
		o.add("items", items);
		o.add("item_ids", ids);
		totals(o);
		mOrders.add(o);
		r.status = 201;
		return o;
	}

	private Object orders(Req r, JsonObject store)
	{
		JsonObject u = need(r);
		int sid = num(store, "id");
		String[] p = r.path;
		if(p.length == 3 && r.method.equals("POST"))
			return orderOut(createOrder(r, store, u));
		if(p.length == 3 && r.method.equals("GET"))
		{
			if(!staff(u, sid))
				throw fail(403, "error", "only staff of this store can list its orders");
			String status = r.query.getOrDefault("status", "");
			String date = r.query.getOrDefault("date", "");
			if(!date.isEmpty())
			{
				String[] ymd = date.split("-");
				date = day(LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])));
			}
			JsonArray out = new JsonArray();
			for(JsonObject o : mOrders)
			{
				String state = str(o, "state");
				boolean match = status.equals("open") ? OPEN_STATES.contains(state)
						: status.equals("closed") ? state.equals("closed") && (date.isEmpty() || date.equals(str(o, "_closed_on")))
						: !state.equals("pending");
				if(num(o, "_store") == sid && match)
					out.add(orderOut(o));
			}
			return out;
		}
		if(p.length < 4)
			throw fail(404, "error", "not found");
		JsonObject o = null;
		for(JsonObject each : mOrders)
			if(num(each, "id") == Integer.parseInt(p[3]) && num(each, "_store") == sid)
				o = each;
		if(o == null)
			throw fail(404, "error", "not found");
		boolean owner = num(o, "_user") == num(u, "id");
		String state = str(o, "state");
		if(p.length == 4 && r.method.equals("GET"))
		{
			if(!owner && !staff(u, sid))
				throw fail(403, "error", "not your order");
			return orderOut(o);
		}
		String action = p.length == 5 ? p[4] : p.length == 4 ? "update" : "";
		if(Arrays.asList("update", "shipping_address", "payment", "place").contains(action))
		{
			if(!owner)
				throw fail(403, "error", "not your order");
			if(!action.equals("update") && !state.equals("pending"))
				throw fail(422, "state", "is already " + state);
		}
		if(action.equals("update") && r.method.equals("PUT"))
		{
			if(r.body.has("notes"))
				o.addProperty("notes", str(r.body, "notes"));
			if(r.body.has("tip") && !r.body.get("tip").isJsonNull())
			{
				if(dbl(r.body, "tip") < 0)
					throw fail(422, "tip", "must not be negative");
				o.addProperty("tip", money(dbl(r.body, "tip")));
			}
		}
		else if(action.equals("shipping_address") && r.method.equals("POST"))
		{
			checkAddress(r.body);
			JsonObject sa = store.getAsJsonObject("address");
			boolean pickup = true;
			for(String k : new String[] {"street_1", "city", "postal_code"})
				pickup &= str(r.body, k).trim().equalsIgnoreCase(str(sa, k).trim());
			if(pickup && !store.get("allows_pickup").getAsBoolean())
				throw fail(422, "shipping_address", "this store does not take pickup orders");
			if(!pickup && !store.get("allows_delivery").getAsBoolean())
				throw fail(422, "shipping_address", "this store does not deliver");
			o.add("shipping_address", r.body.deepCopy());
			o.addProperty("is_pickup", pickup);
			o.addProperty("delivery_charge", pickup ? 0 : dbl(store, "delivery_charge"));
		}
		else if(action.equals("payment") && r.method.equals("POST"))
		{
			String type = str(r.body, "type");
			// A card payment is only recorded here: the card must belong to the signed-in user,
			// but no charge or authorisation of any kind takes place.
			JsonObject payment = obj("id", mNextId, "type", type);
			if(type.equals("CashPayment"))
			{
				if(!store.get("accepts_cash").getAsBoolean())
					throw fail(422, "payment", "this store does not take cash");
			}
			else if(type.equals("CreditCardPayment"))
			{
				if(!store.get("accepts_credit_card").getAsBoolean())
					throw fail(422, "payment", "this store does not take cards");
				JsonObject card = r.body.has("card") && r.body.get("card").isJsonObject() ? r.body.getAsJsonObject("card") : new JsonObject();
				JsonObject mine = null;
				for(JsonElement c : mCards)
					if(str(card, "id").equals(str(c.getAsJsonObject(), "id")) && num(c.getAsJsonObject(), "user_id") == num(u, "id"))
						mine = c.getAsJsonObject();
				if(mine == null)
					throw fail(422, "payment", "card not found");
				payment.add("card", cardOut(mine));
			}
			else
				throw fail(422, "payment", "unknown payment type");
			mNextId++;
			o.add("payment", payment);
		}
		else if(action.equals("place") && r.method.equals("PUT"))
		{
			if(!o.has("shipping_address"))
				throw fail(422, "shipping_address", "can't be blank");
			if(!o.has("payment"))
				throw fail(422, "payment", "can't be blank");
			o.addProperty("state", "placed");
			push(staffOf(sid), o, true, "new_order", "New order " + num(o, "id"));
		}
		else if(r.method.equals("PUT") && Arrays.asList("confirm", "ready", "deliver", "close").contains(action))
		{
			if(!staff(u, sid))
				throw fail(403, "error", "only staff of this store can change an order's state");
			int step = Arrays.asList("confirm", "ready", "deliver", "close").indexOf(action);
			String from = Arrays.asList("placed", "confirmed", "available", "delivered").get(step);
			if(!state.equals(from))
				throw fail(422, "state", "is " + state + ", not " + from);
			o.addProperty("state", Arrays.asList("confirmed", "available", "delivered", "closed").get(step));
			if(r.body.has("merchant_notes"))
				o.addProperty("merchant_notes", str(r.body, "merchant_notes"));
			if(action.equals("close"))
				o.addProperty("_closed_on", day(LocalDate.now()));
			String to = str(o, "state");
			push(Arrays.asList(find(mUsers, num(o, "_user"))), o, false, "order_" + to, "Your order " + num(o, "id") + " is " + to);
			push(staffOf(sid), o, true, "order_updated", "Order " + num(o, "id") + " is " + to);
		}
		else
			throw fail(404, "error", "not found");
		totals(o);
		return orderOut(o);
	}

	// ---- JSON helpers ----

	private static JsonObject obj(Object... pairs)
	{
		JsonObject o = new JsonObject();
		for(int i = 0; i < pairs.length; i += 2)
		{
			Object v = pairs[i + 1];
			o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
		}
		return o;
	}

	private static void add(Map<String, List<String>> errors, String field, String message)
	{
		errors.computeIfAbsent(field, k -> new ArrayList<>()).add(message);
	}

	private static String str(JsonObject o, String k)
	{
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	private static int num(JsonObject o, String k)
	{
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
	}

	private static double dbl(JsonObject o, String k)
	{
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0;
	}

	private static JsonArray arr(JsonObject o, String k)
	{
		return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
	}

	private static double money(double v)
	{
		return Math.round(v * 100) / 100.0;
	}

	private static int indexOf(JsonArray a, JsonElement e)
	{
		for(int i = 0; i < a.size(); i++)
			if(a.get(i) == e)
				return i;
		return -1;
	}

	/** The element with that id; 404 when there is none. */
	private static JsonObject find(JsonArray a, int id)
	{
		for(JsonElement e : a)
			if(num(e.getAsJsonObject(), "id") == id)
				return e.getAsJsonObject();
		throw fail(404, "error", "not found");
	}

	/** The element with that id; 422 naming the field when there is none. */
	private static JsonObject find(JsonArray a, int id, String field)
	{
		for(JsonElement e : a)
			if(num(e.getAsJsonObject(), "id") == id)
				return e.getAsJsonObject();
		throw fail(422, field, "is not valid for this product");
	}

	private static String decode(String s)
	{
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	// ---- images ----

	/** A size x size PNG in a two-tone checker of the given colour. */
	private static byte[] png(int size, int rgb)
	{
		try
		{
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			try(DeflaterOutputStream z = new DeflaterOutputStream(pixels))
			{
				for(int y = 0; y < size; y++)
				{
					z.write(0);
					for(int x = 0; x < size; x++)
					{
						int c = (x / 16 + y / 16) % 2 == 0 ? rgb : (rgb >> 1) & 0x7f7f7f;
						z.write(new byte[] {(byte) (c >> 16), (byte) (c >> 8), (byte) c});
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(size);
			h.writeInt(size);
			h.write(new byte[] {8, 2, 0, 0, 0});
			chunk(d, "IHDR", header.toByteArray());
			chunk(d, "IDAT", pixels.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		}
		catch(IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException
	{
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
