/*
 * Builds the navigation drawer rows from a list of DrawerItem, recycling views through a
 * ViewHolder stored in each view's tag. A selected item gets green text on a light grey
 * background; every other item gets white text on a dark background.
 */
package vn.belvelin.android.viecnha.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.belvelin.android.viecnha.R;

public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

	Context context;
    List<DrawerItem> drawerItemList;
    LayoutInflater li;

    public CustomDrawerAdapter(Context context, int layoutResourceId,
            List<DrawerItem> listItems) {
        super(context, layoutResourceId, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
    	ViewHolder holder = null;

        if (view == null) {
            view = li.inflate(R.layout.drawer_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.lblDrawerItemName);
            view.setTag(holder);
        } 
        else {
        	holder = (ViewHolder) view.getTag();
        }
        

        DrawerItem item = drawerItemList.get(position);
        holder.name.setText(item.getItemName());
        
        // Both branches set the text and background colours, so a recycled view never keeps the
        // selection look of the row it showed before.
        if (item.isSelected)
        {
        	holder.name.setTextColor(Color.parseColor("#01A14B"));
        	holder.name.setBackgroundColor(Color.parseColor("#EDEDED"));
        }
        else
        {
        	holder.name.setBackgroundColor(Color.parseColor("#23262B"));
        	holder.name.setTextColor(Color.parseColor("#FFFFFF"));
        }

        return view;
    }
    
    private static class ViewHolder {
        TextView name;
    }
}
