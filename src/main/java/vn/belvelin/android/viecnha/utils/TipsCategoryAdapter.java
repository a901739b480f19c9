/*
 * Binds CategoryTips items to row_tips_category rows, each showing the category name and an image
 * fetched by Picasso. Rows are inflated once and their views cached in a ViewHolder tag, and every
 * bind resizes the row to a quarter of the screen height. The load's success callback makes the
 * category frame visible and hides the progress view.
 */
package vn.belvelin.android.viecnha.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.CategoryTips;
import vn.belvelin.android.viecnha.ui.MainActivity;

public class TipsCategoryAdapter extends ArrayAdapter<CategoryTips>{
	private Context context;
	private ArrayList<CategoryTips> data;
	private static LayoutInflater inflater;
	/**
	 * Set by each getView call to the item being bound, so it only has meaning during that call.
	 */
	CategoryTips item = null;
	
	public TipsCategoryAdapter(Context context, int textViewResourceId, ArrayList<CategoryTips> list) {
		super(context, textViewResourceId, list);
		this.context = context;
		this.data = list;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void setListData(ArrayList<CategoryTips> items){
		this.data = items;
	}
	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public CategoryTips getItem(int position){
		return data.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		item = this.getItem(position);
	
		View itemView = convertView;
		ViewHolder holder = null;
		if(itemView == null){
			// Inflates through View.inflate with the adapter's context rather than through the
			// static inflater.
			itemView = View.inflate(context, R.layout.row_tips_category, null);
			holder = new ViewHolder();
			
			holder.layout_category = (FrameLayout)itemView.findViewById(R.id.tips_category);
			holder.txt_category = (TextView)itemView.findViewById(R.id.txt_category);
			holder.image_tips_category = (ImageView) itemView.findViewById(R.id.image_category);
			holder.pbLoading = itemView.findViewById(R.id.pb_loading);
			
			itemView.setTag(holder);
		}else
		{
			holder = (ViewHolder) itemView.getTag();
		}
		// The height is set again on every bind, so recycled rows get it too: a screen height of
		// 1920 gives rows of 480.
		int height_category = MainActivity.SCREEN_HEIGHT / 4;
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				height_category);
		itemView.setLayoutParams(lp);
		
		holder.txt_category.setText(item.getName());
		
		final ViewHolder callbackHolder = holder;
		// The image is resized to a third by two-ninths of the screen width, so a width of 1080
		// gives 360 by 240, and centerInside keeps the whole picture inside that box.
		Picasso.with(this.getContext())
			.load(item.getImageUrl())
			.resize(MainActivity.SCREEN_WITDH / 3, MainActivity.SCREEN_WITDH * 2 / 9)
			.centerInside()
			.into(holder.image_tips_category, new Callback() {
	
				@Override
				public void onSuccess() {
					callbackHolder.layout_category.setVisibility(View.VISIBLE);
					callbackHolder.pbLoading.setVisibility(View.GONE);
				}
	
				@Override
				public void onError() {
					
				}
				
			});
		
		return itemView;
	}
	
	public static class ViewHolder{
		TextView txt_category;
		ImageView image_tips_category;
		FrameLayout layout_category;
		View pbLoading;
	}
}
