/*
 * Shows notification rows from a list it keeps itself, not from ArrayAdapter's own store. getCount
 * and getItem read that field, so setListData changes what the list view sees.
 */
package vn.belvelin.android.viecnha.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.Notification;

/**
 * Notification rows: title (bold while new), short description and date.
 */
public class NotificationAdapter extends ArrayAdapter<Notification> {
	int resource;
	ArrayList<Notification> list;

	public NotificationAdapter(Context context, int resource, ArrayList<Notification> list) {
		super(context, resource, list);
		this.resource = resource;
		// This field, not the list handed to super, is the one that getCount and getItem read.
		this.list = list;
	}

	/**
	 * Only the reference is replaced. The view picks up the new size and items on its next layout
	 * pass.
	 */
	public void setListData(ArrayList<Notification> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Notification getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		Notification item = getItem(position);
		TextView title = (TextView) view.findViewById(R.id.lblNotificationTitle);
		title.setText(item.Title);
		// The typeface is set on every call, so a reused row that was bold for a new item turns
		// normal again.
		title.setTypeface(null, item.IsNew ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) view.findViewById(R.id.lblNotificationDescription)).setText(item.ShortDesciption);
		((TextView) view.findViewById(R.id.lblNotificationDate)).setText(item.CreateDate);
		return view;
	}
}
