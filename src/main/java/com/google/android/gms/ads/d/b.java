package com.google.android.gms.ads.d;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.bqz;
import com.google.android.gms.internal.cet;
import com.google.android.gms.internal.jm;

/**
 * Hosts at most one child, the view at index 0. Every ad getter and setter here goes straight
 * through field a and throws NullPointerException while a is unset.
 */
@cet
public final class b extends ViewGroup {
    private bqz a;

    protected b(Context context) {
        super(context);
    }

    public final AdListener getAdListener() {
        return this.a.b();
    }

    public final AdSize getAdSize() {
        return this.a.c();
    }

    public final String getAdUnitId() {
        return this.a.e();
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View childAt = getChildAt(0);
        // Visibility 8 is View.GONE. A gone child takes no space, so it is left unpositioned.
        if (childAt != null && childAt.getVisibility() != 8) {
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            // Center the single child inside this view.
            int childLeft = ((right - left) - measuredWidth) / 2;
            // Example: a view 100 high with a 50-high child gives childTop 25. A child larger than
            // the view gets a negative offset and overhangs equally on both sides.
            int childTop = ((bottom - top) - measuredHeight) / 2;
            childAt.layout(childLeft, childTop, measuredWidth + childLeft, measuredHeight + childTop);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        View childAt = getChildAt(0);
        int height;
        // With no visible child, the size comes from the configured AdSize, so the slot keeps its
        // space.
        if (childAt == null || childAt.getVisibility() == 8) {
            AdSize adSize = null;
            // A NullPointerException here is logged and treated as no size, which leaves 0 x 0
            // before the minimums below.
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                jm.b("Unable to retrieve ad size.", e);
            }
            if (adSize != null) {
                Context context = getContext();
                width = adSize.getWidthInPixels(context);
                height = adSize.getHeightInPixels(context);
            } else {
                height = 0;
            }
        } else {
            measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
            width = childAt.getMeasuredWidth();
            height = childAt.getMeasuredHeight();
        }
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        // resolveSize fits the wanted size to the parent's spec: EXACTLY overrides it and AT_MOST
        // caps it.
        setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
    }

    public final void setAdListener(AdListener adListener) {
        this.a.a(adListener);
    }

    public final void setAdSize(AdSize adSize) {
        this.a.a(new AdSize[]{adSize});
    }

    public final void setAdUnitId(String str) {
        this.a.a(str);
    }
}
