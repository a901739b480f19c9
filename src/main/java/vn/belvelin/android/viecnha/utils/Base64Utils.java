package vn.belvelin.android.viecnha.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Values go into HTTP headers, so they are encoded from UTF-8 without line breaks.
 */
public class Base64Utils {

	public static String encodeStringToBase64(String text) {
		return encodeByteToBase64(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String encodeByteToBase64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decodeBase64ToBytes(String data) {
		// DEFAULT decoding also accepts line breaks in the input.
		return Base64.decode(data, Base64.DEFAULT);
	}

	// decode an image sampled down to about the requested size; null when it cannot be read
	public static Bitmap decodeBase64(String data, int reqWidth, int reqHeight) {
		try {
			byte[] bytes = decodeBase64ToBytes(data);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Bounds only: this reads the width and height without allocating any pixels.
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			int sampleSize = 1;
			// Doubles the sample size while the halved image still covers the request. For
			// example, 2000x1500 against 400x300 gives 4, which decodes to 500x375.
			while (options.outWidth / (sampleSize * 2) >= reqWidth
					&& options.outHeight / (sampleSize * 2) >= reqHeight) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (Exception e) {
			return null;
		}
	}
}
