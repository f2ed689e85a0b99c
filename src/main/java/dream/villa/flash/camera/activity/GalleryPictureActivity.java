/*
 * Shows the photos from the app's photo directory one per page in a ViewPager, limited to names
 * starting with "IMG_" and sorted by name in descending order. The position field mirrors the
 * current page and indexes fileNames, so share, delete, edit and the details dialog all act on the
 * visible photo. Page changes flow through showPicture, which updates the counter, arrow buttons,
 * date and location. The toolbar and details panel slide away two seconds after the first layout,
 * reappear on any user interaction and hide again after three idle seconds. Ads follow the same
 * isAdVisible flag as the other screens.
 */
package dream.villa.flash.camera.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.adapter.PagesAdapter;
import dream.villa.flash.camera.dialog.PictureShareDialog;
import dream.villa.flash.camera.fragment.ImageFragment;
import dream.villa.flash.camera.util.DialogUtils;
import dream.villa.flash.camera.util.ExifUtils;
import dream.villa.flash.camera.util.FileUtils;
import dream.villa.flash.camera.util.Navigator;
import dream.villa.flash.camera.util.ViewAnimator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GalleryPictureActivity extends AppCompatActivity {
    // UI references
    private ViewPager viewPager;
    private View toolbar;
    private View detailsLayout;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView counterView;
    private ImageView shareButton;
    private ImageView backButton;
    private ImageView deleteButton;
    
    // instances
    List<ImageFragment> pictures;
    private PagesAdapter pagerAdapter;
    /**
     * Replaced on every user interaction so only the latest countdown can hide the toolbar.
     */
    private CountDownTimer hideTimer;
    // fields
    private int position;
    private File photoDir;
    String[] fileNames;
    // AD's Block
    AdView adView;
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    Activity activity;

     /**
      * Example: with 5 pictures and position 4 the counter reads "5 / 5", the left arrow is
      * visible and the right arrow is gone; at position 0 the left arrow is gone.
      */
     private void showPicture(int position) {
        this.position = position;
        updateCounter();
        if (position == 0){
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
        }
        if (pictures != null && position == pictures.size() - 1) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
        File photo = new File(photoDir, fileNames[this.position]);
        // show data
        showDate(photo);
        showLocation(photo);
    }
    
    /**
     * Uses the default locale's date and time format on the file's modification time.
     */
    private void showDate(File photo) {
        TextView dateView = (TextView) findViewById(R.id.date);
        dateView.setText(SimpleDateFormat.getInstance().format(new Date(photo.lastModified())));
    }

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

    /**
     * Text comes from the photo's EXIF data via ExifUtils.
     */
    private void showLocation(File photo) {
        TextView locationView = (TextView) findViewById(R.id.location);
        locationView.setText(ExifUtils.readLocationName(this, photo));
    }

    /**
     * Moves the toolbar up and the details panel down by their own heights, off the screen edges;
     * the heights are meaningful only once layout has run.
     */
    private void hideToolbar() {
        ViewAnimator.slideY(toolbar, -toolbar.getHeight());
        ViewAnimator.slideY(detailsLayout, detailsLayout.getHeight());
    }

    private void showToolbar() {
        ViewAnimator.slideY(toolbar, 0);
        ViewAnimator.slideY(detailsLayout, 0);
    }

    /**
     * Clamps at the first page; setCurrentItem then triggers onPageSelected, which refreshes the
     * rest of the UI through showPicture.
     */
    private void showPreviousPicture() {
        position--;
        if (position < 0) {
            position = 0;
        }
        viewPager.setCurrentItem(position);
    }

    /**
     * Moves one page forward; the page-change listener then calls showPicture to update the
     * counter and arrows.
     */
    private void showNextPicture() {
        position++;
        if (fileNames != null && position == fileNames.length - 1) {
            position = fileNames.length - 1;
        }
        viewPager.setCurrentItem(position);
    }

    /**
     * Shown 1-based, for example "1 / 12" on the first page.
     */
    private void updateCounter() {
        counterView.setText((position + 1) + " / " + fileNames.length);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_picture);
        //AD's Code
        adView = (AdView) findViewById(R.id.adsview);
        activity = this;
        adRequest = new AdRequest.Builder().build();
        initAds();
        //END OF Ads Code
        final boolean removeAds = getIntent().getBooleanExtra("remove_ads",false);
        shareButton = (ImageView) findViewById(R.id.share);
        // share picture
        backButton = (ImageView) findViewById(R.id.button_back);
        // back button
        leftButton = (ImageButton) findViewById(R.id.left);
        rightButton = (ImageButton) findViewById(R.id.right);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialAd();
                finish();
            }
        });
        deleteButton = (ImageView) findViewById(R.id.delete);
        // delete an image
        counterView = (TextView) findViewById(R.id.counter);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        ImageView moreButton = (ImageView) findViewById(R.id.more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogUtils.showPictureDetails(GalleryPictureActivity.this,
                        new File(photoDir, fileNames[position]), removeAds);
            }
        });
        // init data
        photoDir = FileUtils.getAppPhotoDir(this);
        // Lists the directory again to keep only photo names, so videos stored alongside are left
        // out of the pager.
        if (photoDir.list() != null && photoDir.list().length > 0) {
            // load only photo files (IMG_ prefix)
            String[] photoNames = photoDir.list();
            if (photoNames != null && photoNames.length > 0) {
                List<String> list = new ArrayList<>();
                for (String name : photoNames) {
                    if (name.startsWith("IMG_")) {
                        list.add(name);
                    }
                }
                fileNames = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    fileNames[i] = list.get(i);
                }
            }
            // If the directory holds only non-photo files, the screen closes and pictures stays
            // null, which skips the pager setup below.
            if (fileNames == null || fileNames.length == 0) {
                Toast.makeText(GalleryPictureActivity.this, "no photos", Toast.LENGTH_SHORT).show();
                finish();
            } else {

                // Sorted ascending then reversed through the array-backed list, so "IMG_2" comes
                // before "IMG_1".
                Arrays.sort(fileNames);
                Collections.reverse(Arrays.asList(fileNames));
                // load images
                pictures = new ArrayList<>();
                for (String filename : fileNames) {
                    pictures.add(ImageFragment.newInstance(filename));
                }
            }
        } else {
            Toast.makeText(GalleryPictureActivity.this, "pictures are not found", Toast.LENGTH_SHORT).show();
            finish();
        }
        // display images in viewpager
        if (pictures != null) {
            pagerAdapter = new PagesAdapter(getSupportFragmentManager());
            // init fragment pages
            pagerAdapter.setPages(pictures);
            viewPager.setAdapter(pagerAdapter);

            // Keeps position and the toolbar contents in step when the user swipes.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int position) {
                    showPicture(position);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            // Holds a file name; no match leaves position at 0, so the first photo is shown.
            String selectedImage = getIntent().getStringExtra("path");
            for (int i = 0; i < fileNames.length; i++) {
                if (fileNames[i].equals(selectedImage)) {
                    position =  i;
                }
            }
            // showPicture is called directly so the counter, arrows, date and location are filled
            // for the opening page even if no page-change callback fires.
            viewPager.setCurrentItem(position);
            showPicture(position);
        }
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PictureShareDialog.newInstance(
                        new File(photoDir, fileNames[position]).getAbsolutePath(),
                        getIntent().getBooleanExtra("remove_ads",false))
                        .show(getFragmentManager(), "picture_share");
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPreviousPicture();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNextPicture();
            }
        });
        // delete file / picture
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whatever the outcome, the viewer closes instead of removing the page, so the
                // pager never has to drop a fragment.
                FileUtils.deleteFile(GalleryPictureActivity.this, new File(photoDir, fileNames[position]), new FileUtils.DeleteListener() {
                    @Override
                    public void onDeleted(boolean success) {
                        // file is deleted
                        showInterstitialAd();
                        finish();
                    }
                });
            }
        });

        // edit an image
        ((ImageView) findViewById(R.id.edit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open edit activity
                Navigator.openEdit(GalleryPictureActivity.this,
                        new File(photoDir, fileNames[position]).getAbsolutePath(),
                        getIntent().getBooleanExtra("remove_ads",false));

                finish();
            }
        });

        // hide toolbar
        toolbar = findViewById(R.id.toolbar);
        detailsLayout = findViewById(R.id.details_layout);
        // Runs once after the first layout, when the heights needed by hideToolbar are known, and
        // schedules the hide two seconds later. It then removes itself, using the method name
        // available on Jelly Bean and later or the older name on earlier releases.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideToolbar();
                    }
                }, 2000);
                // remove listener
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }
    
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // show toolbar
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        showToolbar();
        // auto hide toolbar after 3 seconds
        hideTimer = new CountDownTimer(3000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                hideToolbar();
            }
        };
        hideTimer.start();
    }
}
