/*
 * Plays one video file, whose path comes from the launching intent's "path" extra, in a VideoView
 * with a MediaController, and starts playback as soon as the player is prepared. Buttons go back,
 * delete the file, share it through FileUtils.shareImage, or open the gallery with the intent's
 * "remove_ads" flag. When the isAdVisible resource is true, setupAds loads a banner and an
 * interstitial. showInterstitial shows the interstitial, if it has loaded, before the activity
 * finishes on back, on the back button, or after a delete.
 */
package dream.villa.flash.camera.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.util.FileUtils;
import dream.villa.flash.camera.util.Navigator;

import java.io.File;

/**
 * Activity to show video and provides few basic option for video
 */

public class VideoActivity extends AppCompatActivity {
    AdView adView;
    Activity activity;
    AdRequest adRequest;
    /**
     * Assigned only in setupAds when ads are visible; the flag check in showInterstitial runs
     * first, so the field is read only when it was created.
     */
    InterstitialAd interstitialAd;

    /**
     * Reads adView, activity and adRequest, which onCreate assigns just before calling it.
     */
    private void setupAds() {
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The banner shows only after an ad loads and is set GONE on failure, so an
                    // empty slot takes no space.
                    adView.setVisibility(View.VISIBLE);
                }

                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adView.setVisibility(View.GONE);
                }
            });
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTIAL_ID));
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
        // The && stops at a false isAdVisible, and an interstitial that has not loaded yet is
        // skipped, so finishing is never held up by the ad.
        if (getResources().getBoolean(R.bool.isAdVisible) && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        showInterstitial();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        adView = (AdView) findViewById(R.id.adsview);
        activity = this;
        adRequest = new AdRequest.Builder().build();
        setupAds();

        final String path = getIntent().getStringExtra("path");
        // The intent must carry "path", because new File(null) throws NullPointerException; the
        // same string is later handed to the VideoView.
        final File file = new File(path);

        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitial();
                finish();
            }
        });

        ((ImageView) findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen closes whether or not the delete reports success.
                FileUtils.deleteFile(VideoActivity.this, file, new FileUtils.DeleteListener() {
                    @Override
                    public void onDeleted(boolean success) {
                        showInterstitial();
                        finish();
                    }
                });
            }
        });

        ((ImageView) findViewById(R.id.share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The video file itself goes to FileUtils.shareImage.
                FileUtils.shareImage(VideoActivity.this, file);
            }
        });

        ((ImageView) findViewById(R.id.gallery)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openGallery(VideoActivity.this,
                        getIntent().getBooleanExtra("remove_ads", false));
                // Finishing after opening the gallery keeps this screen off the back stack.
                finish();
            }
        });

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        // The playback controls are anchored to video_layout rather than to the VideoView.
        mediaController.setAnchorView(findViewById(R.id.video_layout));
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(path);
        // Playback starts as soon as the player is prepared, without waiting for a tap on the
        // controller.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
    }
}
