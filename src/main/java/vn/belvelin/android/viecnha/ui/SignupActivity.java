/*
 * Registration screen that collects email, password and phone, checks them locally, then creates
 * an account through a remote identity service on a background task. signup() validates the input,
 * starts SignupTask and then calls showProgressDialog, which shows a non-cancelable dialog and
 * starts a countdown thread. The task fetches an access token, signs it, posts the registration
 * and reports the outcome in onPostExecute, which sets isTaskCompleted so the countdown stops; if
 * about 20 seconds pass first, the countdown thread cancels the task instead. The back arrow
 * closes the screen with RESULT_CANCELED.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.fptid.FPTSignupAccessToken;
import vn.belvelin.android.viecnha.fptid.FPTSignupAccessTokenBody;
import vn.belvelin.android.viecnha.fptid.FPTSignupBody;
import vn.belvelin.android.viecnha.fptid.FPTSignupResponse;
import vn.belvelin.android.viecnha.fptid.HmacSHA256;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.DoubleClickChecker;
import vn.belvelin.android.viecnha.utils.InputValidator;
import vn.belvelin.android.viecnha.utils.LocalizeManager;

public class SignupActivity extends ActionBarActivity {

	/**
	 * Shared by the UI thread, which sets it in onPostExecute, and the countdown thread, which
	 * reads it; showProgressDialog resets it to false for each attempt.
	 */
	private boolean isTaskCompleted;
	ImageView imgBack;
	TextView lblActionBarTitle;
	private EditText txtSignUpEmail, txtSignUpPassword, txtPhone;
	private Button btnSignup;
	private ProgressDialog progessDialog;
	/**
	 * Seconds left before the request is abandoned; set to 20 and decreased once per second by the
	 * countdown thread.
	 */
	private int timeout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and setContentView so the layout and strings loaded
		// afterwards use the chosen locale.
		LocalizeManager.setLocale(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		initActionBar();

		btnSignup = (Button) findViewById(R.id.btnSignup);
		btnSignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that DoubleClickChecker reports as a double click are ignored, so a quick
				// second press does not start another signup.
				if (!DoubleClickChecker.isDoubleClick()) {
					signup();
				}
			}
		});

		txtSignUpEmail = (EditText) findViewById(R.id.textSignupEmail);
		txtSignUpPassword = (EditText) findViewById(R.id.textSignupPassword);
		txtPhone = (EditText) findViewById(R.id.textPhone);

		TextView lblTerms = (TextView) findViewById(R.id.lblTerms);
		lblTerms.setText(Html.fromHtml(getString(R.string.terms_and_conditions)));
		lblTerms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				readTerms();
			}
		});
	}

	public void initActionBar() {
		// Hide default ActionBar
		getSupportActionBar().hide();

		// Initialize custom title bar
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardManager.hideKeyboard(SignupActivity.this);

				Intent i = new Intent();
				// The intent carries no data; the caller only learns that no account was created.
				setResult(RESULT_CANCELED, i);
				finish();
			}
		});
		lblActionBarTitle = (TextView) findViewById(R.id.lblActionBarTitle);

		lblActionBarTitle.setText(getString(R.string.signup).toUpperCase());
	}

	public void signup() {
		if (!ConnectionChecker.isInternetConnected(this)) {
			ToastManager.showToastMessage(this, getString(R.string.no_connection));
		} else {
			String email = txtSignUpEmail.getText().toString().trim();
			String password = txtSignUpPassword.getText().toString();
			String phone = txtPhone.getText().toString().trim();
			if (TextUtils.isEmpty(email) && TextUtils.isEmpty(password) && TextUtils.isEmpty(phone)) {
				ToastManager.showToastMessage(this, getString(R.string.empty_fields));
			} else if (email.isEmpty()) {
				ToastManager.showToastMessage(this, getString(R.string.empty_email));
			} else if (password.isEmpty()) {
				ToastManager.showToastMessage(this, getString(R.string.empty_password));
			} else if (phone.isEmpty()) {
				ToastManager.showToastMessage(this, getString(R.string.empty_phonenumber));
			} else if (!InputValidator.validateEmail(email)) {
				ToastManager.showToastMessage(this, getString(R.string.email_invalid));
			} else if (!InputValidator.validatePassword(password)) {
				ToastManager.showToastMessage(this, getString(R.string.password_invalid));
			} else if (!InputValidator.validatePhone(phone)) {
				ToastManager.showToastMessage(this, getString(R.string.invalid_phone));
			} else {
				SignupTask task = new SignupTask();
				// The task is started before the dialog and countdown so the countdown covers the
				// whole request.
				task.execute(email, password, phone);
				showProgressDialog(task);
			}
		}
	}

	public void showProgressDialog(final AsyncTask<String, Void, Boolean> task) {
		isTaskCompleted = false;
		timeout = 20;

		progessDialog = new ProgressDialog(SignupActivity.this);
		progessDialog.setCancelable(false);
		progessDialog.setMessage(getString(R.string.please_wait));
		progessDialog.show();

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// counting timeout
				while (timeout > 0 && !isTaskCompleted) {
					try {
						Thread.sleep(1000);
						timeout--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Only a task still running after the countdown is cancelled with interruption,
				// and its dialog is closed here.
				if (isTaskCompleted == false) {
					task.cancel(true);
					progessDialog.dismiss();
					ToastManager.showToastMessage(SignupActivity.this,
							getString(R.string.slow_connection));
				}
			}
		});
		t.start();
	}

	public void readTerms() {
		Intent i = new Intent(SignupActivity.this, TermsActivity.class);
		startActivity(i);
	}

	/**
	 * Fields are filled in doInBackground and read back in onPostExecute, so the headers and the
	 * reply outlive the background call.
	 */
	class SignupTask extends AsyncTask<String, Void, Boolean> {

		String json, email, password;
		int id;
		String fullname = "", phone = "";
		HashMap<String, String> parameters = new HashMap<String, String>();
		FPTSignupResponse response;

		@Override
		protected Boolean doInBackground(String... params) {
			email = params[0];
			password = params[1];
			phone = params[2];

			// Get access token
			Gson gson = new Gson();
			String data = gson.toJson(new FPTSignupAccessTokenBody());
			// First request, without headers, obtains the token that authorises the registration
			// call.
			json = API.requestFPTID(API.FPTID_ACCESSTOKEN_GET, data);
			FPTSignupAccessToken accessToken = new Gson().fromJson(json,
					FPTSignupAccessToken.class);
			// A missing token ends with false while response stays null, which leads onPostExecute
			// to the generic server-error branch.
			if (accessToken == null)
				return false;

			parameters.put("Authorization", "Bearer " + accessToken.access_token);
			// The token is sent twice: as a Bearer header and as an HMAC-SHA256 signature derived
			// from it.
			parameters.put("Signature",
					HmacSHA256.getSignature(accessToken.access_token));

			// Signup a new account
			data = new Gson().toJson(new FPTSignupBody(email, password, phone));
			json = API.requestFPTID(API.FPTID_REGISTER, parameters, data);
			response = gson.fromJson(json, FPTSignupResponse.class);

			// No reply, or one without a code, is a failure.
			return response != null && API.RESULT_FPT_CODE_SUCCESSFUL.equals(response.code) ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Set before anything else so the countdown thread sees completion and does not cancel
			// the finished task.
			isTaskCompleted = true;
			progessDialog.dismiss();
			if (result) {
				// Hide keyboard
				KeyboardManager.hideKeyboard(SignupActivity.this);

				// Show OK dialog
				ConfirmDialogUtils.showConfirmDialog(SignupActivity.this,
						getString(R.string.register_successful));
			} else {
				// Known failures are told apart only by the service's message text; both checks
				// need a non-null reply.
				if (response != null && API.RESULT_FPT_MESSAGE_EMAIL_EXISTED.equals(response.message)) {
					ToastManager.showToastMessage(SignupActivity.this,
							getString(R.string.username_existed));
				} else if (response != null && API.RESULT_FPT_MESSAGE_PHONE_EXISTED.equals(response.message)) {
					ToastManager.showToastMessage(SignupActivity.this,
							getString(R.string.phone_existed));
				} else {
					ToastManager.showToastMessage(SignupActivity.this,
							getString(R.string.server_error));

					// Report error
					String functionName = API.FPTID_REGISTER;
					String className = SignupActivity.class.getSimpleName();
					// Unrecognised failures are reported with the endpoint name, this class's
					// simple name and the same header map used for registration.
					new APIErrorReportTask(SignupActivity.this, parameters).execute(
							functionName, className);
				}
			}
		}
	}

}
