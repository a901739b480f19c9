/*
 * Callback contract only: it receives a decoded bitmap together with the Uri of its source image.
 */
package vn.belvelin.android.viecnha.transactions;

import android.graphics.Bitmap;
import android.net.Uri;

public class LoadImageTask {

	public interface LoadImageCallback {
		void setImageBitmap(Bitmap bitmap, Uri imageUri);
	}
}
