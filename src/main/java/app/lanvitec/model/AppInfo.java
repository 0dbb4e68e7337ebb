/*
 * Holds one promoted app's package, display text, icon URL and sort order, plus an install flag
 * that checkInstalled refreshes from the device. It is Serializable so configs holding it can
 * travel in a Bundle, and it sorts ascending by order.
 */
package app.lanvitec.model;

import android.content.Context;

import java.io.Serializable;

import app.utils.AppUtils;

public class AppInfo implements Serializable, Comparable<AppInfo> {
	private static final long serialVersionUID = 1;
	public String packageName;
	public String name;
	public String description;
	public String iconUrl;
	public double order;
	/**
	 * False until checkInstalled runs; nothing else updates it.
	 */
	protected boolean installed;

	public AppInfo(String packageName, String name, String description, String iconUrl, double order) {
		this.packageName = packageName;
		this.name = name;
		this.description = description;
		this.iconUrl = iconUrl;
		this.order = order;
		this.installed = false;
	}

	public void checkInstalled(Context context) {
		installed = AppUtils.isPackageInstalled(context, packageName);
	}

	public String getDescription() {
		return description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean isInstalled() {
		return installed;
	}

	@Override
	public int compareTo(AppInfo another) {
		// Lower order sorts first; equal orders compare as 0, so Collections.sort keeps their JSON
		// order.
		return Double.valueOf(order).compareTo(another.order);
	}
}
