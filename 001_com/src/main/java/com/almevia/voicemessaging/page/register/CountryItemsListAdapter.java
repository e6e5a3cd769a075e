package com.almevia.voicemessaging.page.register;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevia.voicemessaging.R;

import java.util.List;

/**
 * Countries of the register page's dropdown. The same cell (flag, name, "+code") serves as the
 * spinner's view and as its dropdown row.
 */
public class CountryItemsListAdapter extends ArrayAdapter<CountryItem> {

	private int resID;
	private LayoutInflater layoutInflater;

	public CountryItemsListAdapter(Context context, int resource, List<CountryItem> objects) {
		super(context, resource, objects);
		this.resID = resource;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCountryView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCountryView(position, convertView, parent);
	}

	private View getCountryView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null)
			v = layoutInflater.inflate(resID, parent, false);

		CountryItem countryItem = getItem(position);
		ImageView ivFlag = (ImageView) v.findViewById(R.id.listitem_countries_imageview_flag);
		// CountryUtils gives -1 when no flag drawable matches the ISO code: no image then.
		if (countryItem.getFlagDrawableResID() != -1)
			ivFlag.setImageResource(countryItem.getFlagDrawableResID());
		else
			ivFlag.setImageDrawable(null);
		((TextView) v.findViewById(R.id.listitem_countries_textview_name)).setText(countryItem.getName());
		((TextView) v.findViewById(R.id.listitem_countries_textview_code)).setText("+" + countryItem.getCode());
		return v;
	}
}
