/*
 * Parses the our apps section into an ordered list of AppInfo plus ad icon and label settings.
 * Packages passed to excludePackage before parseJson are left out, and the list is sorted
 * ascending by each app's order.
 */
package app.lanvitec.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OurAppsConfig extends JsonConfig {
	private static final long serialVersionUID = 1;
    private boolean enabled;
	private boolean showAdIcon;
	private boolean showAdLabel;
	private String adLabelText;
	private List<String> excludedPackages;
    private ArrayList<AppInfo> apps;

    protected void parseJson(JSONObject json) throws JSONException {
        enabled = optBoolean(json, "enabled", false);
		// The ad flags are read before the enabled check, so they hold even when the section is
		// disabled.
		showAdIcon = optBoolean(json, "show_ad_icon", false);
		showAdLabel = optBoolean(json, "show_ad_label", false);
		adLabelText = optString(json, "ad_label_text", "");
		if (!enabled) {
            return;
        }
        // apps is created only when enabled; for a disabled config getApps returns null and
        // isEmpty throws.
        apps = new ArrayList<>();
        JSONArray list = json.getJSONArray("data");
        for (int index = 0; index < list.length(); index++) {
            JSONObject appJson = list.getJSONObject(index);
            String packageName = appJson.getString("package");
            // Exclusion covers only packages added before this loop runs, as CrossPromoteData does
            // with the running app.
            if (excludedPackages ==null || !excludedPackages.contains(packageName)) {
                // Unlike the exit dialog, every entry here also needs desc, besides package, name,
                // icon_url and order.
                AppInfo app = new AppInfo(packageName,
                        appJson.getString("name"),
                        appJson.getString("desc"),
                        appJson.getString("icon_url"),
                        appJson.getDouble("order"));
                apps.add(app);
            }
        }
        Collections.sort(apps);
    }

	public String getAdLabelText() {
		return adLabelText;
	}

	public ArrayList<AppInfo> getApps() {
        return apps;
    }

    public boolean isEmpty() {
        return apps.isEmpty();
    }

    public boolean isEnabled() {
        return enabled;
    }

	public boolean isShowAdIcon() {
		return showAdIcon;
	}

	public boolean isShowAdLabel() {
		return showAdLabel;
	}

	public void excludePackage(String packageName) {
        if (excludedPackages == null) {
            excludedPackages = new ArrayList<>();
        }
		this.excludedPackages.add(packageName);
	}

}
