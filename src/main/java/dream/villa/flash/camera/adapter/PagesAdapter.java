package dream.villa.flash.camera.adapter;

import android.support.v4.a.j;
import android.support.v4.a.o;
import android.support.v4.a.s;

import dream.villa.flash.camera.fragment.ImageFragment;

import java.util.List;

/**
 * Pages come from setPages. Until then there are no pages.
 */
public class PagesAdapter extends s {

    private List<ImageFragment> pages;

    public PagesAdapter(o fm) {
        super(fm);
    }

    @Override
    public j a(int position) {
        return pages != null ? pages.get(position) : null;
    }

    @Override
    public int b() {
        return pages != null ? pages.size() : 0;
    }

    public void setPages(List<ImageFragment> files) {
        // A null list is ignored and the current pages are kept.
        if (files != null) {
            pages = files;
            c();
        }
    }
}
