/*
 * A serializable description of one promoted app: package, display name, description and icon URL,
 * plus a cached installed flag. The flag starts false and only checkInstalled updates it, so
 * callers run checkInstalled before reading isInstalled, as both click handlers do.
 */
package ca.lanrator.crosspromote.data;

import android.content.Context;

import ca.lanrator.utils.Utils;

import java.io.Serializable;

public class AppItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public String packageName;
    public String name;
    public String description;
    public String iconUrl;
    protected boolean installed;

    public AppItem(String pkg, String name, String desc, String icon) {
        packageName = pkg;
        this.name = name;
        this.description = desc;
        iconUrl = icon;
        installed = false;
    }
    
    public String getName() {
    	return name;
    }
    
    public String getPackageName() {
    	return packageName;
    }
    
    public String getIconUrl() {
        return iconUrl;
    }
    
    public String getDescription() {
    	return description;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void checkInstalled(Context context) {
        installed = Utils.isAppInstalled(context, packageName);
    }
}
