/*
 * Shows the tips of one category and opens TipsDetailActivity for the tip that is tapped. The
 * category's id and name arrive in the Intent as "ID" and "Name". onCreate sets up the list,
 * adapter and title bar, and onResume calls loadData, so the tips are fetched again each time the
 * screen returns. loadData checks the connection and shows a progress dialog only while the list
 * is empty. It then runs TaskgetTips, which sends TopicCategoryId, parses the reply with Gson and
 * refills the adapter's list on the main thread. The isTaskcompleted flag is shared with a
 * 20-second timer that cancels the task and closes the dialog if no result has arrived.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.api.Tips;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.TipsListAdapter;

public class TipsActivity extends ActionBarActivity {
	TipsListAdapter adapter;
	ArrayList<Tips> data;
	ListView list_tips;
	int id;
	private boolean isTaskcompleted;
	private ProgressDialog progessDialog;
	TextView lblActionBarTitle, lblStatus;
	ImageView imgBack;
	String categoryName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acivity_tips);

		list_tips = (ListView) findViewById(R.id.tips_list);
		data = new ArrayList<>();
		adapter = new TipsListAdapter(this, R.layout.tips_row_layout, data);
		list_tips.setAdapter(adapter);

		// getIntExtra returns 0 when the "ID" extra is absent, and that 0 is then sent as the
		// category id.
		id = getIntent().getIntExtra("ID", 0);
		// Upper-cased once here; the same text serves as the screen title and is also passed to
		// the detail screen.
		categoryName = getIntent().getStringExtra("Name").toUpperCase();
		// Must run after categoryName is set, because initActionBar writes it into the title
		// label.
		initActionBar();
		list_tips.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(TipsActivity.this, TipsDetailActivity.class);
				// position indexes data, the list the adapter holds. The detail screen receives
				// the tip's id together with the upper-cased category name.
				intent.putExtra("ID", data.get(position).getId());
				intent.putExtra("Name", categoryName);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; for example, returning from a detail screen fetches the tips
		// again.
		loadData();
	}

	public void loadData() {
		if (ConnectionChecker.isInternetConnected(this)) {
			TaskgetTips task = new TaskgetTips();
			// The dialog is shown only when the list is empty; on later resumes the current tips
			// stay visible while they refresh.
			if (data.isEmpty()) {
				showProgressDialog(task);
			}
			task.execute();
		} else {
			ToastManager.showToastMessage(this, getString(R.string.no_connection));
		}

	}

	public void showProgressDialog(final AsyncTask<Void, Void, Boolean> task) {
		// Reset before the timer is posted, so the timer sees false until onPostExecute sets it to
		// true.
		isTaskcompleted = false;
		progessDialog = new ProgressDialog(this);
		progessDialog.setCancelable(false);
		progessDialog.setMessage(getString(R.string.please_wait));
		progessDialog.show();

		// Give up on the task if it has not finished within 20 seconds
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isTaskcompleted) {
					task.cancel(true);
					progessDialog.dismiss();
				}
			}
		}, 20000);
	}

	class TaskgetTips extends AsyncTask<Void, Void, Boolean> {
		ArrayList<Tips> list = new ArrayList<>();
		Tips item;
		String json;
		HashMap<String, String> parameters;

		@Override
		protected Boolean doInBackground(Void... arg0) {
			parameters = new HashMap<>();
			// The category id is sent as a string; for example, id 5 is sent as "5".
			parameters.put("TopicCategoryId", String.valueOf(id));
			json = API.sendRequest("/api/Topic/TopicGetByCategoryID", parameters);
			Type collectionType = new TypeToken<List<Tips>>() {
			}.getType();
			// "-2", "-3" and "-4" are error codes from the API
			if (json.equals(API.RESULT_REQUEST_ERROR) || json.equals(API.RESULT_NO_AUTHENTICATION) || json.equals(API.RESULT_SERVER_ERROR)) {
				return false;

			} else {
				// Any reply other than the three error codes is parsed as a JSON list of tips.
				list = new Gson().fromJson(json, collectionType);
				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			isTaskcompleted = true;
			progessDialog.dismiss();
			if (result) {
				// The adapter's own list is cleared and refilled here on the main thread, where
				// the adapter is notified.
				data.clear();
				for (int i = 0; i < list.size(); i++) {
					item = list.get(i);
					data.add(item);
				}
				adapter.setListData(data);
				adapter.notifyDataSetChanged();
			} else {
				// Only a server error is sent to APIErrorReportTask, together with the request
				// parameters; other errors only show the toast.
				if (json.equals(API.RESULT_SERVER_ERROR)) {
					String functionName = "/api/Topic/TopicGetByCategoryID";
					String className = "TipsFragment";
					new APIErrorReportTask(TipsActivity.this, parameters).execute(functionName, className);
				}
				ToastManager.showToastMessage(TipsActivity.this, getResources().getString(R.string.server_error));
			}
		}
	}

	public void initActionBar() {
		getSupportActionBar().hide();
		lblActionBarTitle = (TextView) findViewById(R.id.lblActionBarTitle);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		lblActionBarTitle.setText(categoryName);
	}
}
