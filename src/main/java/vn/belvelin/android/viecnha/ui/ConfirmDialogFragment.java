/*
 * Asks the user to confirm a message and tells the host activity only when they accept.
 * newInstaint stores the message in the arguments bundle, and onCreateView reads it back and wires
 * the buttons. The host activity must implement DialogFragmentCallback, because the cast happens
 * when the view is built. OK calls ok() and then dismisses. Cancel only dismisses, so the activity
 * never hears about a refusal.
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

public class ConfirmDialogFragment extends DialogFragment {
    String message;
    DialogFragmentCallback mDialogCallback;

    public static ConfirmDialogFragment newInstaint(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);

        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        message = getArguments().getString("message");
        // This throws ClassCastException if the host activity does not implement
        // DialogFragmentCallback.
        mDialogCallback = (DialogFragmentCallback) getActivity();

        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_confirm_dialog, null);
        TextView lblMessage = (TextView) view.findViewById(R.id.lblConfirmDialogMessage);
        lblMessage.setText(message);

        Button btnOK = (Button) view.findViewById(R.id.btnConfirmDialogOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, while the dialog is still showing.
                mDialogCallback.ok();
                getDialog().dismiss();
            }
        });

        Button btnCancel = (Button) view.findViewById(R.id.btnConfirmDialogCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is reported on cancel, so the activity cannot tell a cancel from a
                // dialog that was never shown.
                getDialog().dismiss();
            }
        });

        // The transparent window background removes the default frame so the layout's own
        // background is what shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // This must run before content is added, which is why it is here and not in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
