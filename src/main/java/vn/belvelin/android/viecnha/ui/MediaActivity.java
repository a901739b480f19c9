/*
 * Shows a grid of stored videos, a grid of stored newspaper links and a YouTube player, all filled
 * from JSON saved in the local database. onCreate sets the locale, wires the views and calls
 * loadData, which starts LoadDataTask only when a connection is available. On success, the task's
 * onPostExecute sets curYoutubeUrl to the first video, initializes the player and fills both
 * grids. The player then answers through onInitializationSuccess or onInitializationFailure.
 * Tapping a video cues its id once the player exists, tapping a newspaper opens its URL, and after
 * a player failure the error text opens curYoutubeUrl outside the app.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.belvelin.android.viecnha.api.API;
import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.Newspaper;
import vn.belvelin.android.viecnha.api.YoutubeVideo;
import vn.belvelin.android.viecnha.database.AppDataHelper;
import vn.belvelin.android.viecnha.database.DatabaseUtil;
import vn.belvelin.android.viecnha.utils.APIErrorReportTask;
import vn.belvelin.android.viecnha.utils.ConnectionChecker;
import vn.belvelin.android.viecnha.utils.LocalizeManager;
import vn.belvelin.android.viecnha.utils.NewspaperListAdapter;
import vn.belvelin.android.viecnha.utils.VideoListAdapter;

public class MediaActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener {
	/**
	 * Both adapters are created only in LoadDataTask.onPostExecute; before that the grids have no
	 * items, so the click listeners cannot reach them while they are null.
	 */
	private VideoListAdapter videoAdapter;
	private NewspaperListAdapter newsAdapter;
	private GridView gvVideo, gvNewspaper;
	/**
	 * Holds the video last chosen: the first stored video after a successful load, then each
	 * tapped one. It feeds the first cue and goToYoutube.
	 */
	private String curYoutubeUrl;

	// Key for the YouTube player API
	public static final String API_KEY = "YOUR_YOUTUBE_API_KEY";
	public static final String VIDEO_ID = "fpH4i31M7DY";
	ImageView imgBack;
	YouTubePlayerView youTubePlayerView;

	/**
	 * Null until onInitializationSuccess, so grid taps cue through it only once the player is
	 * ready.
	 */
	private YouTubePlayer youtubePlayer;

	private TextView tvVideoError;
	/**
	 * Checked by the timeout in showProgressDialog, which acts only while this is still false.
	 */
	private boolean isTaskcompleted = false;
	private ProgressDialog progessDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// set language for layout
		LocalizeManager.setLocale(MediaActivity.this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media);
		TextView lblActionBarTitle = (TextView) findViewById(R.id.lblActionBarTitle);
		lblActionBarTitle.setText(getString(R.string.title_media));
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MediaActivity.this.finish();
			}
		});
		youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player);

		gvVideo = (GridView) findViewById(R.id.gv_video);
		gvNewspaper = (GridView) findViewById(R.id.gv_newspaper);

		// The task delivers its results on the main thread after onCreate returns, so the
		// listeners below are in place before the grids get adapters.
		loadData();

		// On gvVideo item click. In order to play the video
		gvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (ConnectionChecker.isInternetConnected(MediaActivity.this)) {
					curYoutubeUrl = videoAdapter.getItem(position).getUrl();
					// Play the video on youtube player
					StringBuilder curVideo = new StringBuilder();
					// Walks back from the end and collects characters until the last '/', then
					// reverses them. A URL ending in /abc123 gives abc123, a string with no '/' is
					// used whole, and a trailing '/' gives an empty id.
					int i = curYoutubeUrl.length() - 1;
					while (i >= 0) {
						char ch = curYoutubeUrl.charAt(i);
						if (ch == '/') {
							break;
						} else {
							curVideo.append(ch);
						}
						i--;
					}
					String videoId = curVideo.reverse().toString();
					// Before the player is ready, it cues curYoutubeUrl itself once initialised.
					if (youtubePlayer != null)
						youtubePlayer.cueVideo(videoId);
				} else {
					ToastManager.showToastMessage(MediaActivity.this,
							getString(R.string.no_connection));
				}
			}
		});			

		gvNewspaper.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (ConnectionChecker.isInternetConnected(MediaActivity.this)) {
					// Get the current url of the selected newspaper, then
					// redirect to the link
					String url = newsAdapter.getItem(position).getUrl();
					// An empty URL is ignored, so nothing is launched.
					if (!url.isEmpty()) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));

						startActivity(intent);
					}
				} else {
					ToastManager.showToastMessage(MediaActivity.this,
							getString(R.string.no_connection));
				}
			}
		});

		tvVideoError = (TextView) findViewById(R.id.tv_video_error);
		tvVideoError.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToYoutube();
			}
		});
	}

	public void loadData() {
		if (ConnectionChecker.isInternetConnected(MediaActivity.this)) {
			// No progress dialog is shown for this task, so the screen stays usable while it reads
			// the database.
			new LoadDataTask().execute();
		} else {
			ToastManager.showToastMessage(MediaActivity.this,
					getString(R.string.no_connection));
		}
	}

	public void showNoConnectionDialog(String message) {
	}

	/**
	 * Shows a dialog that cannot be cancelled and arms a 20 * 1000 = 20000 ms timeout. If the flag
	 * is still false then, the timeout cancels the given task, closes the dialog and toasts a
	 * slow-connection message.
	 */
	public void showProgressDialog(final AsyncTask<Integer, Void, Boolean> task) {
		isTaskcompleted = false;
		progessDialog = new ProgressDialog(MediaActivity.this);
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
					ToastManager.showToastMessage(MediaActivity.this, getResources()
							.getString(R.string.slow_connection));
				}
			}

		}, 20 * 1000); // wait for 20 seconds
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider arg0,
			YouTubeInitializationResult arg1) {
		// Hides the player and shows the error text, whose click handler sends the user to
		// goToYoutube.
		if (youTubePlayerView != null) {
			youTubePlayerView.setVisibility(View.GONE);
			tvVideoError.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This is reachable only after a player failure, which follows the initialize call made after
	 * curYoutubeUrl was set, so the URL is present here.
	 */
	public void goToYoutube() {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(curYoutubeUrl));
		startActivity(intent);
	}

	/**
	 * When the player has been initialized
	 */
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer player, boolean wasRestored) {
		if (youTubePlayerView != null) {
			// When wasRestored is true the player keeps the video it had, so nothing is cued.
			// Otherwise the id is cut from curYoutubeUrl the same way as on a grid tap.
			if (!wasRestored) {
				StringBuilder curVideo = new StringBuilder();
				int i = curYoutubeUrl.length() - 1;
				while (i >= 0) { // Take the video id from the last path
									// segment of the url
					char ch = curYoutubeUrl.charAt(i);
					if (ch == '/') {
						break;
					} else {
						curVideo.append(ch);
					}
					i--;
				}
				String videoId = curVideo.reverse().toString();
				// cueVideo loads the video without starting playback.
				player.cueVideo(videoId); // cue the 1st video
			}

			// Kept so that later grid taps can cue videos directly.
			youtubePlayer = player;
			youTubePlayerView.setVisibility(View.VISIBLE);
			tvVideoError.setVisibility(View.GONE);
		}

	}

	class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
		List<YoutubeVideo> listVideo;
		List<Newspaper> lisNewspaper;
		String jsonNewspaper = "";
		String jsonVideo = "";
		DatabaseUtil db = MainActivity.getDatabase(MediaActivity.this);

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// Only the first row is read. With an empty table both strings stay "", Gson
				// returns null for empty input, and the task reports failure.
				Cursor c = db.query("SELECT * FROM " + AppDataHelper.TABLE_NEWS);
				if (c.moveToNext()) {
					jsonVideo = c.getString(c
							.getColumnIndexOrThrow(AppDataHelper.KEY_TEXT_VIDEO));
					jsonNewspaper = c.getString(c
							.getColumnIndexOrThrow(AppDataHelper.KEY_TEXT_NEWSPAPER));
				}
				c.close();
				// The TypeToken keeps the generic element type, so Gson builds YoutubeVideo
				// objects rather than maps.
				Type collectionType = new TypeToken<List<YoutubeVideo>>() {
				}.getType();
				listVideo = new Gson().fromJson(jsonVideo, collectionType);
				
				collectionType = new TypeToken<List<Newspaper>>() {
				}.getType();
				lisNewspaper = new Gson().fromJson(jsonNewspaper, collectionType);
				

				// Nothing stored yet, or no video to start the player with, is a failure.
				return listVideo != null && !listVideo.isEmpty() && lisNewspaper != null;
			} catch (Exception e) {
				return false;
			}

		}
		
		String api;
		HashMap<String, String> parameters;

		@Override
		protected void onPostExecute(Boolean result) {
			if (result == true) {
				// Initialize the youtube player (call initialize)
				curYoutubeUrl = listVideo.get(0).getUrl();
				youTubePlayerView.initialize(MediaActivity.API_KEY,
						MediaActivity.this);

				// The cast relies on Gson building an ArrayList when it is asked for a List type.
				videoAdapter = new VideoListAdapter(getApplicationContext(),
						R.id.gv_video, (ArrayList<YoutubeVideo>) listVideo);

				gvVideo.setAdapter(videoAdapter);

				newsAdapter = new NewspaperListAdapter(getApplicationContext(),
						R.id.gv_newspaper, (ArrayList<Newspaper>) lisNewspaper);

				gvNewspaper.setAdapter(newsAdapter);
			} else {
				// A report is sent only when a stored JSON string equals the server-error marker.
				// Other failures leave the screen empty without a message.
				if (jsonNewspaper.equals(API.RESULT_SERVER_ERROR) || jsonVideo.equals(API.RESULT_SERVER_ERROR)) {
					String functionName = api;
					String className = "NewspaperActivity";
					new APIErrorReportTask(MediaActivity.this, parameters).execute(functionName, className);
				}
			}
		}
	}
}
