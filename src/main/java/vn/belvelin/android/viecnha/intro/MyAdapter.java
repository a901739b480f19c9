/*
 * Pager adapter for four intro pages. Each page is a fragment that receives its index through its
 * arguments. It uses that index to read its text and its background colour from two resource
 * arrays.
 */
package vn.belvelin.android.viecnha.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vn.belvelin.android.viecnha.R;

/**
 * The four intro pages.
 */
public class MyAdapter extends FragmentPagerAdapter {

	public MyAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Bundle bundle = new Bundle();
		// The index goes in the arguments bundle rather than a constructor, so the framework can
		// recreate the fragment with the same page.
		bundle.putInt("position", position);
		Fragment page = new IntroPageFragment();
		page.setArguments(bundle);
		return page;
	}

	@Override
	public int getCount() {
		// Fixed at four, so the intro_pages and intro_colors arrays each need at least four
		// entries or the lookup by position fails.
		return 4;
	}

	public static class IntroPageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			int position = getArguments().getInt("position");
			TextView page = (TextView) inflater.inflate(R.layout.intro_page, container, false);
			page.setText(getResources().getStringArray(R.array.intro_pages)[position]);
			// Falls back to 0, a fully transparent colour, when that entry of the array is
			// undefined.
			page.setBackgroundColor(getResources().obtainTypedArray(R.array.intro_colors).getColor(position, 0));
			return page;
		}
	}
}
