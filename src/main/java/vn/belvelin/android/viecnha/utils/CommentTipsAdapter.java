/*
 * Fills a list of comments; each row shows the reformatted creation date, the commenter's name and
 * the text. Row views are recycled through a ViewHolder kept in the view's tag. getCount and
 * getItem read the data field, so setListData swaps what is shown without touching the
 * ArrayAdapter's own list. Callers must still call notifyDataSetChanged afterwards.
 */
package vn.belvelin.android.viecnha.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.api.CommentTips;

public class CommentTipsAdapter extends ArrayAdapter<CommentTips> {

	private static LayoutInflater inflater = null;
	CommentTips item = null;
	private Context context;
	private ArrayList<CommentTips> data;

	public CommentTipsAdapter(Context context, int resource,
			ArrayList<CommentTips> objects) {
		super(context, resource, objects);
		this.context = context;
		this.data = objects;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setListData(ArrayList<CommentTips> objects) {
		this.data = objects;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CommentTips getItem(int position) {
		return data.get(position);
	}

	class ViewHolder {
		public TextView txt_CreateDate, txt_Email, txt_TextContent;
		public LinearLayout layout_item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        // The item field is overwritten on every getView call and only holds the row currently
        // being bound.
        item = getItem(position);
        View v = convertView;
        ViewHolder holder;
         
         if (v == null) {
 
             // Inflated once per new row; a recycled convertView reuses the views found here
             // through its tag.
             v = inflater.inflate(R.layout.tips_list_comment_row, null);
             holder = new ViewHolder();
             holder.txt_CreateDate = (TextView) v.findViewById(R.id.txt_createDate);
             holder.txt_Email = (TextView) v.findViewById(R.id.txt_Email);
             holder.txt_TextContent = (TextView) v.findViewById(R.id.txt_content);
             holder.layout_item = (LinearLayout) v.findViewById(R.id.layout_item_listcomment);
             v.setTag(holder);
         }else{
         	holder = (ViewHolder) v.getTag();
         }
         
         try {
			// If the date does not parse, the ParseException is printed and the date text is not
			// set for this row.
			holder.txt_CreateDate.setText(getFormatNewDate(item.getCreateDate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
         // Only positions 0, 2, 4 and so on get the alternate background drawable.
         if (position%2==0) {
        	 holder.layout_item.setBackgroundResource(R.drawable.listview_selector_odd);
         }
         holder.txt_Email.setText(item.getName());
         holder.txt_TextContent.setText(item.getText());
         
         return v;
	}

	/**
	 * Converts "yyyy-MM-dd'T'HH:mm:ss" text into "dd/MM/yyyy | HH:mm". Any text that does not
	 * match throws ParseException to the caller.
	 */
	public String getFormatNewDate(String strDate) throws ParseException {
		SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date date = inFormat.parse(strDate);
		SimpleDateFormat outFormat = new SimpleDateFormat("dd/MM/yyyy | HH:mm");
		return outFormat.format(date);
	}

}
