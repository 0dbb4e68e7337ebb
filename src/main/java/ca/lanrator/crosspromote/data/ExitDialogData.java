/*
 * Holds the exit dialog settings read from JSON: whether the dialog is enabled, the grid column
 * count, an optional title and colours, and the apps to show. Packages added through exclude or
 * setExcludedApps are dropped while the list is read, so exclusions must be set before load. A
 * disabled config leaves every other field at its Java default.
 */
package ca.lanrator.crosspromote.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitDialogData extends DataHolder {
    public static final int NUM_COLUMNS_DEFAULT = 4;
    private static final long serialVersionUID = 1L;
    private ArrayList<AppItem> appsList;
    private int num_columns;
    private String title;
    private String title_color;
    private String text_color;
    private boolean enabled;
    private List<String> excluded;

    @Override
    protected void load(JSONObject json) throws JSONException {
        enabled = loadBoolean(json, "enabled", false);

        if (enabled) {
            // Without the key the grid gets 4 columns. Title and colours default to null, which
            // the view treats as hiding the title and keeping the layout's colours.
            num_columns = loadInt(json, "num_columns", NUM_COLUMNS_DEFAULT);
            title = loadString(json, "title", null);
            title_color = loadString(json, "title_color", null);
            text_color = loadString(json, "text_color", null);

            appsList = new ArrayList<AppItem>();
            JSONArray apps = json.getJSONArray("data");
            for (int i = 0; i < apps.length(); i++) {
                JSONObject appJson = apps.getJSONObject(i);
                String pkg = appJson.getString("package");
                // For example, with the host package excluded and three entries that include it,
                // appsList ends up with two items. Each entry must have package, name and
                // icon_url.
                if (excluded == null || !excluded.contains(pkg)) {
                    AppItem appItem = new AppItem(pkg, appJson.getString("name"),
                            null, appJson.getString("icon_url"));
                    appsList.add(appItem);
                }
            }
        }
    }
    
    public boolean isEnabled() {
    	return enabled;
    }

    public int getNumColumns() {
        return num_columns;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return title_color;
    }

    public String getTextColor() {
        return text_color;
    }

    public ArrayList<AppItem> getAppsList() {
        return appsList;
    }

    public boolean isEmpty() {
        return appsList.isEmpty();
    }
    
    public void exclude(String packageName) {
    	// The list is created lazily, so a null list means nothing is excluded.
    	if (excluded == null) {
    		excluded = new ArrayList<String>();
    	}
    	excluded.add(packageName);
    }
    
    public void setExcludedApps(String[] excludedPkgs) {
    	// Replaces any earlier exclusions, including self. The list is a growable copy, so a later
    	// exclude() adds to it.
    	excluded = new ArrayList<String>(Arrays.asList(excludedPkgs));
    }
}
