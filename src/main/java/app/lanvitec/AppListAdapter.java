/*
 * Binds each promoted app in a list to a recycled row showing its icon, name, description and a
 * status label that reads open or install. Rows are reused through a ViewHolder kept as the view
 * tag. Icons load asynchronously through Universal Image Loader. The install state is read from
 * the device again each time a row is bound.
 */
package app.lanvitec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.lanvitec.model.AppInfo;
import lib.crosspromote.R;

public class AppListAdapter extends ArrayAdapter<AppInfo> {
	private Context context;
	private ArrayList<AppInfo> apps;

	public AppListAdapter(Context context, ArrayList<AppInfo> apps) {
		// The same list goes to the superclass and to apps, so getCount and getItem agree with the
		// apps.get(position) lookups below.
		super(context, R.layout.our_apps_list_item, apps);
		this.context = context;
		this.apps = apps;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.our_apps_list_item, parent, false);

			holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.icon);
            holder.name = convertView.findViewById(R.id.name);
            holder.description = convertView.findViewById(R.id.description);
            holder.installed = convertView.findViewById(R.id.status);

			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder set in the branch above, so the
			// findViewById calls are not repeated while scrolling.
			holder = (ViewHolder) convertView.getTag();
		}

		AppInfo app = apps.get(position);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(app.getIconUrl(), holder.icon);
		holder.name.setText(app.getName());
		holder.description.setText(app.getDescription());
		// Checked on each bind because the app can be installed or removed while the list is
		// showing; isInstalled is false until this runs.
		app.checkInstalled(context);
		if (app.isInstalled()) {
			holder.installed.setText(R.string.open);
		} else {
			holder.installed.setText(R.string.install);
		}
		return convertView;
	}

	public static class ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView description;
        public TextView installed;
	}
}
