/*
 * Plays one video file whose path comes from the "path" intent extra, using a VideoView with a
 * MediaController anchored to the video layout. Back, delete and share act on that same file, and
 * both back and a finished delete offer an interstitial ad before closing. Ads load only when the
 * isAdVisible boolean resource is true.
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

import java.io.File;

public class GalleryVideoActivity extends AppCompatActivity {
    // AD's Block
    AdView adView;
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    Activity activity;

    /**
     * When isAdVisible is false neither ad is created, and interstitialAd stays null.
     */
    private void initAds() {
        // AD's COde
        boolean ad = getResources().getBoolean(R.bool.isAdVisible);
        if (ad) {
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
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
        //END OF AD's Code
    }
    // For Ads
    public void showInterstitialAd() {
        boolean ad = getResources().getBoolean(R.bool.isAdVisible);
        if (ad){
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }}

    @Override
    public void onBackPressed() {
        showInterstitialAd();
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_video);
        //AD's Code
        adView = (AdView) findViewById(R.id.adsview);
        activity = this;
        adRequest = new AdRequest.Builder().build();
        initAds();
        //END OF Ads Code
        String filePath = getIntent().getStringExtra("path");
        // Final so the delete and share listeners below can use it.
        final File videoFile = new File(filePath);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialAd();
                finish();
            }
        });
        ((ImageView) findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileUtils.deleteFile(GalleryVideoActivity.this, videoFile, new FileUtils.DeleteListener() {
                    @Override
                    public void onDeleted(boolean success) {
                        showInterstitialAd();
                        finish();
                    }
                });
            }
        });
        ((ImageView) findViewById(R.id.share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The video is passed to the same shareImage helper the app uses for single files.
                FileUtils.shareImage(GalleryVideoActivity.this, videoFile);
            }
        });

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        // display video player
        MediaController controller = new MediaController(GalleryVideoActivity.this);
        // The controls are placed over the whole video layout rather than the VideoView alone.
        View layout = findViewById(R.id.video_layout);
        controller.setAnchorView(layout);
        videoView.setMediaController(controller);
        videoView.setVideoPath(filePath);
        // setVideoPath prepares the file asynchronously, so playback starts only once the player
        // reports it is ready.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // play video
                mp.start();
            }
        });
    }
}
