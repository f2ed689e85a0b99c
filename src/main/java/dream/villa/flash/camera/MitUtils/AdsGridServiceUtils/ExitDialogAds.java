/*
 * Shows a full-width exit dialog that cannot be cancelled, with Yes, No and More buttons, and
 * fills its list with promoted apps from a server when ads are enabled. showExitDialog builds the
 * dialog, resets gridItems and calls loadAds. loadAds posts an optional download-count request and
 * the grid request through AppController's shared queue. The grid response is parsed into
 * gridItems, and populateList then binds them to the dialog's ListView through GridAdapter. The
 * fields status, gridItems and listView are shared between the dialog setup and the asynchronous
 * response handling.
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
import android.widget.Button;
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

public class ExitDialogAds {

    private Activity activity;

    /**
     * Holds the success value of the last grid response that parsed. It stays 0 until then and is
     * not reset between dialogs.
     */
    private int status = 0;
    private String downloadCountResponse = "";
    private String extraData = "";

    /**
     * Set from the native call at construction; endpoint names such as getad.php are appended to
     * it directly.
     */
    private String baseUrl = "";
    private LoadMakSekure makSekure;
    /**
     * The same key in the same package-named preferences file is also read and written by
     * GridAdsFetcher, so the first of the two classes to run consumes the one-time flag.
     */
    private static String prefKey = "install_pref";
    /**
     * Recreated by each showExitDialog call. parseGridAds appends to it, and it becomes the
     * adapter's backing list.
     */
    private ArrayList<GridAppItem> gridItems;
    private ListView listView;

    public ExitDialogAds(Activity activity)
    {
        this.activity=activity;
        makSekure = new LoadMakSekure(this.activity);
        baseUrl = makSekure.MitAdsService();
    }
    private void loadAds(){
        // checkAndMarkFirstRun returns false only while the flag is unset, so the download count
        // is posted only on that first call, while the grid request goes out every time.
        if (!checkAndMarkFirstRun())
        {
            requestDownloadCount();
        }
        requestGridAds();
    }
    /**
     * Returns the flag as it was before this call, so the first call returns false and sets it.
     * apply() writes to disk in the background, but the in-memory preferences show true at once.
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
            // getInt throws when success is missing or not a number; the catch then leaves status
            // at its earlier value.
            status  = jsonObj.getInt("success");
            if (status== 1)
            {
                JSONArray adsArray = jsonObj.getJSONArray("data");
                for (int i = 0; i < adsArray.length(); i++) {
                    // A malformed entry throws out of the loop, keeping the items added before it.
                    JSONObject adObj = adsArray.getJSONObject(i);
                    String appName = adObj.getString("app_name");
                    String packageName = adObj.getString("package_name");
                    String appIcon = adObj.getString("app_icon");
                    GridAppItem item = new GridAppItem();
                    item.setAppName(appName);
                    item.setPackageName(packageName);
                    item.setAppIcon(appIcon);
                    gridItems.add(item);
                    // Points the static GridAppItem.apps at this instance's live list on every
                    // iteration.
                    GridAppItem.setApps(gridItems);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, so with status 1 any entries parsed before the error are
        // still shown.
        populateList();
    }

    private void requestGridAds() {
        try {
            // Posted as a form body with packagename and adtype 4. Volley delivers the listener
            // callbacks on the main thread, where parseGridAds can update views.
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
                    // On failure populateList is not called, so the list gets no adapter.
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
                    params.put("adtype","4");
                    return params;
                }
            };
            // getInstance() returns null until AppController.onCreate has run; the resulting
            // exception is absorbed by the catch below.
            AppController.getInstance().addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private void populateList(){

        boolean ready = false;

        // The list is shown only when the last status is 1 and at least one item exists. listView
        // is null until showExitDialog assigns it.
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
        if (ready && listView != null)
        {
            listView.setVisibility(View.VISIBLE);
            GridAdapter adapter = new GridAdapter(activity,
                    R.layout.ads_listitem_backdialog, gridItems);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    String pkg = gridItems.get(position).getPackageName();
                    AdsLauncher.launch(activity, pkg);
                }
            });
        }
    }

    private void requestDownloadCount() {

        try {
            String url = baseUrl + "updatedownloadcount.php";
            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // The response is stored here and nothing else is done with it.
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

    public void showExitDialog(){

        final Dialog dialog=new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater= LayoutInflater.from(activity);

        View exitDialogView=inflater.inflate(R.layout.layout_onbackdialog,null);

        Button yesButton=(Button)exitDialogView.findViewById(R.id.btn_yes_backadsdialog);
        Button noButton=(Button)exitDialogView.findViewById(R.id.btn_no_backadsdialog);
        Button moreButton=(Button)exitDialogView.findViewById(R.id.btn_more_backadsdialog);

        listView=(ListView)exitDialogView.findViewById(R.id.list_adsview_backdialog);
        dialog.setContentView(exitDialogView);
        // Neither a back press nor an outside touch closes the dialog, so one of the three buttons
        // has to be used.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        assert window != null;
        // Copying the current attributes first keeps the other window settings and overrides only
        // width and height.
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // A fresh list for each dialog, created before any response can append to it.
        gridItems = new ArrayList<>();
        // With ads disabled no request is made and the list is never populated.
        if (AdsSettings.isAdsEnabled()) {
            loadAds();
        }

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only Yes finishes the activity; No just closes the dialog.
                activity.finish();
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AdsLauncher.openMoreApps(activity);
            }
        });
    }

}
