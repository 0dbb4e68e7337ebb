/*
 * Base for hints that pay out when another app gets installed. A hint counts as completed once the
 * Android package manager finds the target package, and its action opens that package's app market
 * page with a referral tag. Completion is stored by the base class, so after the first positive
 * check the stored flag answers later calls.
 */
package com.telvevel.logocore.helpers.hints;

import android.content.Context;
import android.content.pm.PackageManager;

import com.telvevel.logocore.R;

import com.telvevel.logocore.helpers.appinfo.AppInfo;
import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.utils.AppUtils;

public abstract class AppInstallHint extends Hint2
{
	protected String packageName;

	/**
	 * Passes the shared app-install drawable in the category slot.
	 */
	public AppInstallHint(HintManager host, int hintId, int status, String keySuffix, String packageName) {
		this(host, hintId, status, R.drawable.hintAppInstall, keySuffix, packageName);
	}

	public AppInstallHint(HintManager host, int hintId, int status, int category, String keySuffix, String packageName) {
		super(host, hintId, status, category, keySuffix, Config.app_download_hints);
		this.packageName = packageName;
	}

	/**
	 * Returns true when getPackageInfo finds the package, and false for a null context or a
	 * NameNotFoundException.
	 */
	public boolean isPackageInstalled(Context c, String targetPackage) {
		if(c == null)
			return false;

		PackageManager pm = c.getPackageManager();
		try {
			pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean isCompleted() {
		if(super.isCompleted())
			return true;

		// Check installed
		if(this.isPackageInstalled(host.getActivity(), packageName)) {
			// Stores the completed flag and runs the manager's update path, so later calls return
			// at the super check.
			markCompleted();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isAvailable(){
		// Hides the hint when its target is the running app's own package.
		return super.isAvailable() && !packageName.equals(AppInfo.getInstance().getPackageName());
	}

	@Override
	public void onAction() {
		// The utm query is URL-encoded so it travels as one referrer value; utm_medium carries the
		// host activity's package name.
		String referrer = "referrer=utm_source%3Dearn_hints%26utm_medium%3D" +
				host.getActivity().getPackageName();

		AppUtils.openAppMarketWithReferrer(host.getActivity(), packageName, referrer);
	}

	public String getPackageName(){
		return this.packageName;
	}
}
