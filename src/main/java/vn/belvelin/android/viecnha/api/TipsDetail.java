package vn.belvelin.android.viecnha.api;

/**
 * A tip's text (api/Topic/TopicGetByID), in HTML.
 */
public class TipsDetail {
	/**
	 * HTML markup, so it needs an HTML-aware view to display it.
	 */
	String FullDescription;

	public String getFullDescription() {
		return FullDescription;
	}
}
