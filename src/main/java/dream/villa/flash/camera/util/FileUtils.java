/*
 * Names, shares, deletes and registers the app's image and video files. New captures go into an
 * app-named folder under the public Pictures directory, with a timestamped name. A single temp.jpg
 * path is reused for scratch images. Sharing passes FileProvider URIs and grants read permission
 * to the receiving app. Deletion always goes through a DialogUtils confirmation dialog.
 */
package dream.villa.flash.camera.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import dream.villa.flash.camera.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileUtils {

    public interface DeleteListener {
        void onDeleted(boolean success);
    }

    public static File getAppPhotoDir(Context context) {
        // The folder name comes from the app_name string resource, not a fixed literal.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
    }

    private static String createTimestamp() {
        // The pattern gives eight date digits, an underscore and six time digits. Its precision is
        // one second, so two names made within the same second are identical.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    }

    public static void shareImage(Activity context, File image) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The FileProvider authority is the application's package name, so a provider must be
        // declared with exactly that authority for getUriForFile to succeed.
        shareIntent.putExtra(Intent.EXTRA_STREAM, getShareUri(context, image));
        shareIntent.setType("image/jpeg");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, "#nightselfie"));
    }

    public static void shareImages(Activity context, List<File> images) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> uris = new ArrayList<>();
        for (File image : images) {
            uris.add(getShareUri(context, image));
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        shareIntent.setType("image/jpeg");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, "#nightselfie"));
    }

    public static void confirmDelete(final Activity activity, final List<File> files, final DeleteListener listener) {
        // One file uses the plain message; otherwise the count is formatted into the plural
        // message, so 3 files fill its placeholder with 3.
        DialogUtils.showQuestionDialog(activity, files.size() == 1 ? activity.getString(R.string.delete_file_msg) : String.format(activity.getString(R.string.delete_files_msg), files.size()), activity.getString(R.string.cancel), activity.getString(R.string.yes), new DialogUtils.DialogListener() {
            @Override
            public void onConfirm() {
                String errorMsg = "";
                for (File file : files) {
                    // Every file is attempted even after a failure, and all failures are gathered
                    // into one toast.
                    if (!file.delete()) {
                        errorMsg = errorMsg + "error deleting file " + file.getName() + "\n";
                    }
                }
                if (!TextUtils.isEmpty(errorMsg)) {
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
                if (listener != null) {
                    // The listener gets true only when every delete succeeded. Cancelling does
                    // nothing and never calls the listener.
                    listener.onDeleted(TextUtils.isEmpty(errorMsg));
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public static void scanFile(Context context, File file) {
        // Broadcasts a media scanner request so the file is added to the device's media index.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    public static void deleteFile(AppCompatActivity activity, File file, DeleteListener listener) {
        List<File> files = new ArrayList<>();
        files.add(file);
        confirmDelete(activity, files, listener);
    }

    public static Uri getShareUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName(), file);
    }

    public static File getTempImageFile(Context context) {
        // Always returns the same path, temp.jpg, so each use replaces the previous temp image.
        // Returns null when the folder cannot be created.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp");
        File path = null;
        if (dir.exists() || dir.mkdirs()) {
            path = new File(dir.getPath() + File.separator + "temp.jpg");
        }
        return path;
    }

    /**
     * Returns null when the folder cannot be created. Otherwise it returns a path of IMG_, the
     * timestamp and .jpg; the file itself is not created here.
     */
    public static File newImageFile(Context context) {
        File dir = getAppPhotoDir(context);
        File path = null;
        if (dir.exists() || dir.mkdirs()) {
            path = new File(dir.getPath() + File.separator + "IMG_" + createTimestamp() + ".jpg");
        }
        return path;
    }

    public static File newVideoFile(Context context) {
        File dir = getAppPhotoDir(context);
        File path = null;
        if (dir.exists() || dir.mkdirs()) {
            path = new File(dir.getPath() + File.separator + "VID_" + createTimestamp() + ".mp4");
        }
        return path;
    }
}
