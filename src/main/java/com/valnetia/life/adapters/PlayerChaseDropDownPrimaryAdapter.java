/*
 * Shows a list of strings in a spinner-style control, using one layout for the closed view and
 * another for each row of the open drop-down; both views take their text from getItem(position).
 */
package com.valnetia.life.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valnetia.life.R;

import java.util.List;

public class PlayerChaseDropDownPrimaryAdapter extends ArrayAdapter<String>{
	LayoutInflater inflater;
	public PlayerChaseDropDownPrimaryAdapter(Context context, int resouceId,int textviewId, List<String> list){
	    super(context,resouceId,textviewId, list);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so every item shown
		// costs one inflation.
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops any layout parameters declared on the layout's root
        // element; the drop-down row passes parent with attachToRoot false instead.
        View rowview = inflater.inflate(R.layout.player_chase_stat_pos_lay,null,false);
        String rowItem = getItem(position);
        
        TextView txtTitle = (TextView) rowview.findViewById(R.id.stat_pos_name);
        txtTitle.setText(rowItem);
        return rowview;
	}	
	
	
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
	     inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     View row = inflater.inflate(R.layout.playerchase_dropdown_item,parent,false);
	     String rowItem = getItem(position);
	     TextView label = (TextView) row.findViewById(R.id.stat_pos_name_drop_down);
	     label.setText(rowItem);
	     return row;
	}

	

}
