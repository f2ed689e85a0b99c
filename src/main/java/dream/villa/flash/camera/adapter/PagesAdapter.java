/*
 * Serves ImageFragment pages to a FragmentStatePagerAdapter from a list given to setPages, and
 * reports zero pages until a list is set.
 */
package dream.villa.flash.camera.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import dream.villa.flash.camera.fragment.ImageFragment;

import java.util.List;

public class PagesAdapter extends FragmentStatePagerAdapter {

    private List<ImageFragment> pages;

    public PagesAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return pages != null ? pages.get(position) : null;
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    /**
     * A null list is ignored and the current pages are kept; the given list is stored by
     * reference, not copied.
     */
    public void setPages(List<ImageFragment> newPages) {
        if (newPages != null) {
            pages = newPages;
            notifyDataSetChanged();
        }
    }
}
