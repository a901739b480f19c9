/*
 * Shows service names in a list. Every newly inflated row is forced to the height held in
 * ServiceFragment.serviceItemHeight, and views are recycled through a ViewHolder in each view's
 * tag. getCount and getItem read the list passed to the constructor.
 */
package vn.belvelin.android.viecnha.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import vn.belvelin.android.viecnha.R;
import vn.belvelin.android.viecnha.ui.ServiceFragment;

public class CustomServiceListAdapter extends ArrayAdapter<ServiceItem> {

	ArrayList<ServiceItem> listData;
    LayoutInflater li;

    public CustomServiceListAdapter(Context context, int resId,
            ArrayList<ServiceItem> listData) {
        super(context, resId, listData);
        this.listData = listData;
        li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public ServiceItem getItem(int position) {
        return listData.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
    	ViewHolder holder = null;

        if (view == null) {
            view = li.inflate(R.layout.service_list_item, parent, false);
            
            // The height is applied only when a row is first inflated, so recycled rows keep the
            // height they were given at creation. If the inflated view has no layout params, new
            // ones with MATCH_PARENT width are created.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null)
            {
            	lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ServiceFragment.serviceItemHeight);
            }
            else
            {
            	lp.height = ServiceFragment.serviceItemHeight;
            }
            		
            view.setLayoutParams(lp);
            
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.lblServiceListItem);
            view.setTag(holder);
        } 
        else {
        	holder = (ViewHolder) view.getTag();
        }

        String name = listData.get(position).getServiceName();
        holder.name.setText(name);

        return view;
    }
    
    private static class ViewHolder {
        TextView name;
    }
}
