// Stand-in for appcompat-v7's ActionBarActivity, which no registry serves any more:
// a FragmentActivity whose support action bar wraps the framework action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	public ActionBar getSupportActionBar() {
		// Never null, unlike appcompat, which returns null when the window has no action bar;
		// hide() then does nothing.
		return new ActionBar(getActionBar());
	}
}
