/*
 * Lets the user send a contact message to the server or dial a hotline. The send button checks the
 * inputs in a fixed order, then shows a non-cancelable progress dialog and starts
 * SendQuestionTask, which uploads the form. It also posts a 20-second timeout runnable. Whichever
 * finishes first, the task result or the timeout, removes the dialog. The task reads the fullname,
 * email, description and cusID fields set by the click handler. onDestroy cancels the timeout, the
 * task and the dialog. Logged-in users get their name and email filled in from the "Account"
 * preferences.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.Base64Utils;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.DoubleClickChecker;
import vn.belvelin.android.viecnha.utils.InputValidator;

public class ContactFragment extends Fragment {
    /**
     * Holds the latest send so the timeout and onDestroy can cancel it.
     */
    private AsyncTask<Void, Void, Boolean> task;
    private SharedPreferences prefs;
    private ProgressDialog progessDialog;
    /**
     * This Handler is bound to the looper of the thread that creates the fragment, and the timeout
     * runs on that thread.
     */
    private Handler handler = new Handler();
    // Gives up on the request when the server takes too long to answer
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // After cancel(true), AsyncTask skips onPostExecute, so this runnable is what closes
            // the progress dialog on a timeout.
            if (task != null) {
                task.cancel(true);
            }
            progessDialog.dismiss();
            ToastManager.showToastMessage(getActivity(), getResources().getString(R.string.slow_connection));
        }
    };

    private EditText textFullname;
    private EditText textEmail;
    private EditText textContent;
    private Button btnSendQuestion;
    private LinearLayout layoutHotline;

    /**
     * These four fields are filled by the send click and read by SendQuestionTask on its
     * background thread.
     */
    private String fullname;
    private String email;
    private String description;
    private String cusID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The same "Account" file supplies login, id, fullname, email and hotline below.
        prefs = getActivity().getSharedPreferences("Account", 0);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);

        view.findViewById(R.id.layoutBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The tapped background's window is the form's, focused field or not.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        textFullname = (EditText) view.findViewById(R.id.textFullname);
        textEmail = (EditText) view.findViewById(R.id.textEmail);
        textContent = (EditText) view.findViewById(R.id.textContent);
        btnSendQuestion = (Button) view.findViewById(R.id.btnSendQuestion);
        btnSendQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are ignored, so one press cannot start two requests.
                if (!DoubleClickChecker.isDoubleClick()) {
                    fullname = textFullname.getText().toString().trim();
                    email = textEmail.getText().toString().trim();
                    description = textContent.getText().toString().trim();

                    // The checks run in order and only the first failure is shown: empty fields,
                    // name, email, description length, then connection.
                    if (fullname.isEmpty() || email.isEmpty() || description.isEmpty()) {
                        ToastManager.showToastMessage(getActivity(), getString(R.string.empty_fields));
                    } else {
                        if (!InputValidator.validateName(fullname)) {
                            ToastManager.showToastMessage(getActivity(), getString(R.string.invalid_name));
                        } else {
                            if (!InputValidator.validateEmail(email)) {
                                ToastManager.showToastMessage(getActivity(), getString(R.string.email_invalid));
                            } else {
                                // Length is counted after trim. For example, "  Need help please
                                // " is 17 characters once trimmed, so it is rejected.
                                if (description.length() < 20) {
                                    ToastManager.showToastMessage(getActivity(), getString(R.string.invalid_contact_description));
                                } else {
                                    if (!ConnectionChecker.isInternetConnected(getActivity()))
                                        ToastManager.showToastMessage(getActivity(), getString(R.string.no_connection));
                                    else {
                                        // Anonymous senders are sent as "0". Logged-in users
                                        // without a stored id also fall back to "0".
                                        cusID = "0";

                                        if (prefs.getBoolean("login", false)) {
                                            cusID = prefs.getString("id", "0");
                                        }

                                        progessDialog = new ProgressDialog(getActivity());
                                        // The dialog cannot be cancelled by the user, so only the
                                        // timeout, the task result or onDestroy close it.
                                        progessDialog.setCancelable(false);
                                        progessDialog.setMessage(getString(R.string.please_wait));
                                        progessDialog.show();
                                        task = new SendQuestionTask();
                                        task.execute();
                                        // The timeout is 20000 ms, or 20 s. onPostExecute removes
                                        // it if the server answers first.
                                        handler.postDelayed(runnable, 20000L);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        layoutHotline = (LinearLayout) view.findViewById(R.id.layoutHotline);
        layoutHotline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hotline is loaded from preferences only once and then cached in the shared
                // static. If the key is missing it is "", which gives "tel:" with no number.
                if (MainActivity.HOTLINE == null) {
                    MainActivity.HOTLINE = getActivity().getSharedPreferences("Account", 0).getString("hotline", "");
                }

                try {
                    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + MainActivity.HOTLINE));
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    ToastManager.showToastMessage(getActivity(), getString(R.string.no_phone_dial));
                }
            }
        });

        // The prefill runs each time the view is created. The fields hold these values until the
        // next send click overwrites them.
        if (prefs.getBoolean("login", false)) {
            fullname = prefs.getString("fullname", "");
            email = prefs.getString("email", "");

            textFullname.setText(fullname);
            textEmail.setText(email);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request still running when the screen goes is dropped with its timeout and dialog.
        handler.removeCallbacks(runnable);
        if (task != null)
            task.cancel(true);
        if (progessDialog != null)
            progessDialog.dismiss();
    }

    /**
     * As an inner class, it reads the outer fragment's fields and views directly.
     */
    class SendQuestionTask extends AsyncTask<Void, Void, Boolean> {
        String json;
        HashMap<String, String> parameters = new HashMap<>();

        @Override
        protected Boolean doInBackground(Void... params) {
            // Name and description are sent Base64-encoded, while Email is sent as typed.
            parameters.put("FullName", Base64Utils.encodeStringToBase64(fullname));
            parameters.put("Email", email);
            parameters.put("Description", Base64Utils.encodeStringToBase64(description));
            parameters.put("Source", API.DEVICE_TYPE);
            parameters.put("CustomerId", cusID);
            json = API.sendRequest("api/Content/InsertContact", parameters);

            // Only a response exactly equal to RESULT_SUCCESSFUL counts as success, and anything
            // else goes to the error branch.
            return (json.equals(API.RESULT_SUCCESSFUL)) ? true : false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The timeout is removed first so it cannot fire and toast after the result is shown.
            handler.removeCallbacks(runnable);

            if (progessDialog != null) {
                progessDialog.dismiss();
            }

            if (result) {
                ToastManager.showToastMessage(getActivity(), getString(R.string.send_contact_successful));
                // Only the message is cleared. Name and email stay filled for another message.
                textContent.getText().clear();
            } else {
                final String functionName = "api/Content/InsertContact";
                final String className = "QuestionFragment";
                // Before the error toast, the failed call is reported with the same parameters
                // that were sent.
                new APIErrorReportTask(getActivity(), parameters).execute(functionName, className);

                ToastManager.showToastMessage(getActivity(), getString(R.string.server_error));
            }
        }
    }
}
