/*
 * Shows the same terms and privacy HTML, read from two raw resources, inside a fragment.
 * onCreateView inflates the layout and keeps its three labels. Each onResume starts a new
 * LoadTermsAndPrivacyTask, which reads and parses both resources off the main thread. When the
 * task ends, the text is put into the labels half a second later and the privacy heading is shown.
 */
package vn.belvelin.android.viecnha.ui;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import vn.belvelin.android.viecnha.R;

public class TermsFragment extends Fragment {

    TextView lblTerms,lblPrivacy,lblPrivacyTitle;


@Override
public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_terms, container, false);
	lblTerms = (TextView) view.findViewById(R.id.lblTerms);
    lblPrivacy = (TextView) view.findViewById(R.id.lblPrivacy);
    lblPrivacyTitle = (TextView) view.findViewById(R.id.lblPrivacyTitle);
    return view;
}


@Override
public void onResume() {
	super.onResume();
	// Runs on every resume, so both texts are read and parsed again each time the fragment comes
	// back to the foreground.
	new LoadTermsAndPrivacyTask().execute();
}

class LoadTermsAndPrivacyTask extends AsyncTask<Void, Void, Void> {
    Spanned terms,privacy;
    // taken on the UI thread when the task is made, while the fragment is attached
    Resources resources = getResources();

	@Override
	protected Void doInBackground(Void... params) {
		InputStream is = resources.openRawResource(R.raw.terms);
		terms = Html.fromHtml(readFile(is));
		
		is = resources.openRawResource(R.raw.privacy);
		privacy = Html.fromHtml(readFile(is));
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// Show the loaded text after a short delay
		Handler handler = new Handler();
		// The Handler is created in onPostExecute, which runs on the main thread, so this Runnable
		// also runs there and can safely touch the labels.
		handler.postDelayed(new Runnable() {
			@Override
            public void run() {
				lblTerms.setText(terms);
				lblPrivacy.setText(privacy);
				lblPrivacyTitle.setVisibility(View.VISIBLE);
            }
        }, 500);
	}
	
	/**
	 * Joins the lines with no separator, because readLine drops the line endings. Returns null if
	 * an IOException occurs.
	 */
	public String readFile(InputStream is) {
		InputStreamReader inputreader = new InputStreamReader(is);
		BufferedReader buffreader = new BufferedReader(inputreader);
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
