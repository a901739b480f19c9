/*
 * Shows the terms and privacy texts, which are stored as HTML in two raw resources. onCreate first
 * applies the app locale, then builds the layout and its own title bar, finds the three labels and
 * starts LoadTermsAndPrivacyTask. The task reads and parses both resources off the main thread.
 * Its onPostExecute then either fills the labels or shows an error toast.
 */
package vn.belvelin.android.viecnha.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.utils.LocalizeManager;

public class TermsActivity extends ActionBarActivity {
	TextView lblActionBarTitle,lblTerms,lblPrivacy,lblPrivacyTitle;
	ImageView imgBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView so that any locale it applies is already
		// in place when the layout and strings are loaded.
		LocalizeManager.setLocale(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
		initActionBar();
		
		lblTerms = (TextView) findViewById(R.id.lblTerms);
		lblPrivacy = (TextView) findViewById(R.id.lblPrivacy);
		lblPrivacyTitle = (TextView) findViewById(R.id.lblPrivacyTitle);
		
		new LoadTermsAndPrivacyTask().execute();
	}
	
	
	public void initActionBar() {
		// The system action bar is hidden because the layout supplies its own title label and back
		// image.
		getSupportActionBar().hide();
		lblActionBarTitle = (TextView) findViewById(R.id.lblActionBarTitle);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		lblActionBarTitle.setText(getString(R.string.title_terms));
	}
	
	class LoadTermsAndPrivacyTask extends AsyncTask<Void, Void, Boolean> {
		 /**
		  * Set in doInBackground and read in onPostExecute, which AsyncTask runs only after the
		  * background work has finished.
		  */
		 Spanned terms,privacy;
		@Override
		protected Boolean doInBackground(Void... params) {
			
			// An exception while opening or parsing either resource makes the task return false,
			// and onPostExecute then shows the error toast instead of filling the labels.
			try {
				InputStream is = getResources().openRawResource(R.raw.terms);
				terms = Html.fromHtml(readFile(is));
				
				is = getResources().openRawResource(R.raw.privacy);
				privacy = Html.fromHtml(readFile(is));
				
				return true;
			}
			catch(Exception e) {
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result) {
				lblTerms.setText(terms);
				lblPrivacy.setText(privacy);
				// The privacy heading becomes visible only after both texts have loaded.
				lblPrivacyTitle.setVisibility(View.VISIBLE);
			}
			else {
				ToastManager.showToastMessage(TermsActivity.this, getString(R.string.error_occured));
			}
		}
		
		/**
		 * readLine strips line endings, so the lines are joined with nothing between them; for
		 * example, lines "a" and "b" give "ab". Returns null if reading fails.
		 */
		public String readFile(InputStream is) {
			InputStreamReader inputreader = new InputStreamReader(is);
			BufferedReader buffreader =new BufferedReader(inputreader);
			String line;
			StringBuilder text = new StringBuilder();
			try {
				while (( line = buffreader.readLine()) != null) {
					text.append(line);
				}
				buffreader.close();
			} catch (IOException e) {
				return null;
			}
			return text.toString();
		}
	}

}
