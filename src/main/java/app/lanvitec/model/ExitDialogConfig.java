/*
 * Parses the exit dialog settings: title, colors, column count, ad icon and label flags, and a
 * list of apps sorted by order. Packages added through excludePackage before parseJson are skipped
 * while the list is read.
 */
package app.lanvitec.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitDialogConfig extends JsonConfig{
	private static final long serialVersionUID = 1;
    private boolean enabled;
    private String title;
    private String titleColor;
    private String textColor;
    private int numColumns;
	private boolean showAdIcon;
	private boolean showAdLabel;
	private String adLabelText;
	private List<String> excludedPackages;
    /**
     * Null until an enabled config is parsed; for a disabled one getApps returns null and isEmpty
     * throws, so check isEnabled first.
     */
    private ArrayList<AppInfo> apps;

    protected void parseJson(JSONObject json) throws JSONException {
        enabled = optBoolean(json,"enabled", false);
        // When disabled, every other field keeps its Java default.
        if (!enabled) {
            return;
        }
        // Four columns when num_columns is missing.
        numColumns = optInt(json, "num_columns", 4);
        // A missing or JSON-null title or color stays null.
        title = optString(json, "title", null);
        titleColor = optString(json, "title_color", null);
        textColor = optString(json, "text_color", null);
        showAdIcon = optBoolean(json, "show_ad_icon", false);
        showAdLabel = optBoolean(json, "show_ad_label", false);
        adLabelText = optString(json, "ad_label_text", "");
        this.apps = new ArrayList<>();
        JSONArray list = json.getJSONArray("data");
        for (int index = 0; index < list.length(); index++) {
            JSONObject appJson = list.getJSONObject(index);
            // package, name, icon_url and order are required for each entry; a missing one throws,
            // and loading through CrossPromoteData then drops the whole section.
            String packageName = appJson.getString("package");
            // Exclusions apply only to packages added before this loop runs.
            if (excludedPackages == null || !excludedPackages.contains(packageName)) {
                // Exit dialog entries carry no description.
                AppInfo app = new AppInfo(packageName,
                        appJson.getString("name"),
                        null,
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

	public int getNumColumns() {
		return numColumns;
	}

	public String getTextColor() {
		return textColor;
	}

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
    	return titleColor;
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
