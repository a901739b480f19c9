/*
 * Logs a customer in either by email and password or through a Facebook session, and reports the
 * outcome to the host activity through LoginStateListener. Email login checks the two fields, then
 * starts a LoginTask together with a progress dialog and a watchdog thread from
 * showProgressDialog. The task posts the credentials, the device imei and the GCM registration id
 * to the server, parses the returned Customer with Gson and calls changeLoginState. Facebook login
 * runs through UiLifecycleHelper, which is forwarded the fragment's lifecycle calls; an opened
 * session triggers a Graph me request whose email feeds LoginFacebook, while a closed session
 * reports a logged-out customer. Credentials returned by the signup activity under request code 2
 * go straight into a LoginTask.
 */
package vn.belvelin.android.viecnha.transactions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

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
import vn.belvelin.android.viecnha.ui.ErrorDialogFragment;
import vn.belvelin.android.viecnha.ui.ForgotPasswordActivity;
import vn.belvelin.android.viecnha.ui.SignupActivity;
import vn.belvelin.android.viecnha.ui.ToastManager;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.DoubleClickChecker;

public class TransactionLoginFragment extends Fragment {
    /**
     * Set from the host in onAttach, so the host must implement LoginStateListener or the cast
     * throws ClassCastException.
     */
    private LoginStateListener activityCallback; //callback listener

    /**
     * Last email typed by the user or read from the Facebook user; written by emailLogin and by
     * the Graph callback.
     */
    private String email;
    private Button btnLogin;
    private Button btnForgotPassword;
    private Button btnSignup;

    private View rootView;
    private EditText txtLoginEmail;
    private EditText txtLoginPassword;

    private LoginButton btnFacebookLogin;
    /**
     * Sender id passed to gcm.register in getRegID.
     */
    public static final String GCM_PROJECT_NUMBER = "72072375340";
    private GoogleCloudMessaging gcm;
    private SharedPreferences prefs;
    private Activity activity;

    /**
     * Last Facebook session the Graph callback acted on; compared through isSessionChanged so
     * repeated notifications for the same session, such as the replay in onResume, do not start a
     * second server login.
     */
    private Session mSession = null;
    //loading flags
    private boolean isTaskCompleted;
    /**
     * Seconds left for the watchdog thread in showProgressDialog; it shares this and
     * isTaskCompleted with the tasks' onPostExecute.
     */
    private int timeout;
    private ProgressDialog progessDialog;

    private UiLifecycleHelper uiHelper;
    /**
     * Handed to UiLifecycleHelper so that each Facebook session state change reaches
     * onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session,
                         SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activityCallback = (LoginStateListener) activity;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate because the later lifecycle methods and onActivityResult all forward
        // to uiHelper.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);
        // Private "Account" preferences; getDeviceImei caches the imei here.
        prefs = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_transaction_login, container, false);

        // init looks views up in rootView, so it can only run after the inflation above.
        init();

        return rootView;
    }

    public void init() {
        //facebook sdk init
        btnFacebookLogin = (LoginButton) rootView.findViewById(R.id.btnFacebookLogin);
        // Lets the button start the Facebook login from this fragment, so its result comes back
        // through onActivityResult to uiHelper.
        btnFacebookLogin.setFragment(this);
        // The email permission is requested so the Graph user in onSessionStateChange normally
        // carries an email.
        btnFacebookLogin.setReadPermissions(Arrays.asList("public_profile", "email"));
        btnLogin = (Button) rootView.findViewById(R.id.btnEmailLogin);
        btnForgotPassword = (Button) rootView.findViewById(R.id.btnForgotPassword);
        btnSignup = (Button) rootView.findViewById(R.id.btnSignup);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login is skipped when DoubleClickChecker reports a double click, so one tap
                // sequence starts at most one LoginTask through this path.
                if (!DoubleClickChecker.isDoubleClick()) {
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

        txtLoginEmail = (EditText) rootView.findViewById(R.id.textLoginEmail);
        txtLoginPassword = (EditText) rootView.findViewById(R.id.textloginPassword);
    }

    public void forgotPassword() {
        Intent intent = new Intent(getActivity(), ForgotPasswordActivity.class);
        startActivity(intent);
    }

    public void emailLogin() {
        // Connectivity is checked before anything else; offline, only the toast is shown and no
        // task starts.
        if (!ConnectionChecker.isInternetConnected(getActivity()))
            ToastManager.showToastMessage(getActivity(), getString(R.string.no_connection));
        else {
            email = txtLoginEmail.getText().toString();
            String password = txtLoginPassword.getText().toString();
            // Both-empty is tested first so it gets its own message; for example email "" and
            // password "x" falls through to empty_email.
            if (email.isEmpty() && password.isEmpty()) {
                ToastManager.showToastMessage(getActivity(), getString(R.string.empty_email_password));

            } else
            if (email.isEmpty()) {
                ToastManager.showToastMessage(getActivity(), getString(R.string.empty_email));
            } else
            if (password.isEmpty()) {
                ToastManager.showToastMessage(getActivity(), getString(R.string.empty_password));
            } else {
                LoginTask task = new LoginTask();
                // The dialog and watchdog are set up before the task runs; LoginTask.onPostExecute
                // later dismisses progessDialog and sets isTaskCompleted.
                showProgressDialog(task);
                task.execute(email, password);

            }
        }
    }

    //progress dialog when attempting to login/register
    public void showProgressDialog (final AsyncTask<String, Void, Boolean>  task) {
        // Resets the shared flags for this task; with timeout 20 and one second slept per loop
        // pass, the task gets about 20 seconds before the watchdog gives up.
        isTaskCompleted = false;
        timeout = 20;
        progessDialog = new ProgressDialog(activity);
        // Not cancelable, so the dialog closes only from a task's onPostExecute or from the
        // watchdog below.
        progessDialog.setCancelable(false);
        progessDialog.setMessage(getString(R.string.please_wait));
        progessDialog.show();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Ends when onPostExecute sets isTaskCompleted or timeout reaches 0; an
                // interrupted sleep skips the decrement, so that pass does not count toward the
                // 20.
                while (timeout > 0 && !isTaskCompleted) {
                    try {
                        Thread.sleep(1000);
                        timeout --;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                //stop the thread when time out
                if (!isTaskCompleted) {
                    //stop the async task
                    task.cancel(true);
                    // After cancel(true) AsyncTask does not call onPostExecute, so the dialog is
                    // dismissed here instead.
                    progessDialog.dismiss();
                    ToastManager.showToastMessage(getActivity(), getString(R.string.slow_connection));
                }
            }
        });
        t.start();
    }

    public void signup() {
        Intent intent = new Intent(getActivity(), SignupActivity.class);
        // Request code 2 is matched in onActivityResult to log in with the newly created account.
        startActivityForResult(intent, 2);
    }

    /**
     * True when any of the six values is null or empty, since TextUtils.isEmpty treats both the
     * same.
     */
    public boolean hasEmptyField(String email, String password, String confirmPassword, String fullname, String address, String phone) {
        return TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword) || TextUtils.isEmpty(fullname) || TextUtils.isEmpty(address) || TextUtils.isEmpty(phone);
    }

    //get RegID for currently logged in device
    public String getRegID() {
        // The GoogleCloudMessaging instance is created on first use and kept for later calls.
        if (gcm == null)
            gcm = GoogleCloudMessaging.getInstance(getActivity());
        String regID = "";
        try {
            // gcm.register blocks on the network, so this is only called from doInBackground; on
            // IOException the empty regID is returned and the login request still goes out.
            regID = gcm.register(GCM_PROJECT_NUMBER);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return regID;
    }
    //get the device imei
    public String getDeviceImei() {
        // A cached imei is reused, so TelephonyManager is queried only while the stored value is
        // empty.
        String imei = prefs.getString("imei", "");
        if (imei.isEmpty()) {
            TelephonyManager mngr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId may return null; both login tasks replace a null result with "".
            imei = mngr.getDeviceId();
            //save the imei to shared preferences
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("imei", imei);
            // commit writes synchronously, which here happens on the calling task's background
            // thread.
            editor.commit();
        }
        return imei;
    }

    /* FACEBOOK Session management section */
    private void onSessionStateChange(Session session, SessionState state, Exception exception)
    {
        // Opened sessions lead to a Graph me request and closed sessions to a logged-out report;
        // other states are ignored.
        if(state.isOpened())
        {
            Request request = Request.newMeRequest(session,new Request.GraphUserCallback()
            {
                @Override
                public void onCompleted(GraphUser user, Response response)
                {
                    // Only handle a new or changed session
                    if (mSession == null || isSessionChanged(session))
                    {

                        // Recorded before the server call, so a later notification with the same
                        // state and access token is skipped.
                        mSession = session;
                        if(user != null)
                        {
                            //Get the email of the Facebook User
                            Object objEmail = user.asMap().get("email");
                            // if email is not requested, use below code to make request for email
                            if(objEmail == null)
                                objEmail = user.getProperty("email");

                            //If the user does not have a primary email
                            if(objEmail==null)
                            {
                                // Without an email the token information is cleared and an error
                                // dialog shown; the active session is then set to null so onResume
                                // does not replay it.
                                if(Session.getActiveSession() != null) {
                                    Session.getActiveSession().closeAndClearTokenInformation();
                                    ErrorDialogFragment errorDialog = ErrorDialogFragment.newInstaint(getString(R.string.facebook_loginError));
                                    errorDialog.setCancelable(true);
                                    errorDialog.show(getFragmentManager(), "FACEBOOK LOGIN ERROR");
                                }
                                Session.setActiveSession(null);
                            }
                            else {
                                //make login request to server
                                LoginFacebook task = new LoginFacebook();
                                email = objEmail.toString();
                                // Unlike email login, no progress dialog or watchdog is started
                                // for this task.
                                task.execute(email);

                            }
                        }
                    }
                }});
            // The callback above runs once the Graph response arrives.
            request.executeAsync();
        }
        else if(state.isClosed()) //session is closed
        {
            // A logged-out customer has empty names and ID -1, reported with state false and type
            // false.
            Customer customer = new Customer();
            customer.setUserName("");
            customer.setFullName("");
            customer.setID(-1);
            activityCallback.changeLoginState(false, false, customer); //callback to main activity
        }
    }

    /**
     * Returns true when the state differs or the access token differs, with a null token on only
     * one side counting as a change; for example, same state and both tokens null gives false. The
     * caller checks mSession for null first, so mSession is non-null here.
     */
    private boolean isSessionChanged(Session session) {

        // Check if session state changed
        if (mSession.getState() != session.getState())
            return true;

        // Check if accessToken changed
        if (mSession.getAccessToken() != null)
        {
            if (!mSession.getAccessToken().equals(session.getAccessToken()))
                return true;
        }
        else if (session.getAccessToken() != null)
        {
            return true;
        }

        //Nothing changed
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // For scenarios where the main activity is launched and user
        // session is not null, the session state change notification
        // may not be triggered. Trigger it if it's open/closed.
        Session session = Session.getActiveSession();
        // Replays only open or closed sessions; the mSession check in the Graph callback keeps
        // this from logging in twice for the same session.
        if (session != null &&
                (session.isOpened() || session.isClosed()) ) {
            onSessionStateChange(session, session.getState(), null);
        }

        uiHelper.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // uiHelper sees every result first so the Facebook login activity's result is handled,
        // then the signup result is checked.
        uiHelper.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // Relies on the signup activity returning data with both extras when it sets
            // RESULT_OK.
            String email = data.getStringExtra("email");
            String password = data.getStringExtra("password");
            LoginTask task = new LoginTask();
            showProgressDialog(task);
            task.execute(email, password);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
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

    //ASYNC TASK FOR FACEBOOK LOGIN
    class LoginFacebook extends AsyncTask<String, Void, Boolean> {
        /**
         * Fields are filled in doInBackground and read in onPostExecute on the main thread.
         */
        String json;
        Customer customer;
        HashMap<String, String> parameters;
        @Override
        protected Boolean doInBackground(String... params) {
            parameters = new HashMap<>();
            // The Facebook email is sent as UserName with no password.
            parameters.put("UserName", params[0]);
            parameters.put("DevicesType", API.DEVICE_TYPE);
            String imei = getDeviceImei();
            if (imei == null) imei = "";
            parameters.put("imei", imei); //get the device's imei
            parameters.put("reg", getRegID()); //get the device's RegID
            json = API.sendRequest("api/customer/Loginfb", parameters);
            // Any response other than these two error strings is taken as customer JSON.
            if (json.equals(API.RESULT_SERVER_ERROR) || json.equals(API.RESULT_NO_AUTHENTICATION)) //if an error occurred
                return false;
            Gson gson = new Gson();
            customer = gson.fromJson(json, Customer.class); //parse the customer JSON string to Customer class object
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // type true marks a Facebook login.
                activityCallback.changeLoginState(true, true, customer);
            }
            else
            {
                // On any failure the Facebook session is closed and cleared, so the user has to
                // log in again.
                if (Session.getActiveSession() != null)
                    Session.getActiveSession().closeAndClearTokenInformation();
                Session.setActiveSession(null);
                // Only a server error is reported back through APIErrorReportTask; both failure
                // kinds show the server_error toast.
                if (json.equals(API.RESULT_SERVER_ERROR)) {
                    String functionName = "api/customer/Loginfb";
                    String className = "TransactionLoginFragment";
                    new APIErrorReportTask(getActivity(), parameters).execute(functionName, className);
                }
                ToastManager.showToastMessage(getActivity(), getString(R.string.server_error));
            }
        }
    }

    //ASYNC TASK FOR LOGIN / SIGNUP USING EMAIL
    class SignupTask extends AsyncTask<String, Void, Boolean> {
        String json;
        HashMap<String, String> parameters;
        /**
         * fullname and phone stay empty; only email and password come from params.
         */
        String fullname = "";
        String phone = "";
        String email;
        String password;
        int id;
        @Override
        protected Boolean doInBackground(String... params) {
            parameters = new HashMap<>();
            email = params[0];
            password = params[1];
            parameters.put("UserName", email);
            parameters.put("Password", password);
            parameters.put("FullName", fullname);
            parameters.put("Phone", phone);
            json = API.sendRequest("api/customer/register", parameters);
            //if error occurred
            if (json.equals(API.RESULT_SERVER_ERROR) || json.equals(API.RESULT_UPDATE_FAIL) || json.equals(API.RESULT_USERNAME_EXISTED))
                return false;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Marks the task done so the watchdog stops without cancelling anything, then closes
            // the dialog.
            isTaskCompleted = true;
            progessDialog.dismiss();
            if (result) {
                //if successfully registered, log the user in with the same username and password
                LoginTask task = new LoginTask();
                // Logs in with the same credentials; the watchdog flags are reset in
                // showProgressDialog before this task's onPostExecute can run on the main thread.
                task.execute(email, password);
                showProgressDialog(task);
                ToastManager.showToastMessage(getActivity(), getString(R.string.register_successful));
            } else
            if (json.equals(API.RESULT_USERNAME_EXISTED)) {
                ToastManager.showToastMessage(getActivity(), getString(R.string.username_existed));
            }
            else if (json.equals(API.RESULT_SERVER_ERROR)) {
                //send error back to the server
                ToastManager.showToastMessage(getActivity(), getString(R.string.server_error));
                String functionName = "api/customer/register";
                String className = "TransactionLoginFragment";
                new APIErrorReportTask(getActivity(), parameters).execute(functionName, className);
            }
            else
                ToastManager.showToastMessage(getActivity(), getString(R.string.error_occured));
        }
    }

    class LoginTask extends AsyncTask<String, Void, Boolean> {
        String json;
        Customer customer;
        HashMap<String, String> parameters;
        @Override
        protected Boolean doInBackground(String... params) {
            parameters = new HashMap<>();
            // params[0] is the email and params[1] the password, matching the execute calls.
            parameters.put("UserName", params[0]);
            parameters.put("Password", params[1]);
            parameters.put("DevicesType", API.DEVICE_TYPE);
            String imei = getDeviceImei();
            if (imei == null) imei = "";
            parameters.put("imei", imei); //get the device's imei
            parameters.put("reg", getRegID()); //get the device's RegID
            json = API.sendRequest("api/customer/Login", parameters);
            // RESULT_NO_AUTHENTICATION marks wrong credentials and is told apart from a server
            // error in onPostExecute.
            if (json.equals(API.RESULT_SERVER_ERROR) || json.equals(API.RESULT_NO_AUTHENTICATION)) //if an error occurred
                return false;
            Gson gson = new Gson();
            customer = gson.fromJson(json, Customer.class); //parse the customer JSON string to Customer class object
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Set before the watchdog's next check so it stops without cancelling the task or
            // showing the slow-connection toast.
            isTaskCompleted = true;
            progessDialog.dismiss();
            if (result) {
                // type false marks an email login.
                activityCallback.changeLoginState(true, false, customer);
            } else if (json.equals(API.RESULT_NO_AUTHENTICATION)) {
                ToastManager.showToastMessage(getActivity(), getString(R.string.invalid_email_password));
            } else if (json.equals(API.RESULT_SERVER_ERROR)) {
                ToastManager.showToastMessage(getActivity(), getString(R.string.server_error));
                String functionName = "api/customer/Login";
                String className = "TransactionLoginFragment";
                new APIErrorReportTask(getActivity(), parameters).execute(functionName, className);
            }
            else
                ToastManager.showToastMessage(getActivity(), getString(R.string.error_occured));
        }
    }

    /**
     * Implemented by the host activity: state true reports a logged-in customer and false a
     * logged-out one, with type telling email from Facebook.
     */
    public interface LoginStateListener {
        /*
        type : false - email login
               true  - facebook login
         */
        public void changeLoginState(boolean state, boolean type, Customer c);
    }
}
