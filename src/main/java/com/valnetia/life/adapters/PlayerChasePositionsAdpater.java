/*
 * Lists PlayerChaseStatsPositionData items in a spinner-style control, showing only each item's
 * abbreviation, with one layout for the closed view and another for the open drop-down rows. Both
 * views inflate a new row on each call.
 */
package com.valnetia.life.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valnetia.life.R;
import com.valnetia.life.datamodel.PlayerChaseStatsPositionData;

import java.util.List;

public class PlayerChasePositionsAdpater extends ArrayAdapter<PlayerChaseStatsPositionData>{
	LayoutInflater inflater;
	public PlayerChasePositionsAdpater(Context context, int resouceId,int textviewId, List<PlayerChaseStatsPositionData> list){
	    super(context,resouceId,textviewId, list);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null root means the layout's own root layout parameters are dropped, unlike the
        // drop-down row, which inflates against parent.
        View rowview = inflater.inflate(R.layout.player_chase_stat_pos_lay,null,false);
        // getItem reads from the list given to the constructor, so position has to lie within that
        // list's size.
        PlayerChaseStatsPositionData rowItem = getItem(position);
        
        TextView txtTitle = (TextView) rowview.findViewById(R.id.stat_pos_name);
        txtTitle.setText(rowItem.getAbbreviation());
        return rowview;
	}	
	
	
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
	     inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     // Inflated against parent with attachToRoot false, so the row keeps its layout parameters
	     // but is added to the list by the drop-down itself.
	     View row = inflater.inflate(R.layout.playerchase_dropdown_item,parent,false);
	     PlayerChaseStatsPositionData rowItem = getItem(position);
	     TextView label = (TextView) row.findViewById(R.id.stat_pos_name_drop_down);
	     label.setText(rowItem.getAbbreviation());
	     return row;
	}

	

}
