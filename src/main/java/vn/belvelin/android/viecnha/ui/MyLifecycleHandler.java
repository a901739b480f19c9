/*
 * Keeps the most recently resumed activity in a static field and ignores every other lifecycle
 * event.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Remembers the activity in the foreground; registered by ViecNhaApplication.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
	/**
	 * Stays set after that activity pauses or is destroyed, until another activity resumes; null
	 * before the first resume.
	 */
	private static Activity activity;

	public static Activity getActivity() {
		return activity;
	}

	@Override
	public void onActivityResumed(Activity a) {
		activity = a;
	}

	@Override
	public void onActivityCreated(Activity a, Bundle savedInstanceState) {}

	@Override
	public void onActivityStarted(Activity a) {}

	@Override
	public void onActivityPaused(Activity a) {}

	@Override
	public void onActivityStopped(Activity a) {}

	@Override
	public void onActivitySaveInstanceState(Activity a, Bundle outState) {}

	@Override
	public void onActivityDestroyed(Activity a) {}
}
