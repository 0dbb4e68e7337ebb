/*
 * Inflates a strip of promoted apps into a host view group, with one tappable icon and name for
 * each entry of the OurAppsConfig the helper returns. A tap launches the app if it is installed;
 * otherwise the package and a referrer string go to the helper's store. In both cases an optional
 * EventLogger records the click. The ad icon and label follow the config flags, and the more
 * button asks the helper to show the full list.
 */
package app.lanvitec;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lanvitec.model.AppInfo;
import app.lanvitec.model.OurAppsConfig;
import app.utils.AppUtils;
import app.utils.event.EventLogger;
import lib.crosspromote.R;

public class CrossPromoteWidget {
	private final Context context;
	private final CrossPromoteHelper data;
	private EventLogger listener;

	public CrossPromoteWidget(Context context, CrossPromoteHelper data) {
		this.context = context;
		this.data = data;
	}

	public void setListener(EventLogger listener) {
		this.listener = listener;
	}

	public void inflateInto(ViewGroup view) {
		// With attachToRoot true the layout is added to view and the returned child is view
		// itself, so the lookups below search the host group.
		View child = LayoutInflater.from(context).inflate(R.layout.our_apps_widget, view, true);
        final LinearLayout container = child.findViewById(R.id.app_list);
        final ImageView more = child.findViewById(R.id.more_button);

		// Apps arrive in the config's sorted order; getApps is null unless the config was parsed
		// with enabled true, so this loop needs an enabled config.
		OurAppsConfig ourApps = data.getOurAppsData();
		for (final AppInfo app : ourApps.getApps()) {
			View itemView = LayoutInflater.from(context).inflate(
				R.layout.our_apps_widget_item, container, false);

			ItemViewHolder holder = new ItemViewHolder();
            holder.icon = itemView.findViewById(R.id.icon);
            holder.name = itemView.findViewById(R.id.name);

			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(app.getIconUrl(), holder.icon);
			holder.name.setText(app.getName());
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Install state is read at tap time, so the choice between launching and the
					// store reflects the device now, not when the strip was built.
					app.checkInstalled(context);
					if (app.isInstalled()) {
						AppUtils.launchApp(context, app.getPackageName());
					} else {
						// Percent-encoded query text carrying utm_source, a utm_medium set to this
						// app's package, and a utm_content that marks the widget as the source.
						String referrerUrl = "referrer=utm_source%3Dcp_our_apps%26utm_medium%3D" + context.getPackageName()
								+ "%26utm_content%3Dwidget";
						CrossPromoteHelper.store.matches(context, app.getPackageName(), referrerUrl);
					}
					// listener is read at click time, so calling setListener after inflateInto
					// still catches later clicks.
					if (listener != null) {
						listener.logEvent(
							"cp_our_apps_widget_click",
							"app",
							app.getPackageName()
						);
					}
				}
			});
			container.addView(itemView);
		}

		// Both ad views are looked up with null checks, so a layout without them still works.
		ImageView adIcon = child.findViewById(R.id.ad_icon);
		if (adIcon != null) {
			adIcon.setVisibility(ourApps.isShowAdIcon() ? View.VISIBLE : View.GONE);
		}
		TextView adLabel = child.findViewById(R.id.ad_label);
		if (adLabel != null) {
			String labelText = ourApps.getAdLabelText();
			// The label shows only when the flag is on and the text is non-empty; the empty
			// default from parsing hides it.
			if (ourApps.isShowAdLabel() && !TextUtils.isEmpty(labelText)) {
				adLabel.setText(labelText);
				adLabel.setVisibility(View.VISIBLE);
			} else {
				adLabel.setVisibility(View.GONE);
			}
		}

		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				data.showOurApps();
			}
		});
	}

	public static class ItemViewHolder {
        public ImageView icon;
        public TextView name;
	}
}
