/*
 * Builds and shows an app-update prompt. Callers chain the setters and loadVersions, then call
 * show. show reads the installed version code, chooses between a forced and an optional update,
 * picks the texts and opens the store page when the update button is pressed. An update is forced
 * when the installed code is below the minimum or appears in the loaded versions list; otherwise a
 * prompt appears only while below the target. A static flag stops further prompts in the process
 * once an optional prompt has been shown.
 */
package app.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.FragmentManager;

import app.utils.AppStore;
import app.utils.AppUtils;

import com.telvevel.logocore.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class UpdateDialog {
	
	private String title;
	private String message;
	private boolean hasChangelog;
	private String changelog;
	private String storePackage;
	private int currentVersionCode;
	private int minVersionCode;
	private int targetVersionCode;
	/**
	 * Version codes that always force an update; null until loadVersions parses a list.
	 */
	private int[] versions = null;
	private UpdateDialogFragment dialogFragment;

	/**
	 * Static, so shared by every instance: once set, each later show call returns at once.
	 */
	private static boolean dialogShown;

	private boolean forceUpdate;

	public UpdateDialog setTitle(String title) {
		if(title != null && !title.isEmpty()){
			this.title = title;
		}
		return this;
	}

	public UpdateDialog setStorePackage(String storePackage) {
		if(storePackage != null && !storePackage.isEmpty()){
			this.storePackage = storePackage;
		}
		return this;
	}

	/**
	 * Neither value is checked against the other; show compares the installed code with each one
	 * separately.
	 */
	public UpdateDialog setVersionThresholds(int minVersionCode, int targetVersionCode) {
		this.minVersionCode = minVersionCode;
		this.targetVersionCode = targetVersionCode;
		return this;
	}

	public UpdateDialog setMessage(String message) {
		if(message != null && !message.isEmpty()){
			this.message = message;
		}
		return this;
	}

	public UpdateDialog setChangelog(String changelog, boolean hasChangelog) {
		this.hasChangelog = hasChangelog;
		this.changelog = changelog;
		return this;
	}

	/**
	 * Reads the "versions" array of the given object. A missing key or a non-array value leaves
	 * versions as it was; for example [41, "x", 43] yields {41, 43}.
	 */
	public UpdateDialog loadVersions(JSONObject blacklistVersions){
		if(blacklistVersions == null){
			return this;
		}
		try {
			JSONArray versionsArray = blacklistVersions.getJSONArray("versions");
			int[] parsed = new int[versionsArray.length()];
			int count = 0;
			for(int i = 0; i < versionsArray.length(); i ++){
				try {
					parsed[count] = versionsArray.getInt(i);
					count++;
				} catch (JSONException entryError) {
					// Entries that are not integers are skipped; the rest still apply
				}
			}
			// Trims the buffer to the number of integers actually read.
			versions = Arrays.copyOf(parsed, count);
		} catch (JSONException e) {

		}
		return this;

	}
	public void show(final Context context){
		show(context, null);
	}

	public void show(final Context context, FragmentManager fm){
		if(dialogShown){
			return;
		}
		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			// Without the package info of its own app the method returns without showing anything.
			currentVersionCode = pm.getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		if(storePackage == null){
			storePackage = context.getPackageName();
		}
		// For example, installed 40 with minimum 41 forces an update, and the custom title and
		// message are then replaced by fixed resource strings.
		forceUpdate = currentVersionCode < minVersionCode;
		// Any listed version must always be updated
		if(versions != null) {
			for (int version : versions) {
				if (currentVersionCode == version) {
					forceUpdate = true;
					break;
				}
			}
		}
		// For example, installed 42 with target 42 and no listed match shows nothing.
		if(currentVersionCode >= targetVersionCode && !forceUpdate){
			return;
		}

		String finalTitle;
		String finalMessage;
		if(forceUpdate){
			finalTitle = context.getResources().getString(R.string.forceUpdateTitle);
			finalMessage = context.getResources().getString(R.string.forceUpdateMessage);
		} else {
			finalTitle = title != null ? title : context.getResources().getString(R.string.updateTitle);
			finalMessage = message != null ? message : context.getResources().getString(R.string.updateMessage);
			// The changelog is appended only when exactly one version behind the target, for
			// example installed 41 with target 42.
			if(targetVersionCode - currentVersionCode == 1 && hasChangelog){
				finalMessage += "\n\n" + changelog;
			}
		}
		finalTitle = finalTitle.replace("[app_name]", AppUtils.getAppName(context));
		finalMessage = finalMessage.replace("[app_name]", AppUtils.getAppName(context));

		if(fm != null && dialogFragment != null){
			// setContent always throws, so this path never shows a dialog
			dialogFragment.setContent(finalTitle);
			throw null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(
			new ContextThemeWrapper(context, R.style.updateDialog));

		// A forced dialog cannot be cancelled and gets no cancel button, so its only action opens
		// the store page, which defaults to this app's own package.
		builder
			.setTitle(finalTitle)
			.setMessage(finalMessage)
			.setCancelable(!forceUpdate)
			.setPositiveButton(R.string.updateButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					AppStore.GOOGLE.openAppPage(context, storePackage);
				}
			});
		if(!forceUpdate) {
			builder.setNegativeButton(R.string.cancelButton, null);
			// Only optional prompts set the flag, so a forced prompt can reappear on every show
			// call.
			dialogShown = true;
		}
		builder.show();
	}

}
