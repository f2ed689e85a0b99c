/*
 * Shows a full-width dialog listing apps fetched from a server, and reports installs and clicks
 * back to that server. show() builds the dialog and, when AdsSettings.isAdsEnabled() is true,
 * starts loading. On the first run a download count is posted, and then the ad list is requested.
 * The Volley response goes to parseAds, which fills the shared ads list and status field, and
 * showList then attaches a GridAdapter to the list view. Tapping a row posts a click report and
 * hands the package to AdsLauncher; every request goes through AppController's queue.
 */
package dream.villa.flash.camera.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import dream.villa.flash.camera.MitUtils.AdsLauncher;
import dream.villa.flash.camera.MitUtils.AdsSettings;
import dream.villa.flash.camera.MitUtils.LoadMakSekure;
import dream.villa.flash.camera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsGridDialog {

    private ListView adsListView;
    /**
     * Replaced with an empty list on each show() and filled by parseAds; showList and the row
     * click handler both index into this same list.
     */
    private ArrayList<GridAppItem> ads;
    private Activity context;

    /**
     * Last "success" value read from the server; only 1 lets the list appear.
     */
    private int status = 0;
    private String countResponse = "";
    private String clickedPackage = "";

    /**
     * Key of the install flag in the preferences file named after the app's package.
     */
    private static String installPrefKey = "install_pref";
    /**
     * Resolved once in the constructor; each request URL is this string with a script name
     * appended directly, with no separator added.
     */
    private String baseUrl = "";

    LoadMakSekure loader;

    public AdsGridDialog(Activity context ){
        this.context = context ;
        loader = new LoadMakSekure(context);
        baseUrl = loader.MitAdsService();

    }

    /**
     * checkFirstRun returns the flag's previous value and sets it, so reportDownload runs only
     * while the flag was still unset and is skipped on later calls. The two requests are queued
     * independently, with neither waiting for the other.
     */
    private void startLoading() {
        if (!checkFirstRun()) {
            reportDownload();
        }
        fetchAds();
    }

    // Parses the ads response and shows the list
    private void parseAds(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            // If "success" is missing, getInt throws, status keeps its earlier value, and showList
            // still runs.
            status = jsonObj.getInt("success");
            if (status == 1) {
                JSONArray adObjects = jsonObj.getJSONArray("data");
                // Items are appended in server order. If an entry lacks a field, the exception
                // ends the loop, but entries already added stay in ads and are still shown because
                // status is already 1.
                for (int i = 0; i < adObjects.length(); i++) {
                    JSONObject adObj = adObjects.getJSONObject(i);
                    String appName = adObj.getString("app_name");
                    String packageName = adObj.getString("package_name");
                    String icon = adObj.getString("app_icon");
                    GridAppItem item = new GridAppItem();
                    item.setAppName(appName);
                    item.setPackageName(packageName);
                    item.setAppIcon(icon);
                    ads.add(item);
                    // Hands the shared list to GridAppItem after every add, not once at the end.
                    GridAppItem.setApps(ads);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after success and after a parse failure alike.
        showList();
    }

    // Checks if first Run
    private boolean checkFirstRun() {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        boolean installed = pref.getBoolean(installPrefKey, false);
        // Marks the app as installed when the flag is not yet set
        if (!installed) {
            pref.edit().putBoolean(installPrefKey, true).apply();
        }
        // True means the flag was already set, so true means this is not the first run.
        return installed;
    }

    // Fetch Ads From Server
    private void fetchAds() {
        try {
            // Sent as a form-encoded POST carrying the package name and ad type.
            String url = baseUrl + "getad.php";
            StringRequest strReq = new StringRequest(
                            Request.Method.POST,
                            url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            parseAds(response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors are only logged; parseAds and showList are not called, so the
                            // list view is left as the layout defined it.
                            Log.e("Error Grid Ads", "==>" + error.getMessage());
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("packagename", context.getPackageName());
                    params.put("adtype","6");
                    return params;
                }
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }
            };
            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Shows the list only when status is 1, at least one ad was parsed and show() has already
     * found the list view.
     */
    private void showList() {
        boolean showlist = false;
        if (status == 1) {
            if (ads.size() > 0) {
                showlist = true;
            }
        }
        if (showlist && adsListView != null) {
            adsListView.setVisibility(View.VISIBLE);
            GridAdapter adapter = new GridAdapter(context, R.layout.ads_listitem_backdialog, ads);
            adsListView.setAdapter(adapter);
            adsListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            // The position indexes ads directly, the same list given to the
                            // adapter.
                            final String packageName = ads.get(position).getPackageName();
                            reportClick(packageName);
                            AdsLauncher.launch(context, packageName);
                        }
                    });
        }
    }

    /**
     * Posts only the package name; the response is kept in countResponse and errors are ignored.
     */
    private void reportDownload() {
        try {
            String url = baseUrl + "updatedownloadcount.php";
            StringRequest strReq = new StringRequest(
                    Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    countResponse = response;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("packagename", context.getPackageName());
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

            };
            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The order matters: the list view is looked up before loading so the callbacks can reach it,
     * and the window attributes are read only after dialog.show().
     */
    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_ontrendingdialog, null);
        ImageView closeButton = (ImageView) view.findViewById(R.id.img_close_trending_dlg);
        adsListView = (ListView) view
                .findViewById(R.id.list_adsview_backdialog);
        dialog.setContentView(view);
        // Back presses and outside taps do not close the dialog; only closeButton dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Copies the window's current attributes and overrides only the size, so the dialog spans
        // the screen width and its height wraps its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        assert window != null;
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Reset before loading because parseAds only appends, so a second show() starts from an
        // empty list.
        ads = new ArrayList<>();
        if(AdsSettings.isAdsEnabled()) {
            startLoading();
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }
        );
    }

    /**
     * Posts the host package as the source and the tapped package as the target to the click-count
     * script; the response is stored and errors are ignored.
     */
    public void reportClick(final String packageName) {
        // getParams runs when Volley builds the request body, after this call, so each request
        // keeps its own package rather than the last one clicked.
        clickedPackage=packageName;
        try {
            String url = baseUrl + "updatecount.php";
            StringRequest strReq = new StringRequest(
                    Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    countResponse = response;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("frompackagename", context.getPackageName());
                    params.put("clickedpackagename", packageName);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

            };
            AppController.getInstance().addToRequestQueue(strReq);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
