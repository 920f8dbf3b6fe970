/*
 * An ArrayAdapter of Country items with two row layouts: item_country for the closed spinner and
 * item_country_drop for the drop-down list. Both methods reuse a recycled view when one is given
 * and fill it through setCountry. Both layouts therefore need the image, country_name and
 * country_code ids.
 */
package com.welvevik.countryflags;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Spinner adapter for the country list: flag, name and "+dialCode" in each row.
 */
public class CountryAdapter extends ArrayAdapter<Country> {

  public CountryAdapter(Context context) {
    // Layout id 0 is passed because both view methods inflate their own layouts. The adapter
    // starts empty.
    super(context, 0);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    if (view == null) {
      view = LayoutInflater.from(getContext()).inflate(R.layout.item_country, parent, false);
    }
    setCountry(view, getItem(position));
    return view;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    if (view == null) {
      view = LayoutInflater.from(getContext()).inflate(R.layout.item_country_drop, parent, false);
    }
    setCountry(view, getItem(position));
    return view;
  }

  /**
   * The code text reads e.g. "+44" for a dial code of 44.
   */
  private void setCountry(View view, Country country) {
    ((ImageView) view.findViewById(R.id.image)).setImageResource(country.getResId());
    ((TextView) view.findViewById(R.id.country_name)).setText(country.getName());
    ((TextView) view.findViewById(R.id.country_code)).setText("+" + country.getCountryCode());
  }
}
