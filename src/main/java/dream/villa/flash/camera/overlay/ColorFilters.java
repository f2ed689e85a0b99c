/*
 * Builds one shared, fixed, ordered list of colour filters that callers read by position. The
 * private constructor calls addFilter overloads, each turning its arguments into an Android
 * ColorMatrix (or none) and appending a FilterOption. The order of those calls fixes each filter's
 * index.
 */
package dream.villa.flash.camera.overlay;

import android.content.Context;
import android.graphics.ColorMatrix;

import dream.villa.flash.camera.buttons.FilterOption;

import java.util.ArrayList;
import java.util.List;

public class ColorFilters {

    private static ColorFilters instance;

    private List<FilterOption> filters;

    private ColorFilters(Context context) {
        filters = new ArrayList<FilterOption>();
        // Index 0 has a null matrix: the option that leaves colours unchanged.
        addFilter("");
        // Saturation 0 reduces every pixel to its luminance, giving grayscale.
        addFilter("", 0F);
        // Grayscale first, then scaled, so a gray of 100 becomes red 100, green 100, blue 80.
        addFilter("", 0, 1, 1, 0.8F, 1);
        addFilter("", createThresholdMatrix());
        addFilter("", createInvertMatrix());
        // The last twelve filters only scale channels; with 1, 1, 0.8 a blue of 200 becomes 160.
        addFilter("", 1, 1, 0.8F, 1);
        addFilter("", 1, 1, 0.6F, 1);
        addFilter("", 1, 0.8F, 0.8F, 1);
        addFilter("", 1, 0.6F, 0.6F, 1);
        addFilter("", 1, 0.8F, 1, 1);
        addFilter("", 1, 0.6F, 1, 1);
        addFilter("", 0.8F, 0.8F, 1, 1);
        addFilter("", 0.6F, 0.6F, 1, 1);
        addFilter("", 0.8F, 1, 1, 1);
        addFilter("", 0.6F, 1, 1, 1);
        addFilter("", 0.8F, 1, 0.8F, 1);
        addFilter("", 0.6F, 1, 0.6F, 1);
    }

    /**
     * The context matters only on the first call; later calls return that same instance whatever
     * they pass.
     */
    public static synchronized ColorFilters getInstance(Context context) {
        if (instance == null) {
            instance = new ColorFilters(context);
        }
        return instance;
    }

    private void addFilter(String desc) {
        filters.add(new FilterOption(desc, null));
    }

    private void addFilter(String desc, float saturation) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        filters.add(new FilterOption(desc, colorMatrix));
    }

    private void addFilter(String desc, float rScale, float gScale, float bScale, float aScale) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setScale(rScale, gScale, bScale, aScale);
        filters.add(new FilterOption(desc, colorMatrix));
    }

    /**
     * postConcat applies the scale after the saturation change, so the tint lands on the already
     * desaturated colours.
     */
    private void addFilter(String desc, float saturation, float rScale, float gScale, float bScale, float aScale) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        ColorMatrix scaleMatrix = new ColorMatrix();
        scaleMatrix.setScale(rScale, gScale, bScale, aScale);
        colorMatrix.postConcat(scaleMatrix);
        filters.add(new FilterOption(desc, colorMatrix));
    }

    private void addFilter(String desc, ColorMatrix colorMatrix) {
        filters.add(new FilterOption(desc, colorMatrix));
    }

    // Grayscale followed by a hard black/white threshold.
    private ColorMatrix createThresholdMatrix() {
        // Each channel becomes 255 × gray + alpha − 32640. With alpha 255 that is 255 × (gray −
        // 127), so gray 128 gives 255 and gray 127 gives 0, and ColorMatrix clamps results to
        // 0–255.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        float m = 255;
        float t = -255 * 128;
        ColorMatrix threshold = new ColorMatrix(new float[] {
                m, 0, 0, 1, t,
                0, m, 0, 1, t,
                0, 0, m, 1, t,
                0, 0, 0, 1, 0
        });
        colorMatrix.postConcat(threshold);
        return colorMatrix;
    }

    private ColorMatrix createInvertMatrix() {
        float rScale = -1;
        float gScale = -1;
        float bScale = -1;
        float aScale = 1;
        float offset = 255;
        // Each channel maps to 255 minus itself, so 200 becomes 55; alpha passes through.
        ColorMatrix invert = new ColorMatrix(new float[] {
                rScale, 0, 0, 0, offset,
                0, gScale, 0, 0, offset,
                0, 0, bScale, 0, offset,
                0, 0, 0, aScale, 0
        });
        return invert;
    }

    public int getFilterCount() {
        return filters.size();
    }

    /**
     * Valid indices run from 0 to getFilterCount() − 1; others throw from List.get.
     */
    public FilterOption getFilter(int index) {
        return filters.get(index);
    }
}
