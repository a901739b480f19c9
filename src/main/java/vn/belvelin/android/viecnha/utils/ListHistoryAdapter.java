/*
 * Binds Transaction records to history_list_row rows, one row per entry. A row is inflated only
 * when no recycled view is passed in, and its child views are cached in a ViewHolder stored as the
 * view's tag. Each row is then filled from the Transaction at that position. getDate and then
 * convertTime turn the start date into a date line and a 12-hour time line. The status ID picks a
 * background and a label, and the transaction's fields decide whether the description, employee
 * name, rating and gift icon are shown.
 */
package vn.belvelin.android.viecnha.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.Transaction;

public class ListHistoryAdapter extends ArrayAdapter<Transaction>{
	private Context context;
	private ArrayList<Transaction> list;
	/**
	 * Static and reassigned by each constructor, so every instance inflates with the inflater of
	 * the most recently built adapter.
	 */
	private static LayoutInflater inflater = null;
	Transaction item = null;
	
	
	public ListHistoryAdapter(Context context, int resourceID, ArrayList<Transaction> listData){
		super(context, resourceID, listData);
		this.context = context;
		this.list = listData;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Replaces only the list that getCount, getItem and getView read; nothing is redrawn here, so
	 * the caller has to notify the adapter for the change to show.
	 */
	public void setListData(ArrayList<Transaction> list){
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Transaction getItem(int position){
		return list.get(position);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View itemView = convertView;
		// Read from this adapter's own list field, so it follows whatever setListData last
		// installed.
		Transaction holder_service = list.get(position);
		
		if(convertView == null){
			itemView = inflater.inflate(R.layout.history_list_row, null);
			
			holder = new ViewHolder();
			holder.text_date = (TextView) itemView.findViewById(R.id.text_date);
			holder.text_time_set = (TextView) itemView.findViewById(R.id.text_time_set);
			holder.text_status = (TextView) itemView.findViewById(R.id.text_status);
			holder.text_service_info = (TextView) itemView.findViewById(R.id.text_service_info);
			holder.employee_name = (TextView) itemView.findViewById(R.id.text_employeeName);
			holder.decription = (TextView) itemView.findViewById(R.id.text_decription);
			holder.giftcode = (ImageView) itemView.findViewById(R.id.image_gift);
			holder.ratinglist = (RatingBar) itemView.findViewById(R.id.rating_list);
			holder.text_mess_rating = (TextView) itemView.findViewById(R.id.text_rating_mess);
			itemView.setTag(holder);
		}else{
			holder = (ViewHolder) itemView.getTag();
		}	
		//set time date and time request
		String date = getDate(holder_service.StartDate);
				
		// getDate yields "dd/MM/yyyy HH:mm", so splitting on the space gives the date at index 0
		// and the "HH:mm" part for convertTime at index 1.
		holder.text_date.setText(date.split(" ")[0]);
		holder.text_time_set.setText(convertTime(date.split(" ") [1]));
		//set background status and view text status
		int status = holder_service.getStatusID();
		String status_text="";
		// Statuses 1 to 7 each pick a drawable and a label, with 6 reusing the cancel background
		// under the reject label; any other value leaves status_text empty and the background as
		// the row last had it.
		if(status == 1){
			holder.text_status.setBackgroundResource(R.drawable.bg_status_wait);
			status_text = context.getResources().getString(R.string.status_wait);
		}else if(status == 2){
			holder.text_status.setBackgroundResource(R.drawable.bg_status_confirm);
			status_text = context.getResources().getString(R.string.status_confirm);
		}else if(status == 3){
			holder.text_status.setBackgroundResource(R.drawable.bg_status_processing);
			status_text = context.getResources().getString(R.string.status_processing);
		}else if(status == 4){
			holder.text_status.setBackgroundResource(R.drawable.bg_status_done);
			status_text = context.getResources().getString(R.string.status_done);
		}else if(status == 5){
			holder.text_status.setBackgroundResource(R.drawable.bg_status_cancel);
			status_text = context.getResources().getString(R.string.status_cancel);
		}else if(status == 6){
			holder.text_status.setBackgroundResource(R.drawable.bg_status_cancel);
			status_text = context.getResources().getString(R.string.status_reject);
		}else if(status == 7){
			holder.text_status.setBackgroundResource(R.drawable.bg_status_reopen);
			status_text = context.getResources().getString(R.string.status_reopen);
		}
		//set status
			
		holder.text_status.setText(status_text);
		holder.text_service_info.setText("#"+holder_service.getNo()+"-"+holder_service.getServiceName());
		
		// isEmpty is called directly, so both the description and the employee name must be
		// non-null.
		boolean hide_des = holder_service.getDescription().isEmpty();
		boolean hide_name = holder_service.getEmloyeeName().isEmpty();
		boolean hide_rating = false;
		
		// hide_rating is true only for status 4 with a positive point score, and in that case the
		// branch below shows the rating bar.
		if( holder_service.getPoint() > 0 && status == 4){
			hide_rating = true;
		}
		// A recycled row starts as a new one does: the name shown, the rating message hidden.
		holder.employee_name.setVisibility(View.VISIBLE);
		holder.text_mess_rating.setVisibility(View.GONE);
		if(!hide_des){
			holder.decription.setText(holder_service.getDescription());
			holder.decription.setVisibility(View.VISIBLE);
		}else{
			holder.decription.setVisibility(View.GONE);
		}
		//set employee name if not empty
		if(hide_name){
			holder.employee_name.setText(context.getString(R.string.employee_assigning));
		}else{
			holder.employee_name.setText(context.getString(R.string.employee)+" "+holder_service.getEmloyeeName());
		}
		
		// The stars show the point score; when a description is also present, the employee name is
		// hidden so the row shows the stars and the description.
		if(hide_rating){
			holder.ratinglist.setVisibility(View.VISIBLE);
			holder.ratinglist.setRating(holder_service.getPoint());
			if(!hide_des){
				holder.employee_name.setVisibility(View.GONE);
				holder.text_mess_rating.setVisibility(View.GONE);
			}
		}else if(holder_service.getPoint() == 0 && holder_service.getStatusID() == 4){
			holder.ratinglist.setVisibility(View.GONE);
			if(!hide_des && hide_name){
				holder.employee_name.setVisibility(View.GONE);
			}else if(hide_des && !hide_name){
				holder.decription.setVisibility(View.GONE);
			}else if(hide_des){
				holder.text_mess_rating.setVisibility(View.VISIBLE);
			}
		}else if(status != 4){
			holder.text_mess_rating.setVisibility(View.GONE);
			holder.ratinglist.setVisibility(View.GONE);
		}
		if(holder_service.getPromoPrice() > 0){
			holder.giftcode.setVisibility(View.VISIBLE);
		}else{
			holder.giftcode.setVisibility(View.GONE);
		}
		//if rating is 0 point and state is done, hide rating star and show text mess
		//provice text mess if descrption empty
		return itemView;
	}
	
	/**
	 * Parses "yyyy-MM-dd'T'HH:mm:ss" and re-emits it as "dd/MM/yyyy HH:mm", using default locale
	 * settings for both steps; input that fails to parse is returned unchanged.
	 */
	public String getDate(String dateParam) {
		String outputString;
		try {
			SimpleDateFormat inFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			Date date = inFormat.parse(dateParam);
			SimpleDateFormat outFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			outputString = outFormat.format(date);
		} catch (ParseException e) {
			return dateParam;
		}
		return outputString;
	}
	
	public static class ViewHolder{
		public TextView text_date;
		public TextView text_time_set;
		public TextView text_status;
		public TextView text_service_info;
		public TextView employee_name;
		public TextView text_duration;
		public TextView decription;
		public ImageView giftcode;
		public RatingBar ratinglist;
		public TextView text_mess_rating;
	}
	
	/**
	 * Turns "HH:mm" into a 12-hour form with no leading zero on the hour, adding " CH" for hours
	 * 12 and up and " SA" below. For example, "14:05" gives "2:05 CH", "12:00" stays "12:00 CH"
	 * and "00:30" gives "0:30 SA". Non-numeric parts make Integer.valueOf throw.
	 */
	public String convertTime(String time){
		StringBuilder formatedTime = new StringBuilder();
		String timeArr[] = time.split(":");
		int hour = Integer.valueOf(timeArr[0]);
		int minute = Integer.valueOf(timeArr[1]);
		boolean isPMTime = false;
		if(hour >= 12){
			isPMTime = true;
		}
		if(hour > 12){
			hour -= 12;
		}
		formatedTime.append(hour);
		formatedTime.append(":");
		if(minute < 10){
			formatedTime.append("0" + minute);
		}else{
			formatedTime.append(minute);
		}
		if(isPMTime){
			formatedTime.append(" CH");
		}else{
			formatedTime.append(" SA");
		}
		return formatedTime.toString();
	}

	
}
