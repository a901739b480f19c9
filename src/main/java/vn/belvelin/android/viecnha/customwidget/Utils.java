/*
 * Converts dp to whole pixels using the display density, and finds a view's top or left offset by
 * summing its own and each ancestor's offsets, up to and including the view with id
 * android.R.id.content.
 */
package vn.belvelin.android.viecnha.customwidget;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

public class Utils {
	/**
	 * Casting truncates, so 10 dp at density 2.75 gives 27.5, returned as 27.
	 */
	public static int dpToPx(float dp, Resources resources) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
		return (int) px;
	}

	public static int getRelativeTop(View myView) {
	    if (myView.getId() == android.R.id.content)
	        return myView.getTop();
	    else
	        return myView.getTop() + getRelativeTop((View) myView.getParent());
	}

	public static int getRelativeLeft(View myView) {
	    if (myView.getId() == android.R.id.content)
	        return myView.getLeft();
	    else
	        return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}
}
