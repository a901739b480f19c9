/*
 * Sends a report of a failed API call to the "api/system/Log" endpoint. The report holds the
 * function name and class passed to execute, the flattened request parameters, a fixed "500" error
 * value, the GCM registration id, a cached device id, the platform name and an app/SDK version
 * string. The constructor flattens the parameters on the calling thread. doInBackground gathers
 * the device details and sends the request off the main thread. execute expects the function name
 * at index 0, the class name at index 1 and an optional description at index 2.
 */
package vn.belvelin.android.viecnha.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import vn.belvelin.android.viecnha.api.API;

public class APIErrorReportTask extends AsyncTask<String, Void, Void> {

	String parameters;
	Context context;
	
	public APIErrorReportTask(Context context, HashMap<String, String> parameters)
	{
		this.context = context;
		
		// flattens the request parameters into "key:value;" pairs, emptying the given map
		StringBuilder temp = new StringBuilder();
		Iterator<Map.Entry<String, String>> iter = parameters.entrySet().iterator();
		while (iter.hasNext()) {
		    Map.Entry<String, String> pair = iter.next();
		    temp.append(pair.getKey()).append(":").append(pair.getValue()).append(";");
		    iter.remove();
		}
		
		// For a map holding CustomerId 42, the stored string is "CustomerId:42;"; pair order
		// follows the HashMap's iteration order.
		this.parameters = temp.toString();
	}
	
	@Override
	protected Void doInBackground(String... params) {

		final String FUNCTION_NAME = params[0];
    	final String MESSAGE_ERROR = "500";
    	final String PARAM = parameters;
    	final String CLASS = params[1];
    	final String REG = getRegID();
    	final String IMEI = getDeviceImei();
    	final String DEVICE_TYPE = "Android";
    	final String VERSION = getAndroidVersion(); 

		try {
			
	    	// The description is optional; with only two arguments an empty string is sent.
	    	final String DESCRIPTION = (params.length >= 3) ? params[2] : "";
	    	final String REQUEST = "api/system/Log";
			final String FUNCTIONNAME_ARG = "FunctionName";
			final String MESSERROR_ARG = "MessError";
			final String PARAM_ARG = "Param";
			final String CLASS_ARG = "Class";
			final String REG_ARG = "Reg";
			final String IMEI_ARG = "imei";
			final String DESC_ARG = "Desc";
			final String DEVICETYPE_ARG = "DeviceType";
			final String VERSION_ARG = "Version";
	    	
			HashMap<String, String> params1 = new HashMap<String, String>();
			params1.put(FUNCTIONNAME_ARG, FUNCTION_NAME);
			params1.put(MESSERROR_ARG, MESSAGE_ERROR);
			params1.put(PARAM_ARG, PARAM);
			params1.put(CLASS_ARG, CLASS);
			params1.put(REG_ARG, REG);
			params1.put(IMEI_ARG, IMEI);
			params1.put(DESC_ARG, DESCRIPTION);
			params1.put(DEVICETYPE_ARG, DEVICE_TYPE);
			params1.put(VERSION_ARG, VERSION);
	        
	        API.sendRequest(REQUEST, params1);
		}
		catch (NullPointerException e) {}

		
    	return null;
    }
    
    /**
     * gcm.register is a blocking network call, which is why it runs only from doInBackground. It
     * returns an empty id when registration throws IOException.
     */
    public String getRegID()
    {
    	GoogleCloudMessaging gcm = null;
    	if (gcm == null)	gcm = GoogleCloudMessaging.getInstance(context);
    	
    	String regID = "";
    	try {
			regID = gcm.register("YOUR_GCM_SENDER_ID");
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	return regID;
    }
    
    /**
     * The device id is cached under "imei" in the "Account" preferences, so TelephonyManager is
     * queried only while that value is empty. commit writes the value synchronously.
     */
    public String getDeviceImei()
    {
    	SharedPreferences prefs = context.getSharedPreferences("Account", Context.MODE_PRIVATE);
    	String deviceID = prefs.getString("imei", "");
    	if (deviceID.isEmpty())
    	{
    		TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceID = mngr.getDeviceId();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("imei", deviceID);
			editor.commit();
    	}
    	
    	return deviceID;
    }
    
    /**
     * Builds "versionCode/sdk", for example versionCode 12 on SDK level 19 gives "12/19"; it
     * returns null if the package lookup fails.
     */
    public String getAndroidVersion()
    {
    	int sdkVersion = Build.VERSION.SDK_INT; 
    	String result = null;
    	try {
    		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;    		
			result = versionCode + "/" + sdkVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	
    	return result;
    }
}
