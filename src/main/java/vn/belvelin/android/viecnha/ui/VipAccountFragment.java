/*
 * Shows the customer's point balance and lets a logged-in customer redeem a coupon code; a
 * customer who is not logged in gets a panel that sends them to the login screen instead. The
 * login flag and customer id come from the "Account" preferences loaded in onCreate. A redemption
 * runs CouponTask, and a successful reply calls getTotalPoint. That runs TotalPointTask, which
 * refreshes the shared MainActivity.totalPoint, rewrites the label and notifies the host activity
 * through the callback. Tasks started through showProgressDialog share the dialog and the
 * isTaskcompleted flag with their onPostExecute, so a 20-second timer can cancel a task that has
 * not finished.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.Base64Utils;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.PriceUtils;

public class VipAccountFragment extends Fragment {
	
	private SharedPreferences prefs;
	private EditText txtCouponCode;
	private Button btnApplyCoupon;
	private TextView lblCurrentPoint;
	private ProgressDialog progessDialog;
	/**
	 * Reset to false by showProgressDialog and set to true by a task's onPostExecute; the timeout
	 * runnable reads it to decide whether to cancel.
	 */
	private boolean isTaskcompleted = false;
	private MainActivityCallback callback;
	private Button btnCouponLogin;
	
	@Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // The host activity must implement MainActivityCallback, or this cast throws
        // ClassCastException when the fragment is attached.
        callback = (MainActivityCallback)activity;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded here because onCreate runs before onCreateView, which reads the login flag from
		// these preferences.
		prefs = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vip_account, container, false);
		
		// Only one of the two panels is made visible. The coupon fields stay null when the user is
		// not logged in, which is why TotalPointTask, which writes lblCurrentPoint, is started
		// only in the logged-in case below.
		boolean isLogin = prefs.getBoolean("login", false);
		if (isLogin)
		{
			view.findViewById(R.id.layout_coupon).setVisibility(View.VISIBLE);
			txtCouponCode = (EditText) view.findViewById(R.id.text_coupon_code);
			lblCurrentPoint = (TextView) view.findViewById(R.id.lblCurrentPoint);
			
			String s1 = getString(R.string.current_totalpoint_message);
			// Shows the last known MainActivity.totalPoint at once; TotalPointTask overwrites the
			// label when its reply arrives.
			String s2 = PriceUtils.formatPrice(getActivity(), MainActivity.totalPoint);
			lblCurrentPoint.setText(s1 + ": " + s2);
			
			btnApplyCoupon = (Button) view.findViewById(R.id.btnApplyCoupon);
			btnApplyCoupon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The code is upper-cased before it is sent, so "vip10" is submitted as
					// "VIP10".
					String couponCode = txtCouponCode.getText().toString().toUpperCase();
					String customerID = prefs.getString("id", "");
					// Both checks always run, so an empty code and a missing customer id each
					// produce their own toast before the request is refused.
					boolean error = false;
					
					if (couponCode.isEmpty())
					{
						ToastManager.showToastMessage(getActivity(), getString(R.string.empty_coupon_code));
						error = true;
					}
					
					if (customerID.isEmpty())
					{
						ToastManager.showToastMessage(getActivity(), getString(R.string.empty_customerID));
						error = true;
					}
					
					if (!error)
					{
						if (ConnectionChecker.isInternetConnected(getActivity()))
						{
							KeyboardManager.hideKeyboard(getActivity());
							CouponTask couponTask = new CouponTask();
							// The dialog is shown before execute so that the timeout runnable
							// holds this task and the completion flag is reset first.
							showProgressDialog(couponTask);
							couponTask.execute(new String[]{couponCode, customerID});
						}
						else
						{
							ToastManager.showToastMessage(getActivity(), getString(R.string.no_connection));
						}
					}
				}
			});
		}
		else
		{
			view.findViewById(R.id.layout_couponRequiredLogin).setVisibility(View.VISIBLE);
			btnCouponLogin = (Button) view.findViewById(R.id.btnCouponLogin);
			btnCouponLogin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Records on MainActivity that the coupon screen asked for the login, then
					// asks the host to show the login fragment.
					MainActivity.requireLoadApplyCoupon = true;
					callback.backToLoginFragment();
				}
			});
		}
		
		if (isLogin)
		{
			// This first refresh has no progress dialog and no connectivity check; when offline,
			// TotalPointTask falls back to the stored point value itself.
			new TotalPointTask().execute(new String[]{});
		}
		
		return view;
	}
	
	/**
	 * Called after a successful coupon redemption; unlike the refresh in onCreateView, it checks
	 * the connection first and shows the blocking dialog with its timeout.
	 */
	public void getTotalPoint()
	{
		if (ConnectionChecker.isInternetConnected(getActivity()))
		{
			TotalPointTask task = new TotalPointTask();
			showProgressDialog(task);
			task.execute(new String[]{});
		}
		else
		{
			ToastManager.showToastMessage(getActivity(), getString(R.string.no_connection));
		}
	}
	
	/**
	 * Each call replaces the shared progessDialog field and resets isTaskcompleted. The dialog
	 * cannot be cancelled by the user, so it closes only in onPostExecute or in the timeout below.
	 */
	public void showProgressDialog(final AsyncTask<String, Void, Boolean> task)
	{
		isTaskcompleted = false;

		progessDialog= new ProgressDialog(getActivity());
		progessDialog.setCancelable(false);
		progessDialog.setMessage(getString(R.string.please_wait));
		progessDialog.show();
		
		Handler handler = new Handler();
		// After 20000 ms, if the task has not finished and the fragment is still in its activity,
		// it is cancelled and the dialog closed; a cancelled AsyncTask skips onPostExecute.
		handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		        // The isAdded check keeps getResources and getActivity from running on a fragment
		        // that has left its activity.
		        if (!isTaskcompleted && isAdded()) {
		            task.cancel(true);
		            progessDialog.dismiss();
		            ToastManager.showToastMessage(getActivity(), getResources().getString(R.string.slow_connection));
		        }
		    }
		}, 20000L);
	}
	
	class TotalPointTask extends AsyncTask<String, Void, Boolean>
	{
		/**
		 * Starts as "0" so the error check in onPostExecute has a value to compare even if no
		 * request was made.
		 */
		String json = "0";
		HashMap<String, String> parameters;
		
		@Override
		protected void onPostExecute(Boolean result) {
			// A reply after the screen has gone has nothing left to update.
			if (!isAdded())
				return;
			// Setting the flag before dismissing makes the pending timeout runnable do nothing.
			isTaskcompleted = true;
			if (progessDialog != null)	progessDialog.dismiss();
			
			if (result)
			{
				lblCurrentPoint.setText(getString(R.string.totalpoint) + ": " + PriceUtils.formatPrice(getActivity(), MainActivity.totalPoint));
				callback.setTotalPoint();
			}
			else
			{
				// Only a server-error reply is reported to the log endpoint; an update-fail reply
				// only shows the toast. APIErrorReportTask empties the parameters map as it
				// flattens it.
				if (json.equals(API.RESULT_SERVER_ERROR))
				{
					String functionName = "api/Customer/CustomerGetPointTotal";
					String className = "CouponFragment";
		        	new APIErrorReportTask(getActivity(), parameters).execute(new String[]{functionName, className});	        	
				}
				ToastManager.showToastMessage(getActivity(), getString(R.string.server_error));
			}
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			try {
				// Offline, the balance comes from the "totalpoint" preference instead, defaulting
				// to "0", and the task still reports success.
				if (ConnectionChecker.isInternetConnected(getActivity()))
				{
					final String CUSTOMER_ID_ARG = "CustomerId";
					String customerID = prefs.getString("id", "");
					
					parameters = new HashMap<String, String>();
					parameters.put(CUSTOMER_ID_ARG, customerID);
					
					final String FUNCTION_NAME = "api/Customer/CustomerGetPointTotal";
					json = API.sendRequest(FUNCTION_NAME, parameters);
					
					if (json.equals(API.RESULT_SERVER_ERROR) || json.equals(API.RESULT_UPDATE_FAIL))
					{
						return false;
					}
					else
					{
						// The reply body is the balance itself, so a reply of "1500" becomes
						// 1500.0. A non-numeric reply throws NumberFormatException, which the
						// catch below handles.
						MainActivity.totalPoint = Double.valueOf(json);
						return true;
					}
				}
				else
				{
					String totalPoint = prefs.getString("totalpoint", "0");
					MainActivity.totalPoint = Double.valueOf(totalPoint);
					return true;
				}
			} catch (Exception e) {
				// On any exception the balance is set to 0 and the task still returns true, so the
				// label then shows a formatted 0.
				MainActivity.totalPoint = 0;
				return true;
			}
		}

	}
	
	/**
	 * Its result flag carries no meaning; onPostExecute decides the outcome from the reply string
	 * alone.
	 */
	class CouponTask extends AsyncTask<String, Void, Boolean>
	{
		String json;
		HashMap<String, String> parameters;
		
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				isTaskcompleted = true;
				if (progessDialog != null)	progessDialog.dismiss();
				
				// Any reply other than these four result codes counts as success and is read as
				// the amount credited.
				if (json.equals(API.RESULT_COUPON_CODE_INVALID) || json.equals(API.RESULT_COUPON_CODE_NOT_EXISTED) || json.equals(API.RESULT_COUPON_CODE_USED) || json.equals(API.RESULT_SERVER_ERROR))
				{
					if (json.equals(API.RESULT_COUPON_CODE_INVALID))
					{
						ToastManager.showToastMessage(getActivity(), getString(R.string.error_coupon_invalid));
					}
					else if (json.equals(API.RESULT_COUPON_CODE_NOT_EXISTED))
					{
						ToastManager.showToastMessage(getActivity(), getString(R.string.error_coupon_not_existed));
					}
					else if (json.equals(API.RESULT_COUPON_CODE_USED))
					{
						ToastManager.showToastMessage(getActivity(), getString(R.string.error_coupon_used));
					}
					else if (json.equals(API.RESULT_SERVER_ERROR))
					{
						String functionName = "api/Customer/ApplyGiftCode";
						String className = "CouponFragment";
			        	new APIErrorReportTask(getActivity(), parameters).execute(new String[]{functionName, className});
						ToastManager.showToastMessage(getActivity(), getString(R.string.server_error));
					}
					else
					{
						ToastManager.showToastMessage(getActivity(), getString(R.string.server_error));
					}
				}
				else
				{
					// The success path refreshes the balance (with its own progress dialog),
					// clears the input and shows the reply formatted by PriceUtils as the credited
					// amount.
					getTotalPoint();
					txtCouponCode.setText("");
					ToastManager.showToastMessage(getActivity(), getString(R.string.apply_coupon_success)+ " " + PriceUtils.formatPrice(getActivity(), json));
				}
			} catch (Exception e) {
				
			}
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			String couponCode = params[0];
			String customerID = params[1];
			
			parameters = new HashMap<String, String>();
			// The coupon code is sent Base64-encoded; the customer id is sent as stored.
			parameters.put("Code", Base64Utils.encodeStringToBase64(couponCode));
			parameters.put("CustomerId", customerID);
			
			final String FUNCTION_NAME = "api/Customer/ApplyGiftCode";
			json = API.sendRequest(FUNCTION_NAME, parameters);
			
			return true;
		}

	}
}
