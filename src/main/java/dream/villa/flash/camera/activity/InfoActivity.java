/*
 * Info screen with a back button and a privacy policy entry that opens the policy URL in a viewer.
 * A banner and an interstitial load when the isAdVisible boolean resource is true, and leaving the
 * screen by either back route offers the interstitial first.
 */
package dream.villa.flash.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dream.villa.flash.camera.MitUtils.AdsSettings;
import dream.villa.flash.camera.R;

public class InfoActivity extends Activity {
    // UI references
    private ImageView backButton;
    /**
     * Tappable row that opens the privacy policy.
     */
    LinearLayout privacyLayout;
    // AD's Block
    AdView adView;
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    Activity activity;

    /**
     * When isAdVisible is false no ad is loaded and interstitialAd stays null, which
     * showInterstitialAd handles by checking the same flag first.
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
        setContentView(R.layout.activity_info);
        //AD's Code
        adView = (AdView) findViewById(R.id.adsview);
        privacyLayout = (LinearLayout) findViewById(R.id.layoutPrivacyPolicy);
        // Must be set before initAds, which passes it to the InterstitialAd constructor.
        activity = this;
        adRequest = new AdRequest.Builder().build();
        initAds();
        //END OF Ads Code
        // init UI references
        backButton = (ImageView) findViewById(R.id.button_back);
        // add listeners
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialAd();
                finish();
            }
        });
        privacyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the policy only when AdsSettings.isConnected() returns true; otherwise the
                // tap does nothing.
                if (AdsSettings.isConnected()){
                    String url = getString(R.string.privacy_url);
                    // An ACTION_VIEW intent with the URL lets whatever app handles that link show
                    // the page.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                }
            }
        });
    }

}
