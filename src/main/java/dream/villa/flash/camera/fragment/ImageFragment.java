/*
 * Shows one photo from the app's photo directory, chosen by file name, in an ImageView made square
 * once its height is known. Loading waits for the first layout pass: the layout listener sets the
 * width to the measured height, removes itself, resolves the context and directory, and only then
 * calls loadImage, which loads through Picasso with a placeholder.
 */
package dream.villa.flash.camera.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import dream.villa.flash.camera.R;
import dream.villa.flash.camera.util.FileUtils;

import java.io.File;

public class ImageFragment extends Fragment {

    private ImageView imageView;
    private File directory;
    Context context;

    private String fileName;

    private void loadImage() {
        // Does nothing when no name was set, the view has not been created, or the file is
        // missing.
        if (!TextUtils.isEmpty(fileName) && imageView != null) {
            File image = new File(directory, fileName);
            if (image.exists()) {
                Picasso.with(context).load(image).placeholder(R.mipmap.placeholder).into(imageView);
            }
        }
    }

    public static ImageFragment newInstance(String fileName) {
        ImageFragment fragment = new ImageFragment();
        fragment.setFileName(fileName);
        return fragment;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        imageView = (ImageView) view.findViewById(R.id.image_view);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                context = getActivity();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                // The height is only known after layout, so the width is set from it here, leaving
                // the view square.
                params.width = imageView.getHeight();
                imageView.setLayoutParams(params);
                // Unregistering keeps this from running on every later layout;
                // removeOnGlobalLayoutListener exists only from Jelly Bean on, so older versions
                // use the older method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                directory = FileUtils.getAppPhotoDir(getActivity());
                loadImage();

            }

        });
        return view;
    }
}
