/*
 * Fills a list of employee ratings; each row shows the customer name, note, a date taken from
 * CreateDate and a RatingBar set to Point. Views are recycled through a ViewHolder in the tag.
 * setListData replaces the list read by getCount, getItem and getView, and callers must call
 * notifyDataSetChanged themselves.
 */
package vn.belvelin.android.viecnha.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.EmployeeRating;

public class EmployeeRatingAdapter extends ArrayAdapter<EmployeeRating> {

	private static LayoutInflater inflater = null;
	private ArrayList<EmployeeRating> list;
	EmployeeRating item = null;

	public EmployeeRatingAdapter(Context context, int resource,
			ArrayList<EmployeeRating> objects) {
		super(context, resource, objects);	
		list = objects;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void setListData(ArrayList<EmployeeRating> objects) {
		list = objects;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public EmployeeRating getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolder holder;

		if (convertView == null) {
			vi = inflater.inflate(R.layout.employee_rating_row, null);
			holder = new ViewHolder();
			
			holder.text_username = (TextView) vi.findViewById(R.id.txt_empRating_username);
			holder.text_date = (TextView) vi.findViewById(R.id.txt_empRating_Date);
			holder.ratingBar = (RatingBar) vi.findViewById(R.id.txt_empRating_Rating);
			holder.text_message= (TextView) vi.findViewById(R.id.txt_empRating_Message);
			
			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();

		EmployeeRating emp = list.get(position);
		holder.text_username.setText(emp.CustomerName);
		holder.text_message.setText(emp.Note);
		String date = "";
		try {
			// getDate returns "dd/MM/yyyy HH:mm", and splitting on the space keeps only the
			// "dd/MM/yyyy" part. If parsing fails, the row shows an empty date.
			date = getDate(emp.CreateDate).split(" ")[0];
		} catch (ParseException e1) {
			
		}
		holder.text_date.setText(date);
		holder.ratingBar.setRating(emp.Point);
		return vi;
	}
	
	/**
	 * Parses "yyyy-MM-dd'T'HH:mm:ss" text; text that does not match throws ParseException to
	 * getView.
	 */
	public String getDate(String strDate) throws ParseException{
		SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date date = inFormat.parse(strDate);
		SimpleDateFormat outFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		return outFormat.format(date);
	}
	
	public static class ViewHolder{
		public TextView text_username, text_date, text_message;
		public RatingBar ratingBar;
	}

}
