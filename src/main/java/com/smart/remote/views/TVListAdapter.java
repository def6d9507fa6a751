/*
 * Backs a list view with a caller-supplied List of TV objects, filling a two-line row with each
 * TV's name and IP address and coloring the row by its selected flag. The adapter keeps a
 * reference to the list it is given, so add and clearItemList change the caller's list and then
 * tell the view to refresh. add skips any TV whose MAC address, ignoring case, matches an item
 * already in the list.
 */
package com.smart.remote.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ElneRix.R;
import com.welderia.supertvcommunicator.TV;

import java.util.List;

public class TVListAdapter extends BaseAdapter { 
    private List<TV> items;  
    private Context context;
    /**
     * Fields, not locals: they hold the text views of the row most recently bound by getView, and
     * the coloring step reads them.
     */
    TextView topText, bottomText;

    public TVListAdapter(List<TV> items, Context context) { 
         this.items = items;
         this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         View v = convertView;

         // A recycled row passed in by the list is reused; only when none is given is a new row
         // inflated.
         if (v == null) {
             LayoutInflater vi;
             vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             v = vi.inflate(R.layout.searchrow, null);

         }

         // getItem below reads the same list, so positions must be within 0 to getCount() - 1.
         TV tv = items.get(position);
         if (tv != null) {
        	 topText = (TextView) v.findViewById(R.id.toptext);
             bottomText = (TextView) v.findViewById(R.id.bottomtext);

             topText.setText(tv.getName());
             bottomText.setText(tv.getIpAddress());
         }

         // Selected rows are highlighted, others get the default colors back
         if (getItem(position).isSelected()) {
        	 v.setBackgroundColor(context.getResources().getColor(R.color.gray));
        	 topText.setTextColor(Color.BLACK);
        	 bottomText.setTextColor(Color.BLACK);
         }
         else if (!getItem(position).isSelected()) {
        	 v.setBackgroundColor(Color.TRANSPARENT);
        	 topText.setTextColor(Color.WHITE);
        	 bottomText.setTextColor(Color.GRAY);
         }
         return v;
    }
    
    public void add(TV tv) {
    	if (isTVUnique(tv)) {
    		items.add(tv);
    		notifyDataSetChanged();
    	}
    }
    
	//TODO:Use Set for UNIQUE,Comparable
	private boolean isTVUnique(TV tv) {
		// Linear scan over every item, so each add costs time proportional to the list size.
		for (TV item : items) {
			// A TV counts as a duplicate when an existing item's MAC matches its MAC ignoring case;
			// an item with no MAC matches none.
			if (item.getMacAddress() == null || !item.getMacAddress().equalsIgnoreCase(tv.getMacAddress())) {
				continue;
			} else
				return false;
		}
		// Reached when no item matched, including when the list is empty, so the first TV is
		// always added.
		return true;
	}

    public void clearItemList() {
    	items.clear();
    	notifyDataSetChanged();
    }

    @Override
    public int getCount() {
         // A null list shows as zero rows rather than failing here.
         return items != null ? items.size() : 0;
    }

    @Override
    public TV getItem(int position) {
         return items.get(position);
    }

    @Override
    public long getItemId(int position) {
         // Every row reports id 0, so ids cannot tell rows apart.
         return 0;
    }
	
}
