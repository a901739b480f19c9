/*
 * Shows the about screen and turns a tap on the hotline row into a dialer intent for the stored
 * hotline number, showing a toast instead when no dialer app is installed.
 */
package vn.belvelin.android.viecnha.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import vn.belvelin.android.viecnha.R;

public class AboutFragment extends Fragment{
	
	private LinearLayout layoutHotline;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		layoutHotline = (LinearLayout)view.findViewById(R.id.layoutHotline);
		
		layoutHotline.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The hotline is cached in a static field of MainActivity; while it is still null
				// it is read once from the "Account" preferences, defaulting to an empty string,
				// and later taps reuse that value.
				if(MainActivity.HOTLINE == null) {
					MainActivity.HOTLINE = getActivity().getSharedPreferences("Account",Context.MODE_PRIVATE).getString("hotline","");
				}
				
				try {
					// ACTION_DIAL only opens the dialer with the number filled in and does not
					// place the call, so no call permission is needed.
					Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + MainActivity.HOTLINE));
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					ToastManager.showToastMessage(getActivity(), getString(R.string.no_phone_dial));
				}
			}
			
		});
		return view;
	}
	
	
	

}
