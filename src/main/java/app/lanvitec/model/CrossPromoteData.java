/*
 * Parses three cross-promotion sections from remote config JSON into their config objects: our
 * apps, enter ad and exit dialog. Each section is parsed on its own. A JSON error logs and clears
 * only that section. A null object leaves the section as it was.
 */
package app.lanvitec.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.lanvitec.CrossPromoteHelper;
import app.utils.RemoteConfig;

public class CrossPromoteData {
	private Context context;
	private OurAppsConfig ourApps;
	private ExitDialogConfig exitDialog;
	private EnterAdConfig enterAd;

	public CrossPromoteData(Context context) {
		super();
		this.context = context;
	}

	public EnterAdConfig getEnterAd() {
		return enterAd;
	}

	public ExitDialogConfig getExitDialog() {
		return exitDialog;
	}

	public OurAppsConfig getOurApps() {
		return ourApps;
	}

	public void load(RemoteConfig remoteConfig) {
		try {
			// Separate try blocks, so a malformed section does not stop the later ones from
			// loading.
			parseOurApps(remoteConfig.getJsonObject("cross_promote_our_apps"));
		} catch (JSONException e) {
			CrossPromoteHelper.logError("CrossPromoteData : JSON Exception (cross_promote_our_apps): " + e.getMessage());
			ourApps = null;
		}
		try {
			parseEnterAd(remoteConfig.getJsonObject("cross_promote_enter_ad"));
		} catch (JSONException e) {
			CrossPromoteHelper.logError("CrossPromoteData : JSON Exception (cross_promote_enter_ad): " + e.getMessage());
			enterAd = null;
		}
		try {
			parseExitDialog(remoteConfig.getJsonObject("cross_promote_exit_dialog"));
		} catch (JSONException e) {
			CrossPromoteHelper.logError("CrossPromoteData : JSON Exception (cross_promote_exit_dialog): " + e.getMessage());
			exitDialog = null;
		}
	}

	public void parseExitDialog(JSONObject json) throws JSONException {
		// With null JSON nothing changes, so an earlier parse result stays.
		if (json != null) {
			exitDialog = new ExitDialogConfig();
			// Must come before parseJson, which filters the list while reading it; this keeps the
			// running app out of its own promotions.
			exitDialog.excludePackage(context.getPackageName());
			exitDialog.parseJson(json);
		}
	}

	public void parseOurApps(JSONObject json) throws JSONException {
		if (json != null) {
			ourApps = new OurAppsConfig();
			ourApps.excludePackage(context.getPackageName());
			ourApps.parseJson(json);
		}
	}

	public void parseEnterAd(JSONObject json) throws JSONException {
		if (json != null) {
			enterAd = new EnterAdConfig();
			enterAd.parseJson(json);
			// Runs after parseJson because the ads exist only once parsed; EnterAd.isAvailable
			// later depends on these flags.
			enterAd.checkInstalls(context);
		}
	}

}
