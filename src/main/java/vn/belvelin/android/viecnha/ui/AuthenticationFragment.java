/*
 * Login screen offering email/password login through a token-based identity service and Facebook
 * login, each ending in a server lookup that yields a Customer passed to the host activity's
 * LoginStateListener. Email login runs LoginTask, which exchanges credentials for an authorization
 * code, then an access token, then user info, then the customer record. Facebook login reacts to
 * session-state changes, fetches the /me profile and runs LoginFacebook. Both paths share one
 * progress dialog and a 30-second timeout runnable, which most completion paths remove before
 * dismissing the dialog, and lifecycle calls are forwarded to UiLifecycleHelper so the Facebook
 * SDK can track the session.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.api.Customer;
import vn.belvelin.android.viecnha.fptid.FPTLoginAccessToken;
import vn.belvelin.android.viecnha.fptid.FPTLoginAccessTokenBody;
import vn.belvelin.android.viecnha.fptid.FPTLoginAuthorization;
import vn.belvelin.android.viecnha.fptid.FPTLoginAuthorizationBody;
import vn.belvelin.android.viecnha.fptid.FPTLoginResponse;
import vn.belvelin.android.viecnha.fptid.FPTLoginSignupError;
import vn.belvelin.android.viecnha.fptid.HmacSHA256;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.Base64Utils;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.SharedPreferenceUtils;

public class AuthenticationFragment extends Fragment {

	/**
	 * Sender ID passed to GoogleCloudMessaging.register in getRegID; the registration ID it
	 * returns is sent to the server as "reg" by both login tasks.
	 */
	public static final String GCM_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";
	private Button btnLogin;
	/**
	 * Created lazily by showProgressDialog and then reused for every later attempt, so one dialog
	 * serves both login paths.
	 */
	private ProgressDialog progessDialog;
	private Activity activity;
	private String email;
	private View rootView;
	/**
	 * The last opened Facebook session acted on; onSessionStateChange compares new sessions
	 * against it so a repeated callback for the same session does not start another login.
	 */
	public Session mSession;
	/**
	 * The running login task, kept so the timeout runnable can cancel it; each new login replaces
	 * it.
	 */
	private AsyncTask<String, Void, Boolean> task;
	/**
	 * Used only to post and remove the timeout runnable; a Handler is bound to the looper of the
	 * thread that creates it.
	 */
	private Handler handler = new Handler();
	private LoginButton btnFacebookLogin;
	private Button btnForgotPassword;
	private Button btnSignup;
	private EditText txtLoginEmail;
	private EditText txtLoginPassword;
	private SharedPreferences prefs;
	/**
	 * status says whether the user is now logged in, isFb whether the login came from Facebook,
	 * and customer carries the server's record, or a placeholder with ID -1 on logout.
	 */
	public interface LoginStateListener {
		public void changeLoginState(boolean status, boolean isFb, Customer customer);
	}
	private LoginStateListener activityCallback;
	private UiLifecycleHelper uiHelper;
	/**
	 * Set while a finger is on the Facebook button and cleared 500 ms after release on a
	 * background thread; while true, clicks on the email login button are ignored.
	 */
	private boolean isFacebookButtonTouch = false;
	private boolean isLogout = false;
	private GoogleCloudMessaging gcm;

	// Runs when a login request takes too long: aborts it and closes the dialog
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// cancel(true) interrupts the background work, and a cancelled AsyncTask never reaches
			// onPostExecute, so this runnable dismisses the dialog itself.
			if(task != null) {
				task.cancel(true);
			}
			
			if(progessDialog != null) {
				progessDialog.dismiss();
			}
			
			// Only a Facebook attempt clears its session and warns of a slow connection; an email
			// login that times out just closes the dialog.
			if(Session.getActiveSession() != null) {
				logoutFacebook();
				ToastManager.showToastMessage(getActivity(), getString(R.string.slow_connection));
			} 
		}
	};

	/**
	 * Registered with UiLifecycleHelper in onCreate so Facebook session state changes reach
	 * onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Closes the active session and wipes its cached token so the next login asks Facebook again,
	 * then empties the active-session slot even when none was set.
	 */
	public void logoutFacebook() {
		if(Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		
		Session.setActiveSession(null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Throws ClassCastException if the host activity does not implement LoginStateListener, so
		// a wrong host fails as soon as the fragment attaches.
		activityCallback = (LoginStateListener) activity;
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// UiLifecycleHelper needs this onCreate and the later lifecycle callbacks forwarded below,
		// or session changes and the Facebook login result will not reach callback.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);

		// ADJUST_RESIZE shrinks the window when the keyboard opens so the email and password
		// fields stay visible.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	
		// The same "Account" preferences AboutFragment reads the hotline from; here they also
		// cache the device IMEI and the access tokens.
		prefs = getActivity().getSharedPreferences("Account",Context.MODE_PRIVATE);
	}

	public AuthenticationFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_authentication,
				container, false);
		init();
		return rootView;
	}

	public void init() {
		// Outside MainActivity the background image is hidden and the login message label is shown
		// instead.
		if(!(getActivity() instanceof MainActivity)) {
			rootView.findViewById(R.id.imgLoginBackground).setVisibility(View.GONE);
			rootView.findViewById(R.id.lblLoginMessage).setVisibility(View.VISIBLE);
		}
		
		btnFacebookLogin = (LoginButton) rootView
				.findViewById(R.id.btnFacebookLogin);
		// setFragment sends the Facebook login activity's result to this fragment's
		// onActivityResult, which passes it on to uiHelper.
		btnFacebookLogin.setFragment(this);
		// The email permission matters: onSessionStateChange aborts the login when the profile
		// carries no email.
		btnFacebookLogin.setReadPermissions(Arrays.asList("public_profile",
				"email"));
		
		
		btnFacebookLogin.setOnErrorListener(new LoginButton.OnErrorListener() {

			@Override
			public void onError(FacebookException error) {
				if(Session.getActiveSession() != null) {
					logoutFacebook();
				}
				
				if(!ConnectionChecker.isInternetConnected(getActivity())) {
					ToastManager.showToastMessage(getActivity(), getString(R.string.no_connection));
				}
			}
		});
		
		btnFacebookLogin.setOnErrorListener(new LoginButton.OnErrorListener() {

			@Override
			public void onError(FacebookException error) {
				if(!ConnectionChecker.isInternetConnected(getActivity())) {
					ToastManager.showToastMessage(getActivity(), getString(R.string.no_connection));
				}
			}
		});
		
		// Tracks touches on the Facebook button so the email login button ignores them
		btnFacebookLogin.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN marks the touch; release, cancel or outside clears the mark only
				// after 500 ms, so an email login click delivered right after the touch is still
				// ignored.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					isFacebookButtonTouch = true;
				} else if(event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					Thread t = new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							isFacebookButtonTouch = false;
						}
					});
					t.start();
				} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
					// Returning true consumes move events; every other action returns false and
					// keeps the button's own click handling.
					return true;
				}
				
				return false;
			}
		});

		btnLogin = (Button) rootView.findViewById(R.id.btnEmailLogin);
		btnForgotPassword = (Button) rootView.findViewById(R.id.btnForgotPassword);
		btnSignup = (Button) rootView.findViewById(R.id.btnSignup);

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isFacebookButtonTouch) {
					KeyboardManager.hideKeyboard(getActivity());
					emailLogin();
				}
			}
		});
		
		btnForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forgotPassword();
			}
		});
		
		btnSignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signup();
			}
		});
		
		txtLoginEmail = (EditText)rootView.findViewById(R.id.textLoginEmail);
		txtLoginPassword = (EditText)rootView.findViewById(R.id.textloginPassword);
	}
	
	public void forgotPassword() {
		Intent intent = new Intent(getActivity(), ForgotPasswordActivity.class);
		startActivity(intent);
	}

	public void emailLogin() {
		// Checks run in order, connectivity first and then the fields, so an offline user with
		// empty fields sees only the connection toast; an email "a@b" with an empty password shows
		// empty_password.
		if (!ConnectionChecker.isInternetConnected(getActivity())) {
			ToastManager.showToastMessage(getActivity(),
					getString(R.string.no_connection));
			return;
		}
		
		email = txtLoginEmail.getText().toString();
		String password = txtLoginPassword.getText().toString();

		if(email.isEmpty() && password.isEmpty()) {
			ToastManager.showToastMessage(getActivity(),
					getString(R.string.empty_email_password));
			return;
		} else if(email.isEmpty()) {
			ToastManager.showToastMessage(getActivity(),
					getString(R.string.empty_email));
			return;
		} else if(password.isEmpty()) {
			ToastManager.showToastMessage(getActivity(),
					getString(R.string.empty_password));
			return;
		} else {
			// Stored before execute so the timeout runnable posted by showProgressDialog can
			// cancel it.
			task = new LoginTask();
			showProgressDialog();
			task.execute(new String[] { email, password });
		}
	}

	public void showProgressDialog() {
		if (progessDialog == null)
			progessDialog = new ProgressDialog(activity);
		Log.e("Authentication", "ProgressDialog");
		progessDialog.setCancelable(false);
		progessDialog.setMessage(getString(R.string.please_wait));
		progessDialog.show();
		
		// 30000 ms is 30 s; posting again while an earlier copy is pending queues a second one,
		// and removeCallbacks removes every pending copy at once.
		handler.postDelayed(runnable, 30000);
	}

	public void signup() {
		Intent intent = new Intent(getActivity(), SignupActivity.class);
		// Request code 2; the result comes back through onActivityResult, which only forwards it
		// to uiHelper.
		startActivityForResult(intent, 2);
	}

	public boolean hasEmptyField(String email, String password, String repassword, String fullname, String address, String phone) {
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || TextUtils.isEmpty(repassword) || TextUtils.isEmpty(fullname) || TextUtils.isEmpty(address) || TextUtils.isEmpty(phone))
			return true;
		return false;
	}
	
	/**
	 * gcm.register does blocking network I/O, so this is called only from the tasks'
	 * doInBackground; on IOException it returns the empty string.
	 */
	public String getRegID() {
		if (gcm == null) {
			gcm = GoogleCloudMessaging.getInstance(getActivity());
		}
		

		String regID = "";
		try {
			regID = gcm.register(GCM_PROJECT_NUMBER);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return regID;
	}
	
	/**
	 * The IMEI is read from TelephonyManager once and then served from preferences; getDeviceId
	 * can return null, which the callers replace with an empty string.
	 */
	public String getDeviceImei() {
		String imei = prefs.getString("imei", "");
		if(imei.isEmpty()) {
			TelephonyManager mngr = (TelephonyManager) getActivity().getSystemService( Context.TELEPHONY_SERVICE );
			imei = mngr.getDeviceId();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("imei", imei);
			editor.commit();
		} 
		return imei;
	}

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// The dialog and its 30 s timeout start on every state change, so the branches below
		// dismiss it again.
		showProgressDialog();
		Log.e("onSessionStateChange","sesion");
		if (state.isOpened()) {
			// A new login starts only for the first opened session or for one whose state or token
			// differs from mSession, as isSessionChanged decides.
			if (mSession == null || isSessionChanged(session)) {
				mSession = session;
				
				// make request to the /me API
				Request.newMeRequest(session, new Request.GraphUserCallback() {

					// callback after Graph API response with user object
					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (user != null) {
							Object emailObj = user.asMap().get("email");
							if (emailObj == null) {
								emailObj = user.getProperty("email");
								
							} 
							
							// The server lookup uses the email as UserName, so without one the
							// token is cleared, an error dialog shown and the progress stopped.
							if(emailObj == null) {
								if(Session.getActiveSession() != null) {
									Session.getActiveSession().closeAndClearTokenInformation();
									ErrorDialogFragment errorDialog = ErrorDialogFragment
											.newInstaint(getString(R.string.facebook_loginError));
									errorDialog.setCancelable(true);
									errorDialog.show(getFragmentManager(), "FACEBOOK LOGIN ERROR");
								}
								Session.setActiveSession(null);
								handler.removeCallbacks(runnable);
								progessDialog.dismiss();
							} else {
								// Missing names and gender become empty strings; the values are
								// passed in the order id, email, first name, last name, gender,
								// which LoginFacebook reads by index.
								String id = user.getId();
								email = emailObj.toString();
								String lastName = "";
								String firstName = "";
								String gender = "";
								
								Object objLastName = user.asMap().get("last_name"); 
								Object objFirstName = user.asMap().get("first_name");
								Object objGender = user.asMap().get("gender");
								
								if(objFirstName != null) {
									firstName = objFirstName.toString();
								}
								
								if(objLastName != null) {
									lastName = objLastName.toString();
								}
								
								if(objGender != null) {
									gender = objGender.toString();
								}
								
								task = new LoginFacebook();
								task.execute(new String[] { id, email,
										firstName, lastName, gender });
							}
						} else {
							handler.removeCallbacks(runnable);
							progessDialog.dismiss();
						}
					}
				}).executeAsync();
			} else {
				// the same session again: nothing to wait for
				handler.removeCallbacks(runnable);
				progessDialog.dismiss();
			}
		} else if (state.isClosed()) {
			// A closed session tells the host the user is logged out, with a placeholder customer
			// that has empty names and ID -1.
			Customer customer = new Customer();
			customer.setUserName("");
			customer.setFullName("");
			customer.setID(-1);
			activityCallback.changeLoginState(false, false, customer);
			
			if(progessDialog != null) {
				progessDialog.dismiss();
			}
		} else {
			handler.removeCallbacks(runnable);
			if(progessDialog != null) {
				progessDialog.dismiss();
			}
		}
	}

	/**
	 * Sessions differ when their states differ, when only one has a token, or when the tokens are
	 * unequal; the same OPENED state with tokens "x" and "y" returns true.
	 */
	private boolean isSessionChanged(Session session) {
		if (mSession.getState() != session.getState())
			return true;
		if (mSession.getAccessToken() != null) {
			if (!mSession.getAccessToken().equals(session.getAccessToken()))
				return true;
		} else if (session.getAccessToken() != null)
			return true;
		return false;
	}


	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes a pending timeout so it does not run after this view is gone.
		handler.removeCallbacks(runnable);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
		uiHelper.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Facebook login on a background thread: sends the profile to the server and parses the reply
	 * as a Customer, where success means a non-empty user name.
	 */
	class LoginFacebook extends AsyncTask<String, Void, Boolean> {
		HashMap<String, String> parameters = new HashMap<String, String>();
		Gson gson = new Gson();
		String json;
		Customer customer;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String id = params[0];
				String email = params[1];
				String firstname = params[2];
				String lastname = params[3];

				String phone = "";
				String fullname = "";
				// The callback always passes non-null strings here; "An" and "Le" give "An Le",
				// and two empty names give a single space.
				if (firstname != null) {
					fullname += firstname;
					fullname += " ";
				}
				if (lastname != null) {
					fullname += lastname;
				}

				parameters.clear();

				parameters.put("accesskey", "");
				parameters.put("UserName", email);
				// Only this path Base64-encodes the full name; the email login sends FullName as
				// plain text.
				parameters.put("FullName", Base64Utils.encodeStringToBase64(fullname));
				parameters.put("Phone", phone);	
				parameters.put("Type", API.LOGIN_TYPE_FACEBOOK);
				parameters.put("DevicesType", API.DEVICE_TYPE);
				
				// Both the IMEI lookup and GCM registration run here on the background thread;
				// getRegID yields "" when registration fails.
				String imei = getDeviceImei();
				if(imei == null) {
					imei = "";
				}
				parameters.put("imei", imei);
				parameters.put("reg", getRegID());

				json = API.sendRequest("api/Customer/GetCustomerByUsername",
						parameters);
				Log.d("Param FB", gson.toJson(parameters));
				Log.d("Login FB", json);
				// Gson returns null for an empty reply, and a reply without UserName leaves it
				// null; both count as failure, as does an empty user name.
				customer = gson.fromJson(json, Customer.class);
				if (customer == null) {
					return false;
				} else if (customer.getUserName() == null) {
					return false;
				} else if (customer.getUserName().isEmpty()) {
					return false;
				} else {
					return true;
				}

			} catch (Exception e) {
				// Any exception clears the session token and falls through to return false.
				if(Session.getActiveSession() != null) {
					Session.getActiveSession().closeAndClearTokenInformation();
				}
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {	
			handler.removeCallbacks(runnable);
			
			if(progessDialog != null) {
				progessDialog.dismiss();
			}
			
			if (result) {
				activityCallback.changeLoginState(true, true, customer);
			} else {
				
				if(Session.getActiveSession() != null) {
					Session.getActiveSession().closeAndClearTokenInformation();
				}
				
				// Only a server-error reply is reported through APIErrorReportTask with the sent
				// parameters; every failure still clears the session and shows the server_error
				// toast.
				if (API.RESULT_SERVER_ERROR.equals(json)) {
					String functionName = "api/customer/Loginfb";
					String className = "AuthenticationFragment";
					
					new APIErrorReportTask(getActivity(), parameters).execute(new String[] {functionName, className});
				}
				Session.setActiveSession(null);
				ToastManager.showToastMessage(getActivity(),
						getString(R.string.server_error));
			}
		}
	}

	/**
	 * Email login: loginFPT runs four requests in sequence, and on success doInBackground also
	 * stores the tokens under the fptAccessToken keys in the "Account" preferences.
	 */
	class LoginTask extends AsyncTask<String, Void, Boolean> {

		HashMap<String, String> parameters = new HashMap<String, String>();
		String json;
		FPTLoginAccessToken accessToken = null;
		Customer customer;

		@Override
		protected Boolean doInBackground(String... params) {
			String username = params[0];
			String password = params[1];

			boolean success = loginFPT(username, password);
			if (success) {
				if (accessToken != null) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("fptAccessToken", accessToken.access_token);
					editor.putString("fptRefreshAccessToken", accessToken.refresh_token);
					editor.commit();
				}
				return true;
			}
			return false;
		}

		public boolean loginFPT(String username, String password) {
			try {
				Gson gson = new Gson();

				FPTLoginAuthorizationBody authBody = new FPTLoginAuthorizationBody(
						username, password);

				String data = gson.toJson(authBody);

				json = API.requestFPTID(API.FPTID_AUTHORIZATION_GET, data);
				FPTLoginAuthorization loginAuthorization = gson.fromJson(json,
						FPTLoginAuthorization.class);
				// A reply without a code is re-read as an error, and json becomes a marker that
				// onPostExecute maps to a specific toast; any other error becomes "" and gets the
				// server_error toast.
				if (loginAuthorization.code == null) {
					FPTLoginSignupError error = gson.fromJson(json, FPTLoginSignupError.class);
					String errorStr = error.error;
					if (errorStr.equals(API.RESULT_FPT_ERROR_NOT_MATCH)) {
						json = API.RESULT_FPT_ERROR_NOT_MATCH;
					} else if (errorStr
							.equals(API.RESULT_FPT_ERROR_NOT_ACTIVATED)) {
						json = API.RESULT_FPT_ERROR_NOT_ACTIVATED;
					} else {
						json = "";
					}
					return false;
				}

				FPTLoginAccessTokenBody tokenBody = new FPTLoginAccessTokenBody();
				tokenBody.code = loginAuthorization.code;
				data = gson.toJson(tokenBody);

				json = API.requestFPTID(
						API.FPTID_ACCESSTOKEN_GET, data);
				// If parsing or saving throws, json becomes "" so onPostExecute shows server_error
				// and files an error report.
				try {
					accessToken = gson.fromJson(json,
							FPTLoginAccessToken.class);
					
					SharedPreferenceUtils.saveToken(getActivity(), accessToken.access_token, accessToken.refresh_token);
				} catch (Exception e) {
					json = "";
					return false;
				}

				parameters.clear();
				// The user-info call authenticates with the bearer token plus an HMAC-SHA256
				// signature of that token from HmacSHA256.getSignature.
				parameters.put("Authorization", "Bearer "
						+ accessToken.access_token);
				parameters.put("Signature",
						HmacSHA256.getSignature(accessToken.access_token));

				json = API.requestFPTID(
						API.FPTID_USERINFO_GET, parameters);

				FPTLoginResponse loginResponse = gson.fromJson(json,
						FPTLoginResponse.class);
				
				String fptID = loginResponse.data.id;
				String fistName = loginResponse.data.first_name;
				String lastName = loginResponse.data.last_name;
				// Here the names are joined with no space, so "An" and "Le" give "AnLe".
				String fullName = "";
				if (fistName != null) {
					fullName += fistName;
				}
				if (lastName != null) {
					fullName += lastName;
				}
				String phone = loginResponse.data.phone;
				if (phone == null)
					phone = "";

				parameters.clear();
				parameters.put("Fptid", fptID);
				parameters.put("accesskey", "");
				parameters.put("UserName", username);
				parameters.put("FullName", fullName);
				parameters.put("Phone", phone);
				parameters.put("Type", API.LOGIN_TYPE_DEFAULT);
				parameters.put("DevicesType", API.DEVICE_TYPE);
				
				String imei = getDeviceImei();
				if(imei == null) {
					imei = "";
				}
				parameters.put("imei", imei);
				parameters.put("reg", getRegID());

				json = API.sendRequest("api/Customer/GetCustomerByFptid2",
						parameters);
				customer = gson.fromJson(json, Customer.class);
				if (customer == null) {
					return false;
				} else if (customer.getUserName() == null) {
					return false;
				} else if (customer.getUserName().isEmpty()) {
					return false;
				} else {
					return true;
				}

			} catch (Exception e) {
				// Any exception, such as a missing data object in the user-info reply, ends here
				// with json holding the last reply, which onPostExecute treats as a server error.
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			handler.removeCallbacks(runnable);
			// No null check is needed here because emailLogin always shows the dialog before
			// executing this task.
			progessDialog.dismiss();
			
			if (result) {
				activityCallback.changeLoginState(true, false, customer);
			} else {
				// json holds a marker only when loginFPT set one; any other value, including a
				// parsed customer with an empty name, shows server_error and sends an error report
				// with the last parameters.
				if (API.RESULT_FPT_ERROR_NOT_MATCH.equals(json)) {
					ToastManager.showToastMessage(getActivity(),
							getString(R.string.invalid_email_password));
				} else if (API.RESULT_FPT_ERROR_NOT_ACTIVATED.equals(json)) {
					ToastManager.showToastMessage(getActivity(),
							getString(R.string.account_not_actived));
				} else {
					ToastManager.showToastMessage(getActivity(),
							getString(R.string.server_error));
					String functionName = "api/Customer/GetCustomerByFptid2";
					String className = "AuthenticationFragment";
					
					new APIErrorReportTask(getActivity(), parameters).execute(new String[] {functionName, className});
				}
			}
		}
	}

}
