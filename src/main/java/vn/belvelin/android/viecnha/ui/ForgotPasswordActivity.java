/*
 * Sends a password-reset request for an email address typed on screen. resetPassword checks for a
 * repeated tap, a connection and a non-empty, well-formed email, then starts ResetPassword, which
 * first obtains an access token and then sends the forgot-password request with bearer and
 * signature headers. showProgressDialog runs a watcher thread that counts down 20 seconds and, if
 * the task has not finished, cancels it and shows a slow-connection toast; onPostExecute stops the
 * countdown through the shared isTaskCompleted flag.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.fptid.FPTForgotPasswordBody;
import vn.belvelin.android.viecnha.fptid.FPTForgotPasswordResponse;
import vn.belvelin.android.viecnha.fptid.FPTSignupAccessToken;
import vn.belvelin.android.viecnha.fptid.FPTSignupAccessTokenBody;
import vn.belvelin.android.viecnha.fptid.HmacSHA256;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.DoubleClickChecker;
import vn.belvelin.android.viecnha.utils.InputValidator;
import vn.belvelin.android.viecnha.utils.LocalizeManager;

public class ForgotPasswordActivity extends ActionBarActivity {
	private TextView txtRecoveryEmail;
	TextView lblActionBarTitle;
	ImageView imgBack;
	private ProgressDialog progessDialog;
	/**
	 * Written by onPostExecute on the main thread and read by the watcher thread, which is why it
	 * is volatile.
	 */
	private volatile boolean isTaskCompleted;
	/**
	 * Seconds left before the watcher thread gives up, reset to 20 for every request.
	 */
	private int timeout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LocalizeManager.setLocale(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpassword);
		initActionBar();
		txtRecoveryEmail = (TextView) findViewById(R.id.text_recovery_email);
	}

	public void initActionBar() {
		getSupportActionBar().hide();
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardManager.hideKeyboard(ForgotPasswordActivity.this);
				finish();
			}
		});
		lblActionBarTitle = (TextView) findViewById(R.id.lblActionBarTitle);
		lblActionBarTitle.setText(getString(R.string.title_forgotpassword));
	}

	/**
	 * Checks run in order: a repeated tap is ignored silently, then connection, empty email and
	 * email format each fail with their own toast.
	 */
	public void resetPassword(View v) {
		if (!DoubleClickChecker.isDoubleClick()) {
			if (!ConnectionChecker.isInternetConnected(this)) {
				ToastManager.showToastMessage(getApplicationContext(), getString(R.string.no_connection));
			} else {
				String email = txtRecoveryEmail.getText().toString();
				if (!email.isEmpty()) {
					boolean isValid = InputValidator.validateEmail(email);
					if (!isValid) {
						ToastManager.showToastMessage(getApplicationContext(), getString(R.string.email_invalid));
					} else {
						ResetPassword task = new ResetPassword();
						showProgressDialog(task);
						task.execute(email);
					}
				} else {
					ToastManager.showToastMessage(getApplicationContext(), getString(R.string.empty_email));
				}
			}
		}
	}

	public void showProgressDialog(final AsyncTask<String,Void,Boolean> task){
		isTaskCompleted = false;
		timeout = 20;
		progessDialog = new ProgressDialog(this);
		progessDialog.setCancelable(false);
		progessDialog.setMessage(getString(R.string.please_wait));
		progessDialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Polls once a second, so a finished task is noticed within about a second and an
				// unfinished one is cancelled after about 20 passes; an interrupt skips the
				// decrement and the loop keeps going.
				while (timeout > 0 && !isTaskCompleted) {
					try {
						Thread.sleep(1000);
						timeout--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (!isTaskCompleted) {
					task.cancel(true);
					progessDialog.dismiss();
					ToastManager.showToastMessage(ForgotPasswordActivity.this,
							getString(R.string.slow_connection));
				}
			}
		});
		t.start();
	}

	class ResetPassword extends android.os.AsyncTask<String, Void, Boolean> {
		FPTForgotPasswordResponse response;
		String json;

		/**
		 * Holds the request headers and is also what APIErrorReportTask receives on failure; it
		 * stays empty when the token step fails.
		 */
		HashMap<String, String> parameters = new HashMap<>();
		@Override
		protected Boolean doInBackground(String... params) {
			Gson gson = new Gson();
			String email = params[0];
			String param = gson.toJson(new FPTSignupAccessTokenBody());
			//GET ACCESS TOKEN
			String json = API.requestFPTID(API.FPTID_ACCESSTOKEN_GET, param);
			FPTSignupAccessToken fptSignupAccessToken = new Gson().fromJson(json, FPTSignupAccessToken.class);
			// A missing or unparsable token reply ends the task as a failure before the reset
			// request is sent.
			if (fptSignupAccessToken == null)
				return false;
			//FORGOT PASSWORD
			parameters.put("Authorization", "Bearer "+ fptSignupAccessToken.access_token);
			// The signature is derived from the same access token that is sent in the
			// Authorization header.
			parameters.put("Signature", HmacSHA256.getSignature(fptSignupAccessToken.access_token));
			param = new Gson().toJson(new FPTForgotPasswordBody(email));
			json = API.requestFPTID(API.FPTID_FORGOT_PASSWORD, parameters, param);
			response = gson.fromJson(json, FPTForgotPasswordResponse.class);
			// Success only when the response code equals the successful code; no reply is a failure.
			return (response != null && API.RESULT_FPT_CODE_SUCCESSFUL.equals(response.code)) ? true : false;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// Set first so the watcher thread stops counting and does not cancel a task that has
			// already returned.
			isTaskCompleted = true;
			progessDialog.dismiss();
			// Success closes the screen, the error code is read as an unknown email, and any other
			// outcome, including a null response, is reported and shown as a server error.
			if (result) {
				ToastManager.showToastMessage(getApplicationContext(), getString(R.string.password_reset_sent));
				finish();
			} else if (response != null && API.RESULT_FPT_CODE_ERROR.equals(response.code)) {
				ToastManager.showToastMessage(getApplicationContext(), getString(R.string.email_not_exist));
			} else {
				// The reported function name is fixed and does not depend on which of the two
				// requests failed.
				String functionName = "api/Customer/GetCode";
				String className = "ForgotPasswordActivity";
				new APIErrorReportTask(ForgotPasswordActivity.this, parameters).execute(functionName, className);
				ToastManager.showToastMessage(getApplicationContext(), getString(R.string.server_error));
			}
		}
	}
}
