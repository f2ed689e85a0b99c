package dream.villa.flash.camera.buttons;

/**
 * Holds one entry's type, title, thumbnail and path. There are no setters; only the selection flag
 * can change after creation.
 */
public class MediaItem {
    private int mediaType;
    private String title;
    private String thumbnail;
    private String path;
    private boolean selected;

    public int getMediaType() {
        return mediaType;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Flips the flag, so two calls leave it as it was.
     */
    public void toggleSelected() {
        this.selected = !this.selected;
    }

    /**
     * Each setter returns the builder so calls can be chained before build.
     */
    public static final class MediaItemBuilder {
        private int mediaType;
        private Listener listener;
        private String path;
        private boolean selected;
        private String thumbnail;
        private String title;

        public MediaItemBuilder setMediaType(int mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public MediaItemBuilder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public MediaItemBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public MediaItemBuilder setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public MediaItemBuilder setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public MediaItemBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * A new item is returned on every call.
         */
        public MediaItem build() {
            MediaItem item = new MediaItem();
            item.mediaType = mediaType;
            item.title = title;
            item.thumbnail = thumbnail;
            item.path = path;
            item.selected = selected;
            return item;
        }

    }

    public interface Listener {
        default void onClick() {
        }
    }
}
