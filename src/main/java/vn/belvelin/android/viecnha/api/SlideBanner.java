package vn.belvelin.android.viecnha.api;

/**
 * One home screen banner from api/Content/SlideBanner.
 */
public class SlideBanner {
	/**
	 * Filled by Gson from the list that MainActivity.LoadBannerTask fetches.
	 */
	String ImageUrl;

	public String getImageUrl() {
		return ImageUrl;
	}
}
