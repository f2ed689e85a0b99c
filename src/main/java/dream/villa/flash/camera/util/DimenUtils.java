/*
 * Reads screen size and density from the context's display metrics.
 */
package dream.villa.flash.camera.util;

import android.content.Context;

public class DimenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, int dp) {
        // For example, 16dp at density 2.0 gives 32px, and 15dp at density 1.5 gives 22.5, which
        // Math.round turns into 23.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
