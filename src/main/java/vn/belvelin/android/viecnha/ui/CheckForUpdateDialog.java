/*
 * Shows a titleless dialog with a message and two buttons that report the user's choice to the
 * host activity. The message goes into the arguments bundle in newInstaint and is read back in
 * onCreateView. onAttach takes one callback from the activity and onCreateView takes the other, so
 * the activity must implement both interfaces. OK calls updateApp and closes the dialog. Cancel
 * calls exit instead.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.Activity;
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

public class CheckForUpdateDialog extends DialogFragment {
    String message;
    MainActivityCallback callback;
    UpdateDialogFragmentCallback mDialogCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException at attach time if the host activity does not
        // implement MainActivityCallback.
        callback = (MainActivityCallback) activity;
    }

    /**
     * The message is kept in the arguments bundle rather than a field because the framework
     * rebuilds fragments through the no-arg constructor and restores only their arguments.
     */
    public static CheckForUpdateDialog newInstaint(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);

        CheckForUpdateDialog dialog = new CheckForUpdateDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        message = getArguments().getString("message");
        // This is the same activity as callback, cast to a second interface.
        mDialogCallback = (UpdateDialogFragmentCallback) getActivity();

        // With a null parent, the root view's layout params from the XML are not applied.
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_checkforupdate_dialog, null);
        TextView lblMessage = (TextView) view.findViewById(R.id.lblConfirmDialogMessage);
        lblMessage.setText(message);

        Button btnOK = (Button) view.findViewById(R.id.btnConfirmDialogOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogCallback.updateApp();
                getDialog().dismiss();
            }
        });

        Button btnCancel = (Button) view.findViewById(R.id.btnConfirmDialogCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike OK, this does not dismiss the dialog itself.
                callback.exit();
            }
        });

        // A transparent window background hides the default dialog frame, so only the inflated
        // layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before content is set, and onCreateDialog runs before the view
        // from onCreateView is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
