package vn.belvelin.android.viecnha.api;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A service provider from api/Service/ProviderGet; passed to ProviderDetailActivity as an extra,
 * so its decoded image is not serialized.
 */
public class ServiceProvider implements Serializable {
	int ID;
	String ProviderName;
	String Phone;
	String Email;
	String Website;
	String Address;
	String ImageData;
	/**
	 * Holds the image decoded from ImageData. It is transient, so a deserialized copy has it null
	 * and must decode ImageData again.
	 */
	transient Bitmap bitmap;

	public String getProviderName() {
		return ProviderName;
	}

	public String getPhone() {
		return Phone;
	}

	public String getEmail() {
		return Email;
	}

	public String getWebsite() {
		return Website;
	}

	public String getAddress() {
		return Address;
	}

	public String getImageData() {
		return ImageData;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
