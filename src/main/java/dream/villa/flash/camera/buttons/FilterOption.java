/*
 * Pairs a display name with an optional ColorMatrix and turns it into a color filter on demand.
 */
package dream.villa.flash.camera.buttons;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class FilterOption {
    private String name;
    private ColorMatrix matrix;

    public FilterOption(String name, ColorMatrix matrix) {
        this.name = name;
        this.matrix = matrix;
    }

    public String getName() {
        return name;
    }

    /**
     * Builds a new filter object on each call; a null matrix yields null.
     */
    public ColorMatrixColorFilter toColorFilter() {
        if (matrix != null) {
            return new ColorMatrixColorFilter(matrix);
        }
        return null;
    }
}
