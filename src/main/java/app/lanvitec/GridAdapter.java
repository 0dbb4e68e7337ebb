/*
 * Feeds a GridView of promoted apps, where each cell is an icon sized to the column width and a
 * name in an optional configured color. Cells reuse a ViewHolder kept in the view tag, and icons
 * load through Universal Image Loader. A color string that fails to parse is logged, and the cell
 * keeps the layout's text color.
 */
package app.lanvitec;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.lanvitec.model.AppInfo;
import lib.crosspromote.R;

public class GridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<AppInfo> apps;
	/**
	 * Color string as accepted by Color.parseColor, or null to keep the layout color.
	 */
	private String textColor;

	public GridAdapter(Context context, ArrayList<AppInfo> apps, String titleColor) {
		this.context = context;
		this.apps = apps;
		this.textColor = titleColor;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.exit_dialog_item, parent, false);

			holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AppInfo app = apps.get(position);
		int numColumns;
		// getNumColumns needs API 11, hence the SuppressLint above; older devices assume four
		// columns.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			numColumns = ((GridView) parent).getNumColumns();
		} else {
			numColumns = 4;
		}
		// Icons fill 90% of one column's width
		int d = (int) Math.floor(((GridView) parent).getWidth() / numColumns);
		// For a grid 1080 pixels wide with 4 columns, d is 270 and the icon is 243 pixels square.
		int iconSize = (int) (0.9 * d);
        // Set on every bind, recycled cells included, so each icon matches the grid's current
        // width.
        ViewGroup.LayoutParams lp = holder.icon.getLayoutParams();
		lp.width = iconSize;
		lp.height = iconSize;
		holder.icon.setLayoutParams(lp);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(app.getIconUrl(), holder.icon);
		holder.name.setText(app.getName());
		if (textColor != null) {
			try {
				// parseColor throws IllegalArgumentException for an unknown color; the catch logs
				// it and leaves the default color in place.
				holder.name.setTextColor(Color.parseColor(textColor));
			} catch (Exception e) {
				CrossPromoteHelper.logError("Exit Dialog Item: Cannot parse text color: " + textColor);
			}
		}
		return convertView;
	}

	public static class ViewHolder {
        public ImageView icon;
        public TextView name;
	}
}
