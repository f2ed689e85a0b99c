/*
 * Reads seven colours from app resources once and serves them by index as a shared palette; the
 * single instance is built from the first context passed to getInstance.
 */
package dream.villa.flash.camera.overlay;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import dream.villa.flash.camera.R;

public class ColorScale {

    private static ColorScale instance;

    private int[] colors;

    private ColorScale(Context context) {
        colors = new int[7];
        colors[0] = ContextCompat.getColor(context, R.color.scale_0);
        colors[1] = ContextCompat.getColor(context, R.color.scale_1);
        colors[2] = ContextCompat.getColor(context, R.color.scale_2);
        colors[3] = ContextCompat.getColor(context, R.color.scale_3);
        colors[4] = ContextCompat.getColor(context, R.color.scale_4);
        colors[5] = ContextCompat.getColor(context, R.color.scale_5);
        colors[6] = ContextCompat.getColor(context, R.color.scale_6);
    }

    public static synchronized ColorScale getInstance(Context context) {
        if (instance == null) {
            instance = new ColorScale(context);
        }
        return instance;
    }

    public int getColorCount() {
        // After construction the array always has seven entries, so this returns 7.
        return colors == null ? 0 : colors.length;
    }

    /**
     * Valid indices are 0 to 6; others throw ArrayIndexOutOfBoundsException.
     */
    public int getColor(int index) {
        return colors[index];
    }
}
