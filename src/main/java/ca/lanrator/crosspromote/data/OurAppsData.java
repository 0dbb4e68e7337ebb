/*
 * Parses a JSON payload of promoted apps into a list of AppItem entries, skipping any package in
 * an exclusion list. Exclusions must be registered through setExcludedApps or exclude before load
 * runs, because filtering happens only while parsing. When the enabled flag is false, load builds
 * no list and appsList keeps its previous value, which is null on a fresh object.
 */
package ca.lanrator.crosspromote.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OurAppsData extends DataHolder {

    private static final long serialVersionUID = 1L;

    private boolean enabled;
    private ArrayList<AppItem> appsList;
    private List<String> excluded;

    @Override
    protected void load(JSONObject json) throws JSONException {
        enabled = loadBoolean(json, "enabled", false);
        if (enabled) {
            appsList = new ArrayList<AppItem>();
            JSONArray apps = json.getJSONArray("data");
            String pkg;
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                pkg = app.getString("package");
                // Each listed package is dropped here, so exclusions added after load do not
                // remove apps already in the list.
                if (excluded != null && excluded.contains(pkg))
                    continue;

                AppItem appItem = new AppItem(pkg,
                        app.getString("name"),
                        app.getString("desc"),
                        app.getString("icon_url"));
                appsList.add(appItem);
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ArrayList<AppItem> getAppsList() {
        return appsList;
    }

    public boolean isEmpty() {
        return appsList.isEmpty();
    }

    /**
     * This replaces the whole exclusion list, discarding packages added earlier through exclude().
     */
    public void setExcludedApps(String[] excludedPkgs) {
        // Copied into a modifiable list so that exclude() can add to it later
        excluded = new ArrayList<String>(Arrays.asList(excludedPkgs));
    }

    public void exclude(String packageName) {
        if (excluded == null)
            excluded = new ArrayList<String>();
        excluded.add(packageName);
    }
}
