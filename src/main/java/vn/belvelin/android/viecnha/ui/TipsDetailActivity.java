/*
 * Shows one tip's HTML description and its comment list, and lets a logged-in user post a comment.
 * onCreate reads the tip id and name from the launching intent and binds the views. loadData then
 * starts two background tasks: GetTipDetailTask fills the shared field item and renders it in the
 * WebView, and LoadCommentTask refills the shared data list and rebuilds the comment rows. Posting
 * runs TaskCommentInsert, which reloads the comments on success. All tasks share one progress
 * dialog and the isTaskcompleted flag, which the 20-second timeout in showProgressDialog checks.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.api.CommentTips;
import vn.belvelin.android.viecnha.api.TipsDetail;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.Base64Utils;
import vn.belvelin.android.viecnha.utils.CommentTipsAdapter;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.SharedPreferenceUtils;

public class TipsDetailActivity extends ActionBarActivity {
	
	WebView webview;
	
	String tipName;
	/**
	 * Defaults to 0 when the intent carries no "ID" extra; commentClick only shows the progress
	 * dialog when it is positive.
	 */
	int tipsId;
	TextView tvCommentCount;
	EditText etComment;
	Button btn_Comment;
	/**
	 * Written on the background thread by GetTipDetailTask and read in its onPostExecute; loadData
	 * shows the dialog only while it is still null.
	 */
	TipsDetail item;
	LinearLayout layout_comment_list;
	CommentTipsAdapter adapter;
	/**
	 * Owned by the activity and handed to the adapter; LoadCommentTask clears and refills it on
	 * the UI thread.
	 */
	ArrayList<CommentTips> data;
	ScrollView sv;
	/**
	 * One dialog shared by all tasks, so whichever task finishes first dismisses it.
	 */
	private ProgressDialog progessDialog;
	/**
	 * Reset to false by showProgressDialog and set true by any task's onPostExecute; the timeout
	 * runnable reads it.
	 */
	private boolean isTaskcompleted;
	TextView lblActionBarTitle;
	ImageView imgBack;
	Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips_detail);
		
		//Get tip ID and name from the intent
		tipsId = getIntent().getIntExtra("ID", 0);
		// Must be read before initActionBar below, which uppercases tipName for the title.
		tipName = getIntent().getStringExtra("Name");
		
		//Bind views & perform required actions
		initActionBar();
		webview = (WebView) findViewById(R.id.decription);
		tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
		etComment = (EditText) findViewById(R.id.edt_Comment);
		btn_Comment = (Button) findViewById(R.id.btn_Comment);
		data = new ArrayList<CommentTips>();
		layout_comment_list = (LinearLayout) findViewById(R.id.layout_commnent_list);
		adapter = new CommentTipsAdapter(this, R.layout.tips_list_comment_row, data);
		sv = (ScrollView) findViewById(R.id.sv_tip_detail);
		// Runs last because both tasks write to the views bound above when they finish.
		loadData();
	}
	
	public void initActionBar(){
		lblActionBarTitle = (TextView) findViewById(R.id.lblActionBarTitle);
		// The support action bar is hidden; the title and back views from the layout stand in for
		// it.
		getSupportActionBar().hide();
		imgBack = (ImageView) findViewById(R.id.imgBack);

			imgBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						finish();
				}
			});

		lblActionBarTitle.setText(tipName.toUpperCase());
		
		lblActionBarTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the title scrolls the page back to the top.
				sv.fullScroll(ScrollView.FOCUS_UP);
			}
		});
		
	}
	
	/**
	 * Checks run in order: connection, then login, then non-blank trimmed text; the first failing
	 * check shows its toast and nothing is sent.
	 */
	public void commentClick(View v){
		if(ConnectionChecker.isInternetConnected(TipsDetailActivity.this)){
			if(SharedPreferenceUtils.isLogin(TipsDetailActivity.this)){
				if(!(etComment.getText().toString().trim().equals(""))){
					KeyboardManager.hideKeyboard(TipsDetailActivity.this);
					TaskCommentInsert task = new TaskCommentInsert();
					// With no valid tip id the insert still runs, but without a dialog or timeout.
					if (tipsId > 0) {
						showProgressDialog(task);
					}
					task.execute();
				}
				else{
					ToastManager.showToastMessage(TipsDetailActivity.this, getString(R.string.empty_fields));
				}
			}
			else{
				ToastManager.showToastMessage(TipsDetailActivity.this, getString(R.string.login_to_comment));
			}
		}
		else{
			ToastManager.showToastMessage(TipsDetailActivity.this, getString(R.string.no_connection));
		}
	}
	
	public void loadData() {
		if(ConnectionChecker.isInternetConnected(TipsDetailActivity.this)){
			GetTipDetailTask task = new GetTipDetailTask();
			LoadCommentTask taskcomment = new LoadCommentTask();
			// The dialog and its timeout watch only the detail task, and only on the first load.
			if(item == null) {
				showProgressDialog(task);
			}
			
			task.execute();
			taskcomment.execute();
		}
		else{
			ToastManager.showToastMessage(TipsDetailActivity.this, getString(R.string.no_connection));
		}
	}
	
	public void loadListData() {
		LoadCommentTask taskcomment = new LoadCommentTask();
		taskcomment.execute();
	}
	
	/**
	 * Shows a dialog the user cannot cancel and, 20000 ms later, cancels the given task and closes
	 * the dialog if no task has set isTaskcompleted. Because the flag is shared, comments
	 * finishing at 2 s stop the timeout even if the detail task is still running.
	 */
	public void showProgressDialog(final AsyncTask<Void, Void, Boolean> task) {
		isTaskcompleted = false;
		progessDialog = new ProgressDialog(TipsDetailActivity.this);
		progessDialog.setCancelable(false);
		progessDialog.setMessage(getString(R.string.please_wait));
		progessDialog.show();
		final Handler handler = new Handler();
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
	
	class GetTipDetailTask extends AsyncTask<Void, Void, Boolean> {

		String json;
		HashMap<String, String> parameters;
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			parameters = new HashMap<String, String>();
			parameters.put("Id",String.valueOf(tipsId));
			json = API.sendRequest("/api/Topic/TopicGetByID", parameters);

			// API.sendRequest reports failure through these sentinel strings rather than an
			// exception, so each one is compared before parsing.
			if (json.equals(API.RESULT_REQUEST_ERROR) || json.equals(API.RESULT_NO_AUTHENTICATION) || json.equals(API.RESULT_SERVER_ERROR)) {
				return false;
			}

			item = new Gson().fromJson(json, TipsDetail.class);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			isTaskcompleted = true;
			progessDialog.dismiss();
			if(result){
				String html = "<html><body>" + item.getFullDescription() + "</body></html>";  
				String mime = "text/html";  
				String encoding = "utf-8";  
				
				webview.getSettings().setJavaScriptEnabled(true); 
				// A null base URL with utf-8 encoding renders the wrapped HTML string directly.
				webview.loadDataWithBaseURL(null, html, mime, encoding, null);
				final ViewTreeObserver viewTreeObserver = webview.getViewTreeObserver();
				// Returning false cancels each draw pass until the WebView has a nonzero measured
				// height; the listener then removes itself. Every call also makes the comment
				// section visible.
				viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					
					@SuppressWarnings("deprecation")
					@Override
					public boolean onPreDraw() {
						int height = webview.getMeasuredHeight();
						if (height != 0) {
							webview.getViewTreeObserver().removeOnPreDrawListener(this);
						}
						findViewById(R.id.layout_tip_comment).setVisibility(View.VISIBLE);
						return false;
					}
					
				});
			}
			else{
				// Only server errors are reported, along with the request parameters; every
				// failure shows the toast below.
				if (json.equals(API.RESULT_SERVER_ERROR)) {
					String functionName = "/api/Topic/TopicGetByCategoryID";
					String className = "TipsDetailFragment";
					new APIErrorReportTask(TipsDetailActivity.this, parameters)
							.execute(functionName, className);
				}
				ToastManager.showToastMessage(TipsDetailActivity.this, getResources().getString(
						R.string.server_error));
			}
		}
	}
	
	class LoadCommentTask extends AsyncTask<Void, Void, Boolean> {
		
		String json;
		HashMap<String, String> parameter;
		ArrayList<CommentTips> list;
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			parameter = new HashMap<String, String>();
			parameter.put("TopicId", String.valueOf(tipsId));
			json = API.sendRequest("api/Topic/TopicCommentGetByTopicId", parameter);
			// TypeToken keeps the generic List<CommentTips> type, which Gson needs to build
			// CommentTips elements.
			Type collectionType = new TypeToken<List<CommentTips>>(){}.getType();

			if (json.equals(API.RESULT_REQUEST_ERROR) || json.equals(API.RESULT_NO_AUTHENTICATION) || json.equals(API.RESULT_SERVER_ERROR)) {
				return false;
			}

			list = new Gson().fromJson(json,
					collectionType);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Also closes the shared dialog opened by loadData or commentClick, so a reload after
			// posting ends the insert's dialog here.
			isTaskcompleted = true;
			progessDialog.dismiss();
			if(result){
				// The shared list is filled here, on the UI thread, and the views rebuilt from it.
				data.clear();
				for(int i=0;i<list.size();i++){
					CommentTips item=list.get(i);
					data.add(item);
				}
				adapter.setListData(data);
				// Rows are built one by one through adapter.getView, with no view reuse, and added
				// to a LinearLayout inside the ScrollView.
				layout_comment_list.removeAllViews();
				for(int i=0;i<data.size();i++){
					View v=adapter.getView(i, null, null);
					layout_comment_list.addView(v);
				}
				// For example, three comments give "3 " followed by the comment string.
				tvCommentCount.setText(data.size()+" "+getString(R.string.comment));
			}
		}
	}
	
	class TaskCommentInsert extends AsyncTask<Void, Void, Boolean> {

		String json;
		HashMap<String, String> parameter;
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Account fields come from the "Account" preferences; a missing id is sent as "0".
			SharedPreferences prefs = getSharedPreferences("Account", 0);
			String name = prefs.getString("fullname", "");
			String email = prefs.getString("email", "");
			String cusId = prefs.getString("id", "0");
			parameter = new HashMap<String, String>();
			parameter.put("Title", "");
			// The comment text and name are Base64-encoded, while email and customer id go as
			// plain text and Title is empty.
			parameter.put("Text", Base64Utils.encodeStringToBase64(etComment.getText().toString().trim()));
			parameter.put("TopicId", String.valueOf(tipsId));
			parameter.put("Name", Base64Utils.encodeStringToBase64(name));
			parameter.put("Email",email);
			parameter.put("CustomerId",cusId);
			json = API.sendRequest("/api/Topic/TopicCommentInsert", parameter);
			if(json.equals(API.RESULT_REQUEST_ERROR) || json.equals(API.RESULT_NO_AUTHENTICATION) || json.equals(API.RESULT_SERVER_ERROR)){
				return false;
			}
			else{
				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				// On success the dialog stays open until the reload triggered here finishes and
				// closes it.
				loadListData();
				etComment.setText("");
				ToastManager.showToastMessage(getApplicationContext(), getString(R.string.comment_tips_success));
			}
			else{
				// The dialog is closed here only on failure, since no reload will follow.
				isTaskcompleted = true;
				progessDialog.dismiss();
				ToastManager.showToastMessage(getApplicationContext(), getString(R.string.comment_tips_unsuccess));
			}
		}
	}
	
}
