/*
 * Sizes and places the ad view: onMeasure takes its size from the child at index 0, or from the
 * slot's ad size when that child is missing or gone, and onLayout centers that child within the
 * measured bounds. Both methods read only index 0, so any further children are neither measured
 * nor positioned.
 */
package com.google.android.gms.ads.d;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.AdSlot;
import com.google.android.gms.internal.cet;
import com.google.android.gms.internal.AdsLog;

/**
 * Hosts at most one child, the view at index 0. Every ad getter and setter here goes straight
 * through adSlot and throws NullPointerException while adSlot is unset.
 */
@cet
public final class b extends ViewGroup {
    private AdSlot adSlot;

    protected b(Context context) {
        super(context);
    }

    public final AdListener getAdListener() {
        return this.adSlot.getAdListener();
    }

    public final AdSize getAdSize() {
        return this.adSlot.getAdSize();
    }

    public final String getAdUnitId() {
        return this.adSlot.getAdUnitId();
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View childAt = getChildAt(0);
        // A gone child takes no space, so it is left unpositioned.
        if (childAt != null && childAt.getVisibility() != View.GONE) {
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            // Center the single child inside this view.
            int childLeft = ((right - left) - measuredWidth) / 2;
            int childTop = ((bottom - top) - measuredHeight) / 2;
            // Child coordinates are relative to this view, so only the widths right-left and
            // bottom-top matter. For example, a 320-wide view with a 300-wide child gives
            // childLeft (320-300)/2 = 10 and a right edge of 310. A 340-wide child gives -10, so
            // it overhangs both sides equally. Integer division puts an odd spare pixel on the
            // right or bottom.
            childAt.layout(childLeft, childTop, measuredWidth + childLeft, measuredHeight + childTop);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        View childAt = getChildAt(0);
        int height;
        if (childAt == null || childAt.getVisibility() == View.GONE) {
            AdSize adSize = null;
            // While adSlot is unset the getter throws; catching it here logs the error and leaves
            // width and height at 0, so measuring still completes.
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                AdsLog.error("Unable to retrieve ad size.", e);
            }
            if (adSize != null) {
                Context context = getContext();
                width = adSize.getWidthInPixels(context);
                height = adSize.getHeightInPixels(context);
            } else {
                height = 0;
            }
        } else {
            // measureChild subtracts this view's padding from the parent's specs before measuring
            // the child.
            measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
            width = childAt.getMeasuredWidth();
            height = childAt.getMeasuredHeight();
        }
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        // resolveSize applies the spec's mode: EXACTLY uses the spec size, AT_MOST caps the
        // desired size (a desired 320 under AT_MOST 300 becomes 300), and UNSPECIFIED keeps the
        // desired size.
        setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
    }

    public final void setAdListener(AdListener adListener) {
        this.adSlot.setAdListener(adListener);
    }

    public final void setAdSize(AdSize adSize) {
        // The single size is wrapped in a one-element array because the slot only accepts an array
        // of sizes.
        this.adSlot.setAdSizes(new AdSize[]{adSize});
    }

    public final void setAdUnitId(String adUnitId) {
        this.adSlot.setAdUnitId(adUnitId);
    }
}
