/*
 * Previews a photo and shares it either as the original file or as a copy carrying a translucent
 * caption band with the date and location name. The path and ad flag arrive as fragment arguments
 * and are read in onCreate. onCreateView decodes the photo, and the details checkbox switches the
 * preview between the original bitmap and an overlay bitmap built on first check. Sharing with the
 * box checked first writes the overlay to a temporary JPEG and shares that file.
 */
package dream.villa.flash.camera.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.util.BitmapHelper;
import dream.villa.flash.camera.util.DialogUtils;
import dream.villa.flash.camera.util.ExifUtils;
import dream.villa.flash.camera.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureShareDialog extends BaseDialog
{

    private boolean removeAds;
    private File photoFile;
    private Bitmap originalBitmap;
    private Bitmap sharedBitmap;
    private ImageView imageView;

    public static PictureShareDialog newInstance(String photoPath, boolean removeAds)
    {
        PictureShareDialog pictureShareDialog = new PictureShareDialog();
        Bundle bundle = new Bundle();
        bundle.putString("path", photoPath);
        bundle.putBoolean("remove_ads", removeAds);
        pictureShareDialog.setArguments(bundle);
        return pictureShareDialog;
    }

    private Bitmap createShareBitmap()
    {
        // Draws on a mutable ARGB_8888 copy, so the original bitmap stays available for the
        // unchecked preview.
        Bitmap bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(getActivity(), R.color.dark_blue_transparent));
        paint.setStyle(Paint.Style.FILL);
        // Set after setColor, so it replaces the color's own alpha with 200 out of 255.
        paint.setAlpha(200);
        // The band covers the bottom 40 pixels and the text baseline sits 10 pixels above the
        // bottom edge. On a 2048x1536 bitmap the band spans y 1496 to 1536 and the text is drawn
        // at y 1526.
        canvas.drawRect(0, originalBitmap.getHeight() - 40, originalBitmap.getWidth(), originalBitmap.getHeight(), paint);

        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(30);
        canvas.drawText(formatDate() + "     " + ExifUtils.readLocationName(getActivity(), photoFile),
                10, originalBitmap.getHeight() - 10, textPaint);

        return bitmap;
    }

    /**
     * Writes the bitmap as a full-quality JPEG to a temporary file and closes the stream in
     * finally. Returns null when no temporary file can be created. On IOException it shows the
     * message and returns the file reference as it stood.
     */
    private File saveBitmap(Bitmap bitmap)
    {
        File tempFile = null;
        try
        {
            tempFile = FileUtils.getTempImageFile(getActivity());
            if (tempFile != null)
            {
                FileOutputStream fos = new FileOutputStream(tempFile);
                try
                {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally
                {
                    fos.close();
                }
            } else
            {
                DialogUtils.showError(getActivity(), "Failed to create file");
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            DialogUtils.showError(getActivity(), e.getMessage());
        }
        return tempFile;
    }

    private void sharePicture(boolean checked)
    {
        if (checked)
        {
            // sharedBitmap is built by the checkbox listener when the box is checked.
            File file = saveBitmap(sharedBitmap);
            FileUtils.shareImage(getActivity(), file);
        } else
        {
            FileUtils.shareImage(getActivity(),photoFile);
        }
    }

    private String formatDate()
    {
        Date modified = new Date(photoFile.lastModified());
        DateFormat formatter = SimpleDateFormat.getInstance();
        return formatter.format(modified);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        String photoPath = bundle.getString("path");
        // An empty or missing path leaves photoFile null, which onCreateView treats as nothing to
        // show.
        if (!TextUtils.isEmpty(photoPath))
        {
            photoFile = new File(photoPath);
        }
        removeAds = bundle.getBoolean("remove_ads");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.dialog_picture_share, container, false);

        ImageView closeButton = (ImageView) rootView.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        imageView = (ImageView) rootView.findViewById(R.id.image_view);
        TextView shareButton = (TextView) rootView.findViewById(R.id.share_button);
        final CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.share_details_checkbox);

        // With no path there is nothing to show or share, so the dialog closes once it is shown.
        if (photoFile == null)
        {
            // Posted so the dismiss runs after onCreateView has returned, not during view
            // creation.
            rootView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    dismiss();
                }
            });
            return rootView;
        }

        originalBitmap = BitmapHelper.resize(BitmapFactory.decodeFile(photoFile.getAbsolutePath()), 2048);

        imageView.setImageBitmap(originalBitmap);

        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sharePicture(checkBox.isChecked());
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {

                    // Built on first check and reused, so toggling back and forth draws the
                    // overlay only once.
                    if (sharedBitmap == null)
                    {
                        sharedBitmap = createShareBitmap();
                    }
                    imageView.setImageBitmap(sharedBitmap);
                } else
                {
                    imageView.setImageBitmap(originalBitmap);
                }
            }
        });
        return rootView;
    }
}
