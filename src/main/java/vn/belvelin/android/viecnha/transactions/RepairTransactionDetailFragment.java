/*
 * A fragment for one step of a repair transaction: it collects a required note and up to three
 * photos, taken with the camera or picked from the gallery, for a chosen service category. Field
 * values and photo URIs are written into static fields of TransactionDetailHolder, which other
 * steps can read. The attachedImageUris array there is the source of truth for which photos are
 * attached, and the three image views are rebuilt from it after a removal. On resume, for a
 * category not seen before, a background task fetches the service description behind a progress
 * dialog with a timeout, shows it once, and records the category as visited.
 */
package vn.belvelin.android.viecnha.transactions;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.api.ServiceInfo;
import vn.belvelin.android.viecnha.ui.KeyboardManager;
import vn.belvelin.android.viecnha.ui.MainActivity;
import vn.belvelin.android.viecnha.ui.ServiceInfoDialogFragment;
import vn.belvelin.android.viecnha.ui.ToastManager;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.SharedPreferenceUtils;

public class RepairTransactionDetailFragment extends Fragment implements View.OnClickListener
		, TransactionCallBack, LoadImageTask.LoadImageCallback {
	/**
	 * Static, so it is shared by every instance and reassigned each time a new view is inflated.
	 */
	public static SharedPreferences prefs;
	
	LinearLayout btnCaptureImage;
	LinearLayout btnPickImage;
	/**
	 * Views at index 0 to 2 line up with the same indexes of
	 * TransactionDetailHolder.attachedImageUris.
	 */
	ImageView[] imageList;
	View rootView;
	/**
	 * Index of the slot the next camera or gallery result goes into, kept between 0 and 3; it is
	 * reset only when the view is first built.
	 */
	int attachedImageCount;
	/**
	 * Shared by the timeout runnable in showProgressDialog and ServiceInfoTask.onPostExecute; the
	 * runnable acts only while this is false.
	 */
	boolean isTaskcompleted = false;
	
	TextView lblDescription;
	FrameLayout layout_image_1;
	FrameLayout layout_image_2;
	FrameLayout layout_image_3;
	ImageView imgClear1;
	ImageView imgClear2;
	ImageView imgClear3;
	TextView lblServiceNameDetail;
	EditText txtNote;
	/** Progress dialog shown while loading */
	ProgressDialog progessDialog;
	
	/**
	 * Request codes let onActivityResult tell a camera result from a gallery result.
	 */
	static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
	static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 2;
	
	/**
	 * Holds the MediaStore URI made in captureImage until the camera result comes back, because
	 * the result intent is not read for camera captures.
	 */
	Uri imageUri;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is built only once per fragment instance, so a later call returns the cached
		// view with its attached photos and listeners intact.
		if(rootView == null)
		{
			KeyboardManager.hideKeyboard(getActivity());
			rootView = inflater.inflate(R.layout.fragment_transaction_repair_detail, container, false);
			prefs = getActivity().getSharedPreferences("Account", Context.MODE_PRIVATE);

			lblServiceNameDetail = (TextView) rootView.findViewById(R.id.lblServiceNameDetail); // Get label for name of service
			lblServiceNameDetail.setText(TransactionDetailHolder.serviceName); // Set name of service
			
	    	lblDescription = (TextView) rootView.findViewById(R.id.lblDescription);
			txtNote = (EditText) rootView.findViewById(R.id.txtTransactionNote);
	    	lblDescription.setText(TransactionDetailHolder.textTitle);
	    	txtNote.setHint(TransactionDetailHolder.textPlaceHolder);

	    	btnCaptureImage = (LinearLayout) rootView.findViewById(R.id.btnCaptureImage);
	    	btnPickImage = (LinearLayout) rootView.findViewById(R.id.btnPickImage);
	    	btnCaptureImage.setOnClickListener(this);
	    	btnPickImage.setOnClickListener(this);
	    	
	    	imageList = new ImageView[3];
	    	imageList[0] = (ImageView) rootView.findViewById(R.id.imgAttached1);
	    	imageList[1] = (ImageView) rootView.findViewById(R.id.imgAttached2);
	    	imageList[2] = (ImageView) rootView.findViewById(R.id.imgAttached3);
	    	
	    	imgClear1 = (ImageView) rootView.findViewById(R.id.imgClearImage1);
	    	imgClear2 = (ImageView) rootView.findViewById(R.id.imgClearImage2);
	    	imgClear3 = (ImageView) rootView.findViewById(R.id.imgClearImage3);
	    	layout_image_1 = (FrameLayout) rootView.findViewById(R.id.layout_image_1);
	    	layout_image_2 = (FrameLayout) rootView.findViewById(R.id.layout_image_2);
	    	layout_image_3 = (FrameLayout) rootView.findViewById(R.id.layout_image_3);
	    	imgClear1.setOnClickListener(this);
	    	imgClear2.setOnClickListener(this);
	    	imgClear3.setOnClickListener(this);
	    	attachedImageCount = 0;
	    	
	    	Button btnTransactionNext = (Button) rootView.findViewById(R.id.btnTransactionNext);
	    	btnTransactionNext.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Going to the next step is left to the activity's static callback; no check
					// on the note is made here.
					RepairTransactionActivity.transactionCallback.nextStep();
				}
			});
	    	
	    	// With photos disabled the whole photo section is removed from the layout, so none of
	    	// the image handling below is reachable.
	    	if(!TransactionDetailHolder.photoEnabled)
	    	{
	    		rootView.findViewById(R.id.layout_photo).setVisibility(View.GONE);
	    	}
		}
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Check if user visited this category
		if(!SharedPreferenceUtils.checkVisitedCategory(getActivity(), TransactionDetailHolder.categoryId))
		{
			// Offline, nothing happens and the category stays unvisited, so the fetch is tried
			// again on the next resume.
			if(ConnectionChecker.isInternetConnected(getActivity()))
			{
				ServiceInfoTask serviceInfoTask = new ServiceInfoTask();
				showProgressDialog(serviceInfoTask);
				serviceInfoTask.execute();
			}
		}
	}
	
	/** Show process dialog */
	public void showProgressDialog(final AsyncTask<Integer, Void, Boolean> task)
	{
		// Showing progress dialog
	    isTaskcompleted = false;
		// Not cancelable, so only onPostExecute or the 20 second timeout can close it.
		progessDialog = new ProgressDialog(getActivity());
		progessDialog.setCancelable(false);
		progessDialog.setMessage(getString(R.string.please_wait));
		progessDialog.show();
		
	    // Cancel the task if it has not completed in time
	    Handler handler = new Handler();
		// After 20 seconds the task is cancelled and the dialog closed unless onPostExecute has
		// already set isTaskcompleted or the fragment has left its activity.
		handler.postDelayed( new Runnable() 
	    {
			@Override
	        public void run() 
	        {
				if(!isTaskcompleted && isAdded())
				{
					// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so this
					// runnable is what closes the dialog in that case.
					task.cancel(true);
					progessDialog.dismiss();
					ToastManager.showToastMessage(getActivity(), getResources().getString(R.string.slow_connection));
				}
	        }
		}, 20000);
	}
	
	@Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.btnCaptureImage:
			captureImage();
			break;
		case R.id.btnPickImage:
			pickImage();
			break;
		case R.id.imgClearImage1:
			// The bitmap is recycled before the slot is cleared; repositionImage then reloads the
			// remaining photos from their URIs rather than reusing bitmaps.
			if(imageList[0].getDrawable() != null)
			{
				layout_image_1.setVisibility(View.INVISIBLE);
				Drawable d = imageList[0].getDrawable();
				if(d instanceof BitmapDrawable)
				{
					BitmapDrawable bd = (BitmapDrawable) d;
					final Bitmap bitmap = bd.getBitmap();
					bitmap.recycle();
				}
			}
			// The count drops even when the view held no drawable.
			attachedImageCount -= 1;
			TransactionDetailHolder.attachedImageUris[0] = null;
			repositionImage(0);
			break;
		case R.id.imgClearImage2:
			if(imageList[1].getDrawable() != null)
			{
				layout_image_2.setVisibility(View.INVISIBLE);
				Drawable d = imageList[1].getDrawable();
				if(d instanceof BitmapDrawable)
				{
					BitmapDrawable bd = (BitmapDrawable) d;
					final Bitmap bitmap = bd.getBitmap();
					bitmap.recycle();
				}
			}
			attachedImageCount -= 1;
			TransactionDetailHolder.attachedImageUris[1] = null;
			repositionImage(1);
			break;
		case R.id.imgClearImage3:
			if(imageList[2].getDrawable() != null)
			{
				layout_image_3.setVisibility(View.INVISIBLE);
				Drawable d = imageList[2].getDrawable();
				if(d instanceof BitmapDrawable)
				{
					BitmapDrawable bd = (BitmapDrawable) d;
					final Bitmap bitmap = bd.getBitmap();
					bitmap.recycle();
				}
			}
			attachedImageCount -= 1;
			TransactionDetailHolder.attachedImageUris[2] = null;
			repositionImage(2);
			break;
		default:
			break;
		}
    }
	
	/**
	 * Reorder image after removing one of them
	 */
	public void repositionImage(int positon)
	{
		// Moves each later URI down one slot. For example, [A, B, C] with slot 0 cleared becomes
		// [B, C, null], and with slot 1 cleared becomes [A, C, null].
		for(int i = positon; i < 2; i++)
		{
			TransactionDetailHolder.attachedImageUris[i] = TransactionDetailHolder.attachedImageUris[i + 1];
			TransactionDetailHolder.attachedImageUris[i + 1] = null;
		}
		
		// Every view is emptied and hidden, then only the slots that still hold a URI are reloaded
		// and shown, so views and URIs match again.
		for(int i = 0; i < 3; i++)
		{
			if(imageList[i].getDrawable() != null)
			{
				((View) imageList[i].getParent()).setVisibility(View.INVISIBLE);
				Drawable d = imageList[i].getDrawable();
				if(d instanceof BitmapDrawable)
				{
					BitmapDrawable bd = (BitmapDrawable) d;
					final Bitmap bitmap = bd.getBitmap();
					bitmap.recycle();
				}
				
				imageList[i].setImageDrawable(null);
			}
			
			final Uri imgUri = TransactionDetailHolder.attachedImageUris[i];
			if(imgUri != null)
			{
				reloadImage(imgUri, i);
			}
		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap, Uri imageUri) {
		// Takes the first slot whose URI is null or whose view is empty. If all three are full the
		// loop ends without a break and slot 0 is overwritten.
		int availableImagePosition = 0;
		for(int i = 0; i < 3; i++)
		{
			if(TransactionDetailHolder.attachedImageUris[i] == null)
			{
				availableImagePosition = i;
				break;
			}
			
			if(imageList[i].getDrawable() == null)
			{
				availableImagePosition = i;
				break;
			}
		}
		
		// The count becomes the chosen index plus one, for example 2 when slot 1 was used.
		TransactionDetailHolder.attachedImageUris[availableImagePosition] = imageUri;
		if(availableImagePosition == 0)
    	{
			imageList[0].setImageBitmap(bitmap);
    		layout_image_1.setVisibility(View.VISIBLE);
    		attachedImageCount = 1;
    	}
    	else if(availableImagePosition == 1)
    	{
			imageList[1].setImageBitmap(bitmap);
	    	layout_image_2.setVisibility(View.VISIBLE);
	    	attachedImageCount = 2;
    	}
    	else
    	{
			imageList[2].setImageBitmap(bitmap);
	    	layout_image_3.setVisibility(View.VISIBLE);
    		attachedImageCount = 3;
    	}
	}	
	
	/**
	 * Get URI by ID
	 */
	public Uri getUriFromId(String img) 
	{
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, img);
    }
	
	/**
	 * Allow user to pick an image from gallery
	 */
    public void pickImage()
    {
    	// The picked image's content URI comes back through data.getData() in onActivityResult.
    	Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	startActivityForResult(pickPhoto , PICK_IMAGE_ACTIVITY_REQUEST_CODE);
    }
    
    /**
	 * Capture image from device
	 */
	public void captureImage()
    {
    	try
		{
			// The current time in milliseconds serves as the image title, which gives each capture
			// a distinct name.
			String fileName = String.valueOf(System.currentTimeMillis());
			ContentValues values = new ContentValues();
		    values.put(MediaStore.Images.Media.TITLE, fileName);
		    // An empty MediaStore entry is created first so the camera app writes the full-size
		    // photo to this URI through EXTRA_OUTPUT.
		    imageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		    
		    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		    startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		}
		catch (ActivityNotFoundException anfe)
		{
		    // Reached when no app on the device handles ACTION_IMAGE_CAPTURE.
		    ToastManager.showToastMessage(getActivity(), getString(R.string.no_camera_capture));
		}
    }
    
    @Override
 	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
     	if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) 
     	{
	     	if (resultCode == MainActivity.RESULT_OK) 
	     	{
	     		// With three photos attached, a new capture replaces the third slot instead of
	     		// indexing past the array.
	     		if(attachedImageCount == 3)
	     		{
	     			attachedImageCount = 2;
	     		}
	     		
	     		TransactionDetailHolder.attachedImageUris[attachedImageCount] = imageUri;
	     		loadImage(imageUri);
	     	}
     	}
     	else if(requestCode == PICK_IMAGE_ACTIVITY_REQUEST_CODE)
     	{
     		if (resultCode == MainActivity.RESULT_OK)
     		{
     			// May be null if the gallery app returned no URI, in which case nothing is
     			// attached.
     			Uri image = data.getData(); // URI to the image selected from gallery
     			if(image != null)
     			{
     				// Same clamp as for the camera, so a fourth pick replaces the third photo.
     				if(attachedImageCount == 3)
     	     		{
     	     			attachedImageCount = 2;
     	     		}
     				
     				TransactionDetailHolder.attachedImageUris[attachedImageCount] = image;
     				loadImage(image);
     			}
     		}
     	}
	}
    
    public void reloadImage(Uri uri, int position) {
    	// Each tile is a square sized to fit three across after 40dp of padding. For example, at
    	// 1080 px width and density 3: (1080 - 120) / 3 = 320 px.
    	float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, getActivity().getResources().getDisplayMetrics());
    	final int COL_NUMBER = 3;
    	int size = (MainActivity.SCREEN_WITDH - (int)padding)/COL_NUMBER;
    	// Picasso loads asynchronously, so the frame is shown before the image appears.
    	// skipMemoryCache makes each reload read the URI again instead of reusing a cached bitmap.
    	Picasso
    			.with(getActivity())
    			.load(uri)
    			.skipMemoryCache()
    			.resize(size, size)
    			.centerCrop()
    			.into(imageList[position]);
    	// Unlike loadImage, the frame size is not set here; it relies on the size an earlier
    	// loadImage gave the frame.
    	if(position == 0)
    	{
    		layout_image_1.setVisibility(View.VISIBLE);
    	}
    	else if(position == 1)
    	{
    		layout_image_2.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		layout_image_3.setVisibility(View.VISIBLE);
    	}
    }
    
    public void loadImage(Uri uri) {
    	float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, getActivity().getResources().getDisplayMetrics());
    	final int COL_NUMBER = 3;
    	int size = (MainActivity.SCREEN_WITDH - (int)padding)/COL_NUMBER;
    	// The target is the view at attachedImageCount, so callers must first keep the count at 2
    	// or below, as onActivityResult does.
    	Picasso
    			.with(getActivity())
    			.load(uri)
    			.skipMemoryCache()
    			.resize(size, size)
    			.centerCrop()
    			.into(imageList[attachedImageCount]);
    	
    	// The frame is resized to the same square as the decoded image so the three tiles line up.
    	LinearLayout.LayoutParams lp;
    	if(attachedImageCount == 0)
    	{
    		lp = (LinearLayout.LayoutParams) layout_image_1.getLayoutParams();
    		lp.width = size;
    		lp.height = size;
    		layout_image_1.setLayoutParams(lp);
    		
    		layout_image_1.setVisibility(View.VISIBLE);
    	}
    	else if(attachedImageCount == 1)
    	{
    		lp = (LinearLayout.LayoutParams) layout_image_2.getLayoutParams();
    		lp.width = size;
    		lp.height = size;
    		layout_image_2.setLayoutParams(lp);
    		
    		layout_image_2.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		lp = (LinearLayout.LayoutParams) layout_image_3.getLayoutParams();
    		lp.width = size;
    		lp.height = size;
    		layout_image_3.setLayoutParams(lp);
    		
    		layout_image_3.setVisibility(View.VISIBLE);
    	}
    	
    	// After the third photo the count stays at 3, and onActivityResult then clamps it back to
    	// 2 for the next result.
    	attachedImageCount += 1;
    	if(attachedImageCount > 3)
    	{
    		attachedImageCount = 3;
    	}
    }
    
	@Override
	public boolean saveData() {
		boolean success =  false;
		
		String description = txtNote.getText().toString().trim();
		// A note with only whitespace counts as empty, so saving fails and a toast is shown
		// instead.
		if(description.equals(""))
		{
			ToastManager.showToastMessage(getActivity(), getResources().getString(R.string.empty_description));
		}
		else
		{
			// This step has no attribute to save, so it stores an empty string next to the note.
			TransactionDetailHolder.attribute = "";
			TransactionDetailHolder.description = description;
			
			success = true;
		}
		
		return success;
	}
	
	
	/************************** Get service detail information ********************/
	class ServiceInfoTask extends AsyncTask<Integer, Void, Boolean>
	{
		String json;
		ServiceInfo item;
		HashMap<String, String> parameters;
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean success = false;
			parameters = new HashMap<>();
			// The service category id is the only request parameter.
			parameters.put("Id", TransactionDetailHolder.categoryId);
			
			json = API.sendRequest("api/Service/ServiceAppDecriptionGet", parameters);
			// API.sendRequest returns the RESULT_SERVER_ERROR value on failure; any other reply is
			// parsed as a ServiceInfo.
			if(!json.equalsIgnoreCase(API.RESULT_SERVER_ERROR))
			{
				Gson gson = new Gson();
				item = gson.fromJson(json, ServiceInfo.class);
				success = true;
			}
			return success;
		}
		
		@Override
	    protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Set before any other step so the pending timeout runnable does nothing.
			isTaskcompleted = true;
			if(progessDialog != null)
				progessDialog.dismiss();
			// A reply after the screen was left or paused is dropped; the next resume asks again.
			if(!isResumed())
				return;
			
			if(result)
			{
				// The category is marked visited only after the description is shown, so onResume
				// does not fetch it again.
				ServiceInfoDialogFragment infoDialog = ServiceInfoDialogFragment.newInstaint(item.Description);
				infoDialog.setCancelable(true);
				infoDialog.show(getFragmentManager(), "SERVICE INFO");
				SharedPreferenceUtils.addVisitedCategory(getActivity(), TransactionDetailHolder.categoryId);
			}
			else
			{
				// Only a server error is reported, with the endpoint and class name. Other
				// failures show nothing, and the fetch is tried again on the next resume.
				if(json.equals(API.RESULT_SERVER_ERROR))
				{
					String functionName = "api/Service/ServiceAppDecriptionGet";
					String className = "RepairTransactionDetailFragment";
					APIErrorReportTask reportTask = new APIErrorReportTask(getActivity(), parameters);
					reportTask.execute(functionName, className);
				}
			}
		}
	}
}
