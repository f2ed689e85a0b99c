/*
 * Shows one image file, whose path comes from the launching intent's "path" extra and is loaded
 * with Glide, along with its modification date and a location name read from the file. A toolbar
 * and a details panel sit over the image: they slide off-screen two seconds after the first
 * layout, slide back on any user interaction, and hide again after three idle seconds through
 * hideTimer. Buttons edit, share, delete, open the gallery or show details, and each passes the
 * intent's "remove_ads" flag on. When the isAdVisible resource is true, setupAds loads a banner
 * and an interstitial, and showInterstitial shows the interstitial, if it has loaded, before the
 * activity finishes.
 */
package dream.villa.flash.camera.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.dialog.PictureShareDialog;
import dream.villa.flash.camera.util.DialogUtils;
import dream.villa.flash.camera.util.ExifUtils;
import dream.villa.flash.camera.util.FileUtils;
import dream.villa.flash.camera.util.Navigator;
import dream.villa.flash.camera.util.ViewAnimator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity to show picture and provides few basic setting for picture
 */

public class PictureActivity extends AppCompatActivity {
    /**
     * Holds the running auto-hide countdown so onUserInteraction can cancel it before starting a
     * new one; it stays null until the first interaction.
     */
    private CountDownTimer hideTimer;
    AdView adView;
    Activity activity;
    AdRequest adRequest;
    /**
     * Created only inside setupAds when ads are visible; showInterstitial checks the same flag
     * first, so the && stops before reaching a null field when ads are off.
     */
    InterstitialAd interstitialAd;

    private View toolbar;
    private View detailsLayout;

    private void showDate(File file){
        // The date uses the default locale's short date and time style; File.lastModified returns
        // 0 for a missing file, which would show the epoch.
        String date = SimpleDateFormat.getInstance().format(new Date(file.lastModified()));
        TextView dateView = (TextView)findViewById(R.id.date);
        dateView.setText(date);
    }

    private void hideOverlay(){
        // Negative offsets move the toolbar up by its own height and the details panel down by its
        // own height, pushing each fully past its edge; a 120 px toolbar goes to -120. Heights are
        // 0 before layout, which is why the first hide waits for the global layout pass.
        ViewAnimator.slideY(toolbar, -toolbar.getHeight());
        ViewAnimator.slideY(detailsLayout, detailsLayout.getHeight());
    }

    private void showLocation(File file){
        TextView locationView = (TextView)findViewById(R.id.location);
        locationView.setText(ExifUtils.readLocationName(this, file));
    }

   private void showOverlay(){
       // An offset of 0 returns both views to their laid-out positions.
       ViewAnimator.slideY(toolbar, 0);
       ViewAnimator.slideY(detailsLayout, 0);
   }

    private void setupAds() {
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            adView.loadAd(adRequest);
            // The banner becomes visible only once an ad loads and is set GONE on failure, so an
            // unfilled slot takes no space.
            adView.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }

                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adView.setVisibility(View.GONE);
                }
            });
            // Reads the activity field, so onCreate must assign it before calling setupAds.
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTIAL_ID));
            // The same AdRequest built in onCreate serves both the banner and the interstitial.
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int i) {

                }
            });
        }
    }

    public void showInterstitial() {
        if (getResources().getBoolean(R.bool.isAdVisible) && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        // The interstitial is shown first and the activity finishes right after, so the ad appears
        // over whatever screen comes next.
        showInterstitial();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        // Read under the key "true"; when set, the gallery button below is hidden.
        boolean fromGallery = getIntent().getBooleanExtra("true",false);
        adView = (AdView) findViewById(R.id.adsview);
        // activity, adView and adRequest are all read by setupAds, so they are assigned before
        // that call.
        activity = this;
        adRequest = new AdRequest.Builder().build();
        setupAds();

        final String path = getIntent().getStringExtra("path");
        // The intent must supply "path", because new File(null) throws NullPointerException.
        final File file = new File(path);

        ((ImageView) findViewById(R.id.edit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing after navigating drops this screen from the back stack, so returning
                // from the editor does not land here.
                Navigator.openEdit(PictureActivity.this,
                        path, getIntent().getBooleanExtra("remove_ads",false));
                finish();
            }
        });

        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitial();
                finish();
            }
        });
        /*It is used to delete picture from gallery*/
        ((ImageView) findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback finishes the screen whatever the success value is, so a failed
                // delete still closes the viewer.
                FileUtils.deleteFile(PictureActivity.this, file, new FileUtils.DeleteListener() {
                    @Override
                    public void onDeleted(boolean success) {
                        showInterstitial();
                        finish();
                    }
                });
            }
        });

        /*To share picture with other Apps*/
        ((ImageView) findViewById(R.id.share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PictureShareDialog.newInstance(path, getIntent().getBooleanExtra("remove_ads",false))
                        .show(getFragmentManager(), "picture_share");
            }
        });

        ImageView imageView = (ImageView) findViewById(R.id.image);
        if (!TextUtils.isEmpty(path))
            Glide.with(this).load(path).into(imageView);

        ImageView galleryButton = (ImageView) findViewById(R.id.gallery);
        // With the "true" extra set, the gallery button is hidden and never gets a listener.
        if(fromGallery){
            galleryButton.setVisibility(View.GONE);
        }else {
            galleryButton.setVisibility(View.VISIBLE);
            galleryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /*To open gallery from here*/
                    Navigator.openGallery(PictureActivity.this,
                            getIntent().getBooleanExtra("remove_ads", false));
                    finish();
                }
            });
        }

        ((ImageView) findViewById(R.id.more)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showPictureDetails(PictureActivity.this, file,
                        getIntent().getBooleanExtra("remove_ads", false));
            }
        });

        toolbar = findViewById(R.id.toolbar);
        detailsLayout = findViewById(R.id.details_layout);

        // Global layout fires once the views are measured, so the hide offsets use real heights;
        // the listener removes itself so the delayed hide is scheduled only once. Before Jelly
        // Bean the removal method has a different name.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The overlay stays visible for 2000 ms after the first layout, then hides.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideOverlay();
                    }
                }, 2000);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        showDate(file);
        showLocation(file);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Cancelling the earlier timer restarts the idle window instead of stacking hides: touches
        // at 0 s and 2 s hide the overlay at 5 s, not at 3 s.
        if(hideTimer != null) hideTimer.cancel();
        showOverlay();
        // The total is 3000 ms with 100 ms ticks; ticks do nothing and only onFinish acts.
        hideTimer = new CountDownTimer(3000, 100) {
            @Override
            public void onTick(long l) {}

            @Override
            public void onFinish() {
                hideOverlay();
            }
        };
        hideTimer.start();
    }
}
