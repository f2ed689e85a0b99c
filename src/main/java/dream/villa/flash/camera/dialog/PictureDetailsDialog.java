/*
 * Shows a photo's details in a dialog: file name, last-modified date, size in megabytes, pixel
 * dimensions from EXIF, and a location name from ExifUtils. The file is set through newInstance
 * before the view is built; with no file, the text fields keep their layout content.
 */
package dream.villa.flash.camera.dialog;

import android.media.ExifInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.util.ExifUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureDetailsDialog extends BaseDialog {


    private File photoFile;

    private boolean compact;


    public static PictureDetailsDialog newInstance(File photoFile, boolean compact) {
        PictureDetailsDialog dialog = new PictureDetailsDialog();
        dialog.setFile(photoFile);
        dialog.compact = compact;
        return dialog;
    }

    public void setFile(File file) {
        this.photoFile = file;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_picture_details, container, false);


        ImageView closeButton = (ImageView) rootView.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        TextView dateView = (TextView) rootView.findViewById(R.id.date);
        TextView sizeView = (TextView) rootView.findViewById(R.id.size);
        TextView resolutionView = (TextView) rootView.findViewById(R.id.resolution);

        TextView title = (TextView) rootView.findViewById(R.id.title);

        TextView location = (TextView) rootView.findViewById(R.id.location);

        if (photoFile != null) {
            try {

                // If the EXIF data cannot be opened, the IOException skips every setText below and
                // is only printed.
                ExifInterface exif = new ExifInterface(photoFile.getAbsolutePath());
                String imageWidth = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                String imageHeight = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);


                // Bytes divided by 1024 × 1024: 3,670,016 bytes gives 3.50 MB.
                float size = (float) photoFile.length() / (float) (1024 * 1024);

                dateView.setText(SimpleDateFormat.getInstance().format(new Date(photoFile.lastModified())));
                // Formatted with the default locale, so the decimal separator may be a comma.
                sizeView.setText(String.format("%.2f", size) + " MB");
                // Width and height are joined as the raw EXIF strings, e.g. 4000x3000.
                resolutionView.setText(imageWidth + "x" + imageHeight);

                title.setText(photoFile.getName());
                location.setText(ExifUtils.readLocationName(getActivity(), photoFile));

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return rootView;
    }
}
