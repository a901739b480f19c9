/*
 * Shows a message in a custom layout as a dialog whose OK button dismisses it. newInstaint stores
 * the message in the fragment arguments and onCreateView reads it back, so the text is kept when
 * the fragment is recreated; onCreateDialog removes the title bar.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import vn.belvelin.android.viecnha.R;

public class ErrorDialogFragment extends DialogFragment {
	String message;
	public static ErrorDialogFragment newInstaint(String message) {
		Bundle bundle = new Bundle();
		bundle.putString("message", message);
		ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
		errorDialogFragment.setArguments(bundle);
		return  errorDialogFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		message = getArguments().getString("message");
		View view = getActivity().getLayoutInflater().inflate(R.layout.layout_error_dialog, null);
		TextView lblMessage = (TextView) view.findViewById(R.id.lblDialogMessage);
		lblMessage.setText(message);
		Button btnOK = (Button)view.findViewById(R.id.btnDialogOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		// A transparent window background leaves only the custom layout's own drawing visible
		// around the message.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return view;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestFeature has to be called before the dialog's content is set, so the title is
		// removed as soon as the dialog exists.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
}
