/*
 * Fullscreen start screen whose buttons launch MainActivity, share the app as text through a
 * chooser, open the store page at AppLinks.storeUrl, show trendingHelper's dialog, or open the
 * exit dialog. As a GridAdsFetcher.OnAdsLoadedListener, it fills adsGrid with a list of
 * GridAppItem, and a tap on an item passes that item's package name to AdsLauncher.launch.
 * onCreate binds the views before it creates the helpers. Both back and the exit button go through
 * exitHelper.showExitDialog, and onBackPressed does not call super, so back never finishes the
 * activity directly.
 */
package dream.villa.flash.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import dream.villa.flash.camera.MitUtils.ActivityHolder;
import dream.villa.flash.camera.MitUtils.AdsGridServiceUtils.AdsGridDialog;
import dream.villa.flash.camera.MitUtils.AdsGridServiceUtils.ExitDialogAds;
import dream.villa.flash.camera.MitUtils.AdsGridServiceUtils.GridAdapter;
import dream.villa.flash.camera.MitUtils.AdsGridServiceUtils.GridAdsFetcher;
import dream.villa.flash.camera.MitUtils.AdsGridServiceUtils.GridAppItem;
import dream.villa.flash.camera.MitUtils.AdsLauncher;
import dream.villa.flash.camera.MitUtils.AppLinks;
import dream.villa.flash.camera.R;

import java.util.ArrayList;

public class Splash extends Activity implements View.OnClickListener, GridAdsFetcher.OnAdsLoadedListener {
    LinearLayout startButton, trendingLayout, rateUsLayout, shareLayout, exitLayout;
    GridView adsGrid;
    GridAdsFetcher adsLoader;
    /**
     * Set to this in onCreate and passed to the helpers and the grid adapter.
     */
    Activity activity;
    ExitDialogAds exitHelper;
    AdsGridDialog trendingHelper;
    ActivityHolder activityHolder;

    /**
     * Every button uses this activity as its click listener, so onClick tells them apart by view
     * id; adsGrid is only looked up here and gets content in onAdsLoaded.
     */
    private void bindViews(){
        startButton = (LinearLayout)findViewById(R.id.btn_Start);
        startButton.setOnClickListener(this);

        trendingLayout = (LinearLayout)findViewById(R.id.layout_trending);
        trendingLayout.setOnClickListener(this);

        rateUsLayout = (LinearLayout)findViewById(R.id.layout_Rateus);
        rateUsLayout.setOnClickListener(this);

        shareLayout = (LinearLayout)findViewById(R.id.layout_share);
        shareLayout.setOnClickListener(this);

        exitLayout = (LinearLayout)findViewById(R.id.layout_exit);
        exitLayout.setOnClickListener(this);

        adsGrid = (GridView)findViewById(R.id.ads_gridview);
    }

    @Override
    public void onAdsLoaded(final ArrayList<GridAppItem> ads) {
        // A null list leaves the grid untouched; an empty list still makes it visible, with no
        // items.
        if(ads != null){
            adsGrid.setVisibility(View.VISIBLE);
            GridAdapter adapter = new GridAdapter(activity,
                    R.layout.ads_griditem, ads);
            adsGrid.setAdapter(adapter);
            adsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes into the same final list that backs the adapter, so it
                    // matches the tapped cell.
                    GridAppItem item = ads.get(position);
                    String pkg = item.getPackageName();
                    AdsLauncher.launch(activity, pkg);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Because super is not called, back only opens the exit dialog, and it does nothing if
        // exitHelper is null.
        if (exitHelper != null)
            exitHelper.showExitDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.layout_share:
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Shares AppLinks.shareMessage as plain text, and any exception from startActivity
                // is printed instead of crashing the screen.
                intent.setType("text/*");
                intent.putExtra(Intent.EXTRA_TEXT, AppLinks.shareMessage);
                try {
                    startActivity(Intent.createChooser(intent, "Share App"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_Start:
                // The splash is not finished here, so back from MainActivity returns to it.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                break;
            case R.id.layout_trending:
                if(trendingHelper != null){
                    trendingHelper.show();
            }
            break;
            case R.id.layout_Rateus:
                // Opens AppLinks.storeUrl with ACTION_VIEW, letting the platform choose the app
                // that handles the link.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(AppLinks.storeUrl)));
                break;
            case R.id.layout_exit:
                if(exitHelper != null){
                    exitHelper.showExitDialog();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen window flag is set before setContentView so the layout is built without
        // the status bar.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // The views must be bound before the helpers are created; activity is assigned right
        // after, ahead of the helper constructors that read it.
        bindViews();
        activity = this;
        adsLoader = new GridAdsFetcher(activity);
        exitHelper = new ExitDialogAds(activity);
        trendingHelper = new AdsGridDialog(activity);
        activityHolder = new ActivityHolder(this);
    }
}
