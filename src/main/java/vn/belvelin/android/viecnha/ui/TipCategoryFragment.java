/*
 * Fetches the list of tip categories from the server and shows it in a list; tapping a row opens
 * TipsActivity with that category's id and name. onCreateView builds the view, adapter and data
 * list only once, then calls loadData every time. loadData checks the connection and shows a
 * progress dialog only while the list is empty. It then runs TaskGetTipsCategory, which sends the
 * request, parses the JSON reply with Gson and refills the adapter's list on the main thread. The
 * isTaskcompleted flag is shared with a 20-second timer, which cancels the task and closes the
 * dialog if no result has arrived.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.api.CategoryTips;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.TipsCategoryAdapter;

public class TipCategoryFragment extends Fragment {
	TipsCategoryAdapter adapter;
	ArrayList<CategoryTips> data;
	ListView list_tips;
	private View rootView;
	private ProgressDialog progessDialog;
	private boolean isTaskcompleted;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// rootView is kept in a field, so when the fragment's view is created again, the same
		// view, adapter and data list are reused rather than rebuilt.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_tips_category, container, false);

			list_tips = (ListView) rootView.findViewById(R.id.list_category);

			data = new ArrayList<>();
			adapter = new TipsCategoryAdapter(getActivity(), R.layout.row_tips_category, data);
			list_tips.setAdapter(adapter);
			list_tips.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					Intent intent = new Intent(getActivity(), TipsActivity.class);
					// position indexes data directly, because data is the same list the adapter
					// displays.
					CategoryTips item = data.get(position);
					intent.putExtra("ID", item.getId());
					intent.putExtra("Name", item.getName());
					getActivity().startActivity(intent);
				}
			});

		}
		// Called on every onCreateView, even when the cached view is reused, so the categories are
		// fetched again each time.
		loadData();
		return rootView;
	}

	public void loadData() {
		if (ConnectionChecker.isInternetConnected(getActivity())) {
			TaskGetTipsCategory task = new TaskGetTipsCategory();
			// The blocking dialog appears only on the first load; later loads refresh behind the
			// list that is already shown.
			if (data.isEmpty()) {
				showProgressDialog(task);
			}
			task.execute();
		} else {
			ToastManager.showToastMessage(getActivity(), getString(R.string.no_connection));
		}

	}

	public void showProgressDialog(final AsyncTask<Void, Void, Boolean> task) {
		// Reset before the timer is posted, so the timer sees false until onPostExecute sets it to
		// true.
		isTaskcompleted = false;
		progessDialog = new ProgressDialog(getActivity());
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

	class TaskGetTipsCategory extends AsyncTask<Void, Void, Boolean> {
		ArrayList<CategoryTips> list = new ArrayList<>();
		CategoryTips item;
		String json;
		HashMap<String, String> parameters;

		@Override
		protected Boolean doInBackground(Void... arg0) {
			parameters = new HashMap<>();
			// The category request sends no parameters; the empty map is kept in a field so the
			// error report can pass it on.
			json = API.sendRequest("/api/Topic/TopicCategoryGet", parameters);

			Type collectionType = new TypeToken<ArrayList<CategoryTips>>() {
			}.getType();
			// "-2", "-3" and "-4" are error codes from the API
			if (json.equals(API.RESULT_REQUEST_ERROR) || json.equals(API.RESULT_NO_AUTHENTICATION) || json.equals(API.RESULT_SERVER_ERROR)) {
				return false;

			} else {
				// Any reply other than the three error codes is parsed as a JSON array of
				// categories.
				list = new Gson().fromJson(json, collectionType);
				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			isTaskcompleted = true;
			progessDialog.dismiss();
			if (result) {
				// data is the list the adapter holds; it is cleared and refilled here on the UI
				// thread, where the adapter is notified.
				data.clear();
				for (int i = 0; i < list.size(); i++) {
					item = list.get(i);
					data.add(item);
				}
				adapter.setListData(data);
				adapter.notifyDataSetChanged();
			} else {
				// Only a server error is sent to APIErrorReportTask; request and authentication
				// errors just show the toast.
				if (json.equals(API.RESULT_SERVER_ERROR)) {
					String functionName = "/api/Topic/TopicCategoryGet";
					String className = "TipsCategoryFragment";
					new APIErrorReportTask(getActivity(), parameters).execute(functionName, className);
				}
				ToastManager.showToastMessage(getActivity(), getResources().getString(R.string.server_error));
			}
		}
	}

}
