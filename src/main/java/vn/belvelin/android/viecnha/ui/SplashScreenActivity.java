/*
 * Shows a startup image from the app's private files (or a drawable when that file can't be read),
 * then loads reference data on a background AsyncTask before moving on to the intro or main
 * screen. The task either reads cached JSON from SQLite when there is no connection, or compares
 * server content versions with locally stored versions and downloads only stale sets. Parsed
 * results are staged in task fields and copied into MainActivity's static fields in onPostExecute,
 * which then applies the saved language or first asks the user to choose one. A Handler timeout
 * posted in onCreate cancels the task if it hasn't finished within 20 seconds. The task's apiPath,
 * parameters and errorDescription fields record the last request so a failure can be reported.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.api.Building;
import vn.belvelin.android.viecnha.api.Category;
import vn.belvelin.android.viecnha.api.CheckUpdateContent;
import vn.belvelin.android.viecnha.api.City;
import vn.belvelin.android.viecnha.api.District;
import vn.belvelin.android.viecnha.api.Service;
import vn.belvelin.android.viecnha.database.AppDataHelper;
import vn.belvelin.android.viecnha.database.DatabaseUtil;
import vn.belvelin.android.viecnha.intro.IntroActivity;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;

public class SplashScreenActivity extends Activity {

	/**
	 * Looked up in the app's private files directory by readImage. When the file is absent or
	 * can't be decoded, the splash falls back to the bg_loading drawable.
	 */
	private String STARTUP_IMAGE_NAME = "startupImage.png";
	/**
	 * The "Account" preferences are opened here before the task starts, because LoadDataTask reads
	 * hotline, login and language keys from this field on its background thread.
	 */
	SharedPreferences prefs;
	/**
	 * Kept as a field so onDestroy can recycle the decoded image.
	 */
	Bitmap bitmap;
	LoadDataTask task;
	ProgressDialog dialog;
	int timeout;
	/**
	 * Created during construction on the main thread, so the timeout runnable runs on the UI
	 * thread and can show a dialog.
	 */
	Handler handler = new Handler();
	/**
	 * This runs once, 20 seconds after onCreate, unless onPostExecute or Back removes it first. It cancels
	 * the load and tells the user the connection is slow.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			
			// Cancelling stops onPostExecute from running for this task, so the slow-connection
			// dialog is the only message the user sees.
			task.cancel(true);
			if(dialog != null)
				dialog.dismiss();
			
			ConfirmDialogUtils.showConfirmDialog(SplashScreenActivity.this, getString(R.string.slow_connection));
			
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		//Read image from internal storage
		bitmap = readImage(STARTUP_IMAGE_NAME);
		
		setContentView(R.layout.activity_splashscreen);
		prefs = getSharedPreferences("Account", Context.MODE_PRIVATE);
		
		ImageView img = (ImageView) findViewById(R.id.imgSplashScreen);
		if(bitmap != null)
			img.setImageBitmap(bitmap);
		else
			img.setBackgroundResource(R.drawable.bg_loading);
		
		

		//Load data in background
		task = new LoadDataTask();
		// The timeout is posted later in this same onCreate call. onPostExecute also runs on the
		// main thread, so it can't run before that post, and its removeCallbacks always finds the
		// runnable.
		task.execute();
		
		//If not response after 20 seconds, show message
		handler.postDelayed(runnable, 20000);
		
		
	}
	
	/**
	 * Resolves the name through getFileStreamPath and decodes the stream. Any exception, such as a
	 * missing file, is swallowed, and null is returned.
	 */
	public Bitmap readImage(String fileName) {
		
		Bitmap bm = null;
	    try {
	        if (0 == 0) {
	            //Get the image path since we have the filename
	        	File filePath = getFileStreamPath(fileName);
	        	FileInputStream fi = new FileInputStream(filePath);
	            bm = BitmapFactory.decodeStream(fi);
	            
	        }

	    } catch (Exception e) {}
		return bm;
	}
	
	public void startMainActivity()
	{
		// Defaults to true, so IntroActivity is opened until some other code stores false under
		// this key.
		boolean firstTimeLaunchApp = prefs.getBoolean("firstTimeLaunchApp", true);
		Intent intent = null;
		if (firstTimeLaunchApp)
			intent = new Intent(this, IntroActivity.class);
		else
			intent = new Intent(this, MainActivity.class);
		// The stored language is applied to the resources before the next activity starts, so that
		// activity inflates in the chosen locale. The default "vn" is used when nothing is stored.
		String lang = prefs.getString("appLanguage", "vn");
		setLocale(lang);
		startActivity(intent);
		// Finishing removes the splash screen from the back stack.
		finish();
	}
	
	/**
	 * Changes the application's shared Resources configuration in place. The code string is passed
	 * to Locale exactly as stored.
	 */
	public void setLocale(String lang) {

	    Locale myLocale = new Locale(lang);
	    Resources res = getResources();
	    DisplayMetrics dm = res.getDisplayMetrics();
	    Configuration conf = res.getConfiguration();
	    conf.locale = myLocale;
	    res.updateConfiguration(conf, dm);

	}
	
	public void showLanguageSelection()
	{
		// Not cancelable, so the user must pick a language. Each choice commits appLanguage, which
		// startMainActivity then reads back.
		final Dialog dialog = new Dialog(SplashScreenActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = getLayoutInflater().inflate(R.layout.dialog_language, null);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		ViewGroup.LayoutParams params = dialog.getWindow().getAttributes(); 
		// Leaves a 30-pixel margin, so on a 1080-pixel-wide screen the dialog is 1050 pixels wide.
		// The cast below holds because a Window's attributes object is a
		// WindowManager.LayoutParams.
		params.width = getScreenWidth()-30; 
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT; 
		dialog.getWindow().setAttributes((WindowManager.LayoutParams) params);
		
		LinearLayout vietnamese = (LinearLayout) view.findViewById(R.id.layout_language_vietnamese);
		LinearLayout english = (LinearLayout) view.findViewById(R.id.layout_language_english);
		final SharedPreferences prefs = getSharedPreferences("Account", Context.MODE_PRIVATE);
		
		vietnamese.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("appLanguage", "vn");
				// commit writes synchronously, so startMainActivity reads the new value rather
				// than the old one.
				edit.commit();
				dialog.dismiss();
				
				startMainActivity();
				
			}
		});
		
		english.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("appLanguage", "en");
				edit.commit();
				dialog.dismiss();
				
				startMainActivity();
				
			}
		});
		
		
		dialog.show();
	}
	
	public int getScreenWidth()
	{
		// Display.getSize exists from API 11 onward. Older versions read widthPixels from
		// DisplayMetrics instead.
		if (Build.VERSION.SDK_INT >= 11)
		{
			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			return size.x;
		}
		else
		{
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			return metrics.widthPixels;
		}
    	
	}
	
	/**
	 * The download and offline helpers share the fields below rather than passing values. Each
	 * helper overwrites json, values, collectionType and parameters. cityList, districtHashMap,
	 * categoryList, serviceHashMap, updateVersionMap, hotline and totalPoint are the results that
	 * onPostExecute publishes.
	 */
	class LoadDataTask extends AsyncTask<Void, Void, Boolean>{

		List<City> cityList;
		List<Category> categoryList = null;
		HashMap<Integer, List<Service>> serviceHashMap = null;
		HashMap<Integer, CheckUpdateContent> updateVersionMap;
		HashMap<Integer, List<District>> districtHashMap = null;
		HashMap<String, String> parameters;
		int CUR_VERSION = 1;
		String hotline;
		Type collectionType;
		double totalPoint;
		DatabaseUtil db;
		String json;
		Cursor cursor;
		ContentValues values;
		
		
		/************Start process of downloading data ********************/
		String apiPath;
		/**
		 * Set only on paths that catch an exception. It is sent with apiPath to the error report
		 * when the load fails online.
		 */
		String errorDescription= "";
		List<District> districtList;
		City city;
		/**
		 * Fetches video and news with the same empty parameter map. The table is rewritten only
		 * when both replies are good. On an error the table is cleared and the stored version is
		 * not raised, so the next online start downloads again.
		 */
		public boolean getNews(int curVersion)
		{
			parameters = new HashMap<String, String>();
			String jsonVideo = API.sendRequest("api/Content/GetVideo", parameters);
			apiPath = "api/Content/GetVideo";
			
			//if error
			if(jsonVideo.equals(API.RESULT_UPDATE_FAIL) || jsonVideo.equals(API.RESULT_SERVER_ERROR)){
				
				db.deleteAllRows(AppDataHelper.TABLE_NEWS);
				return false;
			}
				
			String jsonNews = API.sendRequest("api/Content/GetNews", parameters);
			apiPath = "api/Content/GetNews";
			if(jsonNews.equals(API.RESULT_UPDATE_FAIL) || jsonNews.equals(API.RESULT_SERVER_ERROR))			{
				db.deleteAllRows(AppDataHelper.TABLE_NEWS);
				return false;
			}
			
			
			//rewrite all rows with updated value
			db.deleteAllRows(AppDataHelper.TABLE_NEWS);
			values = new ContentValues();
			values.put(AppDataHelper.KEY_TEXT_VIDEO, jsonVideo);
			values.put(AppDataHelper.KEY_TEXT_NEWSPAPER, jsonNews);
			db.insertRow(AppDataHelper.TABLE_NEWS, values);
			
			//update version to sqlite
			db.updateVersion(AppDataHelper.ID_NEWS, curVersion);
			
			return true;
			
		}
		

		
		/**
		 * Clears the table before requesting, so a failed request leaves no cached buildings. The
		 * parsed list goes straight into MainActivity.buildingList, and the raw JSON is stored for
		 * offline starts.
		 */
		public boolean getBuilding(int curVersion)
		{
			//send API & parse result
			try{
				apiPath = "api/Customer/BuildingGet";
				db.deleteAllRows(AppDataHelper.TABLE_BUILDING);
				
				parameters = new HashMap<String, String>();
				json = API.sendRequest("api/Customer/BuildingGet", parameters);
				if(json.equals(API.RESULT_REQUEST_ERROR) || json.equals(API.RESULT_SERVER_ERROR)) // sai thông tin
				{
					return false;
					
				}

				collectionType = new TypeToken<List<Building>>(){}.getType();
				MainActivity.buildingList = new Gson().fromJson(json, collectionType);
				
				//rewrite all rows with updated value
				values = new ContentValues();
				values.put(AppDataHelper.KEY_TEXT, json);
				db.insertRow(AppDataHelper.TABLE_BUILDING, values);
				
				//luu version vao sqlite
				db.updateVersion(AppDataHelper.ID_BUILDING, curVersion);
				
				return true;
			}catch(Exception e){
				errorDescription = e.getMessage();
				return false;
			}
		}
		
		/**
		 * No new parameter map is built here. The request carries whatever map the parameters
		 * field holds from the earlier call in doInBackground. The reply is stored raw and not
		 * parsed.
		 */
		public boolean getProvider(int curVersion)
		{
			//send API & parse result
			apiPath = "api/Service/ProviderGet";
			db.deleteAllRows(AppDataHelper.TABLE_PROVIDER);
			
			json = API.sendRequest("api/Service/ProviderGet", parameters);
			
			if(json.equalsIgnoreCase(API.RESULT_REQUEST_ERROR) || json.equals(API.RESULT_SERVER_ERROR)) // sai provider
				return false;		
			
			//rewrite all rows with updated value
			values = new ContentValues();
			values.put(AppDataHelper.KEY_TEXT, json);
			db.insertRow(AppDataHelper.TABLE_PROVIDER, values);
			
			//update version to sqlite
			db.updateVersion(AppDataHelper.ID_PROVIDER, curVersion);
			
			return true;
		}
		
		/**
		 * Sends one CityGet request and then one DistrictGet request per city. For 3 cities that
		 * is 4 requests, 1 city row and 3 district rows keyed by city id. The version is stored
		 * only after every district reply succeeds.
		 */
		public boolean getCityDistrict(int curVersion)
		{
			
			try{
				
				//clear district, city table
				db.deleteAllRows(AppDataHelper.TABLE_CITY);
				db.deleteAllRows(AppDataHelper.TABLE_DISTRICT);
				
				//send API
				parameters = new HashMap<String, String>();
				apiPath = "api/Customer/CityGet";
				
				json = API.sendRequest("api/Customer/CityGet", parameters);
				// Only the server-error result stops here. A reply Gson can't parse throws and is
				// caught below, with its message kept for the error report.
				if(json.equals(API.RESULT_SERVER_ERROR)){
					return false;
				}
				
				
				//Write to SQLite
					values = new ContentValues();
					values.put(AppDataHelper.KEY_TEXT, json);
					db.insertRow(AppDataHelper.TABLE_CITY, values);
					
				collectionType = new TypeToken<List<City>>(){}.getType();
				
				cityList = new Gson().fromJson(json, collectionType);
				Log.d("List City", json);
				//Get list of District for each City
				districtHashMap = new HashMap<Integer, List<District>>();
				for(int i=0; i < cityList.size(); i ++)
				{
					int cityID = cityList.get(i).getID();
					parameters = new HashMap<String, String>();
					parameters.put("CityID", String.valueOf(cityID));
					
					apiPath = "api/Customer/DistrictGet";
					
					json = API.sendRequest("api/Customer/DistrictGet", parameters);
					Log.d("District by City Id", cityID+json);
					if(json.equals(API.RESULT_SERVER_ERROR)){
						// Both tables are cleared so a partly filled cache is never left with a
						// version that claims it is complete.
						db.deleteAllRows(AppDataHelper.TABLE_CITY);
						db.deleteAllRows(AppDataHelper.TABLE_DISTRICT);
						return false;
					}
					
					
					//Write to SQLite
					values = new ContentValues();
					values.put(AppDataHelper.KEY_CITYID, cityID);
					values.put(AppDataHelper.KEY_TEXT, json);
					db.insertRow(AppDataHelper.TABLE_DISTRICT, values);
					
					//Convert it to List of District
					collectionType = new TypeToken<List<District>>(){}.getType();
					districtList = new Gson().fromJson(json, collectionType);
					districtHashMap.put(cityID, districtList);
				}
				
			//update version to sqlite
			db.updateVersion(AppDataHelper.ID_CITY, curVersion);
			
				return true;
			}catch(Exception e){
				errorDescription = e.getMessage();
				return false;
			}
		}
		
		/**
		 * Follows the same pattern as getCityDistrict, with one ServiceGet request per category.
		 * There is no try block, so a parse failure propagates to doInBackground's catch and
		 * errorDescription is not set.
		 */
		public boolean getCategory(int curVersion)
		{
			//clear category, service table
			db.deleteAllRows(AppDataHelper.TABLE_CATEGORY);
			db.deleteAllRows(AppDataHelper.TABLE_SERVICE);
			
			
			//send API
			parameters = new HashMap<String, String>();
			apiPath = "api/Service/CategoryGet";
			
			json = API.sendRequest("api/Service/CategoryGet", parameters);
			
			//if error return
			if(json.equals(API.RESULT_SERVER_ERROR)){
				return false;
			}
			
			//Write to sqlite
			values = new ContentValues();
			values.put(AppDataHelper.KEY_TEXT, json);
			db.insertRow(AppDataHelper.TABLE_CATEGORY, values);
			
			//Convert it to List of Category
			collectionType = new TypeToken<List<Category>>(){}.getType();
			categoryList = new Gson().fromJson(json, collectionType);
			//Get list of Service for each Category
			serviceHashMap = new HashMap<Integer, List<Service>>();
			for(int i=0; i < categoryList.size(); i ++){
				// The map created above is reused, and clearing it means each request carries only
				// the current CategoryId and ProviderId.
				parameters.clear();
				int categoryID = categoryList.get(i).getID();
				parameters.put("CategoryId", String.valueOf(categoryID));
				parameters.put("ProviderId", "0");
				apiPath = "api/Service/ServiceGet";
				
				json = API.sendRequest("api/Service/ServiceGet", parameters);
				if(json.equals(API.RESULT_SERVER_ERROR)){
					
					db.deleteAllRows(AppDataHelper.TABLE_CATEGORY);
					db.deleteAllRows(AppDataHelper.TABLE_SERVICE);
					return false;
					
				}
				
				//Write to sqlite
				values = new ContentValues();
				values.put(AppDataHelper.KEY_CATEGORYID, categoryID);
				values.put(AppDataHelper.KEY_TEXT, json);
				db.insertRow(AppDataHelper.TABLE_SERVICE, values);
				
				//Convert it to List of Service
				collectionType = new TypeToken<List<Service>>(){}.getType();
				List<Service> serviceList = new Gson().fromJson(json, collectionType);
				
				serviceHashMap.put(categoryID, serviceList);
				
			}
			
			//update version to sqlite
			db.updateVersion(AppDataHelper.ID_CATEGORY, curVersion);
			
				return true;
			
		}
		
		/**
		 * The reply arrives as a JSON string, so all double quotes are stripped. For example,
		 * "\"X\"" becomes X. The version is stored only on success.
		 */
		public boolean getHotline(int curVersion)
		{
			parameters = new HashMap<String, String>();
			apiPath = "api/system/hotline";
			
			json = API.sendRequest("api/system/hotline", parameters);
			if(!json.equals(API.RESULT_SERVER_ERROR))
			{
				hotline = json.replaceAll("\"", "");
				
				//update version to sqlite
				db.updateVersion(AppDataHelper.ID_HOTLINE, curVersion);
			}
			else
				return false;
			
			return true;
		}
		
		
		/**
		 * Does nothing and returns true when the login flag is false, which leaves totalPoint at
		 * 0. Otherwise the reply must parse as a double; a non-numeric reply throws, and
		 * doInBackground turns that into a failure.
		 */
		public boolean getTotalPoint()
		{
			SharedPreferences prefs = SplashScreenActivity.this.getSharedPreferences("Account", Context.MODE_PRIVATE);
			boolean isLogin = prefs.getBoolean("login", false);
			if (isLogin)
			{
				//get total point of customer
				String customerID = prefs.getString("id", "");
				parameters = new HashMap<String, String>();
				parameters.put("CustomerId", customerID);
				
				apiPath = "api/Customer/CustomerGetPointTotal";
				
				json = API.sendRequest("api/Customer/CustomerGetPointTotal", parameters);
				if(json.equals(API.RESULT_SERVER_ERROR) || json.equals(API.RESULT_UPDATE_FAIL))
				{
					return false;
				}
				totalPoint = Double.valueOf(json); 
			}
			
			return true;
		}
		
		
		/**
		 * Builds updateVersionMap keyed by each item's id, and a later item with a duplicate id
		 * replaces an earlier one. doInBackground reads six ids from this map, so a missing id
		 * yields null and ends the load through its exception handler.
		 */
		public boolean getCheckUpdate()
		{
			//send API
			try{

				parameters = new HashMap<String, String>();
				parameters.put("Id", "0");
				apiPath = "api/system/CheckUpdateContent";
				
				json = API.sendRequest("api/system/CheckUpdateContent", parameters);
				
				if(json.equals(API.RESULT_SERVER_ERROR)){
					return false;
				}
				
				//Convert it to List of CheckUpdateContent
				collectionType = new TypeToken<List<CheckUpdateContent>>(){}.getType();
				List<CheckUpdateContent> updateVersionList = new Gson().fromJson(json, collectionType);
				
				//Put into hash map
				updateVersionMap = new HashMap<Integer, CheckUpdateContent>();
				for(int i=0; i < updateVersionList.size(); i ++)
				{
					CheckUpdateContent item = updateVersionList.get(i);
					updateVersionMap.put(item.getId(), item);
				}
			}catch(Exception e){
				errorDescription = e.getMessage();
				return false;
			}
			
			
			
			return true;
		}
		
		/************End process of downloading data ********************/
		
		
		
		
		/************Start process of get data from sqlite ********************/
		public boolean getCityDistrictOffline()
		{
			
			// Each stored city row replaces cityList and rebuilds districtHashMap, so only the
			// last row's data remains. An empty table returns false, which makes the callers
			// download instead. Any exception clears both tables so the next online start
			// refetches them.
			try{
				
				cursor = db.query("SELECT * FROM " + AppDataHelper.TABLE_CITY);
				//if no city stored before -> return
				if(cursor.getCount() == 0)
					return false;
				
				//if city stored before -> get
				while(cursor.moveToNext())
				{
					String text = cursor.getString(cursor.getColumnIndexOrThrow(AppDataHelper.KEY_TEXT));
					collectionType = new TypeToken<List<City>>(){}.getType();
					cityList = new Gson().fromJson(text, collectionType);
					
					
					//Get list of District for each City
					districtHashMap = new HashMap<Integer, List<District>>();
					for(int i=0; i < cityList.size(); i ++)
					{
						int cityID = cityList.get(i).getID();
						Cursor c = db.query("SELECT * FROM " + AppDataHelper.TABLE_DISTRICT
								+ " WHERE " + AppDataHelper.KEY_CITYID
								+ "=" + cityID);
						while(c.moveToNext()){
							text = c.getString(c.getColumnIndexOrThrow(AppDataHelper.KEY_TEXT));
							//Convert it to List of District
							collectionType = new TypeToken<List<District>>(){}.getType();
							districtList = new Gson().fromJson(text, collectionType);
							// When several district rows share a city id, the last one read wins.
							districtHashMap.put(cityID, districtList);
							
						}
						c.close();
					}
				}
				cursor.close();
				return true;
			}catch (Exception e) {
				db.deleteAllRows(AppDataHelper.TABLE_CITY);
				db.deleteAllRows(AppDataHelper.TABLE_DISTRICT);
				return false;
			}
			
			
		}
		
		public boolean getCategoryOffilne()
		{
			// Mirrors getCityDistrictOffline for categories and services, except that an exception
			// returns false without clearing the tables.
			try{
				cursor = db.query("SELECT * FROM " + AppDataHelper.TABLE_CATEGORY);
				//if no category stored before -> return
				if(cursor.getCount() == 0)
					return false;
				
				String text;
				
				//if category stored before -> get
				while(cursor.moveToNext())
				{
					text = cursor.getString(cursor.getColumnIndexOrThrow(AppDataHelper.KEY_TEXT));
					
					//Convert it to List of Category
					collectionType = new TypeToken<List<Category>>(){}.getType();
					categoryList = new Gson().fromJson(text, collectionType);
					
					
					//Get list of Service for each Category
					serviceHashMap = new HashMap<Integer, List<Service>>();
					for(int i=0; i < categoryList.size(); i ++)
					{
						int categoryID = categoryList.get(i).getID();
						Cursor c = db.query("SELECT * FROM " + AppDataHelper.TABLE_SERVICE
								+ " WHERE " + AppDataHelper.KEY_CATEGORYID
								+ "=" + categoryID);
						while(c.moveToNext()){
							text = c.getString(c.getColumnIndexOrThrow(AppDataHelper.KEY_TEXT));
							//Convert it to List of Service
							collectionType = new TypeToken<List<Service>>(){}.getType();
							List<Service> serviceList = new Gson().fromJson(text, collectionType);
							
							
							serviceHashMap.put(categoryID, serviceList);
							
						}
						c.close();
						
					}
				}
				return true;
			}catch (Exception e) {
				return false;
			}
		}
		
		public boolean getBuildingOffline()
		{
			// Unlike the other results, the building list is written directly to
			// MainActivity.buildingList rather than staged in a task field.
			try{
				
				cursor = db.query("SELECT * FROM " + AppDataHelper.TABLE_BUILDING);
				//if no building stored before -> return
				if(cursor.getCount() == 0)
					return false;
				
				String text;
				
				//if building stored before -> get
				while(cursor.moveToNext())
				{
					text = cursor.getString(cursor.getColumnIndexOrThrow(AppDataHelper.KEY_TEXT));
					
					//Convert it to List of Building
					collectionType = new TypeToken<List<Building>>(){}.getType();
					MainActivity.buildingList = new Gson().fromJson(text, collectionType);
					
				}
				return true;
			}catch (Exception e) {
				return false;
			}
		}
		
		
		
		
		
		/************End process of get data from sqlite ********************/
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			// The database helper is created on the background thread, so all SQLite work below
			// stays off the UI thread.
			db = new DatabaseUtil(SplashScreenActivity.this);
			try{
				
				//can't connect internet, load data from sqlite
				if(!ConnectionChecker.isInternetConnected(SplashScreenActivity.this)){
					
					
					//Get city, district data
					boolean result = getCityDistrictOffline();
					if(!result)
						return false;
					
					//Get category, service data
					result = getCategoryOffilne();
					if(!result)
						return false;
					
					//Get building data
					result = getBuildingOffline();
					if(!result)
						return false;
					
					// Offline values come from preferences. The hotline defaults to an empty
					// string, and the point total is parsed from a stored string that defaults to
					// "0".
					hotline = prefs.getString("hotline", "");
					SharedPreferences prefs = SplashScreenActivity.this.getSharedPreferences("Account", Context.MODE_PRIVATE);
					boolean isLogin = prefs.getBoolean("login", false);
					if (isLogin)
					{
						totalPoint = Double.valueOf(prefs.getString("totalpoint", "0")); 
					}
					return true;
				}
				
				
				
					// Runs first because every later step reads its server version from
					// updateVersionMap.
					boolean result = getCheckUpdate();
					Log.d("111", "aaâ");
					if(!result)
					{
						Log.d("111", "bb");
						return false;
					}
					
					
					
					
				//CITY				
						//if local version is up to date, read from SqLite first
						int version = updateVersionMap.get(AppDataHelper.ID_CITY).getVersion();
						// When the local version is at least the server version, the cache is
						// tried first and a download is the fallback. For example, local 5 and
						// server 5 read SQLite, while local 4 and server 5 download and then store
						// 5.
						if(db.getVersion(AppDataHelper.ID_CITY) >= version){
						
							result = getCityDistrictOffline(); //if data in SqLite return
							if(!result)
								result = getCityDistrict(version);
									
						}else
							result = getCityDistrict(version);
						
						if(!result)
							return false;
						
				//BUILDING
						
						version = updateVersionMap.get(AppDataHelper.ID_BUILDING).getVersion();
						if(db.getVersion(AppDataHelper.ID_BUILDING) >= version){
							
							result = getBuildingOffline(); //if data in SqLite return
							if(!result)
								result = getBuilding(version);
								
						}else
							result = getBuilding(version);
							
						if(!result)
							return false;
					
				//CATEGORY	
						//if local version is up to date, read from SqLite first
						version = updateVersionMap.get(AppDataHelper.ID_CATEGORY).getVersion();
						if(db.getVersion(AppDataHelper.ID_CATEGORY) >= version){
						
							result = getCategoryOffilne(); //if data in SqLite return
							if(!result)
								result = getCategory(version);
									
						}else
							result = getCategory(version);
						
						if(!result)
							return false;
					
				//PROVIDER		
						version = updateVersionMap.get(AppDataHelper.ID_PROVIDER).getVersion();
						// Providers and news are only refreshed when stale. Nothing in this task
						// reads them back.
						if(db.getVersion(AppDataHelper.ID_PROVIDER) < version)
						{
							result = getProvider(version);
							if(!result)
								return false;
						}
						
				//NEWS		
						version = updateVersionMap.get(AppDataHelper.ID_NEWS).getVersion();
						if(db.getVersion(AppDataHelper.ID_NEWS) < version)
						{
							result = getNews(version);
							if(!result)
								return false;
						}
						
				//HOTLINE
						version = updateVersionMap.get(AppDataHelper.ID_HOTLINE).getVersion();
						//INITIALIZE: nếu chưa có hotline trong SqLite thì lấy hotline từ sharedpreference
						if(db.getVersion(AppDataHelper.ID_HOTLINE) >= version){
							// When the hotline is up to date, it is read from preferences and is
							// null if never saved. When it is stale, the field keeps its initial
							// null. Either null case triggers the download below.
							hotline = prefs.getString("hotline", null);
						}
						if(hotline == null)
						{
							result = getHotline(version);
						
							if(!result)
								return false;
						
							if(result){
								//save hotline to shared preferences
								SharedPreferences.Editor edit = prefs.edit();
								edit.putString("hotline", hotline);
								edit.commit();
							}
						}
						
						
						
						
				//USER INFO
						result = getTotalPoint();
						if(!result)
							return false;
					
					
					
					
					
			}catch(Exception e)
			{
				// Any exception from the steps above becomes false. apiPath then names the last
				// request that was started, which the error report uses.
				return false;
			}
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			// Removing the timeout stops the slow-connection dialog from appearing after the
			// result has been handled.
			handler.removeCallbacks(runnable);
			if(dialog != null)
				dialog.dismiss();
			
			if(result)
			{
				// MainActivity reads these static fields, so they are set before startMainActivity
				// or the language dialog can open it.
				MainActivity.cityList = cityList;
				MainActivity.districtHashMap = districtHashMap;
				MainActivity.categoryList = categoryList;
				MainActivity.serviceHashMap = serviceHashMap;
				MainActivity.updateVersionMap = updateVersionMap;
				MainActivity.HOTLINE = hotline;
				MainActivity.totalPoint = totalPoint;
				// The language is chosen once, on the first launch.
				if(prefs.contains("appLanguage"))
					startMainActivity();
				else
					showLanguageSelection();
				
			}
			else{
				
				// Connectivity is checked again here to choose the message. Only online failures
				// are reported, using the last apiPath, parameters and errorDescription from the
				// task.
				if(!ConnectionChecker.isInternetConnected(SplashScreenActivity.this)){
					ConfirmDialogUtils.showConfirmDialog(SplashScreenActivity.this, getString(R.string.no_connection));
				}else{
					//report error to administator
					String functionName = apiPath;
					String className = "SplashScreenActivity";
					APIErrorReportTask task = new APIErrorReportTask(SplashScreenActivity.this, parameters);
					task.execute(functionName, className, errorDescription);
					
					ConfirmDialogUtils.showConfirmDialog(SplashScreenActivity.this, getString(R.string.server_notfound));
				}
						
				
				
				
			}
			
		}
		
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		// This stops the background load and its timeout so neither acts after the user has left.
		handler.removeCallbacks(runnable);
		if(task != null)
			task.cancel(true);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Recycled only once the activity is destroyed, because the splash ImageView may still be
		// displaying this bitmap until then.
		if(bitmap != null)
			bitmap.recycle();
	}
}
