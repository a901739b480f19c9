package vn.belvelin.android.viecnha.api;

/**
 * A newspaper article about the service (api/Content/GetNews).
 */
public class Newspaper {
	/**
	 * Url opens the article. YoutubeVideo reuses both fields for videos.
	 */
	String Url;
	String ImageUrl;

	public String getUrl() {
		return Url;
	}

	public String getImageUrl() {
		return ImageUrl;
	}
}
