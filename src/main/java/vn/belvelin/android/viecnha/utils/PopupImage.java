/*
 * Holds four strings, Promotion, StartUp, PromotionUrl and StartUpUrl, read and written through
 * plain getters and setters with no checks or logic.
 */
package vn.belvelin.android.viecnha.utils;

public class PopupImage {
	private String Promotion;
	private String StartUp;
	private String PromotionUrl;
	private String StartUpUrl;
	public String getPromotion() {
		return Promotion;
	}
	public void setPromotion(String promotion) {
		Promotion = promotion;
	}
	public String getStartUp() {
		return StartUp;
	}
	public void setStartUp(String startUp) {
		StartUp = startUp;
	}
	public String getPromotionUrl() {
		return PromotionUrl;
	}
	public void setPromotionUrl(String promotionUrl) {
		PromotionUrl = promotionUrl;
	}
	public String getStartUpUrl() {
		return StartUpUrl;
	}
	public void setStartUpUrl(String startUpUrl) {
		StartUpUrl = startUpUrl;
	}
	
}
