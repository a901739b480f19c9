/*
 * Button that swaps in the regular font from the app's assets when it is inflated from a layout.
 */
package vn.belvelin.android.viecnha.customwidget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button drawn with the Roboto regular font.
 */
public class CustomButton extends Button {

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The font is loaded again for each button, and the path must name an existing asset.
		setTypeface(Typeface.createFromAsset(context.getAssets(), MyFonts.FONT_PATH_REGULAR));
	}
}
