/*
 * Holds one promoted app's name, package name and icon URL, with each field starting as an empty
 * string. The static apps field refers to whichever list was last passed to setApps. The fetchers
 * pass their own live list, so later changes to that list show through apps.
 */
package dream.villa.flash.camera.MitUtils.AdsGridServiceUtils;

import java.util.ArrayList;

public class GridAppItem {

    String appName = "";
    String packageName = "";
    String appIcon = "";
    public static ArrayList<GridAppItem> apps = new ArrayList<>();

    public static void setApps(ArrayList<GridAppItem> appItems) {
        apps = appItems;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

}
