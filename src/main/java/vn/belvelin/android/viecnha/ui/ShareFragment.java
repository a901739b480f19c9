/*
 * Shows the customer's share coupon and lets them share it by a social post, SMS or email. The
 * customer id is read from the "Account" preferences in onCreate, and each time the view is
 * created GetCouponTask fetches the coupon into the text box and the coupon field. Tapping the
 * code opens ShareCouponDialogFragment, which calls back getCustomerID and setNewCoupon. Each
 * share button re-reads and validates the shown code, then builds a message by placing it between
 * two string resources. Each fetch runs behind a progress dialog with a 20-second timeout, after
 * which a refresh layout replaces the content.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.HashMap;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.DoubleClickChecker;
import vn.belvelin.android.viecnha.utils.InputValidator;

/**
 * Class used to manage share coupon feature
 *
 */
public class ShareFragment extends Fragment {
    private ImageView imgShareFacebook, imgShareSMS, imgShareEmail;
    private EditText textShareCode;
    private LinearLayout layoutContent, layoutRefresh;
    /**
     * Empty when no id is stored, in which case getCouponTask refuses to send a request.
     */
    private String customerID;
    /**
     * Written by the fetch, by each share tap and by setNewCoupon; read to build share messages
     * and to seed the edit dialog.
     */
    private String coupon;
    /**
     * Created in onCreate with the no-op status callback and forwarded onResume, onPause and
     * onStop; it also tracks the pending share dialog call.
     */
    private UiLifecycleHelper uiHelper;
    private ProgressDialog progessDialog;
    /**
     * Set to false when a task starts and to true in onPostExecute; the timeout runnable checks
     * it.
     */
    private boolean isTaskcompleted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);

        SharedPreferences pref = getActivity().getSharedPreferences(
                "Account", Context.MODE_PRIVATE);
        // Defaults to an empty string, which getCouponTask treats as no customer.
        customerID = pref.getString("id", "");

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_share, container, false);

        layoutContent = (LinearLayout) view.findViewById(R.id.layout_content);
        layoutRefresh = (LinearLayout) view.findViewById(R.id.layout_refresh);

        ImageView imgBackground = (ImageView) view
                .findViewById(R.id.imgShareBackground);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgBackground
                .getLayoutParams();
        // The background image takes two fifths of the screen height, e.g. 1920 * 2 / 5 = 768
        // pixels, with integer division.
        lp.height = MainActivity.SCREEN_HEIGHT * 2 / 5;
        imgBackground.setLayoutParams(lp);

        textShareCode = (EditText) view.findViewById(R.id.textShareCode);
        int pleft = textShareCode.getPaddingLeft();
        int ptop = textShareCode.getPaddingTop();
        int pright = textShareCode.getPaddingRight();
        int pbottom = textShareCode.getPaddingBottom();

        // Index 2 of getCompoundDrawables is the right-hand drawable, since the array runs left,
        // top, right, bottom; its width is added to the left padding, e.g. 16 + 48 = 64.
        int drawableWidth = textShareCode.getCompoundDrawables()[2].getBounds()
                .width();

        textShareCode.setPadding(pleft + drawableWidth, ptop, pright, pbottom);

        // The listener returns true for every event, so touches never reach the text box for
        // direct editing; only ACTION_UP opens the edit dialog with the current coupon.
        textShareCode.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    final ShareCouponDialogFragment dialog = new ShareCouponDialogFragment(
                            ShareFragment.this, coupon);
                    dialog.setCancelable(true);
                    dialog.show(getFragmentManager(), "SHARE COUPON");
                }
                return true;
            }
        });

        imgShareFacebook = (ImageView) view
                .findViewById(R.id.imgShareFacebook);
        imgShareSMS = (ImageView) view.findViewById(R.id.imgShareSMS);
        imgShareEmail = (ImageView) view.findViewById(R.id.imgShareEmail);

        // The refresh layout, shown after a fetch times out, retries the fetch.
        layoutRefresh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getCouponTask();
            }
        });

        imgShareFacebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!DoubleClickChecker.isDoubleClick()) {
                    // Each share button stores the trimmed box text in coupon before validating,
                    // so the share methods use exactly what is shown.
                    coupon = textShareCode.getText().toString().trim();
                    if (!InputValidator.validateShareCoupon(coupon)) {
                        ToastManager
                                .showToastMessage(
                                        getActivity(),
                                        getString(R.string.invalid_share_coupon_code));
                    } else {
                        shareFace();
                    }
                }
            }
        });

        imgShareSMS.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!DoubleClickChecker.isDoubleClick()) {
                    coupon = textShareCode.getText().toString().trim();
                    if (!InputValidator.validateShareCoupon(coupon)) {
                        ToastManager
                                .showToastMessage(
                                        getActivity(),
                                        getString(R.string.invalid_share_coupon_code));
                    } else {
                        shareSMS();
                    }
                }
            }
        });

        imgShareEmail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!DoubleClickChecker.isDoubleClick()) {
                    coupon = textShareCode.getText().toString().trim();
                    if (!InputValidator.validateShareCoupon(coupon)) {
                        ToastManager
                                .showToastMessage(
                                        getActivity(),
                                        getString(R.string.invalid_share_coupon_code));
                    } else {
                        shareMail();
                    }
                }

            }
        });

        // The fetch runs every time the view is created, so the code is reloaded whenever the
        // screen is rebuilt.
        getCouponTask();
        return view;
    }

    /**
     * Function to set coupon if there is something change from 'change share
     * coupon' function
     */
    public void setNewCoupon(String coupon) {
        // Updates both the field and the box, so share taps and later edits see the code just
        // saved.
        this.coupon = coupon;
        textShareCode.setText(coupon);
    }

    /**
     * Function to go on 'get coupon' task
     */
    public void getCouponTask() {
        // An empty id shows a toast and sends no request.
        if (customerID.isEmpty()) {
            ToastManager.showToastMessage(getActivity(),
                    getString(R.string.empty_customerID));
        } else if (ConnectionChecker.isInternetConnected(getActivity())) {
            GetCouponTask task = new GetCouponTask();
            showProgressDialog(task);
            task.execute();
        } else {
            ToastManager.showToastMessage(getActivity(),
                    getString(R.string.no_connection));
        }
    }

    /**
     * Function to show 'no connection' popup
     */
    public void showNoConnectionDialog(String message) {
        // Shows the message in an ErrorDialogFragment on the activity's fragment manager, which
        // the user can dismiss.
        ErrorDialogFragment errorDialog = ErrorDialogFragment
                .newInstaint(message);
        errorDialog.setCancelable(true);
        errorDialog.show(getActivity().getSupportFragmentManager(),
                "NO CONNECTION");
    }

    /**
     * Function to show progress popup
     */
    public void showProgressDialog(final AsyncTask<Void, Void, Boolean> task) {
        isTaskcompleted = false;
        progessDialog = new ProgressDialog(getActivity());
        progessDialog.setCancelable(false);
        progessDialog.setMessage(getString(R.string.please_wait));
        progessDialog.show();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The isAdded check stops the runnable from touching views or resources after the
                // fragment has been detached, since getResources and getActivity need an attached
                // fragment.
                if (!isTaskcompleted && isAdded()) {
                    task.cancel(true);
                    progessDialog.dismiss();
                    // A timed-out fetch swaps the content for the refresh layout; any other task
                    // instead gets a slow-connection toast.
                    if (task instanceof GetCouponTask) {
                        layoutContent.setVisibility(View.GONE);
                        layoutRefresh.setVisibility(View.VISIBLE);
                    } else {
                        ToastManager
                                .showToastMessage(
                                        getActivity(),
                                        getResources()
                                                .getString(
                                                        R.string.slow_connection));
                    }
                }
            }
        }, 20000);
    }

    // Facebook
    public void shareFace() {
        // Uses the native share dialog when the installed app supports it, and otherwise falls
        // back to a web feed dialog. With coupon "ABC12", the text becomes part1 + " ABC12 " +
        // part2.
        if (FacebookDialog.canPresentShareDialog(getActivity(),
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
            String message_beforecode = getString(R.string.coupon_share_message_part1);
            String message_aftercode = getString(R.string.coupon_share_message_part2);
            String message = message_beforecode + " " + coupon + " "
                    + message_aftercode;
            FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
                    getActivity())
                    .setName("Sample.example")
                    .setLink("https://www.facebook.com/ExamplePage")
                    .setDescription(message)
                    .setPicture("http://i.imgur.com/pPesvz9.png")
                    .build();
            // Registers the pending dialog call with uiHelper so that the helper can handle its
            // result.
            uiHelper.trackPendingDialogCall(shareDialog.present());
        } else {

            publishFeedDialog();
        }
    }

    private void publishFeedDialog() {
        String message_beforecode = getString(R.string.coupon_share_message_part1);
        String message_aftercode = getString(R.string.coupon_share_message_part2);
        String message = message_beforecode + " " + coupon + " "
                + message_aftercode;
        Bundle params = new Bundle();
        params.putString("name", "Sample.example");
        params.putString("caption", "Sample.example");
        params.putString("description", message);
        params.putString("link", "https://www.facebook.com/ExamplePage");
        params.putString("picture", "http://i.imgur.com/pPesvz9.png");

        // The feed dialog is built on the currently active Session, with the same description text
        // as the native dialog.
        WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(getActivity(),
                Session.getActiveSession(), params)).build();
        feedDialog.show();
    }

    // SMS
    public void shareSMS() {
        Uri sms_uri = Uri.parse("smsto:");
        Intent sms_intent = new Intent(Intent.ACTION_VIEW, sms_uri);

        sms_intent.setType("vnd.android-dir/mms-sms");

        String message_beforecode = getString(R.string.coupon_share_message_part1);
        String message_aftercode = getString(R.string.coupon_share_message_part2);
        // SMS and email messages also append a newline followed by the app URL string.
        String message = message_beforecode + " " + coupon + " "
                + message_aftercode + "\n" + getString(R.string.url_viecnha);

        sms_intent.putExtra("sms_body", message);

        try {
            // If no app can handle the intent, ActivityNotFoundException is caught and a toast is
            // shown instead.
            startActivity(sms_intent);
        } catch (ActivityNotFoundException ex) {
            ToastManager.showToastMessage(getActivity(),
                    getString(R.string.no_sms));
        }
    }

    // Email
    public void shareMail() {
        Uri sms_uri = Uri.parse("mailto:");
        // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps, and the message
        // goes in EXTRA_TEXT.
        Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);

        String message_beforecode = getString(R.string.coupon_share_message_part1);
        String message_aftercode = getString(R.string.coupon_share_message_part2);
        String message = message_beforecode + " " + coupon + " "
                + message_aftercode + "\n" + getString(R.string.url_viecnha);

        sms_intent.putExtra(Intent.EXTRA_TEXT, message);

        try {
            startActivity(sms_intent);
        } catch (ActivityNotFoundException ex) {
            ToastManager.showToastMessage(getActivity(),
                    getString(R.string.no_email_login));
        }

    }

    class GetCouponTask extends AsyncTask<Void, Void, Boolean> {
        String json;
        HashMap<String, String> parameters;

        @Override
        protected Boolean doInBackground(Void... params) {

            parameters = new HashMap<>();
            parameters.put("CustomerId", customerID);
            json = API.sendRequest("api/Customer/CustomerGetGiftCode", parameters);

            // Only the not-exist and server-error replies count as failure; any other reply is
            // taken to be the coupon itself.
            if (json.equals(API.RESULT_NOT_EXIST) || json.equals(API.RESULT_SERVER_ERROR)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A reply after the screen has gone has nothing left to update.
            if (!isAdded())
                return;
            if (progessDialog != null) {
                progessDialog.dismiss();
            }
            // Marking completion makes the pending timeout runnable do nothing when it fires.
            isTaskcompleted = true;
            if (result) {
                // Strips the double quotes from the reply, e.g. "\"ABC12\"" becomes ABC12.
                coupon = json.replaceAll("\"", "");
                textShareCode.setText(coupon);

                // Restores the content, in case an earlier timeout had replaced it with the
                // refresh layout.
                layoutContent.setVisibility(View.VISIBLE);
                layoutRefresh.setVisibility(View.GONE);
            } else {
                // These two replies are the only ones doInBackground marks as failure. A server
                // error is reported with the request parameters and shown as a generic error; a
                // missing code gets its own toast.
                if (json.equals(API.RESULT_SERVER_ERROR)) {
                    String functionName = "api/Customer/CustomerGetGiftCode";
                    String className = "ShareFragment";
                    new APIErrorReportTask(getActivity(), parameters)
                            .execute(functionName, className);
                    ToastManager.showToastMessage(getActivity(),
                            getString(R.string.server_error));
                } else if (json.equals(API.RESULT_NOT_EXIST)) {
                    ToastManager.showToastMessage(getActivity(),
                            getString(R.string.cannot_get_gift_code));
                }
            }
        }

    }

    // Facebook call
    private final Session.StatusCallback callback = new Session.StatusCallback() {
        // Session state changes arrive here and are ignored.
        @Override
        public void call(Session session, SessionState state,
                         Exception exception) {
        }
    };

    /**
     * Read by ShareCouponDialogFragment to send the customer id along with the new code.
     */
    public String getCustomerID() {
        return customerID;
    }

    @Override
    public void onStop() {
        super.onStop();
        uiHelper.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
        // Hides the soft keyboard each time the screen returns, for example after the edit dialog
        // or a share app closes.
        KeyboardManager.hideKeyboard(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }
}
