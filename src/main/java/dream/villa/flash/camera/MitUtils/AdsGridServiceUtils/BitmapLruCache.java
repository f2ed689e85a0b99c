/*
 * Volley image cache that keeps bitmaps keyed by URL in an LruCache whose capacity and entry sizes
 * are both counted in kilobytes.
 */
package dream.villa.flash.camera.MitUtils.AdsGridServiceUtils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache implements ImageLoader.ImageCache {

    public BitmapLruCache() {
        this(getDefaultCacheSize());
    }

    public BitmapLruCache(int size) {
        super(size);
    }

    public static int getDefaultCacheSize() {
        // One eighth of the maximum heap, in KB. For example, a 256 MB heap gives 262144 / 8 =
        // 32768 KB.
        return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return (Bitmap) get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);

    }

    protected int getBitmapSize(String k, Bitmap value) {
        // rowBytes times height is the bitmap's pixel byte count; dividing by 1024 matches the KB
        // capacity, so a bitmap under 1 KB counts as 0.
        return value.getRowBytes() * value.getHeight() / 1024;


    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return getBitmapSize((String) key, (Bitmap) value);
    }
}
