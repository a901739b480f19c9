/*
 * Builds an untitled dialog from layout_error_dialog with a transparent window, puts the message
 * in its label and wires its single button.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import vn.belvelin.android.viecnha.R;

/**
 * A message with one OK button; OK closes the calling activity, which cannot go on.
 */
public class ConfirmDialogUtils {

	public static void showConfirmDialog(final Activity activity, String message) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_error_dialog);
		// The transparent window background lets the layout's own shape show without the default
		// dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Not cancelable, so the back key or an outside tap cannot skip the finish that OK
		// performs.
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(R.id.lblDialogMessage)).setText(message);
		Button btnOK = (Button) dialog.findViewById(R.id.btnDialogOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the activity finishes, so its window does not
				// outlive the finishing activity.
				dialog.dismiss();
				activity.finish();
			}
		});
		dialog.show();
	}
}
