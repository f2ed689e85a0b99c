/*
 * Shows the app's photo directory as a grid, newest file first, and routes taps to a picture or
 * video viewer. A long selection (started by the adapter) turns the title into a counter and
 * reveals delete and share, which act on the adapter's selected files. The adapter is built once
 * in onCreate and refilled from listPhotos in onResume and after a delete, so the grid reflects
 * changes made in other screens. Banner and interstitial ads load only when the isAdVisible
 * boolean resource is true, and back navigation offers the interstitial before leaving.
 */
package dream.villa.flash.camera.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.adapter.ImageAdapter;
import dream.villa.flash.camera.util.DimenUtils;
import dream.villa.flash.camera.util.FileUtils;
import dream.villa.flash.camera.util.Navigator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GalleryActivity extends Activity {
    // UI references
    private TextView titleView;
    private RecyclerView recyclerView;
    private ImageView deleteButton;
    private ImageView backButton;
    private ImageView shareButton;

    // fields
    private ImageAdapter adapter;
    private File photoDir;
    /**
     * Number of grid columns, computed once in onCreate and handed both to the GridLayoutManager
     * and to the adapter so they agree.
     */
    private int spanCount;
    // AD's Block
    AdView adView;
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    Activity activity;


    /**
     * Updates only the title and buttons; the adapter keeps its own selection flag, so every exit
     * path (back, resume, delete) also calls adapter.setSelectionMode(false). Entering the mode
     * leaves the buttons as they are; they appear on the first toggle that leaves at least one
     * file selected.
     */
    private void setSelectionMode(boolean selectionMode) {
        if (selectionMode) {
            titleView.setText(getString(R.string.select_pictures));
        } else {
            titleView.setText(getString(R.string.title_gallery));
            hideActionButtons();
        }
    }

    /**
     * When isAdVisible is false nothing is loaded and interstitialAd stays null, which is why
     * showInterstitialAd checks the same flag before touching it.
     */
    private void initAds() {
        // AD's COde
        boolean ad = getResources().getBoolean(R.bool.isAdVisible);
        if (ad) {
            adView.loadAd(adRequest);
            // The overridden onAdLoaded() shows the banner. A failed load hides it with GONE, so it takes
            // no space in the layout.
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
            // Uses the activity field, so onCreate must assign it before calling initAds.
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

    private void setupAdapter() {
        // The adapter gets the sorted file list at construction; later refreshes go through
        // setItems.
        adapter = new ImageAdapter(this, spanCount, listPhotos(), new ImageAdapter.ImageSelectionListener() {

            @Override
            public void onSelectionStarted() {
                setSelectionMode(true);
            }

            // Ignores the passed count and reads the adapter's selection size instead. For
            // example, with 3 files selected the title becomes the selected label followed by "
            // 3"; with 0 it falls back to the select prompt and hides the buttons.
            @Override
            public void onItemToggled(int count) {
                int selectedCount = adapter.getSelectedFiles().size();
                if (selectedCount > 0) {
                    titleView.setText(getString(R.string.selected_lbl) + " " + selectedCount);
                    showActionButtons();
                } else {
                    titleView.setText(getString(R.string.select_pictures));
                    hideActionButtons();
                }
            }

            // Only the file name is passed, so the viewer must resolve it against the same photo
            // directory; the remove_ads extra is forwarded, defaulting to false.
            @Override
            public void onImageClicked(File file) {
                // show picture
                Navigator.openPicture(GalleryActivity.this, file.getName(),
                        getIntent().getBooleanExtra("remove_ads",false));
            }

            // Videos are passed by absolute path, unlike pictures.
            @Override
            public void onVideoClicked(File file) {
                // preview video in video activity
                Navigator.openVideoGallery(GalleryActivity.this, file.getAbsolutePath(),
                        getIntent().getBooleanExtra("remove_ads",false));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void showActionButtons() {
        deleteButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
    }

    private void hideActionButtons() {
        // INVISIBLE keeps the buttons' space in the layout, so the title does not shift when they
        // appear.
        deleteButton.setVisibility(View.INVISIBLE);
        shareButton.setVisibility(View.INVISIBLE);
    }


    /**
     * Returns files newest first by last-modified time: the TreeMap orders by date ascending, and
     * the list is then reversed. Files with the same time share one entry and keep the name order
     * from loadPhotoNames.
     */
    private List<File> listPhotos() {
        List<File> photos = new ArrayList<>();
        // use treemap to sort list by last modified
        TreeMap<Date, List<File>> map = new TreeMap<>();
        // Can be null or empty, in which case loadPhotoNames has already called finish and the map
        // stays empty, giving an empty list.
        String[] photoNames = loadPhotoNames();
        // sort file by last modified
        if (photoNames != null) {
            for (String name : photoNames) {
                File photoFile = new File(photoDir, name);
                // Grouping uses the exact millisecond value from lastModified, so only files with
                // identical times share an entry.
                Date date = new Date(photoFile.lastModified());
                if (!map.containsKey(date)) {
                    map.put(date, new ArrayList<File>());
                }
                // Added at the front, so the reverse below gives back the name order.
                map.get(date).add(0, photoFile);
            }
        }
        // add file to list
        for (Map.Entry<Date, List<File>> entry : map.entrySet()) {
            photos.addAll(entry.getValue());
        }
        // Example: names arrive as c, b, a with b and a at time 1 and c at time 2. The map holds 1
        // -> [a, b] and 2 -> [c], concatenated as a, b, c, reversed to c, b, a.
        Collections.reverse(photos);
        return photos;
    }

    /**
     * Returns names in descending order: Arrays.asList is a view over the array, so reversing that
     * list reverses photoNames in place. On an empty or unreadable directory it shows a toast and
     * finishes, but still returns the null or empty array.
     */
    private String[] loadPhotoNames() {
        String[] photoNames = photoDir.list();
        if (photoNames == null || photoNames.length == 0) {
            Toast.makeText(GalleryActivity.this, "no photos", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Arrays.sort(photoNames);
            Collections.reverse(Arrays.asList(photoNames));
        }
        return photoNames;
    }


    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialAd();
                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button is only visible while something is selected, so it acts on the
                // adapter's current selection.
                FileUtils.confirmDelete(GalleryActivity.this, adapter.getSelectedFiles(),
                        new FileUtils.DeleteListener() {
                            @Override
                            public void onDeleted(boolean success) {
                                // refresh new list
                                if (adapter != null) {
                                    adapter.setItems(listPhotos());
                                    adapter.setSelectionMode(false);
                                }
                                setSelectionMode(false);
                            }
                        });
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileUtils.shareImages(GalleryActivity.this, adapter.getSelectedFiles());
            }
        });
    }
    // For Ads
    public void showInterstitialAd() {
        boolean ad = getResources().getBoolean(R.bool.isAdVisible);
        if (ad) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only ends selection; a press outside selection mode leaves the
        // screen.
        if (adapter.isSelectionMode()) {
            adapter.setSelectionMode(false);
            setSelectionMode(false);
        } else {
            finish();
            showInterstitialAd();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        //AD's Code
        adView = (AdView) findViewById(R.id.adsview);
        activity = this;
        adRequest = new AdRequest.Builder().build();
        initAds();
        //END OF Ads Code

        // init UI references
        backButton = (ImageView) findViewById(R.id.button_back);
        shareButton = (ImageView) findViewById(R.id.share);
        titleView = (TextView) findViewById(R.id.title);
        deleteButton = (ImageView) findViewById(R.id.delete);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // init RecyclerView
        spanCount = DimenUtils.getScreenWidth(this) / DimenUtils.dpToPx(this, 90);
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));

        photoDir = FileUtils.getAppPhotoDir(this);
        // Without files no adapter is created and the screen closes; onResume guards against the
        // null adapter for that case.
        if (photoDir.list() != null && photoDir.list().length > 0) {
            // set adapter
            setupAdapter();
        } else {
            Toast.makeText(GalleryActivity.this, "pictures are not found", Toast.LENGTH_SHORT).show();
            finish();
        }
        // add listeners
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.setItems(listPhotos());
            adapter.setSelectionMode(false);
        }
        setSelectionMode(false);
    }

}
