// Part of the replacement server: the accounts service under /oauth/ (register, authorize,
// tokens, user info, forgotten and changed passwords) and the app API's customer endpoints
// (logins, profile, gift codes and points, share codes, contact messages).
// Tokens last data.tokenLifetimeSeconds; accounts and customers live in the seed data.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class Accounts {
	final ReplacementServer server;
	final JsonObject data;
	/** access token -> account (null for an app token issued to the client itself) */
	final Map<String, JsonObject> tokens = new HashMap<>();
	final Map<String, Long> expiry = new HashMap<>();
	final Map<String, JsonObject> refreshTokens = new HashMap<>();
	final Map<String, JsonObject> codes = new HashMap<>();

	Accounts(ReplacementServer server) {
		this.server = server;
		this.data = server.data;
		server.route("oauth/oauth2/authorize/", (h, b) -> {
			JsonObject body = json(b);
			JsonObject account = account("email", body.get("username").getAsString());
			if (account == null || !account.get("password").getAsString().equals(body.get("password").getAsString()))
				return error("username_and_password_do_not_match");
			if (!account.get("activated").getAsBoolean())
				return error("account_has_not_been_activated");
			String code = UUID.randomUUID().toString();
			codes.put(code, account);
			JsonObject reply = new JsonObject();
			reply.addProperty("code", code);
			return reply.toString();
		});
		server.route("oauth/oauth2/token/", (h, b) -> {
			JsonObject body = json(b);
			if (!isClient(body))
				return error("invalid_client");
			switch (body.get("grant_type").getAsString()) {
				case "client_credentials":
					return tokenPair(null);
				case "authorization_code":
					JsonObject account = codes.remove(body.get("code").getAsString());
					return account == null ? error("invalid_grant") : tokenPair(account);
				default:
					return refresh(body);
			}
		});
		server.route("oauth/oauth2/refresh", (h, b) -> {
			JsonObject body = json(b);
			return isClient(body) ? refresh(body) : error("invalid_client");
		});
		server.route("oauth/user/info", (h, b) -> {
			JsonObject account = user(h);
			if (account == null)
				return error("invalid_token");
			JsonObject info = new JsonObject();
			for (String field : new String[]{"id", "first_name", "last_name", "phone"})
				info.add(field, account.get(field));
			JsonObject reply = new JsonObject();
			reply.add("data", info);
			return reply.toString();
		});
		server.route("oauth/user/register", (h, b) -> {
			if (!isAppToken(h))
				return answer("403", "invalid_token");
			JsonObject body = json(b);
			if (account("email", body.get("email").getAsString()) != null)
				return answer("1", "email_exists");
			if (account("phone", body.get("phone").getAsString()) != null)
				return answer("1", "phone_exists");
			addAccount(body.get("email").getAsString(), body.get("password").getAsString(),
					body.get("phone").getAsString(), "");
			return answer("0", "successful");
		});
		server.route("oauth/user/forgotten_password/", (h, b) -> {
			if (!isAppToken(h))
				return answer("403", "invalid_token");
			return account("email", json(b).get("email").getAsString()) == null
					? answer("1", "email_not_exists") : answer("0", "successful");
		});
		server.route("oauth/account/change_password/", (h, b) -> {
			JsonObject account = user(h);
			JsonObject body = json(b);
			if (account == null || !account.get("email").getAsString().equals(body.get("username").getAsString()))
				return answer("403", "invalid_token");
			if (!account.get("password").getAsString().equals(body.get("old_password").getAsString()))
				return answer("1", "wrong_password");
			account.addProperty("password", body.get("new_password").getAsString());
			return answer("0", "successful");
		});

		// the app API's customers
		server.route("api/Customer/GetCustomerByFptid2", (h, b) -> {
			JsonObject customer = customer("Fptid", h.get("fptid"), h.get("username"), h.get("fullname"), h.get("phone"));
			return customer.toString();
		});
		server.route("api/Customer/GetCustomerByUsername", (h, b) -> {
			JsonObject customer = customer("UserName", h.get("username"), h.get("username"), decode(h.get("fullname")), h.get("phone"));
			customer.addProperty("LoginFacebook", true);
			return customer.toString();
		});
		server.route("api/customer/Login", (h, b) -> {
			JsonObject account = account("email", h.get("username"));
			if (account == null || !account.get("password").getAsString().equals(h.get("password")))
				return "-2";
			String name = account.get("first_name").getAsString() + " " + account.get("last_name").getAsString();
			return customer("Fptid", account.get("id").getAsString(), h.get("username"), name.trim(),
					account.get("phone").getAsString()).toString();
		});
		server.route("api/customer/Loginfb", (h, b) ->
				customer("UserName", h.get("username"), h.get("username"), "", "").toString());
		server.route("api/customer/register", (h, b) -> {
			if (account("email", h.get("username")) != null)
				return "-9";
			addAccount(h.get("username"), h.get("password"), h.getOrDefault("phone", ""), h.getOrDefault("fullname", ""));
			return "1";
		});
		server.route("api/Customer/ApplyGiftCode", (h, b) -> applyGiftCode(h));
		server.route("api/Customer/CustomerGetGiftCode", (h, b) -> {
			JsonObject customer = server.customer(h.get("customerid"));
			return customer == null ? "-1" : customer.get("GiftCode").toString();
		});
		server.route("api/Customer/CustomerUpdateGiftCode", (h, b) -> updateShareCode(h));
		server.route("api/Content/InsertContact", (h, b) -> {
			String message = decode(h.get("description"));
			if (message.trim().length() < 20 || !h.getOrDefault("email", "").contains("@"))
				return "-5";
			JsonObject contact = new JsonObject();
			contact.addProperty("FullName", decode(h.get("fullname")));
			contact.addProperty("Email", h.get("email"));
			contact.addProperty("Description", message);
			contact.addProperty("CustomerId", h.getOrDefault("customerid", "0"));
			data.getAsJsonArray("contacts").add(contact);
			return "1";
		});
		server.route("api/Customer/Update", (h, b) -> {
			JsonObject customer = server.customer(h.get("id"));
			if (customer == null)
				return "-5";
			customer.addProperty("FullName", decode(h.get("fullname")));
			customer.addProperty("AddressStr", decode(h.get("address")));
			customer.addProperty("Phone", h.get("phone"));
			customer.addProperty("CityId", Integer.parseInt(h.get("cityid")));
			customer.addProperty("DistrictId", Integer.parseInt(h.get("districtid")));
			customer.addProperty("BuildingType", Integer.parseInt(h.get("buildingtype")));
			customer.addProperty("BuildingId", Integer.parseInt(h.get("buildingid")));
			return "1";
		});
	}

	/** Credits a seeded gift code's points once per customer. */
	String applyGiftCode(Map<String, String> h) {
		JsonObject customer = server.customer(h.get("customerid"));
		JsonArray found = ReplacementServer.where(data.getAsJsonArray("giftCodes"), "Code", decode(h.get("code")).toUpperCase());
		if (customer == null || found.size() == 0)
			return "-7";
		JsonObject code = found.get(0).getAsJsonObject();
		if (!code.get("Valid").getAsBoolean())
			return "-5";
		if (code.getAsJsonArray("UsedBy").contains(customer.get("ID")))
			return "-9";
		code.getAsJsonArray("UsedBy").add(customer.get("ID"));
		double points = code.get("Points").getAsDouble();
		customer.addProperty("PointTotal", customer.get("PointTotal").getAsDouble() + points);
		return String.valueOf((long) points);
	}

	/** Changes a customer's own share code, which no one else may hold. */
	String updateShareCode(Map<String, String> h) {
		JsonObject customer = server.customer(h.get("customerid"));
		String code = decode(h.get("giftcode")).trim().toUpperCase();
		if (customer == null)
			return "-1";
		if (!code.matches("[A-Z0-9]{5,15}"))
			return "-5";
		if (ReplacementServer.where(data.getAsJsonArray("customers"), "GiftCode", code).size() > 0
				|| ReplacementServer.where(data.getAsJsonArray("giftCodes"), "Code", code).size() > 0)
			return "-2";
		customer.addProperty("GiftCode", code);
		return "1";
	}

	static JsonObject json(String body) {
		return JsonParser.parseString(body).getAsJsonObject();
	}

	static String decode(String base64) {
		return base64 == null ? "" : new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	static String error(String error) {
		JsonObject reply = new JsonObject();
		reply.addProperty("error", error);
		return reply.toString();
	}

	static String answer(String code, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("message", message);
		return reply.toString();
	}

	/** A new account, activated at once. */
	void addAccount(String email, String password, String phone, String firstName) {
		JsonObject account = new JsonObject();
		account.addProperty("id", String.valueOf(1000 + data.getAsJsonArray("accounts").size()));
		account.addProperty("email", email);
		account.addProperty("password", password);
		account.addProperty("phone", phone);
		account.addProperty("first_name", firstName);
		account.addProperty("last_name", "");
		account.addProperty("activated", true);
		data.getAsJsonArray("accounts").add(account);
	}

	JsonObject account(String field, String value) {
		JsonArray found = ReplacementServer.where(data.getAsJsonArray("accounts"), field, value);
		return found.size() == 0 ? null : found.get(0).getAsJsonObject();
	}

	boolean isClient(JsonObject body) {
		JsonObject client = data.getAsJsonObject("client");
		return client.get("id").equals(body.get("client_id")) && client.get("secret").equals(body.get("client_secret"));
	}

	String tokenPair(JsonObject account) {
		String access = UUID.randomUUID().toString();
		tokens.put(access, account);
		expiry.put(access, System.currentTimeMillis() + 1000L * data.get("tokenLifetimeSeconds").getAsLong());
		JsonObject reply = new JsonObject();
		reply.addProperty("access_token", access);
		if (account != null) {
			String refresh = UUID.randomUUID().toString();
			refreshTokens.put(refresh, account);
			reply.addProperty("refresh_token", refresh);
		}
		return reply.toString();
	}

	String refresh(JsonObject body) {
		JsonObject account = refreshTokens.get(body.get("refresh_token").getAsString());
		return account == null ? error("invalid_grant") : tokenPair(account);
	}

	/** The bearer token of a request, when it is current and signed with the client's secret. */
	String bearer(Map<String, String> headers) throws Exception {
		String auth = headers.getOrDefault("authorization", "");
		String token = auth.startsWith("Bearer ") ? auth.substring(7) : "";
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(data.getAsJsonObject("client").get("secret").getAsString()
				.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		StringBuilder signature = new StringBuilder();
		for (byte x : mac.doFinal(token.getBytes(StandardCharsets.UTF_8)))
			signature.append(String.format("%02x", x));
		boolean current = expiry.getOrDefault(token, 0L) > System.currentTimeMillis();
		return current && signature.toString().equals(headers.get("signature")) ? token : null;
	}

	JsonObject user(Map<String, String> headers) {
		try {
			String token = bearer(headers);
			return token == null ? null : tokens.get(token);
		} catch (Exception e) {
			return null;
		}
	}

	boolean isAppToken(Map<String, String> headers) {
		try {
			String token = bearer(headers);
			return token != null && tokens.get(token) == null;
		} catch (Exception e) {
			return false;
		}
	}

	/** The customer whose field holds the value, made on first use. */
	JsonObject customer(String field, String value, String userName, String fullName, String phone) {
		JsonArray customers = data.getAsJsonArray("customers");
		JsonArray found = ReplacementServer.where(customers, field, value);
		if (found.size() > 0)
			return found.get(0).getAsJsonObject();
		JsonObject customer = new JsonObject();
		int id = 1 + customers.size();
		customer.addProperty("ID", id);
		customer.addProperty(field, value);
		customer.addProperty("UserName", userName);
		customer.addProperty("FullName", fullName);
		customer.addProperty("Phone", phone);
		customer.addProperty("Accesskey", UUID.randomUUID().toString());
		customer.addProperty("AddressStr", "");
		for (String zero : new String[]{"CityId", "DistrictId", "BuildingId", "PointTotal"})
			customer.addProperty(zero, 0);
		customer.addProperty("BuildingType", 1);
		customer.addProperty("GiftCode", "VN" + (10000 + id));
		customers.add(customer);
		return customer;
	}
}
