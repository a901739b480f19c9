/*
 * Shows one employee's details, fetched by the ID passed in the launching intent. loadData starts
 * a TaskgetEmployee, which on a worker thread requests the employee, decodes the first picture
 * into a square thumbnail, and then requests the rating reviews into the shared data list; its
 * onPostExecute fills the views and builds one row per review. showProgressDialog arms a 20-second
 * watchdog that cancels an unfinished load and swaps the content for a refresh layout, whose
 * button calls loadData again. Tapping the photo runs LoadZoomImageTask, which decodes the same
 * picture at full size for a zoom dialog.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.api.Employee;
import vn.belvelin.android.viecnha.api.EmployeeRating;
import vn.belvelin.android.viecnha.customwidget.CustomButton;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.Base64Utils;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.EmployeeRatingAdapter;
import vn.belvelin.android.viecnha.utils.ImageUrl;
import vn.belvelin.android.viecnha.utils.LocalizeManager;

public class EmployeeDetailActivity extends ActionBarActivity {
	TextView lblActionBarTitle, lblAge, lblFullName, lblPhone, lblCMND,
			lblDecription;
	LinearLayout layoutPhonenumber, layoutAge, layoutGender, layoutIndentycard,
			layoutDecription;
	ImageView imgBack, imgEmployee, imgEmployeeDefault;
	Intent intent;
	String id;
	int IDEmployee;
	RatingBar rating;
	Employee employee;
	/**
	 * Thumbnail produced by the background load, shown in imgEmployee and recycled in onDestroy.
	 */
	Bitmap bitmap;
	private ProgressDialog progessDialog;
	/**
	 * Last load started, kept so onDestroy can cancel it.
	 */
	private TaskgetEmployee task;
	/**
	 * Set false when a load starts and true in onPostExecute; the watchdog posted by
	 * showProgressDialog reads it to decide whether to time out.
	 */
	private boolean isTaskcompleted;

	EmployeeRatingAdapter adapter;
	/**
	 * Review list shared between the background load, which refills it, and onPostExecute, which
	 * renders it.
	 */
	public ArrayList<EmployeeRating> data;
	LinearLayout layout_rating_list;
	private LinearLayout layoutRefresh;
	private ScrollView layoutContent;
	private CustomButton btnRefresh;
    Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LocalizeManager.setLocale(this);
		super.onCreate(savedInstanceState);
		employee = new Employee();
		setContentView(R.layout.activity_employee_detail);
		initActionBar();
		layoutContent = (ScrollView) findViewById(R.id.layout_content);
		layoutRefresh = (LinearLayout) findViewById(R.id.layout_refresh);

		layout_rating_list = (LinearLayout) findViewById(R.id.layout_rating_list);
		data = new ArrayList<>();
		adapter = new EmployeeRatingAdapter(this, R.layout.employee_rating_row,
				data);
		rating = (RatingBar) findViewById(R.id.ratingBar1);
		imgEmployeeDefault = (ImageView) findViewById(R.id.imgEmployeeDefault);
		imgEmployee = (ImageView) findViewById(R.id.imgEmployee);
		lblFullName = (TextView) findViewById(R.id.lblFullName);
		lblAge = (TextView) findViewById(R.id.lblAge);
		lblCMND = (TextView) findViewById(R.id.lblCMND);
		lblDecription = (TextView) findViewById(R.id.lblDecription);
		lblPhone = (TextView) findViewById(R.id.lblPhone);
		layoutPhonenumber = (LinearLayout) findViewById(R.id.layoutPhone);
		layoutAge = (LinearLayout) findViewById(R.id.layoutAge);
		layoutGender = (LinearLayout) findViewById(R.id.layoutGender);
		layoutIndentycard = (LinearLayout) findViewById(R.id.layoutIndentycard);
		layoutDecription = (LinearLayout) findViewById(R.id.layoutDecription);

		intent = getIntent();
		// The launching intent must carry an "ID" extra; without any extras getExtras returns null
		// and this line throws.
		id = intent.getExtras().getString("ID");
		btnRefresh = (CustomButton)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		// The first load starts as soon as the views are bound, and the refresh button repeats the
		// same call.
		loadData();
		imgEmployee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The full-size picture is decoded again on each tap; only the thumbnail is kept
				// from the load.
				new LoadZoomImageTask().execute(0);
			}
		});
	}

	public void initActionBar() {
		// The system action bar is hidden, and the layout's own title text and back image take its
		// place.
		getSupportActionBar().hide();
		lblActionBarTitle = (TextView) findViewById(R.id.lblActionBarTitle);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lblActionBarTitle.setText(getString(R.string.title_employee_detail));
	}

	class TaskgetEmployee extends
			android.os.AsyncTask<String, Void, Boolean> {
		String apiPath;
		List<EmployeeRating> empRatingList;
		String json;
		HashMap<String, String> parameter;

		@Override
		protected Boolean doInBackground(String... arg0) {
			parameter = new HashMap<>();
			// The only argument is the employee ID from the intent, sent as "Id" here and as
			// "EmployeeId" for the ratings request.
			parameter.put("Id", arg0[0]);
			apiPath = "api/Customer/EmployeeGetById";
			json = API.sendRequest(apiPath, parameter);
			Log.e("GET_EMPLOYEE", json);
			// Any reply other than these two failure markers is parsed as employee JSON.
			if (!json.equals(API.RESULT_NO_AUTHENTICATION) && !json.equals(API.RESULT_SERVER_ERROR)) {
				employee = new Gson().fromJson(json, Employee.class);
				if (employee != null) {
					// Only the first picture is used; with no pictures the bitmap is not set here.
					if (employee.getListPictures().size() != 0) {
						String imageUrl = employee.getListPictures().get(0)
								.getImgData();
						// The thumbnail side is two fifths of the screen width in integer math,
						// e.g. a width of 1080 gives 2160 / 5 = 432 pixels.
						int imageSize = MainActivity.SCREEN_WITDH * 2 / 5;
						Bitmap b = Base64Utils.decodeBase64(imageUrl,
								imageSize, imageSize);
						if (b != null) {
							bitmap = Bitmap.createScaledBitmap(b, imageSize,
									imageSize, false);
							// The decoded bitmap is recycled once its scaled copy exists, so only
							// one thumbnail stays in memory; at the target size it is the copy.
							if (bitmap != b)
								b.recycle();
						}
					}
				} else {
					return false;
				}
				// The map is reused for the second request, so from here it holds only EmployeeId,
				// and an error report sends the parameters of whichever request ran last.
				parameter.clear();
				parameter.put("EmployeeId", arg0[0]);
				apiPath = "api/Customer/EmployeeRatingReview";
				json = API.sendRequest(apiPath, parameter);
				Log.e("GET_EMPLOYEE_RATING", json);
				// The ratings reply is checked against a different pair of failure markers than
				// the employee reply.
				if (!json.equals(API.RESULT_SERVER_ERROR) && !json.equals(API.RESULT_UPDATE_FAIL)) {
					Type collectionType = new TypeToken<List<EmployeeRating>>() {
					}.getType();
					empRatingList = new Gson()
							.fromJson(json, collectionType);
					// The list is cleared before refilling so that a refresh replaces the reviews
					// instead of appending; a null parse result fails the whole load even though
					// the employee was read.
					data.clear();
					if (empRatingList != null) {
						for (int i = 0; i < empRatingList.size(); i++) {
							EmployeeRating item = empRatingList.get(i);
							data.add(item);
						}
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Completion is marked before anything else, so a watchdog firing later leaves the
			// screen alone.
			isTaskcompleted = true;
			if (progessDialog != null) {
				progessDialog.dismiss();
			}
			if (result) {
				if (bitmap != null) {
					imgEmployee.setImageBitmap(bitmap);
					imgEmployee.setVisibility(View.VISIBLE);
				} else {
					imgEmployeeDefault
							.setImageResource(R.drawable.employ);
					imgEmployeeDefault.setVisibility(View.VISIBLE);
				}
				// Age is always shown, while the identity card, description and phone rows are
				// revealed only for non-empty values.
				int age = employee.getAge();
				lblAge.setText(String.valueOf(age));
				layoutAge.setVisibility(View.VISIBLE);

				if (!employee.getIdentityCard().equals("")) {
					layoutIndentycard.setVisibility(View.VISIBLE);
					lblCMND.setText(encodeIDNumber(employee.getIdentityCard()));
				}
				if (!employee.getDescription().equals("")) {
					layoutDecription.setVisibility(View.VISIBLE);
					// The description is rendered as HTML markup.
					lblDecription.setText(Html.fromHtml(employee
							.getDescription()));
				}
				if (!employee.getPhone().equals("")) {
					layoutPhonenumber.setVisibility(View.VISIBLE);
					lblPhone.setText(employee.getPhone());
				}
				lblFullName.setText(employee.getFullName().trim());
				rating.setRating(employee.getRatingAverage());
				rating.setIsIndicator(true);
				adapter.setListData(data);
				// Rows are inflated through the adapter into a plain LinearLayout inside the
				// scroll view, and old rows are removed first so a refresh does not duplicate
				// them.
				layout_rating_list.removeAllViews();
				for (int i = 0; i < data.size(); i++) {
					View v = adapter.getView(i, null, null);
					layout_rating_list.addView(v);
				}
				layoutContent.setVisibility(View.VISIBLE);
				layoutRefresh.setVisibility(View.GONE);
			} else {
				// Only a server error is reported, under the path of the request that ran last,
				// but every failure shows the same toast.
				if (json.equals(API.RESULT_SERVER_ERROR)) {
					String functionName = apiPath;
					String className = "EmployeeDetailActivity";
					new APIErrorReportTask(EmployeeDetailActivity.this, parameter).execute(functionName, className);
				}
				ToastManager.showToastMessage(EmployeeDetailActivity.this,
						getResources().getString(R.string.server_error));
			}
		}
	}

	/**
	 * Without a connection no task starts and only a toast is shown.
	 */
	public void loadData() {
		if (ConnectionChecker.isInternetConnected(this)) {
			task = new TaskgetEmployee();
			showProgressDialog(task);
			task.execute(id);
		} else {
			ToastManager.showToastMessage(this, getString(R.string.no_connection));
		}
	}

	/**
	 * Reformats a timestamp from year-month-day 'T' hour:minute:second into day-month-year
	 * hour:minute, dropping the seconds; input not matching the first pattern throws
	 * ParseException.
	 */
	public String getDate(String date) throws ParseException {
		SimpleDateFormat inFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		Date datetime = inFormat.parse(date);
		SimpleDateFormat outFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		return outFormat.format(datetime);
	}

	/**
	 * A new non-cancelable dialog and Handler are created for every call, so each load has its own
	 * watchdog.
	 */
	public void showProgressDialog(final AsyncTask<String, Void, Boolean> task) {
		isTaskcompleted = false;
		progessDialog = new ProgressDialog(this);
		progessDialog.setCancelable(false);
		progessDialog.setMessage(getString(R.string.please_wait));
		progessDialog.show();
        handler = new Handler();
        // After 20000 ms, if the task has not reached onPostExecute, it is cancelled and the
        // refresh layout replaces the content.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isTaskcompleted) {
                    task.cancel(true);
                    progessDialog.dismiss();
					layoutContent.setVisibility(View.GONE);
					layoutRefresh.setVisibility(View.VISIBLE);
                }
            }
        }, 20000L);
	}

	/**
	 * Masks an identity number after dropping dashes and keeps only the last four characters, e.g.
	 * "123-456-789" becomes "123456789", subLength is 5, and the result is "*****6789"; with four
	 * or fewer characters subLength is zero or negative and nothing is masked.
	 */
	public String encodeIDNumber(String s) {
		String st = s.replace("-", "");
		int subLength = st.length() - 4;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < st.length(); i++) {
			if (i < subLength) {
				sb.append("*");
			} else {
				sb.append(st.charAt(i));
			}
		}
		return sb.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the thumbnail's pixel memory and removes the pending watchdog so it cannot run
		// after the activity is gone.
		if (bitmap != null)
			bitmap.recycle();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        // A load still running is dropped with its dialog.
        if (task != null)
            task.cancel(true);
        if (progessDialog != null)
            progessDialog.dismiss();
	}

	/**
	 * Decodes the first picture at full size for the zoom dialog; any exception, including one
	 * from an employee with no pictures, turns into a false result and a load_image_error toast.
	 */
	class LoadZoomImageTask extends AsyncTask<Integer, Void, Boolean> {

		/**
		 * Shadows the activity's thumbnail field; this one holds the full-size image handed to the
		 * dialog.
		 */
		Bitmap bitmap = null;

		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				String ImgUrl = employee.getListPictures().get(0).getImgData();
				byte baseUrl[] = Base64Utils.decodeBase64ToBytes(ImgUrl);
				bitmap = BitmapFactory.decodeByteArray(baseUrl, 0,
						baseUrl.length);
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				ZoomImageDialogFragment dialog = new ZoomImageDialogFragment(
						bitmap);
				dialog.setCancelable(true);
				dialog.show(getSupportFragmentManager(), "IMAGE");
			} else {
				ToastManager.showToastMessage(EmployeeDetailActivity.this,
						getString(R.string.load_image_error));
			}
		}
	}
}
