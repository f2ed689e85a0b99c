/*
 * Describes a toggle entry built through MediaItemBuilder, whose selection flag flips in place
 * while the icon, label and texts stay fixed. The builder collects values through chained setters,
 * and build copies them into a fresh MediaItem, so one builder can produce several items with the
 * same values.
 */
package dream.villa.flash.camera.buttons;

/**
 * Holds one toggle's icon, label, on text and off text. There are no setters; only the selection
 * flag can change after creation.
 */
public class MediaItem {
    private int iconRes;
    private String offText;
    private String onText;
    private String label;
    private boolean selected;

    /**
     * Returns the icon resource id set on the builder, or 0 when none was set.
     */
    public int getIconRes() {
        return iconRes;
    }

    public String getOffText() {
        return offText;
    }

    public String getOnText() {
        return onText;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void toggleSelected() {
        // Flips the flag on each call, so two calls restore the original state.
        this.selected = !this.selected;
    }

    public static final class MediaItemBuilder {
        private int iconRes;
        private Listener listener;
        private String label;
        private boolean selected;
        private String onText;
        private String offText;

        public MediaItemBuilder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public MediaItemBuilder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public MediaItemBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        public MediaItemBuilder setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public MediaItemBuilder setOnText(String onText) {
            this.onText = onText;
            return this;
        }

        public MediaItemBuilder setOffText(String offText) {
            this.offText = offText;
            return this;
        }

        public MediaItem build() {
            // Copies icon, texts, label and selection into the new item; later builder calls do
            // not change items already built.
            MediaItem item = new MediaItem();
            item.iconRes = iconRes;
            item.offText = offText;
            item.onText = onText;
            item.label = label;
            item.selected = selected;
            return item;
        }

    }

    public interface Listener {
        /**
         * Implementers override only what they need, since onClick has an empty default.
         */
        default void onClick() {
        }
    }
}
