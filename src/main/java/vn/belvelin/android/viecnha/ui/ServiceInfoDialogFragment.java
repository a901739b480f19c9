/*
 * Shows a message in a scrollable text view with an OK button, in a dialog with no title bar and a
 * transparent window background. newInstaint puts the message in the fragment's arguments, and
 * onCreateView reads it back from there.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import vn.belvelin.android.viecnha.R;

public class ServiceInfoDialogFragment extends DialogFragment {
    String message;

    /**
     * The message goes through the arguments bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static ServiceInfoDialogFragment newInstaint(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        ServiceInfoDialogFragment serviceInfoDialogFragment = new ServiceInfoDialogFragment();
        serviceInfoDialogFragment.setArguments(bundle);

        return serviceInfoDialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        message = getArguments().getString("message");
        // Inflated with a null parent, so the layout root's own layout parameters are not applied.
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_service_info_dialog, null);

        TextView lblMessage = (TextView) view.findViewById(R.id.lblDialogMessage);
        // Lets a message longer than the view scroll inside the TextView.
        lblMessage.setMovementMethod(new ScrollingMovementMethod());
        lblMessage.setText(message);
        Button btnOK = (Button) view.findViewById(R.id.btnDialogOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // A transparent window background lets the layout's own background shape show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the dialog's content is set, which is why it is called
        // here rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }
}
