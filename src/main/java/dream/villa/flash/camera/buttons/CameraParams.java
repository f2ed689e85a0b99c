/*
 * Holds one camera setting's name, the supported modes with the chosen mode, the preview sizes
 * with the chosen size, the preview fps ranges with the chosen range, and a callback that takes an
 * Object result. Each setter stores the given reference and each getter returns it with no copy or
 * check, so nothing ties a chosen value to its list.
 */
package dream.villa.flash.camera.buttons;

import android.hardware.Camera;

import java.util.List;

public class CameraParams {
    private String name;
    private Callback callback;

    private String selectedMode;
    private List<String> supportedModes;

    private List<Camera.Size> previewSizes;
    private Camera.Size previewSize;

    private List<int[]> previewFpsRanges;
    /**
     * Stored as given; no length or order of the int array is checked.
     */
    private int[] fpsRange;

    public String getName() {
        return name;
    }

    public void setPreviewSize(Camera.Size size) {
        this.previewSize = size;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSupportedModes(List<String> modes) {
        this.supportedModes = modes;
    }

    public void setFpsRange(int[] fpsRange) {
        this.fpsRange = fpsRange;
    }

    public List<String> getSupportedModes() {
        return supportedModes;
    }

    public void setSelectedMode(String mode) {
        this.selectedMode = mode;
    }

    public void setPreviewSizes(List<Camera.Size> previewSizes) {
        this.previewSizes = previewSizes;
    }

    /**
     * Returns the mode stored by setSelectedMode, typed as Object; it is null until that setter
     * runs.
     */
    public Object getSelectedMode() {
        return selectedMode;
    }

    public void setFpsRanges(List<int[]> ranges) {
        this.previewFpsRanges = ranges;
    }

    public Callback getCallback() {
        return callback;
    }

    public List<Camera.Size> getPreviewSizes() {
        return previewSizes;
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    public List<int[]> getFpsRanges() {
        return previewFpsRanges;
    }

    public int[] getFpsRange() {
        return fpsRange;
    }

    public interface Callback {
        void onResult(Object value);
    }
}
