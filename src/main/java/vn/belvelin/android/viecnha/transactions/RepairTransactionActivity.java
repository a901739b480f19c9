/*
 * Runs a step-by-step order wizard in one fragment container: customer info, repair detail,
 * schedule, confirm, then a success screen. Fragments call nextStep, which asks the current
 * fragment to saveData before replacing it and pushing a back stack entry named after the step
 * being left; onBackPressed pops back to that name. Order data is shared through static
 * TransactionDetailHolder fields. On confirm, InsertOrderTask posts the order and then its images
 * in the background, while a 30-second handler runnable waits in parallel; whichever reaches the
 * UI first shows the success screen or an error toast.
 */
package vn.belvelin.android.viecnha.transactions;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.ui.ConfirmDialogFragment;
import vn.belvelin.android.viecnha.ui.DialogFragmentCallback;
import vn.belvelin.android.viecnha.ui.KeyboardManager;
import vn.belvelin.android.viecnha.ui.MainActivity;
import vn.belvelin.android.viecnha.ui.ToastManager;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.Base64Utils;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.DoubleClickChecker;
import vn.belvelin.android.viecnha.utils.LocalizeManager;

public class RepairTransactionActivity extends ActionBarActivity implements TransactionConfirmFragment.TransactionConfirmListener, DialogFragmentCallback, FinishTransactionCallback{

	/**
	 * Set to the running activity in onCreate, so it always points at the most recently created
	 * instance.
	 */
	public static TransactionConfirmFragment.TransactionConfirmListener transactionCallback;
	LinearLayout layoutActionbarNext;
	TextView lblActionBarTitle;
	ImageView imgBack;
	View progressBar;
	FragmentManager fm;
	/**
	 * Number of finished steps, from 0 to 4. The progress bar width is progressCount *
	 * SCREEN_WITDH / TOTAL_PROGRESS, so on a 1080-pixel screen a count of 2 gives 540.
	 */
	int progressCount;
	public String ACTIONBAR_TITLE;
	/**
	 * Holds the tag of the step being left. nextStep uses it as the back stack entry name, and
	 * onBackPressed pops that name inclusively.
	 */
	public String TAG_CURRENT_FRAG;
	final int TOTAL_PROGRESS = 4;
	SharedPreferences prefs;
	/**
	 * Copied from the holder in onCreate. In InsertOrderTask it decides whether an end time and an
	 * area are sent.
	 */
	public boolean isHomeworkService;
	public String TAG_DETAIL_FRAG = "detailFrag";
	public String TAG_DESCRIPION_FRAG = "descriptionFrag";
	public String TAG_SCHEDULE_FRAG = "scheduleFrag";
	public String TAG_INFO_FRAG = "customerInfoFrag";
	public String TAG_CONFIRM_FRAG = "confirmFrag";
	public String TAG_SUCCESS_FRAG = "successFrag";
	private ProgressDialog progessDialog;
	private Handler handler = new Handler();
	/**
	 * Written by the background task and read by the timeout runnable on the main thread. It
	 * becomes true as soon as the order id comes back, before any image is uploaded.
	 */
	private boolean insertOrderSuccess;
	/**
	 * Raw text returned by the order insert. It is later parsed with Integer.valueOf, so it must
	 * be decimal integer text.
	 */
	private String orderID;
	private AsyncTask<Void, Void, Boolean> task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The locale is applied before super.onCreate and setContentView, so the inflated layout
		// and strings use it.
		LocalizeManager.setLocale(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction);
		transactionCallback = this;
		progressCount = 0;
		isHomeworkService = TransactionDetailHolder.isHomeWorkService;
		initActionBar();
		prefs = getSharedPreferences("Account",MODE_PRIVATE);
		// If no account id is stored, the customer id becomes an empty string.
		TransactionDetailHolder.customerId = prefs.getString("id","");
		fm = getSupportFragmentManager();
		
		
		// Only on first creation is the first step added, and it is added without a back stack
		// entry, so pressing back there leads to cancelTransaction. On recreation the fragment
		// manager restores the fragments itself, and only the title is read back from the bundle.
		if(savedInstanceState == null){
			ACTIONBAR_TITLE = getResources().getString(R.string.title_transaction_customer_info);
			Fragment fragment = new CustomerInfoFragment();
			fm.beginTransaction().replace(R.id.transaction_content, fragment).commit();
			KeyboardManager.hideKeyboard(this);
		}else{
			ACTIONBAR_TITLE = savedInstanceState.getString("title");
		}
		lblActionBarTitle.setText(ACTIONBAR_TITLE);
	}

	public void initActionBar(){
		// The built-in action bar is hidden. The layout supplies its own title, progress bar and
		// back image, and back taps go through onBackPressed.
		getSupportActionBar().hide();
		lblActionBarTitle = (TextView) findViewById(R.id.lblActionBarTitle);
		progressBar = (View) findViewById(R.id.layoutTransactionProgressBar); 
		imgBack =  (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * Sends the order only when a connection exists and a stored account id is not empty. With no
	 * id it returns without any message.
	 */
	public void insertOrder(){
		// Neu internet khong bi loi
		if(ConnectionChecker.isInternetConnected(this)){
			// Neu session van con
			if(!prefs.getString("id", "" ).equals("")){
					// A new task is created on every call, because an AsyncTask instance can
					// execute only once.
					task = new InsertOrderTask();
					showProgressDialog();
					task.execute();
			}
		}else{
			ToastManager.showToastMessage(this, getString(R.string.no_connection));
		}
	}
	
	/**
	 * Runs 30 seconds after showProgressDialog unless onPostExecute removes it first. cancel(true)
	 * interrupts the task, and a cancelled AsyncTask never reaches onPostExecute, so in that case
	 * only this runnable updates the UI. If the order id has already arrived, possibly while
	 * images are still uploading, the order counts as placed and the success screen is shown.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Neu chua tra ve ket qua trong vong 30s
			task.cancel(true);
			// Neu da thuc hien thanh cong insertOder
			if(insertOrderSuccess){
				progessDialog.dismiss();
				MainActivity.successOrderID = Integer.valueOf(orderID);
				Fragment fragment = new TransactionSuccessFragment();
				fm.beginTransaction().replace(R.id.transaction_content, fragment).commit();
				KeyboardManager.hideKeyboard(RepairTransactionActivity.this);
				ACTIONBAR_TITLE = getString(R.string.title_transaction_successful);
				lblActionBarTitle.setText(ACTIONBAR_TITLE);
				// A count of 4 out of TOTAL_PROGRESS 4 fills the whole screen width.
				progressCount = 4;
				progressBar.setLayoutParams(new LinearLayout.LayoutParams(progressCount * MainActivity.SCREEN_WITDH/ TOTAL_PROGRESS , 2));
			}
			// Neu ket qua insertOder chua duoc tra ve
			else{
				progessDialog.dismiss();
				ToastManager.showToastMessage(RepairTransactionActivity.this, getString(R.string.slow_connection));
			}
		}
	};
	
	/**
	 * Builds the order request from TransactionDetailHolder and the stored account, sends it, and
	 * then uploads each attached image under the returned id. It returns true once the order
	 * insert succeeds.
	 */
	public class InsertOrderTask extends AsyncTask<Void, Void, Boolean>{
		
		String customerID, customerName, serviceID, startDate, endDate, price, attribute, address, phone, description, imageUrl, accessKey;
		HashMap<String, String> parameters;
		String duration;
		String json;
		int cityID, districtID;
		boolean networkError = false ;
		String apiPath ;
		@Override
		protected Boolean doInBackground(Void... params) {
			try{
				// Reset at the start of each run, so a retry does not inherit a previous success.
				insertOrderSuccess = false;
				customerID = prefs.getString("id", "");
				customerName = Base64Utils.encodeStringToBase64(TransactionDetailHolder.customerName);
				serviceID = TransactionDetailHolder.serviceId;
				startDate = getDateTime(TransactionDetailHolder.startHour, TransactionDetailHolder.startMinute);
				// For the homework service the end time comes from the end hour and minute, and
				// the attribute is the area as text. Otherwise the end equals the start, and the
				// free-text attribute is sent.
				if(isHomeworkService){
					endDate = getDateTime(TransactionDetailHolder.endHour, TransactionDetailHolder.endMinute);
					attribute = Base64Utils.encodeStringToBase64(String.valueOf(TransactionDetailHolder.square));
				}else{
					endDate = startDate;
					attribute = Base64Utils.encodeStringToBase64(TransactionDetailHolder.attribute);
				}
				// A paid order sends the price truncated to an int. A free order sends -1.
				if(!TransactionDetailHolder.isFree)
					price = String.valueOf((int)TransactionDetailHolder.price);
				else
					price = String.valueOf(-1);
				duration = "1";
				address = Base64Utils.encodeStringToBase64(TransactionDetailHolder.address);
				phone = TransactionDetailHolder.phone;
				description = Base64Utils.encodeStringToBase64(TransactionDetailHolder.description);
				// Left empty because images are sent by separate calls after the order exists.
				imageUrl = "";
				accessKey = prefs.getString("accessKey", "");
				cityID = TransactionDetailHolder.cityId;
				districtID = TransactionDetailHolder.districtId;
				parameters = new HashMap<String, String>();
				parameters.put("CustomerId", customerID);
				parameters.put("ServiceId", serviceID);
				parameters.put("StartDate", startDate);
				parameters.put("EndDate", endDate);
				parameters.put("Price",price );
				parameters.put("CouponPrice",String.valueOf(TransactionDetailHolder.couponPrice));
				parameters.put("Attribute", attribute);
				parameters.put("Description", description);
				parameters.put("ImageUrl", imageUrl);
				parameters.put("accesskey", accessKey);
				parameters.put("FullName", customerName);
				parameters.put("Address", address);
				parameters.put("Phone", phone);
				parameters.put("CityID",String.valueOf(cityID) );
				parameters.put("districtid", String.valueOf(districtID));
				parameters.put("buildingType", String.valueOf(TransactionDetailHolder.buildingType));
				parameters.put("buildingId", String.valueOf(TransactionDetailHolder.buildingId));
				
				apiPath = "api/Order/OrderInsertNew";
				json = API.insertOrder(apiPath, parameters, imageUrl);
				// Any response other than the two error markers is taken as the new order id.
				if(!json.equals(API.RESULT_SERVER_ERROR) && !json.equals(API.RESULT_NO_AUTHENTICATION)){
					orderID = json;
					insertOrderSuccess = true;
					// The same map is reused for the image calls. It is cleared so each upload
					// carries only MapID, which links the image to the order.
					parameters.clear();
					parameters.put("MapID", orderID);
					apiPath = "api/Order/ImgDataInsertNew";
					// Checks the three image slots in order and skips empty ones. A failure on one
					// image is swallowed, so the other images are still tried and the result stays
					// true.
					for(int i=0;i<3;i++){
						try{
						Uri imageUri = TransactionDetailHolder.attachedImageUris[i];
						if(imageUri != null){
							String image = convertImageToBase64(imageUri);
							json = API.insertImage(apiPath, parameters, image);
						}
						}catch(Exception e){}
					}
					return true;
				}
			}catch(Exception e){
				// An exception is reported as a network error only if the connection is down at
				// that moment. Otherwise onPostExecute shows the server error toast.
				if(!ConnectionChecker.isInternetConnected(RepairTransactionActivity.this)){
					networkError = true;
				}
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Removes the pending timeout, so the runnable cannot fire later for a task that has
			// already finished.
			handler.removeCallbacks(runnable);
			progessDialog.dismiss();
			if (result || insertOrderSuccess) {
				MainActivity.successOrderID = Integer.valueOf(orderID);
				Fragment fragment = new TransactionSuccessFragment();
				fm.beginTransaction().replace(R.id.transaction_content, fragment).commit();
				KeyboardManager.hideKeyboard(RepairTransactionActivity.this);
				ACTIONBAR_TITLE = getString(R.string.title_transaction_successful);
				lblActionBarTitle.setText(ACTIONBAR_TITLE);
				progressCount = 4;
				progressBar.setLayoutParams(new LinearLayout.LayoutParams(progressCount * MainActivity.SCREEN_WITDH/ TOTAL_PROGRESS , 2));
			} else {
				if(networkError){
					ToastManager.showToastMessage(RepairTransactionActivity.this, getString(R.string.slow_connection));
				}else{
					// Comparing against the constant also covers a null json, which happens when
					// an exception occurs before the insert returns. Only the server-error marker
					// triggers an error report, which sends the parameters and path of the last
					// call made.
					if (API.RESULT_SERVER_ERROR.equals(json)){
						new APIErrorReportTask(RepairTransactionActivity.this, parameters).execute(apiPath,"RepairTransactionActivity");
						ToastManager.showToastMessage(RepairTransactionActivity.this, getString(R.string.server_error));
					}else {
						ToastManager.showToastMessage(RepairTransactionActivity.this, getString(R.string.server_error));
					}
				}
			}
		}
		
		// Chuyen anh thanh chuoi base64
		public String convertImageToBase64(Uri imageUri){
			// Returns an empty string when the uri is null or the file cannot be opened.
			String encodedImage = "";
			try{
				if(imageUri != null){
					Bitmap bm;
					BitmapFactory.Options options = new BitmapFactory.Options();
					// This first decode reads only the image dimensions into options and allocates
					// no pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri), null, options);
					float imageWidth = options.outWidth;
					float imageHeight = options.outHeight;
					float ratio = imageWidth/imageHeight;
					int reqWidth = 500;
					// Keeps the aspect ratio at a width of 500. For example, 2000x1500 gives a
					// ratio of 1.333 and a required height of 375.
					int reqHeight = (int)(reqWidth/ratio);
					// For 2000x1500 the halves are 1000x750. The loop raises the sample size from
					// 1 to 2, then stops because 1000/2 is not greater than 500, so the image
					// decodes at 1000x750.
					options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
					options.inJustDecodeBounds = false;
					// The stream is opened again because the bounds pass already consumed the
					// first one.
					bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri), null, options);
					  ByteArrayOutputStream baos = new ByteArrayOutputStream();
					  bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					  byte[] b = baos.toByteArray();
					  encodedImage = Base64Utils.encodeByteToBase64(b);
					  if(bm != null)
						  bm.recycle();
					  try {
						  baos.close();
					  } catch (IOException e) {
						  e.printStackTrace();
					  }
				}
			}catch(FileNotFoundException e){}
			return encodedImage;
		}
		
		// Tinh toan kich thuoc cua anh
		public int calculateInSampleSize(
	            BitmapFactory.Options options, int reqWidth, int reqHeight) {
	        // Returns 1 when the image is no larger than the request. Otherwise it doubles the
	        // sample size while both halved dimensions, divided by it, stay above the request, so
	        // the decoded image stays at least as large as the request in both dimensions.
	        int height = options.outHeight;
	        int width = options.outWidth;
	        int inSampleSize = 1;
	        if (height > reqHeight || width > reqWidth) {
	            int halfWidth = width / 2;
	            int halfHeight = height / 2;
	            while ((halfHeight / inSampleSize) > reqHeight
	                    && (halfWidth / inSampleSize) > reqWidth) {
	                inSampleSize *= 2;
	            }
	        }
	        return inSampleSize;
	    }
		
		// Lay thong tin ngay thang nam thuc hien Order
		public String getDateTime(int hour, int minute){
			// Fields are appended without zero padding. Hour 9 and minute 5 give a time part of
			// 9:5:00 after the year-month-day part.
			StringBuilder sb = new StringBuilder();
			sb.append(TransactionDetailHolder.year).append("-").append(TransactionDetailHolder.month)
			.append("-").append(TransactionDetailHolder.day).append(" ").append(hour).append(":")
			.append(minute).append(":").append("00");
			return sb.toString();
		}
	}
	
	// Ket thuc Activity
	public void finishTransaction(){
		this.finish();
	}
	
	// Huy giao dich
	public void cancelTransaction(){
		// Clears the whole back stack and resets the success id before the activity closes.
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		MainActivity.successOrderID = 0;
		finish();
	}
	
	// Quay ve fragment co tren backstack
	@Override
	public void onBackPressed() {
		// Each middle step returns to the previous step's title and progress, then pops the entry
		// named by that step's tag. For example, from ScheduleFragment, popping detailFrag
		// inclusively brings back RepairTransactionDetailFragment.
		Fragment fragment = fm.findFragmentById(R.id.transaction_content);
		if(fragment instanceof CustomerInfoFragment){
			cancelTransaction();
		}
		else if(fragment instanceof RepairTransactionDetailFragment){
			// Leaving the detail step clears all three attached image slots.
			TransactionDetailHolder.attachedImageUris[0] = TransactionDetailHolder.attachedImageUris[1] 
					= TransactionDetailHolder.attachedImageUris[2] = null;
			TAG_CURRENT_FRAG = TAG_INFO_FRAG;
			ACTIONBAR_TITLE = getString(R.string.title_transaction_customer_info);
			progressCount = 0;
		}
		else if (fragment instanceof ScheduleFragment){
			TAG_CURRENT_FRAG = TAG_DETAIL_FRAG;
			ACTIONBAR_TITLE = getString(R.string.title_transaction_detail);
			progressCount = 1;
		}
		else if(fragment instanceof TransactionConfirmFragment){
			TAG_CURRENT_FRAG = TAG_SCHEDULE_FRAG;
			ACTIONBAR_TITLE = getString(R.string.title_transaction_schedule);
			progressCount = 2;
		}
		else if(fragment instanceof TransactionSuccessFragment){
			MainActivity.successOrderID = 0;
			this.finish();
		}
		lblActionBarTitle.setText(ACTIONBAR_TITLE);
		progressBar.setLayoutParams(new LinearLayout.LayoutParams(progressCount * MainActivity.SCREEN_WITDH/ TOTAL_PROGRESS , 2));
		fm.popBackStackImmediate(TAG_CURRENT_FRAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	
	// Hien thi dialog cho va dat thoi gian cho toi da 30s
	public void showProgressDialog(){
		// The dialog cannot be cancelled, so it closes only through onPostExecute or the timeout
		// runnable.
		progessDialog = new ProgressDialog(this);
		progessDialog.setCancelable(false);
		progessDialog.setMessage(getString(R.string.please_wait));
		progessDialog.show();
		handler.postDelayed(runnable, 30000);
	}
	
	@Override
	public void confirm() {
		insertOrder();
	}
	
	

	@Override
	public void cancel() {
		cancelTransaction();
	}

	
	@Override
	public void nextStep() {
		// Repeated taps that DoubleClickChecker reports as a double click are ignored.
		if(!DoubleClickChecker.isDoubleClick()){
			Fragment fragment = null;
			Fragment currentFrag = fm.findFragmentById(R.id.transaction_content);
			boolean success;
			//Neu dang o CustomerInfoFragment (Tu ngay dat lich)
			if(currentFrag instanceof CustomerInfoFragment){
				TAG_CURRENT_FRAG = TAG_INFO_FRAG;
				fragment = new RepairTransactionDetailFragment();
				ACTIONBAR_TITLE = getString(R.string.title_transaction_detail);
				progressCount = 1;
			}
			//Neu dang o RepairTransactionDetailFragment
			else if(currentFrag instanceof RepairTransactionDetailFragment){
				TAG_CURRENT_FRAG = TAG_DETAIL_FRAG;
				fragment = new ScheduleFragment();
				ACTIONBAR_TITLE = getString(R.string.title_transaction_schedule);
				progressCount = 2;
			}
			//Neu dang o ScheduleFragment (Tu ngay dat lich)
			else if (currentFrag instanceof ScheduleFragment){
				TAG_CURRENT_FRAG = TAG_SCHEDULE_FRAG;
				fragment = new TransactionConfirmFragment();
				ACTIONBAR_TITLE = getString(R.string.title_transaction_confirm);
				progressCount = 3;
			}
			//Neu dang o TransactionConfirmFragment: luu thong tin va gui don hang
			else if(currentFrag instanceof TransactionConfirmFragment){
				((TransactionCallBack)currentFrag).saveData();
				insertOrder();
				return;
			}
			//Neu dang o TransactionSuccessFragment
			else if(currentFrag instanceof TransactionSuccessFragment){
				finishTransaction();
				return;
			}
			// The other steps advance only when the current fragment's saveData returns true.
			// Otherwise the wizard stays on the current step.
			success = (( TransactionCallBack)currentFrag).saveData();
			if(success){
				if(fragment instanceof TransactionSuccessFragment){
				}
				fm.beginTransaction().replace(R.id.transaction_content, fragment).addToBackStack(TAG_CURRENT_FRAG).commit();
				KeyboardManager.hideKeyboard(RepairTransactionActivity.this);
				lblActionBarTitle.setText(ACTIONBAR_TITLE);
				progressBar.setLayoutParams(new LinearLayout.LayoutParams(progressCount * MainActivity.SCREEN_WITDH/ TOTAL_PROGRESS , 2));
			}
		}
	}
	
	// Luu gia tri title hien tai vao Bundle
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved title is read back in onCreate when the activity is recreated.
		outState.putString("title", ACTIONBAR_TITLE);
	}
	
	// Hien thi dialog huy giao dich
	@Override
	public void showCancelDialog() {
		// The user's answer comes back through the DialogFragmentCallback methods of this
		// activity, such as ok.
		ConfirmDialogFragment errorDialog = ConfirmDialogFragment.newInstaint(getResources().getString(R.string.cancel_transaction_message));
		errorDialog.setCancelable(true);
		errorDialog.show(fm, "CONFIRMATION");
	}

	// Neu nguoi dung xac nhan huy giao dich
	@Override
	public void ok() {
		cancelTransaction();
	}

	@Override
	public void backToHistory() {
		finishTransaction();
	}
}
