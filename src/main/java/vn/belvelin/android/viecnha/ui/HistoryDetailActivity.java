/*
 * Shows one order's details and lets the customer act on it: cancel, mark done, reopen, rate the
 * cleaner, call the hotline or the cleaner, and zoom attached pictures. Each resume runs
 * LoadHistoryTask, which fetches the order named by the "NoId" extra, parses it into the shared
 * detail field, and then in onPostExecute fills the status, buttons, cleaner rows, schedule,
 * prices and thumbnails. Action buttons pass through DoubleClickChecker, and the confirm dialog
 * ends in ok(), which starts UpdateStatusTask from the local orderStatus. RatingTask,
 * UpdateStatusTask and the first LoadHistoryTask are paired with showProgressDialog. Each of them
 * sets the shared isTaskcompleted flag when it finishes, so that showProgressDialog's timeout only
 * swaps to the refresh screen if the task is still running.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.Base64Utils;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.DoubleClickChecker;
import vn.belvelin.android.viecnha.utils.HistoryDetail;
import vn.belvelin.android.viecnha.utils.ImageUrl;
import vn.belvelin.android.viecnha.utils.LocalizeManager;
import vn.belvelin.android.viecnha.utils.PriceUtils;

/**
 * Host activity for the order detail screen; it implements DialogFragmentCallback so the
 * confirmation dialog can report back through ok().
 */
public class HistoryDetailActivity extends ActionBarActivity implements
		DialogFragmentCallback {
	/**
	 * Parsed order, written by LoadHistoryTask on its background thread; it is null until the
	 * first load succeeds, and the action handlers read it.
	 */
	HistoryDetail detail;
	TextView lblActionBarTitle;
	ImageView imgBack;
	TextView lblDate, lblTime, lblStatus, lblPrice, lblPromoPrice,
			lblRepairPrice, lblTotalPrice, lblDetail, lblDecription,
			lblCustommerName, lblAdress, lblPhoneNumber, lblTransactionID,lblTitileEmployeeName,lblserviceName,
			lblImageUrl;
	Button btnCancel, btnRating, btnDone;
	LinearLayout tvCallHotline, tvCallProvider,layoutNote;
	ImageView imgAttached1,imgAttached2,imgAttached3;
	Intent intent;
	/**
	 * One scaled thumbnail per picture in the order, indexed like getListPictures(); these are
	 * recycled in onDestroy.
	 */
	Bitmap[] bitmapList;
	/**
	 * Order number taken from the intent; -1 when the extra is missing, which makes
	 * LoadHistoryTask fail and the screen close.
	 */
	int orderID;
	/**
	 * Local copy of the order's status ID, set on each load and advanced by UpdateStatusTask after
	 * a successful change; ok() and UpdateStatusTask both branch on it.
	 */
	int orderStatus;
	/**
	 * Kept as a field so RatingTask can dismiss the dialog after a successful rating.
	 */
	Dialog dialogRating;
	private ProgressDialog progessDialog;
	private Button btnRefresh;
	/**
	 * Shared completion flag: showProgressDialog clears it and every String-parameter task sets it
	 * in onPostExecute.
	 */
	private boolean isTaskcompleted;
	View layoutAttachedImage;
	LinearLayout layoutEmloyee,layoutCircle;
	private LinearLayout layoutContent,layoutRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Runs before super.onCreate and setContentView, so whatever locale it applies is already
		// in place when the layout and strings are loaded.
		LocalizeManager.setLocale(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_history_detail);
		initActionBar();
		// -1 is the sentinel checked in LoadHistoryTask.doInBackground.
		orderID = getIntent().getIntExtra("NoId", -1);
		layoutContent = (LinearLayout)findViewById(R.id.layout_content);
		layoutRefresh = (LinearLayout)findViewById(R.id.layout_refresh);
		lblDate = (TextView) findViewById(R.id.lblTransactionDate);
		lblTime = (TextView) findViewById(R.id.lblTransactionTime);
		lblStatus = (TextView) findViewById(R.id.lblStatus);
		lblPrice = (TextView) findViewById(R.id.lblTransactionPrice);
		lblTotalPrice = (TextView) findViewById(R.id.lblTransactionTotalPrice);
		lblPromoPrice = (TextView) findViewById(R.id.lblTransactionPromoPrice);
		lblRepairPrice = (TextView) findViewById(R.id.lblTransactionRepairPrice);
		lblDetail = (TextView) findViewById(R.id.lblTransactionDetail);
		lblDecription = (TextView) findViewById(R.id.lblTransactionNote);
		layoutNote = (LinearLayout)findViewById(R.id.layout_transactionNote);
		lblCustommerName = (TextView) findViewById(R.id.lblTransactionCustomerName);
		lblPhoneNumber = (TextView) findViewById(R.id.lblTransactionPhone);
		lblAdress = (TextView) findViewById(R.id.lblTransactionAddress);
		lblserviceName = (TextView) findViewById(R.id.lblServiceName);
		btnCancel = (Button) findViewById(R.id.btnTransactionCancel);
		btnRating = (Button) findViewById(R.id.btnTransactionRating);
		btnDone = (Button) findViewById(R.id.btnTransactionDone);
		tvCallHotline = (LinearLayout) findViewById(R.id.layoutHotline);
		tvCallProvider = (LinearLayout) findViewById(R.id.layoutProvider);
		lblTitileEmployeeName = (TextView)findViewById(R.id.lblTitleEmployeeName);
		lblTransactionID =(TextView)findViewById(R.id.lblTransactionID); 
		lblImageUrl = (TextView)findViewById(R.id.lblTitleimageUrl);
		layoutAttachedImage = findViewById(R.id.layout_attachedImage);
		layoutEmloyee =(LinearLayout)findViewById(R.id.layoutEmployee);
		layoutCircle = (LinearLayout)findViewById(R.id.layout_circle_history_detal);

		imgAttached1 = (ImageView)findViewById(R.id.imgAttached1);
		imgAttached2 = (ImageView)findViewById(R.id.imgAttached2);
		imgAttached3 = (ImageView)findViewById(R.id.imgAttached3);

		// Each thumbnail passes its index into detail.getListPictures(); indexes 0, 1 and 2 match
		// the order in which onPostExecute fills imgAttached1 to imgAttached3.
		imgAttached1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new LoadZoomImageTask().execute(0);

			}
		});
		imgAttached2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new LoadZoomImageTask().execute(1);

			}
		});
		imgAttached3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new LoadZoomImageTask().execute(2);

			}
		});

		tvCallHotline.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				callService(MainActivity.HOTLINE);
			}
		});
		tvCallProvider.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials the first cleaner's phone; onPostExecute hides this row when the cleaner
				// list is null or empty, or when that phone is empty.
				callService(detail.ListCleaner.get(0).Phone);
			}
		});

	}

	public void initActionBar() {

		// The system action bar is hidden and the layout's own title bar views take its place.
		getSupportActionBar().hide();

		lblActionBarTitle = (TextView) findViewById(R.id.lblActionBarTitle);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		lblActionBarTitle.setText(getString(R.string.title_history_detail));

	}

	/**
	 * Only the thumbnails are recycled here; the full-size bitmap made by LoadZoomImageTask is
	 * handed to the zoom dialog and is not in this array.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmapList != null) {
			for (int i = 0; i < bitmapList.length; i++) {
				if (bitmapList[i] != null) {
					bitmapList[i].recycle();
				}
			}
		}
	}

	/**
	 * Turns "HH:mm" into a 12-hour string with a " CH" suffix when the hour is 12 or more and "
	 * SA" otherwise. For example, "14:05" gives hour 14, which becomes 2 with the PM flag, so the
	 * result is "2:05 CH"; "09:30" gives "9:30 SA". Minutes under 10 get a leading zero.
	 */
	public String convertTime(String time) {
		StringBuilder sb = new StringBuilder();
		boolean isPMTime = false;
		String[] times = time.split(":");
		int hour = Integer.valueOf(times[0]);
		int minute = Integer.valueOf(times[1]);
		if (hour >= 12) {
			isPMTime = true;
		}
		if (hour > 12) {
			hour -= 12;
		}
		sb.append(hour);
		sb.append(":");
		if (minute < 10) {
			sb.append("0" + minute);
		} else {
			sb.append(minute);
		}
		if (isPMTime) {
			sb.append(" CH");
		} else {
			sb.append(" SA");
		}
		return sb.toString();
	}

	/**
	 * Layout click handler; the double-click guard keeps a fast double tap from opening two rating
	 * dialogs.
	 */
	public void rateTransaction(View v) {
		if (!DoubleClickChecker.isDoubleClick()) {
			showRatingDialog();
		}
	}

	/**
	 * Cancel and done share the same confirm dialog and only the message differs; ok() picks the
	 * new status from orderStatus, not from which button was pressed.
	 */
	public void cancelTransaction(View v) {
		if (!DoubleClickChecker.isDoubleClick()) {
			showConfirmDialog(getString(R.string.cancel_service_title));
		}
	}

	public void doneTransaction(View v) {
		if (!DoubleClickChecker.isDoubleClick()) {
			showConfirmDialog(getString(R.string.transaction_done_confirm));
		}
	}

	/**
	 * Requests status 7 for the order. UpdateStatusTask changes the on-screen state only when
	 * orderStatus is 4 at the time the result arrives.
	 */
	public void reopenTransaction(View v) {
		if (!DoubleClickChecker.isDoubleClick()) {
			if (ConnectionChecker.isInternetConnected(this)) {
				UpdateStatusTask task = new UpdateStatusTask();
				showProgressDialog(task);
				task.execute(String.valueOf(detail.getNo()),
						String.valueOf(7));
			} else {
				ErrorDialogFragment dialog = ErrorDialogFragment
						.newInstaint(getString(R.string.no_connection));
				dialog.setCancelable(true);
				dialog.show(getSupportFragmentManager(), "ERROR");
			}
		}

	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call.
	 * ActivityNotFoundException means no app handles the tel: URI, and a toast is shown instead.
	 */
	public void callService(String telNumber) {
		try {
			Intent i = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + telNumber));
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			ToastManager.showToastMessage(this,
					getString(R.string.no_phone_dial));
		}

	}

	/**
	 * Reloading on every resume refreshes the order after returning from the dialer or the
	 * employee screen.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		loadData();
	}

	public void loadData() {
		if (ConnectionChecker.isInternetConnected(this)) {
			LoadHistoryTask task = new LoadHistoryTask();
			// Only the first load shows the blocking progress dialog and its timeout; later
			// reloads update the views quietly.
			if(detail==null){
			showProgressDialog(task);}
			task.execute();
		} else {
			ToastManager.showToastMessage(this,
					getString(R.string.no_connection));
		}
	}

	/**
	 * Reformats a "yyyy-MM-dd'T'HH:mm:ss" timestamp as "dd/MM/yyyy HH:mm". Callers split the
	 * result on its single space to get the date part and the time part, and a malformed input
	 * throws ParseException.
	 */
	public String getDate(String date) throws ParseException {
		SimpleDateFormat inFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		Date datetime = inFormat.parse(date);
		SimpleDateFormat outFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		return outFormat.format(datetime);

	}

	/**
	 * A new Dialog is built on each call and replaces dialogRating, so RatingTask always dismisses
	 * the most recently opened one.
	 */
	public void showRatingDialog() {
		dialogRating = new Dialog(this);

		dialogRating.setTitle(getString(R.string.rating_service_title));
		View dialogView = getLayoutInflater().inflate(
				R.layout.dialog_rating_employee, null);
		dialogRating.setContentView(dialogView);
		final EditText txtComment = (EditText) dialogView
				.findViewById(R.id.txtComment);
		final RatingBar ratingBar = (RatingBar) dialogView
				.findViewById(R.id.ratingBar);
		Button btncancelrating = (Button) dialogView
				.findViewById(R.id.btncancelRating);
		Button btnSend = (Button) dialogView.findViewById(R.id.btnSendRating);
		btncancelrating.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogRating.dismiss();
				// Cancelling makes the rating button visible again so the user can reopen the
				// dialog later.
				btnRating.setVisibility(View.VISIBLE);

			}
		});
		btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RatingTask ratingtask;
				ratingtask = new RatingTask();

				// The bar's float value is rounded to a whole point, for example 2.5 becomes 3; a
				// result of 0 is rejected with a toast and nothing is sent.
				int rating = Math.round(ratingBar.getRating());
				if (ConnectionChecker.isInternetConnected(HistoryDetailActivity.this)) {
					if (rating == 0){
						ToastManager.showToastMessage(HistoryDetailActivity.this,
								getResources().getString(R.string.invalid_rating));
					}
					
					else if (detail.ListCleaner.size()!= 0){
						ratingtask.execute(String.valueOf(detail.ListCleaner.get(0).Id),
								String.valueOf(detail.getCustomerID()),
								String.valueOf(detail.getID()), String.valueOf(rating),
								txtComment.getText().toString());
						showProgressDialog(ratingtask);
					}
				} else {
					ErrorDialogFragment dialog = ErrorDialogFragment
							.newInstaint(getString(R.string.no_connection));
					dialog.setCancelable(true);
					dialog.show(getSupportFragmentManager(), "ERROR");
				}
			}
		});

		dialogRating.show();
	}

	/**
	 * Shows a cancelable confirmation under the "CONFIRMATION" tag.
	 */
	public void showConfirmDialog(String message) {
		ConfirmDialogFragment errorDialog = ConfirmDialogFragment
				.newInstaint(message);
		errorDialog.setCancelable(true);
		errorDialog.show(getSupportFragmentManager(), "CONFIRMATION");
	}

	/*
	 * Confirmed in the dialog: a waiting order (1) is cancelled (5),
	 * an order in progress (3) is marked done (4).
	 */

	@Override
	public void ok() {

		// Any other orderStatus, for example 4, sends nothing even when connected.
		if (ConnectionChecker.isInternetConnected(this)) {
			if (orderStatus == 1) {
				UpdateStatusTask task = new UpdateStatusTask();
				showProgressDialog(task);
				task.execute(String.valueOf(detail.getNo()),
						String.valueOf(5));
			} else if(orderStatus==3){
				UpdateStatusTask task = new UpdateStatusTask();
				showProgressDialog(task);	
				task.execute(String.valueOf(detail.getNo()),
						String.valueOf(4));
			}
		} else {
			ErrorDialogFragment dialog = ErrorDialogFragment
					.newInstaint(getString(R.string.no_connection));
			dialog.setCancelable(true);
			dialog.show(getSupportFragmentManager(), "ERROR");
		}

	}

	/**
	 * Each call builds a new non-cancelable dialog that replaces progessDialog and resets the
	 * shared flag. The Handler is created on the calling UI thread, so the delayed runnable also
	 * runs there and can touch views.
	 */
	public void showProgressDialog(final AsyncTask<String, Void, Boolean> task) {
		isTaskcompleted = false;
		progessDialog = new ProgressDialog(this);
		progessDialog.setCancelable(false);
		progessDialog.setMessage(getString(R.string.please_wait));
		progessDialog.show();
		Handler handler = new Handler();
		// If the task hasn't finished after 20 seconds, cancel it and show the refresh screen
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isTaskcompleted) {
					// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the flag
					// stays false and the dialog has to be dismissed here.
					task.cancel(true);
					progessDialog.dismiss();
					btnRefresh = (Button) findViewById(R.id.btnRefresh);
					btnRefresh.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Retrying goes through loadData, which shows a new progress dialog
							// only while detail is still null.
							loadData();
							
						}
					});
					layoutContent.setVisibility(View.GONE);
					layoutRefresh.setVisibility(View.VISIBLE);

				}

			}
		}, 20000);

	}

	/**
	 * Fetches the order by its number in the background and then builds the whole screen from it
	 * on the UI thread.
	 */
	class LoadHistoryTask extends AsyncTask<String, Void, Boolean> {
		HashMap<String, String> parameter;
		String json;

		@Override
		protected Boolean doInBackground(String... params) {
			if (orderID != -1) {
				parameter = new HashMap<String, String>();
				parameter.put("NoId", String.valueOf(orderID));
				json = API.sendRequest("api/Order/OrderGetByNoID", parameter);
				// An empty response or either error marker counts as failure, and detail is left
				// untouched in that case.
				if (!json.equals("") && !json.equals(API.RESULT_REQUEST_ERROR) && !json.equals(API.RESULT_SERVER_ERROR)) {
					Gson gson = new Gson();
					detail = gson.fromJson(json, HistoryDetail.class);
					return true;
				}
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Marks the task finished before anything else so a pending timeout runnable leaves
			// the screen alone.
			isTaskcompleted = true;
			if (progessDialog != null) {
				progessDialog.dismiss();

			}
			if (result) {
				orderStatus = detail.getStatusID();
				// Status drives the label and buttons: 4 shows rating only when allowed, 3 shows
				// done, 1 shows cancel, and 6, 2, 5 and 7 show no action buttons.
				if (orderStatus == 4) {
					lblStatus.setTextColor(getResources().getColor(R.color.green));
					lblStatus.setText(getString(R.string.status_done));
					if (detail.ListCleaner != null && detail.ListCleaner.size() != 0){
						// Rating is offered only when the first cleaner's Type is not 2 and the
						// order has no point yet (0 or less).
						if(detail.ListCleaner.get(0).Type==2){
							btnRating.setVisibility(View.GONE);
						}
						else{
							if (detail.getPoint() > 0.0) {
								btnRating.setVisibility(View.GONE);
							} else {
								btnRating.setVisibility(View.VISIBLE);
							}
						}
					}

					else {
						btnRating.setVisibility(View.GONE);
					}
					btnCancel.setVisibility(View.GONE);
					btnDone.setVisibility(View.GONE);
				} else if (orderStatus == 3) {
					lblStatus.setTextColor(getResources().getColor(R.color.blue));
					lblStatus.setText(getString(R.string.status_processing));

					btnCancel.setVisibility(View.GONE);
					btnRating.setVisibility(View.GONE);
					btnDone.setVisibility(View.VISIBLE);
				} 
				else if (orderStatus == 1) {
					lblStatus.setTextColor(getResources().getColor(R.color.orange));
					lblStatus.setText(getString(R.string.status_wait));
					btnCancel.setVisibility(View.VISIBLE);
					btnRating.setVisibility(View.GONE);
					btnDone.setVisibility(View.GONE);
				}


				else if (orderStatus == 6) {
					lblStatus.setTextColor(getResources().getColor(
							R.color.black_light));
					lblStatus.setText(getString(R.string.status_reject));
					btnCancel.setVisibility(View.GONE);
					btnRating.setVisibility(View.GONE);
					btnDone.setVisibility(View.GONE);
				} else {
					if (orderStatus == 2) {
						lblStatus.setTextColor(getResources().getColor(
								R.color.red_light));
						lblStatus.setText(getString(R.string.status_confirm));
						
					} else if (orderStatus == 5) {
						lblStatus.setTextColor(getResources().getColor(R.color.black));
						lblStatus.setText(getString(R.string.status_cancel));						
					} else if(orderStatus == 7){
						lblStatus.setTextColor(getResources().getColor(R.color.black_light));											
						lblStatus.setText(getString(R.string.status_reopen));																		
					}
					btnCancel.setVisibility(View.GONE);
					btnRating.setVisibility(View.GONE);
					btnDone.setVisibility(View.GONE);
				}
				// The provider call row and its separator view are hidden when there is no cleaner
				// phone to dial.
				if(detail.ListCleaner==null){
					tvCallProvider.setVisibility(View.GONE);
					findViewById(R.id.view).setVisibility(View.GONE);
				}
				else if (detail.ListCleaner.size() == 0) {
					tvCallProvider.setVisibility(View.GONE);
					findViewById(R.id.view).setVisibility(View.GONE);
				}
				else if(detail.ListCleaner.get(0).Phone.isEmpty()){
					tvCallProvider.setVisibility(View.GONE);
					findViewById(R.id.view).setVisibility(View.GONE);
				}

				// When no hotline is cached, it falls back to the "hotline" entry in the "Account"
				// preferences and caches it on MainActivity once found. The whole call area is
				// hidden only when neither a hotline nor a cleaner phone exists.
				if(MainActivity.HOTLINE==null){

					String hotline =getSharedPreferences("Account", 0).getString("hotline","");
					if(hotline.isEmpty() && (detail.ListCleaner == null || detail.ListCleaner.size() == 0 || detail.ListCleaner.get(0).Phone.isEmpty())){
						findViewById(R.id.layout_call).setVisibility(View.GONE);
					}
					else if(hotline.isEmpty()){
						tvCallHotline.setVisibility(View.GONE);
						findViewById(R.id.view).setVisibility(View.GONE);
					}
					if(!hotline.isEmpty()){
						MainActivity.HOTLINE = hotline;
					}

				}
				// A non-empty attribute is shown as "total_square: <value> " followed by the m2
				// string rendered from HTML; an empty one hides the label.
				if(detail.getAttribute().equals("")){
					lblDetail.setVisibility(View.GONE);
				}else{
					StringBuilder sb = new StringBuilder();
					sb.append(getResources().getString(R.string.total_square));
					sb.append(": ");
					sb.append(detail.getAttribute());
					sb.append(" "+Html.fromHtml(getResources().getString(R.string.m2)));
					lblDetail.setText(sb.toString());
					lblDetail.setVisibility(View.VISIBLE);
				}
				// The first two children of the employee layout are kept, and rows added by
				// earlier loads are removed, because onResume runs this again on each return.
				if(layoutEmloyee.getChildCount()>2){
					layoutEmloyee.removeViewsInLayout(2, layoutEmloyee.getChildCount()-2);
				}
				if (detail.ListCleaner != null && detail.ListCleaner.size() != 0) {
					final int size = detail.ListCleaner.size();
					View v;
					TextView tv;
					HistoryDetail.Cleaner cleaner;
					for(int i =0;i<size;i++){
						cleaner = detail.ListCleaner.get(i);
						 v  = getLayoutInflater()
								.inflate(R.layout.layout_employee_row,null);
						tv = (TextView)v.findViewById(R.id.tv_employee_name);
						tv.setText(cleaner.Name);
						
						// Every row uses the plain background except the last one, which gets the
						// bordered bottom background that closes the list visually.
						if (i != size - 1) {
							tv.setBackgroundResource(R.drawable.bg_white_noborder);
						} else {
							tv.setBackgroundResource(R.drawable.bg_white_border_bottom_left_right);
						}
						tv.setTag(cleaner);
						// Only Type 1 cleaners are clickable and open their detail screen; other
						// types are shown disabled.
						if(cleaner.Type==1){
							tv.setOnClickListener(employeeListener);
							tv.setEnabled(true);
						}
						else{
							tv.setEnabled(false);
						}
						layoutEmloyee.addView(v);
						

					}

				} else {
					 // Placeholder row shown when no cleaner is assigned yet, styled as the last
					 // row.
					 View v  = getLayoutInflater()
							 .inflate(R.layout.layout_employee_row,null);
					 TextView tv = (TextView)v.findViewById(R.id.tv_employee_name);
					 tv.setText(getString(R.string.employee_assigning));
					 tv.setBackgroundResource(R.drawable.bg_white_border_bottom_left_right);
					 tv.setEnabled(false);
					 layoutEmloyee.addView(v);
				}


				

				try {
					// For example, start time 08:00 and end time 10:30 give "8:00 SA-10:30 SA",
					// while equal start and end times show a single time. On ParseException the
					// date and time labels keep their previous text.
					String startDate = getDate(detail.StartDate);
					String[] array = startDate.split(" ", 2);
					lblDate.setText(getString(R.string.schedule_startDate) + ": "+array[0]);
					String startTime = array[1];
					StringBuilder sb = new StringBuilder();
					sb.append(convertTime(startTime));
					String endDate = getDate(detail.EndDate);
					String endTime = endDate.split(" ", 2)[1];
					if (!startTime.equalsIgnoreCase(endTime)) {
						sb.append("-");
						sb.append(convertTime(endTime));
					}
					lblTime.setText(getString(R.string.schedule_startTime)  +": "+ sb.toString());

				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				lblTransactionID.setText(getString(R.string.transaction_id)+": #"+detail.getNo());
				lblCustommerName.setText(detail.getAddressFullName());
				lblAdress.setText(detail.getAddressString() + ", "
						+ detail.getDistrictName() + ", "
						+ detail.getCityName());
				
				String description =  detail.getDescription();
				lblDecription.setText(description);
				lblPhoneNumber.setText(detail.getAddressPhone());
				lblserviceName.setText(detail.getServiceName().toUpperCase());
				double price = detail.Price;
				// Category 18 gets the full price block. A negative price shows the free-service
				// text, and promo and total lines appear only when PromoPrice is above 0. Other
				// categories show only a coupon line, and only when PromoPrice is above 0.
				if(detail.CategoryID==18){
					if (price >= 0) {
						StringBuilder sb = new StringBuilder();
						sb.append(getResources().getString(R.string.service_price));
						sb.append(": ");
						sb.append(PriceUtils.formatPrice(HistoryDetailActivity.this, detail.Price));
						lblPrice.setText(sb.toString());
						if (detail.PromoPrice > 0.0) {
							sb.setLength(0);
							sb.append(getResources().getString(R.string.promo_price));
							sb.append(": ");
							sb.append(PriceUtils.formatPrice(HistoryDetailActivity.this, detail.PromoPrice));
							lblPromoPrice.setText(sb.toString());
							sb.setLength(0);
							sb.append(getResources().getString(R.string.total_price));
							sb.append(": ");
							sb.append(PriceUtils.formatPrice(HistoryDetailActivity.this, detail.TotalPrice));
							lblTotalPrice.setText(sb.toString());
						} else {
							lblTotalPrice.setVisibility(View.GONE);
							lblPromoPrice.setVisibility(View.GONE);
						}
					} else {
						lblPrice.setText(getString(R.string.free_service_price));
						lblPrice.setTextColor(Color.parseColor("#8C1620"));
						lblTotalPrice.setVisibility(View.GONE);
						lblPromoPrice.setVisibility(View.GONE);
					}
					findViewById(R.id.layout_transaction_homework_price).setVisibility(View.VISIBLE);
				}else if(detail.PromoPrice>0){
					StringBuilder sb = new StringBuilder();
					sb.append("Coupon: ");
					sb.append(PriceUtils.formatPrice(HistoryDetailActivity.this, detail.PromoPrice));
					lblRepairPrice.setText(sb.toString());
					lblRepairPrice.setVisibility(View.VISIBLE);
				}
				
				List<ImageUrl> imageUrls = detail.getListPictures();
				if(imageUrls.size()!=0){
					bitmapList = new Bitmap[imageUrls.size()];
					String imageUrl;
					Bitmap bitmap;
					// The thumbnail side is (screen width − 60dp) / 3. For example, a 1080 px
					// screen at density 3 has 60dp = 180 px, which gives (1080 − 180) / 3 = 300
					// px.
					float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,60, getResources().getDisplayMetrics());
					int size = (MainActivity.SCREEN_WITDH-(int)padding)/3;
					// Every picture is decoded into bitmapList, but only indexes 0 to 2 are
					// attached to views. A picture that throws is skipped and the loop continues
					// with the next one.
					for(int i = 0;i<imageUrls.size();i++){
						try{
							imageUrl = imageUrls.get(i).getImgData();
							bitmap = Base64Utils.decodeBase64(imageUrl,size,size);
							if(bitmap!=null){
								
							bitmapList[i] = Bitmap.createScaledBitmap(bitmap, size, size, false);
							if(i==0){
								imgAttached1.setImageBitmap(bitmapList[i]);
								imgAttached1.setVisibility(View.VISIBLE);
							}
							else if(i==1){
								imgAttached2.setImageBitmap(bitmapList[i]);
								imgAttached2.setVisibility(View.VISIBLE);

							}
							else if(i==2){
								imgAttached3.setImageBitmap(bitmapList[i]);
								imgAttached3.setVisibility(View.VISIBLE);

							}
							// The decoded source is recycled once the scaled copy exists; only the
							// copy in bitmapList stays on screen.
							bitmap.recycle();
							}
						}catch(Exception ex){}
					}
					
					// The attachment section appears only if at least one thumbnail actually
					// decoded.
					if(imgAttached1.getVisibility()==View.VISIBLE||imgAttached2.getVisibility()==View.VISIBLE||imgAttached3.getVisibility()==View.VISIBLE){
						layoutAttachedImage.setVisibility(View.VISIBLE);
					}

				}
				setCircleRadius(lblStatus);
				// Content replaces the refresh screen, which undoes a previous timeout.
				layoutContent.setVisibility(View.VISIBLE);
				layoutRefresh.setVisibility(View.GONE);
				

			} else {
				if(API.RESULT_SERVER_ERROR.equals(json)){
					final String functionName = "api/Order/OrderGetByID";
					final String className = "HistoryDetailActivity";
					new APIErrorReportTask(HistoryDetailActivity.this, parameter).execute(functionName,className);	
				}				
				finish();
			}

		}
	}

	/**
	 * Arguments in order: employee ID, customer ID, order ID, rounded point, comment; the comment
	 * is Base64-encoded before sending.
	 */
	class RatingTask extends AsyncTask<String, Void, Boolean> {
		HashMap<String, String> parameter;
		String json;

		@Override
		protected Boolean doInBackground(String... arg0) {
			parameter = new HashMap<String, String>();
			parameter.put("EmployeeId", arg0[0]);
			parameter.put("CustomerId", arg0[1]);
			parameter.put("OrderID", arg0[2]);
			parameter.put("point", arg0[3]);
			parameter.put("note", Base64Utils.encodeStringToBase64(arg0[4]));
			json = API.sendRequest("api/Customer/EmployeeRating", parameter);

			// Only the server-error and update-fail markers count as failure; any other response,
			// including an empty one, is treated as success.
			if (json.equals(API.RESULT_SERVER_ERROR) || json.equals(API.RESULT_UPDATE_FAIL)) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			isTaskcompleted = true;
			if (progessDialog != null) {
				progessDialog.dismiss();
			}
			if (result) {
				ToastManager.showToastMessage(HistoryDetailActivity.this, getString(R.string.rating_success_mess));
				// Closing the dialog and hiding the button keeps the order from being rated again
				// on this screen until the next reload recomputes it.
				dialogRating.dismiss();
				btnRating.setVisibility(View.GONE);

			} else {
				if(json.equals(API.RESULT_SERVER_ERROR)){
					final String functionName = "api/Customer/EmployeeRating";
					final String className = "HistoryDetailActivity";
					new APIErrorReportTask(HistoryDetailActivity.this, parameter).execute(functionName,className);	
				}
				ToastManager.showToastMessage(HistoryDetailActivity.this,getResources().getString(R.string.server_error));
			}

		}
	}

	/**
	 * Arguments in order: order number, target status ID; the access key is read from the
	 * "Account" preferences on the background thread.
	 */
	class UpdateStatusTask extends AsyncTask<String, Void, Boolean> {
		String json;
		HashMap<String, String> parameter;

		@Override
		protected Boolean doInBackground(String... params) {
			String accessKey = getSharedPreferences("Account", 0).getString("accessKey", "");
			parameter = new HashMap<String, String>();
			parameter.put("NoId", params[0]);
			parameter.put("StatusId", params[1]);
			parameter.put("accesskey", accessKey);

			json = API.sendRequest("api/Order/OrderUpdateStatusNew", parameter);
			// The request-error, no-authentication and server-error markers count as failure; any
			// other response is success.
			if (json.equals(API.RESULT_REQUEST_ERROR) || json.equals(API.RESULT_NO_AUTHENTICATION) || json.equals(API.RESULT_SERVER_ERROR)) {
				return false;
			} else {
				return true;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			isTaskcompleted = true;

			if (progessDialog != null) {
				progessDialog.dismiss();
			}

			// The screen transition is chosen from orderStatus before the call (1 to 5, 3 to 4, 4
			// to 7), not from the status that was sent, and orderStatus is advanced to match.
			if (result) {
				
				if (orderStatus == 1) {
					orderStatus = 5;
					lblStatus.setText(getString(R.string.status_cancel));
					lblStatus.setTextColor(Color.parseColor("#636363"));
					btnCancel.setVisibility(View.GONE);
					btnRating.setVisibility(View.GONE);
					btnDone.setVisibility(View.GONE);
					ToastManager.showToastMessage(HistoryDetailActivity.this, getString(R.string.cancel_success_mess));

				} else if (orderStatus == 3) {
					orderStatus = 4;
					lblStatus.setText(getString(R.string.status_done));
					lblStatus.setTextColor(Color.parseColor("#01A14B"));
					// Marking an order done opens the rating dialog straight away, and the rating
					// button stays visible in case that dialog is dismissed.
					showRatingDialog();
					btnCancel.setVisibility(View.GONE);
					btnDone.setVisibility(View.GONE);
					btnRating.setVisibility(View.VISIBLE);
					ToastManager.showToastMessage(HistoryDetailActivity.this, getString(R.string.done_success_mess));
				}
				else if(orderStatus==4){
					orderStatus = 7;
					lblStatus.setText(getString(R.string.status_reopen));
					lblStatus.setTextColor(Color.parseColor("#4A706A"));
					btnCancel.setVisibility(View.GONE);
					btnDone.setVisibility(View.GONE);
					btnRating.setVisibility(View.GONE);
					ToastManager.showToastMessage(HistoryDetailActivity.this, getString(R.string.reopen_success_mess));
					
				}
			} else {
				if(json.equals(API.RESULT_SERVER_ERROR)){
					final String functionName = "api/Order/OrderUpdateStatus";
					final String className = "HistoryDetailActivity";
					new APIErrorReportTask(HistoryDetailActivity.this, parameter).execute(functionName,className);	
				}				
				ToastManager.showToastMessage(HistoryDetailActivity.this,getResources().getString(R.string.server_error));
			}

		}
	}
	/**
	 * Each clickable cleaner row carries its Cleaner as the view tag; that cleaner's Id is passed
	 * as a String "ID" extra to the employee screen.
	 */
	private OnClickListener employeeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int employeeId = ((HistoryDetail.Cleaner)v.getTag()).Id;
			Intent employee = new Intent(HistoryDetailActivity.this, EmployeeDetailActivity.class);
			employee.putExtra("ID", String.valueOf(employeeId));
			startActivity(employee);
			
		}
	};
	/*Load image zoom*/
		class LoadZoomImageTask extends AsyncTask<Integer, Void, Boolean> {
	
			/**
			 * Full-size bitmap decoded from the whole Base64 data with no downscaling, unlike the
			 * thumbnails.
			 */
			Bitmap bitmap = null;
	
			/**
			 * Any failure, such as a bad index or undecodable data, makes the task return false,
			 * and onPostExecute shows a load-error toast.
			 */
			@Override
			protected Boolean doInBackground(Integer... params) {
				try {
					String url = detail.getListPictures().get(params[0])
							.getImgData();
					byte[] bytes = Base64Utils.decodeBase64ToBytes(url);
					bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					return true;
				} catch (Exception e) {
	
				}
				return false;
			}
	
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					ZoomImageDialogFragment dialog = new ZoomImageDialogFragment(
							bitmap);
					dialog.setCancelable(true);
					dialog.show(getSupportFragmentManager(), "IMAGE");
				} else {
					ToastManager.showToastMessage(
							HistoryDetailActivity.this,
							getString(R.string.load_image_error));
				}
			}
	
		}
	


	/**
	 * Sets both the width and height of the status circle layout to one third of the screen width,
	 * for example 360 px on a 1080 px screen.
	 */
	public void setCircleRadius(TextView tv) {
		ViewGroup.LayoutParams lp = layoutCircle.getLayoutParams();
		int radius = (getScreenWidth()*1/3);
		lp.width = radius;
		lp.height = radius;
		layoutCircle.setLayoutParams(lp);

	}

	/**
	 * Returns the default display's width in pixels, as filled in by Display.getSize.
	 */
	public int getScreenWidth() {
	    Point size = new Point();
	    getWindowManager().getDefaultDisplay().getSize(size);
	    return size.x;
	}
}
