/*
 * Lets the user replace the share coupon with a new code. The dialog shows the current code, and
 * on OK it trims and uppercases the entry, checks its length, then sends it to the server on a
 * background task. While the task runs, a non-cancelable progress dialog is shown, and a timer
 * posted at the same moment cancels the task if it has not finished after 20 seconds. On success
 * the dialog closes and hands the new code back to the owning ShareFragment through setNewCoupon;
 * each failure reply is mapped to its own toast.
 */
package vn.belvelin.android.viecnha.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.Base64Utils;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.DoubleClickChecker;

/**
 * Dialog for editing the share coupon. Its owner and current code are kept as its target and
 * arguments, so an instance recreated by the system finds them again.
 */
@SuppressLint("ValidFragment")
public class ShareCouponDialogFragment extends DialogFragment {
    /**
     * oldCoupon fills the text box; newCoupon is set on OK and later read both by the background
     * task and by onPostExecute.
     */
    String oldCoupon;
    String newCoupon;
    EditText txtCoupon;
    ShareFragment frag;
    /**
     * Set to false when a task starts and to true in onPostExecute; the 20-second timeout runnable
     * reads it to decide whether to cancel.
     */
    private boolean isTaskcompleted = false;
    private ProgressDialog progessDialog;

    /**
     * Puts the owner and current code into the target fragment and arguments, which the system
     * restores when it recreates the dialog.
     */
    public ShareCouponDialogFragment(ShareFragment frag, String oldCoupon) {
        this.oldCoupon = oldCoupon;
        this.frag = frag;
        Bundle args = new Bundle();
        args.putString("oldCoupon", oldCoupon);
        setArguments(args);
        setTargetFragment(frag, 0);
    }

    /**
     * Used when the system recreates the dialog; onCreateView refills the fields from the
     * arguments and target.
     */
    public ShareCouponDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Read back here rather than trusting the constructor fields, because a recreated instance
        // arrives through the empty constructor with those fields unset.
        oldCoupon = getArguments().getString("oldCoupon");
        frag = (ShareFragment) getTargetFragment();
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.layout_share_coupon_dialog, null);
        txtCoupon = (EditText) view.findViewById(R.id.textDialogShareCode);
        txtCoupon.setText(oldCoupon);
        // Puts the cursor after the last character, e.g. a six-character code puts it at index 6.
        txtCoupon.setSelection(oldCoupon.length());
        Button btnCancel = (Button) view.findViewById(R.id.btnDialogCancel);
        Button btnOK = (Button) view.findViewById(R.id.btnDialogOK);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DoubleClickChecker.isDoubleClick()) {
                    KeyboardManager.hideKeyboard(getActivity());
                    getDialog().dismiss();
                }
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DoubleClickChecker.isDoubleClick()) {
                    // Example: " abc12 " becomes "ABC12", five characters, which passes the length
                    // check in shareCode.
                    newCoupon = txtCoupon.getText().toString().trim().toUpperCase();
                    shareCode();
                    KeyboardManager.hideKeyboard(getActivity());
                }
            }
        });
        // A transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        return view;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the dialog's content is set, so it is done here, right
        // after super creates the dialog and before the view from onCreateView is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Function to share code
     */
    public void shareCode() {
        // Accepts 5 to 15 characters inclusive; "ABCD" (4 characters) only shows the invalid-code
        // toast and sends nothing.
        if (newCoupon.length() < 5 || newCoupon.length() > 15) {
            ToastManager.showToastMessage(getActivity(),
                    getString(R.string.invalid_share_coupon_code));
        } else if (ConnectionChecker.isInternetConnected(getActivity())) {
            ShareCouponTask task = new ShareCouponTask();
            // The progress dialog and its timer start before execute, so the 20-second limit
            // counts from launch.
            showProgressDialog(task);
            task.execute();
        } else {
            ToastManager.showToastMessage(getActivity(),
                    getString(R.string.no_connection));
        }
    }

    /**
     * Function to show progress popup
     */
    public void showProgressDialog(
            final AsyncTask<Void, Void, Boolean> task) {
        isTaskcompleted = false;
        progessDialog = new ProgressDialog(getActivity());
        progessDialog.setCancelable(false);
        progessDialog.setMessage(getString(R.string.please_wait));
        progessDialog.show();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isTaskcompleted) {
                    // cancel(true) interrupts the background work, and a cancelled AsyncTask never
                    // calls onPostExecute, so no result toast follows the slow-connection one.
                    task.cancel(true);
                    progessDialog.dismiss();
                    ToastManager.showToastMessage(getActivity(),
                            getResources().getString(R.string.slow_connection));
                }
            }
        }, 20000);
    }

    class ShareCouponTask extends AsyncTask<Void, Void, Boolean> {
        String json;
        HashMap<String, String> parameters;

        @Override
        protected Boolean doInBackground(Void... params) {
            // The code is sent Base64-encoded under Giftcode, together with the customer id taken
            // from the owning ShareFragment.
            String coupon = Base64Utils.encodeStringToBase64(newCoupon);
            parameters = new HashMap<>();
            parameters.put("Giftcode", coupon);
            parameters.put("CustomerId", frag.getCustomerID());
            json = API.sendRequest("api/Customer/CustomerUpdateGiftCode", parameters);
            // Only the exact success reply counts as success; any other reply is kept in json for
            // onPostExecute to classify.
            if (json.equals(API.RESULT_SUCCESSFUL)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Marking completion first makes the pending timeout runnable do nothing when it
            // fires.
            isTaskcompleted = true;
            if (progessDialog != null) {
                progessDialog.dismiss();
            }
            if (result) {
                // The dialog closes before the owner updates its text box with the new code.
                getDialog().dismiss();
                frag.setNewCoupon(newCoupon);
                ToastManager
                        .showToastMessage(
                                getActivity(),
                                getString(R.string.update_share_coupon_successful));
            } else {
                // Each known failure reply gets its own message, and the dialog stays open so the
                // user can try another code.
                if (json.equals(API.RESULT_COUPON_CODE_USED)) {
                    ToastManager.showToastMessage(getActivity(),
                            getString(R.string.gift_code_used));
                } else if (json.equals(API.RESULT_NOT_EXIST)) {
                    ToastManager.showToastMessage(getActivity(),
                            getString(R.string.cannot_get_gift_code));
                } else if (json.equals(API.RESULT_GIFTCODE_DUPLICATE)) {
                    ToastManager.showToastMessage(getActivity(),
                            getString(R.string.giftcode_duplicate));
                } else {
                    // Any unrecognised reply is reported through APIErrorReportTask with the
                    // request parameters, endpoint and class name, then a generic server-error
                    // toast is shown.
                    String functionName = "api/Customer/CustomerUpdateGiftCode";
                    String className = "ShareFragment";
                    new APIErrorReportTask(getActivity(), parameters)
                            .execute(functionName, className);
                    ToastManager.showToastMessage(getActivity(),
                            getString(R.string.server_error));
                }
            }
        }
    }

}
