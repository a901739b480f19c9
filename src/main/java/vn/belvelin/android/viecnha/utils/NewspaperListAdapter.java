/*
 * Binds Newspaper items to layout_media_newspaper_item rows, each showing one image that Picasso
 * fetches from the item's URL. Rows are inflated once, and their image and progress views are
 * cached in a ViewHolder tag. Picasso's success callback hides the progress view and reveals the
 * image.
 */
package vn.belvelin.android.viecnha.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.Newspaper;
import vn.belvelin.android.viecnha.ui.MainActivity;

public class NewspaperListAdapter extends ArrayAdapter<Newspaper> {
	private ArrayList<Newspaper> list;
	private Context context;
	private static LayoutInflater inflater = null;

	public NewspaperListAdapter(Context context, int resource, ArrayList<Newspaper> data) {
		super(context, resource, data);
		this.context = context;
		list = data;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Newspaper getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View itemView = convertView;
		
		if (convertView == null) {
			itemView = inflater.inflate(R.layout.layout_media_newspaper_item, null);
			
			holder = new ViewHolder();
			holder.imgNewspaper = (ImageView) itemView.findViewById(R.id.iv_newspaper);
			holder.pbLoading = itemView.findViewById(R.id.pb_loading);
			
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}
		
		Newspaper item = list.get(position);
		// The callback runs after getView returns, so it needs a final reference to this row's
		// holder; Picasso keeps only the newest request for a given ImageView.
		final ViewHolder callbackHolder = holder;
		// The target box is a third of the screen width by two-ninths of it, a 3:2 box: a width of
		// 1080 gives 360 by 240. centerInside fits the whole picture within that box without
		// cropping.
		Picasso.with(context)
			.load(item.getImageUrl())
			.resize(MainActivity.SCREEN_WITDH / 3, MainActivity.SCREEN_WITDH * 2 / 9)
			.centerInside()
			.into(holder.imgNewspaper, new Callback() {

				@Override
				public void onSuccess() {
					callbackHolder.pbLoading.setVisibility(View.GONE);
					callbackHolder.imgNewspaper.setVisibility(View.VISIBLE);
				}

				@Override
				public void onError() {
					
				}
				
			});
		
		return itemView;
	}

	public static class ViewHolder {
		public ImageView imgNewspaper;
		public View pbLoading;
	}

}
