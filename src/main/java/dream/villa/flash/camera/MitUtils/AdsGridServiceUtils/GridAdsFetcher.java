/*
 * Fetches promoted apps from the ad server and hands the parsed list to a listener. The
 * constructor resolves the base URL through the native call, takes the Activity as the listener
 * when it implements OnAdsLoadedListener, and starts load() at once if ads are enabled. load posts
 * the one-time download-count request and the grid request with adtype 3 on AppController's queue.
 * The grid response is parsed into gridItems, and notifyCallback calls onAdsLoaded only when
 * status is 1 and the list is not empty.
 */
package dream.villa.flash.camera.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import dream.villa.flash.camera.MitUtils.AdsSettings;
import dream.villa.flash.camera.MitUtils.LoadMakSekure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridAdsFetcher {

    Activity activity;

    private int status = 0;
    private String downloadCountResponse = "";
    private String extraData = "";

    private String baseUrl = "";
    private LoadMakSekure makSekure;
    private static String prefKey = "install_pref";
    private ArrayList<GridAppItem> gridItems;

    public GridAdsFetcher(Activity activity)
    {
        this.activity=activity;
        makSekure = new LoadMakSekure(this.activity);
        baseUrl = makSekure.MitAdsService();
        gridItems = new ArrayList<>();
        setCallback(callback);
        // The Activity becomes the listener only if it implements OnAdsLoadedListener. Otherwise
        // setCallback has to supply one before a successful response arrives, because
        // notifyCallback calls it directly.
        if(this.activity instanceof OnAdsLoadedListener)
        {
            callback=(OnAdsLoadedListener)this.activity;
        }
        // Volley delivers responses later on the main thread, so a listener set with setCallback
        // right after construction, within the same main-thread call, is in place before
        // notifyCallback runs.
        if (AdsSettings.isAdsEnabled()) {
            load();
        }
    }
    /**
     * Returns the flag as it was before this call, so only the first call in this package's
     * preferences returns false. ExitDialogAds uses the same key.
     */
    private boolean checkAndMarkFirstRun() {

        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean isInstalled = preferences.getBoolean(prefKey, false);

        /** Check if this is the very first run of the App/Game. */
        if (!isInstalled) {
            preferences.edit().putBoolean(prefKey, true).apply();
        }
        return isInstalled;
    }

    private void parseGridAds(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            // If getInt throws, status keeps the value from an earlier load.
            status  = jsonObj.getInt("success");
            if (status== 1)
            {
                JSONArray adsArray = jsonObj.getJSONArray("data");
                // Each answer replaces the items of an earlier load.
                gridItems.clear();
                for (int i = 0; i < adsArray.length(); i++) {
                    // A malformed entry throws out of the loop after the clear, so the list keeps
                    // only the entries before it.
                    JSONObject adObj = adsArray.getJSONObject(i);
                    String appName = adObj.getString("app_name");
                    String packageName = adObj.getString("package_name");
                    String appIcon = adObj.getString("app_icon");
                    GridAppItem item = new GridAppItem();
                    item.setAppName(appName);
                    item.setPackageName(packageName);
                    item.setAppIcon(appIcon);
                    gridItems.add(item);
                    GridAppItem.setApps(gridItems);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after parse errors too. If parsing failed before the clear, status and gridItems
        // still hold an earlier load, and the listener can receive that earlier list again.
        notifyCallback();
    }

    private void notifyCallback(){
        boolean ready = false;

        if (status == 1)
        {
            if (gridItems.size() > 0) {
                ready = true;
            } else {
                ready = false;
            }
        }
        else
        {
            ready = false;
        }
        if (ready && gridItems != null)
        {
            // Passes the live list, which a later load clears and refills in place.
            callback.onAdsLoaded(gridItems);
        }
    }

    private void requestGridAds() {
        try {
            String url = baseUrl + "getad.php";
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    parseGridAds(response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("packagename", activity.getPackageName());
                    // Requests adtype 3, while ExitDialogAds requests adtype 4 from the same
                    // endpoint.
                    params.put("adtype","3");
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void requestDownloadCount() {
        try {
            String url = baseUrl + "updatedownloadcount.php";
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    downloadCountResponse = response;
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("packagename", activity.getPackageName());
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public, so it can be called again to refresh the list. The download count is still posted
     * only while the first-run flag is unset.
     */
    public void load()
    {
        if (!checkAndMarkFirstRun())
        {
            requestDownloadCount();
        }
        requestGridAds();
    }
    public OnAdsLoadedListener callback;
    /**
     * Replaces whatever listener the constructor took from the Activity.
     */
    public void setCallback(OnAdsLoadedListener callback)
    {
        this.callback=callback;
    }
    public interface OnAdsLoadedListener{
        void onAdsLoaded(ArrayList<GridAppItem> apps);
    }
}
