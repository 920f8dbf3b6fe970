package com.welvevik.countryflags;

import android.content.Context;

import java.util.Locale;

/**
 * One entry of R.array.countries_list: a "dialCode,ISO,Name" line. Entry i shows the flag
 * drawable f%03d of index i (f000, f001, ...).
 */
public class Country {

  private int mCountryCode;
  private String mCountryISO;
  private String mName;
  private int mResId;

  public Country(Context context, String str, int num) {
    String[] data = str.split(",");
    mCountryCode = Integer.parseInt(data[0]);
    mCountryISO = data[1];
    mName = data[2];
    mResId = context.getResources().getIdentifier(String.format(Locale.US, "f%03d", num), "drawable", context.getPackageName());
  }

  public int getCountryCode() {
    return mCountryCode;
  }

  public String getCountryISO() {
    return mCountryISO;
  }

  public String getName() {
    return mName;
  }

  public int getResId() {
    return mResId;
  }
}
