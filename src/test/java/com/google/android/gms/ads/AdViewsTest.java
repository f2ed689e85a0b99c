/*
 * Robolectric tests that create the slot view by reflection from a Context and give it one child
 * with 100 by 50 layout params. They compare the measured size and the child's bounds with fixed
 * numbers, once for a visible child and once for a GONE child.
 */
package com.google.android.gms.ads;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

/** The ad slot view (ads.d.b) places its one child; the mediation mapper (ads.mediation.f) only holds values. */
@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {

    private static com.google.android.gms.ads.d.b slotWith(View child) throws Exception {
        Constructor<com.google.android.gms.ads.d.b> constructor =
                com.google.android.gms.ads.d.b.class.getDeclaredConstructor(android.content.Context.class);
        constructor.setAccessible(true);
        com.google.android.gms.ads.d.b slot = constructor.newInstance(RuntimeEnvironment.getApplication());
        // These fixed 100 by 50 params are the reference for every size assertion below.
        slot.addView(child, new ViewGroup.LayoutParams(100, 50));
        return slot;
    }

    @Test
    public void slotWrapsAndCentresItsChild() throws Exception {
        View child = new View(RuntimeEnvironment.getApplication());
        com.google.android.gms.ads.d.b slot = slotWith(child);

        // With AT_MOST limits of 300 by 200, the assertions expect the slot to take its child's
        // 100 by 50 rather than the whole limit.
        slot.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST));
        assertEquals(100, slot.getMeasuredWidth());
        assertEquals(50, slot.getMeasuredHeight());

        // Exactly 300 by 200 and then laid out at that size. The expected bounds centre the child:
        // left (300-100)/2 = 100, top (200-50)/2 = 75, right 100+100 = 200, bottom 75+50 = 125.
        slot.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        slot.layout(0, 0, 300, 200);
        assertEquals(100, child.getLeft());
        assertEquals(75, child.getTop());
        assertEquals(200, child.getRight());
        assertEquals(125, child.getBottom());
    }

    @Test
    public void goneChildTakesNoSpaceAndIsNotPlaced() throws Exception {
        View child = new View(RuntimeEnvironment.getApplication());
        // Hidden before it is added, so the first measure already sees it as GONE.
        child.setVisibility(View.GONE);
        com.google.android.gms.ads.d.b slot = slotWith(child);

        // No ad size is set, so the slot logs that and takes none.
        slot.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST));
        assertEquals(0, slot.getMeasuredWidth());
        assertEquals(0, slot.getMeasuredHeight());

        slot.layout(0, 0, 300, 200);
        // Bounds of 0 show that layout left the hidden child unplaced, rather than centring it at
        // 100,75.
        assertEquals(0, child.getLeft());
        assertEquals(0, child.getTop());
    }
}
