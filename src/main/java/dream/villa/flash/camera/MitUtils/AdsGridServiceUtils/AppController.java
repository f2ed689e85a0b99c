/*
 * Application subclass that serves as a process-wide holder of one lazily created Volley
 * RequestQueue and of an ImageLoader backed by BitmapLruCache. onCreate stores the instance, so
 * getInstance returns null until the application has been created. Requests added here are tagged
 * with TAG, so Volley can cancel all of them together by that tag.
 */
package dream.villa.flash.camera.MitUtils.AdsGridServiceUtils;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class AppController extends Application {

    public static final String TAG = AppController.class
            .getSimpleName();

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private static AppController instance;

    public static synchronized AppController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley
                    .newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        // Makes sure requestQueue exists before the ImageLoader is built on top of it.
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(this.requestQueue,
                    new BitmapLruCache());
        }
        return this.imageLoader;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

}
