// Part of the replacement server: the areas a service is offered in, its description, the
// price check, the orders placed with their photos, the order history with its status changes,
// and the cleaners with their ratings. Prices follow the seed's PriceDay and
// PriceNight: cleaning (category 18) by the hour, other services by the visit.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Map;

class Orders {
	static final int OPENS = 7, CLOSES = 21;
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
	final ReplacementServer server;
	final JsonObject data;

	Orders(ReplacementServer server) {
		this.server = server;
		this.data = server.data;
		for (JsonElement order : data.getAsJsonArray("orders"))
			touch(order.getAsJsonObject());
		server.route("api/Customer/CityActiveGetAndroid", (h, b) -> {
			JsonArray cities = new JsonArray();
			for (JsonElement city : data.getAsJsonArray("cities"))
				if (server.where("districts", "CityID", city.getAsJsonObject().get("ID").getAsString()).size() > 0)
					cities.add(city);
			return cities.toString();
		});
		server.route("api/Customer/DistrictActiveGet", (h, b) -> server.where("districts", "CityID", h.get("cityid")).toString());
		server.route("api/Service/ServiceAppDecriptionGet", (h, b) -> {
			JsonObject category = server.where("categories", "ID", h.get("id")).get(0).getAsJsonObject();
			JsonObject reply = new JsonObject();
			reply.add("ID", category.get("ID"));
			reply.add("Description", category.get("TextDescription"));
			return reply.toString();
		});
		server.route("api/Order/OrderCheck", (h, b) -> {
			LocalDateTime start = date(h.get("startdate")), end = date(h.get("enddate"));
			JsonObject reply = new JsonObject();
			if (start.isBefore(LocalDateTime.now())) {
				reply.addProperty("Code", 2);
				reply.addProperty("Message", "Thời gian này đã qua, vui lòng chọn thời gian khác.");
			} else if (start.getHour() < OPENS || end.getHour() * 60 + end.getMinute() > CLOSES * 60) {
				reply.addProperty("Code", 3);
				reply.addProperty("Message", "Chúng tôi chỉ phục vụ từ " + OPENS + ":00 đến " + CLOSES + ":00.");
			} else {
				double price = price(service(h.get("serviceid")), start, end);
				JsonObject customer = server.customer(h.get("customerid"));
				double points = customer == null ? 0 : customer.get("PointTotal").getAsDouble();
				JsonObject check = new JsonObject();
				check.addProperty("Price", price);
				check.addProperty("CouponMax", Math.min(points, price));
				check.addProperty("Free", price == 0);
				reply.addProperty("Code", 1);
				reply.add("Data", check);
				reply.addProperty("Message", "");
			}
			return reply.toString();
		});
		server.route("api/Order/OrderInsertNew", (h, b) -> {
			JsonObject customer = server.customer(h.get("customerid"));
			if (customer == null || !customer.get("Accesskey").getAsString().equals(h.get("accesskey")))
				return "-2";
			JsonObject service = service(h.get("serviceid"));
			JsonArray orders = data.getAsJsonArray("orders");
			JsonObject order = new JsonObject();
			order.addProperty("No", 1001 + orders.size());
			order.addProperty("ID", 1 + orders.size());
			order.add("CustomerID", customer.get("ID"));
			order.addProperty("StatusID", 1);
			order.addProperty("Point", 0);
			order.addProperty("ServiceId", Integer.parseInt(h.get("serviceid")));
			order.add("ServiceName", service.get("ServiceName"));
			order.add("CategoryID", service.has("ServiceCategoryID") ? service.get("ServiceCategoryID") : service.get("ID"));
			order.addProperty("StartDate", date(h.get("startdate")).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
			order.addProperty("EndDate", date(h.get("enddate")).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
			double price = Double.parseDouble(h.get("price")), coupon = Double.parseDouble(h.get("couponprice"));
			order.addProperty("Price", price);
			order.addProperty("PromoPrice", coupon);
			order.addProperty("TotalPrice", Math.max(price, 0) - coupon);
			order.addProperty("Attribute", Accounts.decode(h.get("attribute")));
			order.addProperty("Description", Accounts.decode(h.get("description")));
			order.addProperty("AddressFullName", Accounts.decode(h.get("fullname")));
			order.addProperty("AddressString", Accounts.decode(h.get("address")));
			order.addProperty("AddressPhone", h.get("phone"));
			order.add("CityName", server.where("cities", "ID", h.get("cityid")).get(0).getAsJsonObject().get("CityName"));
			order.add("DistrictName", server.where("districts", "Id", h.get("districtid")).get(0).getAsJsonObject().get("Name"));
			order.addProperty("BuildingType", Integer.parseInt(h.get("buildingtype")));
			order.addProperty("BuildingId", Integer.parseInt(h.get("buildingid")));
			order.addProperty("EmloyeeName", "");
			order.add("ListCleaner", new JsonArray());
			order.add("ListPictures", new JsonArray());
			touch(order);
			orders.add(order);
			Content.notify(data, customer.get("ID"), "Đơn hàng #" + order.get("No").getAsString(),
					"Đã nhận đơn " + service.get("ServiceName").getAsString() + ", chúng tôi sẽ liên hệ để xác nhận.");
			customer.addProperty("PointTotal", customer.get("PointTotal").getAsDouble() - coupon);
			return order.get("No").getAsString();
		});
		server.route("api/Order/OrderGetTimestamp", (h, b) -> history(h));
		server.route("api/Order/OrderGetByNoID", (h, b) -> {
			JsonObject order = order(h.get("noid"));
			return order == null ? "-3" : order.toString();
		});
		server.route("api/Order/OrderUpdateStatusNew", (h, b) -> updateStatus(h));
		server.route("api/Customer/EmployeeRating", (h, b) -> rate(h));
		server.route("api/Customer/EmployeeGetById", (h, b) -> employee(h.get("id")));
		server.route("api/Customer/EmployeeRatingReview", (h, b) ->
				server.where("employees", "Id", h.get("employeeid")).get(0).getAsJsonObject().get("Ratings").toString());
		server.route("api/Order/ImgDataInsertNew", (h, b) -> {
			JsonObject order = order(h.get("mapid"));
			if (order == null)
				return "-5";
			JsonArray pictures = order.getAsJsonArray("ListPictures");
			JsonObject picture = new JsonObject();
			picture.addProperty("ID", pictures.size() + 1);
			picture.add("MapID", order.get("No"));
			picture.addProperty("CreateDate", LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
			picture.addProperty("TypeData", 1);
			picture.addProperty("ImgData", b.trim());
			pictures.add(picture);
			return "1";
		});
	}

	/** Marks the order as changed now, for the history's timestamps. */
	static void touch(JsonObject order) {
		order.addProperty("LastUpdate", LocalDateTime.now().format(STAMP));
	}

	/** The customer's orders of one history tab (0: not finished, 1: finished), unless none changed. */
	String history(Map<String, String> h) {
		String since = h.getOrDefault("timestamp", "");
		JsonArray list = new JsonArray();
		boolean changed = false;
		for (JsonElement e : server.where("orders", "CustomerID", h.get("customerid"))) {
			JsonObject order = e.getAsJsonObject();
			changed |= order.get("LastUpdate").getAsString().compareTo(since) > 0;
			int status = order.get("StatusID").getAsInt();
			if ((status >= 4 && status <= 6) == "1".equals(h.get("status"))) {
				JsonObject item = order.deepCopy();
				item.remove("ListPictures");
				JsonArray cleaners = order.getAsJsonArray("ListCleaner");
				item.addProperty("EmloyeeName", cleaners.size() == 0 ? "" : cleaners.get(0).getAsJsonObject().get("Name").getAsString());
				list.add(item);
			}
		}
		if (!changed)
			return "1";
		JsonObject reply = new JsonObject();
		reply.addProperty("Timestamp", LocalDateTime.now().format(STAMP));
		reply.add("ListOrders", list);
		return reply.toString();
	}

	String updateStatus(Map<String, String> h) {
		JsonObject order = order(h.get("noid"));
		if (order == null)
			return "-3";
		JsonObject customer = server.customer(order.get("CustomerID").getAsString());
		if (!customer.get("Accesskey").getAsString().equals(h.get("accesskey")))
			return "-2";
		int from = order.get("StatusID").getAsInt(), to = Integer.parseInt(h.get("statusid"));
		// cancel a waiting order, finish one in progress, reopen a finished one
		if (!(from == 1 && to == 5 || from == 3 && to == 4 || from == 4 && to == 7))
			return "-3";
		order.addProperty("StatusID", to);
		touch(order);
		Content.notify(data, order.get("CustomerID"), "Đơn hàng #" + order.get("No").getAsString(),
				to == 5 ? "Đơn hàng đã được hủy." : to == 4 ? "Đơn hàng đã hoàn thành." : "Đơn hàng đã được mở lại.");
		return "1";
	}

	String rate(Map<String, String> h) {
		JsonArray found = server.where("orders", "ID", h.get("orderid"));
		JsonArray employees = server.where("employees", "Id", h.get("employeeid"));
		int point = Integer.parseInt(h.get("point"));
		if (found.size() == 0 || employees.size() == 0 || point < 1 || point > 5)
			return "-5";
		JsonObject order = found.get(0).getAsJsonObject();
		if (order.get("StatusID").getAsInt() != 4 || !order.get("CustomerID").getAsString().equals(h.get("customerid")))
			return "-5";
		order.addProperty("Point", point);
		touch(order);
		JsonObject rating = new JsonObject();
		rating.add("CustomerName", server.customer(h.get("customerid")).get("FullName"));
		rating.addProperty("Note", Accounts.decode(h.get("note")));
		rating.addProperty("CreateDate", LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
		rating.addProperty("Point", point);
		employees.get(0).getAsJsonObject().getAsJsonArray("Ratings").add(rating);
		return "1";
	}

	String employee(String id) {
		JsonArray found = server.where("employees", "Id", id);
		if (found.size() == 0)
			return "-2";
		JsonObject employee = found.get(0).getAsJsonObject().deepCopy();
		JsonArray ratings = employee.getAsJsonArray("Ratings");
		double sum = 0;
		for (JsonElement rating : ratings)
			sum += rating.getAsJsonObject().get("Point").getAsDouble();
		employee.addProperty("RatingAverage", ratings.size() == 0 ? 0 : sum / ratings.size());
		employee.remove("Ratings");
		return employee.toString();
	}

	/** A service, or a category ordered as a whole when it has no services. */
	JsonObject service(String id) {
		JsonArray found = server.where("services", "ID", id);
		return (found.size() > 0 ? found : server.where("categories", "ID", id)).get(0).getAsJsonObject();
	}

	JsonObject order(String no) {
		JsonArray found = server.where("orders", "No", no);
		return found.size() == 0 ? null : found.get(0).getAsJsonObject();
	}

	/** Reads "2024-3-5 9:5:00" as well as "2024-03-05 09:05:00". */
	static LocalDateTime date(String text) {
		String[] p = text.split("\\D+");
		return LocalDateTime.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]),
				Integer.parseInt(p[3]), Integer.parseInt(p[4]));
	}

	static double price(JsonObject service, LocalDateTime start, LocalDateTime end) {
		double rate = service.get(start.getHour() >= 18 ? "PriceNight" : "PriceDay").getAsDouble();
		int category = service.has("ServiceCategoryID") ? service.get("ServiceCategoryID").getAsInt() : service.get("ID").getAsInt();
		if (category != 18)
			return rate;
		return rate * Math.max(1, Math.ceil(start.until(end, ChronoUnit.MINUTES) / 60.0));
	}
}
