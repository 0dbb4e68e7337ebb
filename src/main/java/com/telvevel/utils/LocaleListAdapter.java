/*
 * Adapts the app's own Locale models for a spinner, showing each locale's name with its icon next
 * to the text. The same row layout and binding serve both the closed spinner and its drop-down
 * list. Recycled rows keep their TextView in a ViewHolder tag.
 */
package com.telvevel.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.telvevel.icongame.R;
import com.telvevel.models.Locale;

import java.util.ArrayList;

public class LocaleListAdapter extends ArrayAdapter<Locale> implements SpinnerAdapter
{
	private Context context;
	private ArrayList<Locale> localesList;

	public LocaleListAdapter(Context ctx, ArrayList<Locale> localesList)
	{
		super(ctx, R.layout.locale_spinner_dropdown_item, localesList);
		context = ctx;
		this.localesList = localesList;
	}

	public static class ViewHolder
	{
		public TextView name;
	}

	@SuppressLint("NewApi")
	@Override public View getView(int pos, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;

		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.locale_spinner_dropdown_item, parent, false);

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(android.R.id.text1);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag(); 
		}

		Locale optionItem = localesList.get(pos);
		holder.name.setText(optionItem.getName());
		// API 17 added relative compound drawables, which put the icon at the start side so it
		// moves to the right in right-to-left layouts; older versions use the left slot.
		if (Build.VERSION.SDK_INT >= 17)
		{
			holder.name.setCompoundDrawablesRelativeWithIntrinsicBounds(optionItem.getIcon(), 0, 0, 0);
		}
		else
		{
			holder.name.setCompoundDrawablesWithIntrinsicBounds(optionItem.getIcon(), 0, 0, 0);
		}

		return convertView;
	}

	/**
	 * Reuses getView, so drop-down rows look the same as the selected item.
	 */
	@Override public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getView(position, convertView, parent);
	}

}
