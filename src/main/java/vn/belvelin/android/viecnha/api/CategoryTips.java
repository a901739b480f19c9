/*
 * Read-only tip category holding an id, a display name and a picture URL, exposed only through
 * getters.
 */
package vn.belvelin.android.viecnha.api;

/**
 * A tip category (api/Topic/TopicCategoryGet).
 */
public class CategoryTips {
	int Id;
	String Name;
	String ImageUrl;

	public int getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public String getImageUrl() {
		return ImageUrl;
	}
}
