/*
 * Fills the provider grid cells from a list it keeps itself. getCount and getItem read that field
 * rather than ArrayAdapter's store, and setListData swaps it. The resource argument only goes to
 * super; getView inflates its own layout.
 */
package vn.belvelin.android.viecnha.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.ServiceProvider;

/**
 * Provider grid cells (image and name); the cell layout is its own, service_provider_item.
 */
public class ServiceProviderAdapter extends ArrayAdapter<ServiceProvider> {
	ArrayList<ServiceProvider> list;

	public ServiceProviderAdapter(Context context, int resource, ArrayList<ServiceProvider> list) {
		super(context, resource, list);
		// This field, not the list handed to super, is the one that getCount and getItem read.
		this.list = list;
	}

	/**
	 * Only the reference changes, so the grid shows the new data once it lays out again.
	 */
	public void setListData(ArrayList<ServiceProvider> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ServiceProvider getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A reused cell gets both its image and its name set again, so nothing from the cell's
		// earlier provider stays on screen.
		if (view == null)
			view = LayoutInflater.from(getContext()).inflate(R.layout.service_provider_item, parent, false);
		ServiceProvider item = getItem(position);
		((ImageView) view.findViewById(R.id.imgProvider)).setImageBitmap(item.getBitmap());
		((TextView) view.findViewById(R.id.lblProviderItemName)).setText(item.getProviderName());
		return view;
	}
}
