/*
 * Wraps a File with a selection flag and counts it as a video when its name starts with VID_.
 */
package dream.villa.flash.camera.buttons;

import java.io.File;

public class MediaFile {
    private File file;
    private boolean selected;

    public MediaFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isVideo() {
        // Only the name prefix is checked, so file must be non-null.
        return file.getName().startsWith("VID_");
    }
}
