/*
 * Dialog fragment whose whole view is an ImageView showing the bitmap given to its constructor.
 */
package vn.belvelin.android.viecnha.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows a picture at full size.
 */
public class ZoomImageDialogFragment extends DialogFragment {
	Bitmap bitmap;

	/**
	 * The empty constructor lets the framework recreate the fragment; the bitmap is then null and
	 * the view shows nothing.
	 */
	public ZoomImageDialogFragment() {
	}

	public ZoomImageDialogFragment(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView image = new ImageView(getActivity());
		// Lets the view resize to keep the image's aspect ratio.
		image.setAdjustViewBounds(true);
		image.setImageBitmap(bitmap);
		return image;
	}
}
