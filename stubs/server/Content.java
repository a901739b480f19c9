// Part of the replacement server: notifications (promotions for everyone, order notifications
// for their customer), tips with their categories and comments.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

class Content {
	final ReplacementServer server;
	final JsonObject data;

	Content(ReplacementServer server) {
		this.server = server;
		this.data = server.data;
		server.route("api/system/EvenNotificationGet", (h, b) -> {
			JsonArray found = new JsonArray();
			for (JsonElement e : server.where("notifications", "Type", h.get("type")))
				if (e.getAsJsonObject().get("CustomerId").getAsString().equals(h.getOrDefault("customerid", "0")))
					found.add(e);
			return found.toString();
		});
		server.route("api/system/EvenNotificationGetByID", (h, b) -> {
			JsonArray found = server.where("notifications", "Id", h.get("id"));
			if (found.size() == 0)
				return "-3";
			JsonObject notification = found.get(0).getAsJsonObject();
			notification.addProperty("IsNew", false);
			return notification.toString();
		});
		server.route("api/Topic/TopicCategoryGet", (h, b) -> data.get("topicCategories").toString());
		server.route("api/Topic/TopicGetByCategoryID", (h, b) -> server.where("topics", "CategoryId", h.get("topiccategoryid")).toString());
		server.route("api/Topic/TopicGetByID", (h, b) -> {
			JsonArray found = server.where("topics", "Id", h.get("id"));
			return found.size() == 0 ? "-3" : found.get(0).toString();
		});
		server.route("api/Topic/TopicCommentGetByTopicId", (h, b) -> server.where("comments", "TopicId", h.get("topicid")).toString());
		server.route("api/Topic/TopicCommentInsert", (h, b) -> {
			JsonArray topics = server.where("topics", "Id", h.get("topicid"));
			String text = Accounts.decode(h.get("text")).trim();
			if (topics.size() == 0 || text.isEmpty())
				return "-3";
			JsonObject comment = new JsonObject();
			comment.addProperty("TopicId", Integer.parseInt(h.get("topicid")));
			comment.addProperty("Name", Accounts.decode(h.get("name")));
			comment.addProperty("Email", h.getOrDefault("email", ""));
			comment.addProperty("Text", text);
			comment.addProperty("CreateDate", now());
			data.getAsJsonArray("comments").add(comment);
			JsonObject topic = topics.get(0).getAsJsonObject();
			topic.addProperty("CommentCount", topic.get("CommentCount").getAsInt() + 1);
			return "1";
		});
	}

	static String now() {
		return LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
	}

	/** Tells a customer about one of their orders. */
	static void notify(JsonObject data, JsonElement customerId, String title, String text) {
		JsonArray notifications = data.getAsJsonArray("notifications");
		JsonObject notification = new JsonObject();
		notification.addProperty("Id", 1 + notifications.size());
		notification.add("CustomerId", customerId);
		notification.addProperty("Type", 0);
		notification.addProperty("IsNew", true);
		notification.addProperty("Title", title);
		notification.addProperty("ShortDesciption", text);
		notification.addProperty("Desciption", "<p>" + text + "</p>");
		notification.addProperty("CreateDate", now());
		notifications.add(notification);
	}
}
