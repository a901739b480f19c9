/*
 * Registers MyLifecycleHandler once at process start, so it sees the lifecycle of every activity.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.Application;

public class ViecNhaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new MyLifecycleHandler());
	}
}
