/*
 * Loads the image named by the "path" intent extra through Glide, lets the user choose a color
 * filter, set saturation and rotate, flip or crop, then writes the result as a JPEG. sourceBitmap
 * holds the resized and possibly cropped image, and displayBitmap holds sourceBitmap with the
 * chosen color filter. The ImageView shows displayBitmap with saturation applied on top, while
 * rotation and flip are shown only as view transforms. Saving runs applyEdits on displayBitmap to
 * bake in transform and saturation, after a storage permission check that may pass through
 * onRequestPermissionsResult. Controls and filters are wired only once a bitmap has loaded.
 */
package dream.villa.flash.camera.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.adapter.FilterAdapter;
import dream.villa.flash.camera.buttons.FilterOption;
import dream.villa.flash.camera.dialog.CropDialog;
import dream.villa.flash.camera.dialog.FlipDialog;
import dream.villa.flash.camera.dialog.RotateDialog;
import dream.villa.flash.camera.util.BitmapHelper;
import dream.villa.flash.camera.util.DialogUtils;
import dream.villa.flash.camera.util.FileUtils;
import dream.villa.flash.camera.util.Navigator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditActivity extends AppCompatActivity {
    private ImageView imageView;
    /**
     * Degree values passed straight to the view's setRotationX/setRotationY and setRotation; they
     * reach the pixels only when applyEdits runs at save time.
     */
    private int flipX;
    private int flipY;
    private int rotation;
    /**
     * sourceBitmap with the selected color filter, or sourceBitmap itself when no filter is
     * chosen; saturation is never stored in it.
     */
    private Bitmap displayBitmap;
    private Bitmap sourceBitmap;
    /**
     * Kept so applyFilter can reapply the same filter after a crop replaces sourceBitmap.
     */
    private ColorFilter colorFilter;
    /**
     * 1 means unchanged; set from seekbar progress divided by 10 and applied only when below 1.
     */
    private float saturation = 1;
    private SeekBar saturationSeekBar;
    private boolean adsRemoved;

    //    ads variables
    com.google.android.gms.ads.AdView adView;
    Activity activity;
    AdRequest adRequest;
    InterstitialAd interstitial;


    /**
     * Resets both bitmaps to the resized image before wiring controls, because setupFilters builds
     * its thumbnails from sourceBitmap.
     */
    private void showBitmap(Bitmap bitmap) {
        sourceBitmap = BitmapHelper.resize(bitmap, 2048);
        imageView.setImageBitmap(sourceBitmap);
        displayBitmap = sourceBitmap;

        setupControls();
        setupFilters();
    }

    /**
     * Returns the input unchanged when it is null or nothing was edited; the transform step is
     * skipped when all three transform values are 0.
     */
    private Bitmap applyEdits(Bitmap bitmap) {
        if (bitmap != null) {
            if (flipX != 0 || flipY != 0 || rotation != 0) {
                bitmap = BitmapHelper.applyTransform(bitmap, flipX, flipY, rotation);
            }

            if (saturation < 1) {
                bitmap = BitmapHelper.applySaturation(bitmap, saturation);
            }
        }
        return bitmap;
    }

    private void setupAds() {
        // The interstitial is created only inside this branch, which is why showInterstitialAd
        // checks the same flag before touching it.
        if (getResources().getBoolean(R.bool.isAdVisible)) {

            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The banner is shown only after an ad has loaded and hidden on failure, so no
                    // empty slot stays on screen.
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adView.setVisibility(View.GONE);
                }
            });

            interstitial = new InterstitialAd(activity);
            interstitial.setAdUnitId(getResources().getString(R.string.INTERSTIAL_ID));
            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }
            });
        }
    }

    private void setupControls() {
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });

        ImageView save = (ImageView) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        saturationSeekBar = (SeekBar) findViewById(R.id.saturation_seekbar);
        // Progress 10 maps to saturation 1 through the division by 10 below, so the bar starts at
        // "unchanged".
        saturationSeekBar.setProgress(10);
        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Example: progress 5 gives saturation 0.5. Work is done only when the touch ends,
                // so a drag costs one saturation pass.
                saturation = seekBar.getProgress() / 10f;
                // The result is shown but not stored, so displayBitmap keeps filter-only pixels
                // and each new value starts from them.
                imageView.setImageBitmap(BitmapHelper.applySaturation(displayBitmap, saturation));
            }
        });

        TextView rotateButton = (TextView) findViewById(R.id.rotate);
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotate();
            }
        });

        TextView cropButton = (TextView) findViewById(R.id.crop);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crop();
            }
        });

        TextView flipButton = (TextView) findViewById(R.id.flip);
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flip();
            }
        });
    }

    /**
     * Thumbnails come from sourceBitmap resized with 100. Picking a filter resets saturation and
     * the bar to their neutral values so state and preview agree; a filter whose toColorFilter is
     * null restores the unfiltered image.
     */
    private void setupFilters() {
        FilterAdapter filterAdapter = new FilterAdapter(this, BitmapHelper.resize(sourceBitmap, 100), new FilterAdapter.OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(FilterOption filter) {
                saturationSeekBar.setProgress(10);
                saturation = 1;

                if (filter.toColorFilter() != null) {
                    colorFilter = filter.toColorFilter();
                    displayBitmap = BitmapHelper.applyColorFilter(sourceBitmap, filter.toColorFilter());
                    imageView.setImageBitmap(displayBitmap);
                } else {
                    colorFilter = null;
                    displayBitmap = sourceBitmap;
                    imageView.setImageBitmap(displayBitmap);
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // One row, scrolling horizontally.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(filterAdapter);
    }

    private void rotate() {
        // The dialog gets the current transform and sourceBitmap for its preview; only the view is
        // rotated here, by the negated angle.
        DialogUtils.showRotateDialog(this, rotation, flipX, flipY, sourceBitmap, new RotateDialog.RotateListener() {
            @Override
            public void onRotated(int newRotation) {
                rotation = newRotation;
                imageView.setRotation(-rotation);
            }
        }, adsRemoved);
    }

    private void flip() {
        DialogUtils.showFlipDialog(this, rotation, flipX, flipY, sourceBitmap, new FlipDialog.FlipListener() {
            @Override
            public void onFlipped(int newFlipX, int newFlipY) {
                flipX = newFlipX;
                flipY = newFlipY;
                // Flip values are used as view rotation degrees around each axis; the bitmap is
                // untouched until save.
                imageView.setRotationX(flipX);
                imageView.setRotationY(flipY);
            }
        }, adsRemoved);
    }

    private void crop() {
        DialogUtils.showCropDialog(this, sourceBitmap, new CropDialog.CropListener() {
            @Override
            public void onCropped(Bitmap bitmap) {
                // The cropped bitmap becomes the new base, and applyFilter rebuilds the preview
                // from it with the remembered filter and saturation.
                sourceBitmap = bitmap;
                applyFilter();
            }
        }, adsRemoved);
    }

    /**
     * Recomputes displayBitmap from sourceBitmap, then shows it with saturation added only when
     * saturation is below 1.
     */
    private void applyFilter() {
        if (colorFilter != null) {
            displayBitmap = BitmapHelper.applyColorFilter(sourceBitmap, colorFilter);
        } else {
            displayBitmap = sourceBitmap;
        }
        if (saturation < 1) {
            imageView.setImageBitmap(BitmapHelper.applySaturation(displayBitmap, saturation));
        } else {
            imageView.setImageBitmap(displayBitmap);
        }
    }

    /**
     * Request code matched in onRequestPermissionsResult to resume a save.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    private void save() {
        // When permission is missing, the save continues only from onRequestPermissionsResult
        // after the user answers.
        if (ContextCompat.checkSelfPermission(EditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveToFile();

        } else {
            ActivityCompat.requestPermissions(EditActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    private void saveToFile() {
        try {
            File file = FileUtils.newImageFile(this);
            Bitmap editedBitmap = displayBitmap;
            if (displayBitmap != null) {
                // displayBitmap already carries the color filter. This adds the transform and
                // saturation so the file matches the preview; displayBitmap itself stays as it is,
                // so a failed save can be tried again.
                editedBitmap = applyEdits(displayBitmap);
            }
            if (editedBitmap != null && file != null) {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    // Written at JPEG quality 100; the finally block closes the stream even if
                    // compress or flush throws.
                    editedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
                // Registers the file with the media scanner, then opens it in the viewer,
                // forwarding the "remove_ads" extra.
                FileUtils.scanFile(this, file);
                Navigator.openPictureDirect(this, file.getAbsolutePath(), getIntent().getBooleanExtra("remove_ads", false));
                Toast.makeText(this, "SAVED", Toast.LENGTH_SHORT).show();

                showInterstitialAd();
                // The activity finishes only after a successful write; both failure paths show an
                // error and stay open.
                finish();
            } else {
                DialogUtils.showError(this, "Failed to create file");
            }
        } catch (IOException e) {
            e.printStackTrace();
            DialogUtils.showError(this, e.getMessage());
        }
    }

    private void confirmExit() {
        // Cancel discards the edits and leaves; confirm goes through the same save path as the
        // save icon.
        DialogUtils.showExitConfirm(this, new DialogUtils.DialogListener() {
            @Override
            public void onCancel() {
                showInterstitialAd();
                finish();
            }

            @Override
            public void onConfirm() {
                save();
            }
        });
    }

    //    ads fullscreen
    public void showInterstitialAd() {
        // Checks the flag because interstitial is null when setupAds skipped it, and shows the ad
        // only once it has loaded.
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            if (interstitial.isLoaded())
                interstitial.show();
        }
    }
//    end ads

    @Override
    public void onBackPressed() {
        // Routes the system back action through the same confirm dialog as the back icon.
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

//        ads initializing
        adView = (AdView) findViewById(R.id.adsview);
        // Stored as the context for the InterstitialAd created in setupAds, so it must be set
        // before that call.
        activity = EditActivity.this;
        adRequest = new AdRequest.Builder().build();
        setupAds();
//        ads end

        imageView = (ImageView) findViewById(R.id.image_view);
        // Loads asynchronously; showBitmap runs in the callback, so every control stays unwired
        // until the image arrives.
        Glide.with(this)
                .asBitmap()
                .load(getIntent().getStringExtra("path"))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if (bitmap != null) {
                            showBitmap(bitmap);
                        } else {
                            DialogUtils.showError(EditActivity.this, "image not found");
                        }
                    }
                });
    }

    /**
     * Saving resumes only when this request code returns a grant for write storage as the first
     * entry. Any other outcome, including another request code, shows a toast and finishes the
     * activity, discarding the edits.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE && permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveToFile();
        } else {
            Toast.makeText(this, "storage permission needed", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
