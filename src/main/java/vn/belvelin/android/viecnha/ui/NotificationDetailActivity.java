/*
 * Shows one notification fetched from the server by the id passed in the "NoId" extra. loadData
 * starts LoadDetailTask when a connection is available. Its onPreExecute shows a wait dialog and
 * arms a 20-second timeout that cancels the task and swaps in a tappable refresh layout. When the
 * task ends, onPostExecute removes the timeout and drops this id from the saved badge list in the
 * "Account" preferences, lowering the badge count. It then shows the date, title and HTML body, or
 * reports a server error and toasts.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.api.NotificationDetail;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.Common;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;

public class NotificationDetailActivity extends Activity {

	TextView tvTitle;
	private TextView lblActionBarTitle;
	WebView wvBody;
	private ImageView imgBack;

	private LinearLayout layoutContent, layoutRefresh;

	/**
	 * Defaults to -1 when the extra is absent. It is sent as the Id parameter and matched against
	 * the saved badge ids.
	 */
	private int id;
	private ProgressDialog progessDialog;
	/**
	 * The handler and the single runnable instance are kept as fields so onPostExecute can remove
	 * exactly the pending timeout.
	 */
	private Handler handler = new Handler();
	/**
	 * Replaced on each loadData call, so the timeout always cancels the most recent task.
	 */
	private AsyncTask<Void, Void, Boolean> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_detail);
		id = getIntent().getIntExtra("NoId", -1);

		layoutContent = (LinearLayout) findViewById(R.id.layout_content);
		layoutRefresh = (LinearLayout) findViewById(R.id.layout_refresh);
		tvTitle = (TextView) findViewById(R.id.tv_notification_title);
		wvBody = (WebView) findViewById(R.id.wv_body);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NotificationDetailActivity.this.finish();
			}
		});

		lblActionBarTitle = (TextView) findViewById(R.id.lblActionBarTitle);
		lblActionBarTitle.setText(getString(R.string.title_notification));
		loadData();
	}

	public void loadData() {
		// is the application connected to the Internet? {if yes}, then
		if (ConnectionChecker.isInternetConnected(NotificationDetailActivity.this)) {
			task = new LoadDetailTask();
			task.execute();
		} else {
			ToastManager.showToastMessage(NotificationDetailActivity.this,
					getString(R.string.no_connection));
		}
	}

	public void showProgressDialog() {
		progessDialog = new ProgressDialog(NotificationDetailActivity.this);
		progessDialog.setCancelable(false);
		progessDialog.setMessage(getString(R.string.please_wait));
		progessDialog.show();

		// 20 * 1000 = 20000 ms.
		handler.postDelayed(runnable, 20 * 1000); // wait for 20 seconds
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// A cancelled AsyncTask skips onPostExecute, so this path must close the dialog
			// itself. It then offers the refresh layout, whose tap calls loadData again.
			task.cancel(true);
			progessDialog.dismiss();
			layoutContent.setVisibility(View.GONE);
			layoutRefresh.setVisibility(View.VISIBLE);
			layoutRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadData();
				}
			});
		}
	};

	class LoadDetailTask extends AsyncTask<Void, Void, Boolean> {
		HashMap<String, String> parameters = new HashMap<String, String>();
		String json;
		NotificationDetail item = null;

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the dialog and timeout are in
			// place before the request starts.
			showProgressDialog();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			try {
				parameters.put("Id", String.valueOf(id));

				json = API.sendRequest("api/system/EvenNotificationGetByID",
						parameters);

				// The request-error marker is compared ignoring case and the server-error marker
				// exactly. Either one means failure.
				if (json.equalsIgnoreCase(API.RESULT_REQUEST_ERROR) || json.equals(API.RESULT_SERVER_ERROR)) {
					return false;
				}
				item = new Gson().fromJson(json, NotificationDetail.class);
				return true;
			} catch (Exception e) {
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Removes the pending timeout so it cannot cancel or hide a task that has already
			// finished.
			handler.removeCallbacks(runnable);
			
			SharedPreferences settings = getSharedPreferences("Account", Context.MODE_PRIVATE);
			// This update runs whether or not the fetch succeeded. For a stored "5;12;7" and id
			// 12, badge becomes "5;7;" and is trimmed to "5;7", and the count drops by one. An
			// empty stored string splits to [""], which builds ";" and trims to "".
			String badgetValues[] = settings.getString("badgeNotiId", "").split(";");
			String badge = "";
			for(String value: badgetValues){
				if(value.equals(String.valueOf(id))){
					
					int badgeStore = settings.getInt("badgeCount", 0);
					
					// Keeps the badge from going below zero when the stored count is already 0.
					if((badgeStore - 1) >= 0){
						Common.setBadge(getApplicationContext(), badgeStore - 1);
					}else{
						Common.setBadge(getApplicationContext(), 0);
					}
					
				}else{
					
					badge+=value+";";
				}
				
			}
			if(!TextUtils.isEmpty(badge)){
				badge = badge.substring(0, badge.length() - 1);
			}
		    SharedPreferences.Editor editor = settings.edit();
			editor.putString("badgeNotiId", badge);
		    editor.commit();
			
			
			progessDialog.dismiss();

			if (result) {
				layoutContent.setVisibility(View.VISIBLE);
				layoutRefresh.setVisibility(View.GONE);
				try {
					// A null date shows as empty. If parsing fails, the raw server string is shown
					// instead.
					tvTitle.setText(item.CreateDate == null ? "" : getDate(item.CreateDate));
				} catch (ParseException e) {
					tvTitle.setText(item.CreateDate == null ? "" : item.CreateDate);
				}
				// The action bar title is replaced by the notification title.
				lblActionBarTitle.setText(item.Title == null ? "" : item.Title);

				String html = "<html><body>" + item.Desciption + "</body></html>";
				String mime = "text/html";
				String encoding = "utf-8";

				wvBody.getSettings().setJavaScriptEnabled(true);

				// The null base URL means relative links in the body have no base to resolve
				// against.
				wvBody.loadDataWithBaseURL(null, html, mime, encoding, null);
			} else {
				// Putting the constant first avoids a NullPointerException when json was never
				// assigned because sendRequest threw.
				if (API.RESULT_SERVER_ERROR.equals(json)) {
					String functionName = "api/system/EvenNotificationGetByID";
					String className = "NotificationDetailActivity";
					new APIErrorReportTask(NotificationDetailActivity.this, parameters).execute(functionName, className);
				}
				// This toast appears for every failure, reported or not.
				ToastManager.showToastMessage(NotificationDetailActivity.this, getResources().getString(R.string.server_error));
			}
		}

		/**
		 * Turns a "yyyy-MM-dd'T'HH:mm:ss" value into "dd-MM-yyyy" and drops the time. Input that
		 * cannot be parsed raises ParseException, which onPostExecute catches.
		 */
		public String getDate(String date) throws ParseException {
			SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			Date datetime = inFormat.parse(date);
			SimpleDateFormat outFormat = new SimpleDateFormat("dd-MM-yyyy");
			return outFormat.format(datetime);
		}

	}
}
