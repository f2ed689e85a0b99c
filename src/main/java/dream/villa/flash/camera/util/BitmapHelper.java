/*
 * Static helpers that decode bytes into a bitmap, shrink it to a size limit, rotate or mirror it,
 * and pass it through a colour filter. The transforms return bitmaps from createScaledBitmap or
 * createBitmap. applySaturation builds a ColorMatrix and delegates to applyColorFilter, which
 * redraws onto a new ARGB_8888 bitmap.
 */
package dream.villa.flash.camera.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapHelper {

    /**
     * Null when the data is no image.
     */
    public static Bitmap decodeByteArray(byte[] data) {
        // A null array throws NullPointerException when data.length is read.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Scales the bitmap so its longer side is at most maxSize, keeping its aspect. A null bitmap
     * gives null.
     */
    public static Bitmap resize(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        // Capped at 1, so small images are never enlarged. For example, 4000x3000 with maxSize
        // 1000 gives 1000/4000 = 0.25, so 1000x750. 800x600 gives min(1, 1.25) = 1 and stays
        // 800x600.
        float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Kept at least 1 because createScaledBitmap rejects zero sizes. For example, 5000x2 at
        // maxSize 1000 scales the height to 0.4, which rounds to 0 and is raised to 1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Turns the bitmap as a view shows it with setRotationX(flipX), setRotationY(flipY) and
     * setRotation(-rotation): first turned in the plane by rotation degrees counter-clockwise,
     * then mirrored top to bottom when flipX is 180 and left to right when flipY is 180.
     */
    public static Bitmap applyTransform(Bitmap bitmap, int flipX, int flipY, int rotation) {
        Matrix matrix = new Matrix();
        // post* calls apply in call order, so the rotation happens before the mirroring below.
        matrix.postRotate(-rotation);
        // The angle is taken modulo 360 with its sign dropped, so -180, 180 and 540 all mirror.
        // flipY drives the x scale and flipX the y scale. For example, flipX=0 and flipY=180 give
        // scale(-1, 1), a left-right mirror.
        matrix.postScale(Math.abs(flipY % 360) == 180 ? -1 : 1, Math.abs(flipX % 360) == 180 ? -1 : 1);
        // With a matrix, createBitmap shifts the transformed bounds back to the origin, so
        // rotations and negative scales need no manual offset.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 1 leaves the colours as they are, 0 gives grayscale.
     */
    public static Bitmap applySaturation(Bitmap bitmap, float saturation) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        return applyColorFilter(bitmap, new ColorMatrixColorFilter(colorMatrix));
    }

    public static Bitmap applyColorFilter(Bitmap bitmap, ColorFilter filter) {
        // Always ARGB_8888, whatever the input's config, so the output has an alpha channel.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
