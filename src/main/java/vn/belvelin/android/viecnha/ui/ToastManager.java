/*
 * Shows app-styled messages: short or long toasts built from a custom layout, and a banner added
 * over the current activity's content. One static toast is kept, so each new toast cancels the one
 * before it. One static handler schedules banner removal after 3 seconds. Clearing its pending
 * callbacks on each banner gives the newest banner its full time. The banner is found and removed
 * by the id notificationID, so a new banner replaces the old one.
 */
package vn.belvelin.android.viecnha.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.utils.NotificationUtils;

public class ToastManager {

	public static Toast toast;
	/**
	 * Created on the first banner, inside a runnable on the UI thread.
	 */
	public static Handler handler;

	public static void showToastMessage(Context mContext, String message) {
		
		// Cancels any toast still showing so messages do not queue up.
		if (toast != null) {
			toast.cancel();
		}

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_toast, null);

		TextView tv = (TextView) view.findViewById(R.id.txtToast);
		tv.setText(message);

		toast = new Toast(mContext);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Same as showToastMessage but with the long duration.
	 */
	public static void showLongToastMessage(Context mContext, String message) {

		if (toast != null) {
			toast.cancel();
		}

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_toast, null);

		TextView tv = (TextView) view.findViewById(R.id.txtToast);
		tv.setText(message);

		toast = new Toast(mContext);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();

	}

	/**
	 * Does nothing for a null activity; otherwise builds the banner on the UI thread.
	 */
	public static void showToastNoti(final Activity activity,
			final String message, final View.OnClickListener onClickListener) {

		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (!activity.isFinishing()) {
						LayoutInflater inflater = (LayoutInflater) activity
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View v = inflater.inflate(R.layout.layout_toast_noti,
								null, false);
						TextView txtNoti = (TextView) v
								.findViewById(R.id.txtToast);
						txtNoti.setText(message);
						ImageButton btnHide = (ImageButton) v
								.findViewById(R.id.btnHide);
						// The hide button removes whatever view currently carries notificationID.
						btnHide.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								if (activity != null
										&& !activity.isFinishing()) {
									View v = activity
											.findViewById(R.id.notificationID);
									if (v != null
											&& (ViewGroup) v.getParent() != null
											&& v instanceof ViewGroup) {
										((ViewGroup) v.getParent())
												.removeView(v);
									}
								}
							}
						});

						// This id is how later calls, the hide button and the timed removal find
						// the banner.
						v.setId(R.id.notificationID);
						// Tapping the banner removes it first and then forwards the tap to the
						// caller's listener.
						v.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								if (activity != null
										&& !activity.isFinishing()) {
									View v = activity
											.findViewById(R.id.notificationID);
									if (v != null
											&& (ViewGroup) v.getParent() != null
											&& v instanceof ViewGroup) {
										((ViewGroup) v.getParent())
												.removeView(v);
									}
								}
								onClickListener.onClick(view);
							}
						});

						// Remove any notification already shown
						View view = activity.findViewById(R.id.notificationID);
						if (view != null && (ViewGroup) view.getParent() != null
								&& view instanceof ViewGroup) {
							((ViewGroup) view.getParent()).removeView(view);
						}

						// Added as full-width, wrap-height content on top of the activity's
						// window.
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						activity.getWindow().addContentView(v, params);

						NotificationUtils.playBeep(activity);
						NotificationUtils.vibrate(activity);

						// Drops any removal still pending from an earlier banner so it cannot
						// remove this one early.
						if (handler != null) {
							handler.removeCallbacksAndMessages(null);
						} else {
							handler = new Handler();
						}

						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (activity != null
										&& !activity.isFinishing()) {
									View v = activity
											.findViewById(R.id.notificationID);
									if (v != null
											&& (ViewGroup) v.getParent() != null
											&& v instanceof ViewGroup) {
										((ViewGroup) v.getParent())
												.removeView(v);
									}
								}
							}
						}, 3000);

					} else {
						// If the activity is finishing, retries with the activity returned by
						// MyLifecycleHandler.getActivity().
						showToastNoti(MyLifecycleHandler.getActivity(),
								message, onClickListener);
					}
				}
			});
		}
	}

}
