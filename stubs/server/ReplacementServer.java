// Replacement for the app's server (api.homeservice.example) and, under /oauth/, the accounts
// service (api.accounts.example), which cannot be reached from here. stubs/hosts points both
// names at 127.0.0.1, where this server listens on port 80. Request parameters come in as
// HTTP headers (NanoHTTPD gives their names in lower case); seed data comes from seed.json
// beside this file and all state is kept in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

public class ReplacementServer extends NanoHTTPD {

	interface Handler {
		String handle(Map<String, String> headers, String body);
	}

	private static ReplacementServer running;

	final Gson gson = new Gson();
	public final JsonObject data;
	final Map<String, Handler> routes = new HashMap<>();
	/** Error reports posted to api/system/Log. */
	public final JsonArray logs = new JsonArray();

	public ReplacementServer(String seedFile) throws IOException {
		super("127.0.0.1", 80);
		data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)),
				StandardCharsets.UTF_8)).getAsJsonObject();
		route("api/system/CheckUpdateContent", (h, b) -> data.get("versions").toString());
		route("api/system/CheckAndroidVersion", (h, b) ->
				String.valueOf(Integer.parseInt(h.getOrDefault("version", "0")) < data.get("androidVersion").getAsInt()));
		route("api/system/hotline", (h, b) -> gson.toJson(data.get("hotline").getAsString()));
		route("api/system/Log", (h, b) -> {
			JsonObject entry = new JsonObject();
			h.forEach(entry::addProperty);
			logs.add(entry);
			return "1";
		});
		route("api/Customer/CityGet", (h, b) -> data.get("cities").toString());
		route("api/Customer/DistrictGet", (h, b) -> where("districts", "CityID", h.get("cityid")).toString());
		route("api/Customer/BuildingGet", (h, b) -> data.get("buildings").toString());
		route("api/Service/CategoryGet", (h, b) -> data.get("categories").toString());
		route("api/Service/ServiceGet", (h, b) -> {
			JsonArray services = where("services", "ServiceCategoryID", h.get("categoryid"));
			String provider = h.getOrDefault("providerid", "0");
			return (provider.equals("0") ? services : where(services, "ServiceProviderID", provider)).toString();
		});
		route("api/Service/ProviderGet", (h, b) -> data.get("providers").toString());
		route("api/Content/GetVideo", (h, b) -> data.get("videos").toString());
		route("api/Content/GetNews", (h, b) -> data.get("news").toString());
		route("api/Content/SlideBanner", (h, b) -> data.get("banners").toString());
		route("api/Customer/CustomerGetPointTotal", (h, b) -> {
			JsonObject customer = customer(h.get("customerid"));
			return customer == null ? "-5" : customer.get("PointTotal").getAsString();
		});
		new Accounts(this);
		new Orders(this);
		new Content(this);
	}

	void route(String path, Handler handler) {
		routes.put(("/" + path).toLowerCase(), handler);
	}

	JsonArray where(String list, String field, String value) {
		return where(data.getAsJsonArray(list), field, value);
	}

	static JsonArray where(JsonArray list, String field, String value) {
		JsonArray found = new JsonArray();
		for (JsonElement e : list) {
			if (e.getAsJsonObject().get(field).getAsString().equals(value))
				found.add(e);
		}
		return found;
	}

	public JsonObject customer(String id) {
		JsonArray found = where("customers", "ID", id);
		return found.size() == 0 ? null : found.get(0).getAsJsonObject();
	}

	@Override
	public Response serve(IHTTPSession session) {
		// The app writes some paths with a doubled slash ("example//api/Topic/...").
		String path = session.getUri().replaceAll("/+", "/").toLowerCase();
		try {
			if (path.startsWith("/images/"))
				{
				byte[] png = placeholder(path);
				return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(png), png.length);
			}
			Handler handler = routes.get(path);
			if (handler == null)
				return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "-3");
			String body = "";
			String length = session.getHeaders().get("content-length");
			if (length != null) {
				byte[] bytes = new byte[Integer.parseInt(length)];
				int read = 0;
				while (read < bytes.length)
					read += session.getInputStream().read(bytes, read, bytes.length - read);
				body = new String(bytes, StandardCharsets.UTF_8);
			}
			String reply;
			synchronized (this) {
				reply = handler.handle(session.getHeaders(), body);
			}
			return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", reply);
		} catch (Exception e) {
			e.printStackTrace();
			return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "-4");
		}
	}

	/** A plain one-colour PNG whose colour follows the image's name. */
	static byte[] placeholder(String name) throws IOException {
		BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.6f));
		g.fillRect(0, 0, 320, 160);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Starts the server once for this process and hands it back. */
	public static synchronized ReplacementServer startOnce() throws IOException {
		if (running == null) {
			running = new ReplacementServer("stubs/server/seed.json");
			running.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		}
		return running;
	}
}
