/*
 * Binds Tips items to tips_row_layout rows showing an image, a title, a creation date and like,
 * share and comment counts. Views are cached in a ViewHolder tag on first inflation. Each bind
 * resizes the image frame and starts a Picasso load whose success callback reveals the frame and
 * hides the progress view. It then fills the texts, with dates passed through getDate, which keeps
 * only the day.
 */
package vn.belvelin.android.viecnha.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.Tips;
import vn.belvelin.android.viecnha.ui.MainActivity;

public class TipsListAdapter extends ArrayAdapter<Tips>{
	private Context context;
	private ArrayList<Tips> data;
	private static LayoutInflater inflater = null;
	/**
	 * Holds the item for the current getView call and is overwritten on each bind.
	 */
	Tips item = null;
	
	public TipsListAdapter(Context context, int textViewResourceId, ArrayList<Tips> list) {
		super(context, textViewResourceId, list);
		this.context = context;
		this.data = list;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the list that getCount and getItem read, without notifying the view.
	 */
	public void setListData(ArrayList<Tips> items) {
		this.data = items;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public Tips getItem(int position){
		return data.get(position);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		item = this.getItem(position);
		View itemView = convertView;
		ViewHolder holder = null;
		if (convertView == null) {
			itemView = inflater.inflate(R.layout.tips_row_layout, null);
			
			holder = new ViewHolder();
			
			holder.home = (FrameLayout)itemView.findViewById(R.id.layout_image_tips);
			holder.img_background = (ImageView)itemView.findViewById(R.id.img_tips);
			holder.txt_title = (TextView)itemView.findViewById(R.id.txt_tips_title);
			holder.txt_date = (TextView)itemView.findViewById(R.id.tv_tip_date);
			holder.txt_LikeNumber = (TextView)itemView.findViewById(R.id.txt_like_number);
			holder.txt_ShareNumber = (TextView)itemView.findViewById(R.id.txt_share_number);
			holder.txt_CommentNumber = (TextView)itemView.findViewById(R.id.txt_comment_number);
			holder.pbLoading = itemView.findViewById(R.id.pb_loading);
			
			itemView.setTag(holder);
		}else{
			holder = (ViewHolder) itemView.getTag();
		}
		// The frame takes the full screen width and two-fifths of the height, so a 1080 by 1920
		// screen gives 1080 by 768. Setting it on every bind keeps recycled rows the same size.
		int heightImage = (MainActivity.SCREEN_HEIGHT * 2) / 5;
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(MainActivity.SCREEN_WITDH,heightImage);
		holder.home.setLayoutParams(layout);
		final ViewHolder callbackHolder = holder;
		// The image is loaded at its own size with no resize, unlike the category and newspaper
		// images.
		Picasso.with(this.getContext())
			.load(item.getImageUrl())
			.into(holder.img_background, new Callback() {
	
				@Override
				public void onSuccess() {
					callbackHolder.home.setVisibility(View.VISIBLE);
					callbackHolder.pbLoading.setVisibility(View.GONE);
				}
	
				@Override
				public void onError() {
					
				}
				
			});
		holder.txt_date.setText(getDate(item.getCreateDate()));
		holder.txt_title.setText(item.getTitle());
		// Counts are joined to fixed English words, so a count of 5 shows as "5 Like".
		holder.txt_LikeNumber.setText(item.getLikeCount()+" Like");
		holder.txt_ShareNumber.setText(item.getShareCount()+" Share");
		holder.txt_CommentNumber.setText(item.getCommentCount()+" Comment");
		return itemView;
	}
		
	public static class ViewHolder{
		public ImageView img_background;
		public FrameLayout home;
		public TextView txt_title;
		public TextView txt_date;
		public TextView txt_LikeNumber;
		public TextView txt_ShareNumber;
		public TextView txt_CommentNumber;
		public View pbLoading;
	}

	/**
	 * Parses "yyyy-MM-dd'T'HH:mm:ss" and returns only "dd/MM/yyyy"; any exception while parsing
	 * returns the input unchanged.
	 */
	public String getDate(String dateParam) {
		String outputString;
		try {
			SimpleDateFormat inFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			Date date = inFormat.parse(dateParam);
			SimpleDateFormat outFormat = new SimpleDateFormat("dd/MM/yyyy");
			outputString = outFormat.format(date);
		} catch (Exception e) {
			return dateParam;
		}
		return outputString;
	}
}
